/*
 * Runs the packaged bundles in an embedded Felix framework against a local server reached through
 * the proxy properties and fed from a temporary JSON file, then checks the rows in the PostgreSQL
 * table data and what was written to standard error. Standard error is captured for the run, then
 * restored in the finally block, where the captured text is echoed so it still shows.
 */
package eu.nornevik.ucd.wugsensorharvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import stubs.WebApis;

/*
 * Job B: the packaged bundle in an OSGi host stores the current observations of its four locations in wug_db
 */
public class WUGHarvesterIT {

	/*
	 * Each location's observation becomes a row; one whose time is not as expected is reported and gets none,
	 * and a reply without the observation's fields stops no other location
	 */
	@Test
	public void storesObservationsAndSkipsUnexpectedTime() throws Exception {
		File file = File.createTempFile("conditions", ".json");
		// One location answers with an error object and none of the observation's fields; one time
		// has no weekday or seconds and should be reported instead of stored; the other two become
		// rows.
		Files.writeString(file.toPath(), "{'conditions': {"
				+ "'pws:IUNITEDK475': {'error': 'keynotfound'},"
				+ "'Machynlleth': " + observation(-1.5, "Sat, 1 Dec 2001 23:30:00 +0000") + ","
				+ "'Ireland/Dublin': " + observation(8, "03 Dec 2001 09:00") + ","
				+ "'Aberystwyth': " + observation(0, "Mon, 03 Dec 2001 08:45:10 +0000") + "}}");
		WebApis web = new WebApis(0, file.getPath());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(web.port()));
		PrintStream err = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reported, true));
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/wug_db", "dbuser", "<DB_PASSWORD>")) {
			// The same time cutoff as the select marks this test's rows, so rows from earlier runs
			// are removed first.
			db.createStatement().executeUpdate("DELETE FROM data WHERE time_stamp < '2002-01-01'");
			Framework host = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache",
					Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
			host.start();
			List<Bundle> bundles = new ArrayList<>();
			for (String jar : System.getProperty("bundles").split(" "))
				bundles.add(host.getBundleContext().installBundle(new File(jar).toURI().toString()));
			for (Bundle b : bundles)
				b.start();

			List<String> rows = new ArrayList<>();
			// Rows are sorted by id, so the loop ends once the id 0 row leads the list, or after
			// 300 tries 100 ms apart.
			for (int i = 0; i < 300 && (rows.isEmpty() || !rows.get(0).startsWith("0 ")); i++) {
				Thread.sleep(100);
				rows.clear();
				ResultSet rs = db.createStatement().executeQuery("SELECT * FROM data WHERE time_stamp < '2002-01-01' ORDER BY id");
				while (rs.next())
					rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " "
							+ rs.getString(5) + " " + rs.getString(6) + " " + rs.getString(7));
			}
			// After the id, the values follow the order temp_c, pressure_in, wind_mph,
			// wind_degrees, dewpoint_c, then the time; the dew point 3.2 that was sent reads back
			// as 3.
			assertEquals(List.of("0 0 29.5 12.25 270 3 2001-12-03 08:45:10", "2 -1.5 29.5 12.25 270 3 2001-12-01 23:30:00"), rows);
			assertTrue(reported.toString().contains("Unexpected observation time: 03 Dec 2001 09:00"));
			bundles.get(bundles.size() - 1).stop();
			host.stop();
		} finally {
			System.setErr(err);
			err.print(reported);
		}
		web.stop();
	}

	/*
	 * Returns a current observation with the temperature and time, and the same other values
	 */
	private static String observation(double temp, String time) {
		// temp is a double, so a temperature of 0 is sent as 0.0.
		return "{'temp_c': " + temp + ", 'pressure_in': 29.5, 'wind_mph': 12.25, 'wind_degrees': 270, 'dewpoint_c': 3.2, "
				+ "'observation_time_rfc822': '" + time + "'}";
	}
}
