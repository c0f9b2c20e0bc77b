/*
 * Names used both as modality keys when readings are gathered and as column names in the
 * receiver's SQL insert.
 */
package eu.nornevik.ucd.wugsensorharvester;

public class Constant {
	
	//Constants for use in the database
	public static final String TEMP = "temperature";
	public static final String PRES = "pressure";
	public static final String WS = "windspeed";
	public static final String WD = "winddirection";
	public static final String DP = "dewpoint";
	public static final String TS = "time_stamp";
}
