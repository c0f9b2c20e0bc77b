-- The role, database and table that WUGReceiver writes to. Run as the postgres user: psql < schema.sql
SELECT 'CREATE ROLE dbuser LOGIN PASSWORD ''<DB_PASSWORD>''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'dbuser')\gexec
SELECT 'CREATE DATABASE wug_db OWNER dbuser' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'wug_db')\gexec
\c wug_db
SET ROLE dbuser;
CREATE TABLE IF NOT EXISTS data(id integer, temperature double precision, pressure double precision, windspeed double precision,
	winddirection integer, dewpoint integer, time_stamp timestamp);
