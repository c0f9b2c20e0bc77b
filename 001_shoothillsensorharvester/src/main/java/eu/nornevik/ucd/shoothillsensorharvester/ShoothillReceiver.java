/*
 * Stores shoothill_data readings in PostgreSQL through a producer-consumer pair: receive turns
 * each reading into an INSERT and queues it in a Buffer, while a thread started in the constructor
 * executes queued queries one at a time. The connection opens lazily and closes when the queue
 * drains, so it is held only across bursts.
 */
package eu.nornevik.ucd.shoothillsensorharvester;

import ie.ucd.sixth.core.misc.Credentials;
import ie.ucd.sixth.core.receiver.IDataReceiver;
import ie.ucd.sixth.core.sensor.data.ISensorData;
import ie.ucd.sixth.core.sensor.data.Modality;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class ShoothillReceiver implements IDataReceiver, Runnable{

	private ServiceRegistration<IDataReceiver> registration ;
	private static final String DBURL="jdbc:postgresql://localhost:5432/shoothill_db";		
	private static final String USR="DB_USER";
	private static final String PASS="DB_PASSWORD";
	
	Connection conn= null;
	boolean running, ts;
	Buffer buffer;
	
	/*
	 * Constructs this data receiver 
	 */
	public ShoothillReceiver(BundleContext context) throws SQLException {
    	registration  = context.registerService(IDataReceiver.class,  this, null);
    	buffer=new Buffer();
    	running=true;
		new Thread(this).start();
    	try {
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void unregister(){
		registration.unregister();
		running=false;
	}

	/*
	 * Run method for executing the buffered queries against the database. 
	 */
	public void run() {
		while(running){
			Statement st=null;
			try {
				// Blocks while the buffer is empty; running is read again only after this returns.
				String qr=buffer.extract();
				if(conn==null)
					conn = DriverManager.getConnection(DBURL,USR, PASS);
				st=conn.createStatement();
				st.executeUpdate(qr);
				st.close();
				st=null;
				// Closing here means the next query reopens a connection in the check above.
				if(buffer.isEmpty()){
					conn.close();
					conn=null;
				}
			} catch (SQLException e) {
				// The failed query is dropped and the connection is kept for the next one.
				e.printStackTrace();
				try {
					if(st!=null)
						st.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		if(conn!=null)
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}
	
	/*
	 * Builds an insert query from shoothill data and adds it to the buffer 
	 */
	@Override
	public void receive(ISensorData  data){
		if(data.getModality().toString().equals("shoothill_data")){
			Map<Modality, String> mp=data.getValues();
			// Value and time stamp are pasted in verbatim; the time stamp is the adaptor's
			// to_timestamp(...) expression, so id 7 with value 1.5 gives VALUES(7, 1.5,
			// to_timestamp('...', 'yyyy-mm-dd hh24:mi:ss')).
			String query= new StringBuilder("INSERT INTO data(id,value,time_stamp) VALUES(")			
				.append(data.getID()).append(", ")
				.append(mp.get(new Modality(Constant.VALUE)))
				.append(", ").append(mp.get(new Modality(Constant.TS))).append(")").toString();
			buffer.insert(query);
		}
	}

	/*
	 * Nothing to do here
	 */
	@Override
	public Credentials getCredentials() {
		return null;
	}
}
