-- The role, database and table that ShoothillReceiver writes to. Run as the postgres user: psql < schema.sql
SELECT 'CREATE ROLE "DB_USER" LOGIN PASSWORD ''DB_PASSWORD''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'DB_USER')\gexec
SELECT 'CREATE DATABASE shoothill_db OWNER "DB_USER"' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'shoothill_db')\gexec
\c shoothill_db
SET ROLE "DB_USER";
CREATE TABLE IF NOT EXISTS data(id integer, value double precision, time_stamp timestamp);
