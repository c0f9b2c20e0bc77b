package eu.nornevik.ucd.shoothillsensorharvester;

/*
 * This class defines the constants for the data value names and the sensor service address
 */
public class Constant {
	public static final String VALUE="value";
	public static final String TS="time_stamp";
	public static final String ADDR="sensor-service.example";
	public static final int PORT=8080;
	public static final String PATH="/52n-sos-sensor/service";
}
