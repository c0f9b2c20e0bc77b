package eu.nornevik.ucd.wugsensorharvester;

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

public class WUGReceiver implements IDataReceiver {
	private ServiceRegistration<IDataReceiver> registration;
	private static final String DBURL = "jdbc:postgresql://localhost:5432/wug_db";
	private static final String USR = "dbuser";
	private static final String PASS = "<DB_PASSWORD>";
	
	public WUGReceiver(BundleContext context) {
		//Register the Service
		//This is what receives the data from this adaptor to buffer it
		//or send it to a shared DB or store
		registration = context.registerService(IDataReceiver.class, this, null);
		try {
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void unregister() {
		registration.unregister();
	}

	@Override
	public void receive(ISensorData data) {
		//Only write data out if it is WUG data
		if (data.getModality().toString().equals("wug_data")) {
			//Connect to database
			try (Connection conn = DriverManager.getConnection(DBURL, USR, PASS)) {
				Map<Modality,String> mp = data.getValues();
				//Insert WUG data into DB
				String query = "INSERT INTO data(id," + Constant.TEMP + "," + Constant.PRES + ',' + Constant.WS + ',' + Constant.WD
						 + ',' + Constant.DP + ',' + Constant.TS + ") VALUES("
						+ data.getID() + ", "
						+ mp.get(new Modality(Constant.TEMP)) + ", "
						+ mp.get(new Modality(Constant.PRES)) + ", "
						+ mp.get(new Modality(Constant.WS)) + ", "
						+ mp.get(new Modality(Constant.WD)) + ", "
						+ mp.get(new Modality(Constant.DP)) + ", "
						+ mp.get(new Modality(Constant.TS)) + ")";
				Statement st = conn.createStatement();
				st.executeUpdate(query);
				st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}										
		}
	}



	@Override
	public Credentials getCredentials() {
		return null;
	}

}
