/*
 * Runs the packaged bundles in an embedded Felix framework and checks the rows they write to the
 * PostgreSQL table data. The proxy properties send the bundles' HTTP requests to a local server
 * fed from a temporary JSON file, and the wait loop gives the harvest up to about 30 seconds.
 */
package eu.nornevik.ucd.shoothillsensorharvester;

import static org.junit.Assert.assertEquals;

import java.io.File;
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
 * Job A: the packaged bundle in an OSGi host stores the river levels that the API serves in shoothill_db
 */
public class ShoothillHarvesterIT {

	/*
	 * Every station that the stand-in API serves becomes a row with its value and time; one without a gauge stops no other
	 */
	@Test
	public void storesEveryStation() throws Exception {
		File file = File.createTempFile("stations", ".json");
		// org.json accepts the single-quoted keys and strings; station 900003 has no gaugeList, so
		// it should add no row, while the other two add one each.
		Files.writeString(file.toPath(), "{'stations': [{'id': 900003},"
				+ "{'id': 900001, 'gaugeList': [{'currentValue': 1.25, 'currentValueTime': '2026-12-17T09:15:00'}]},"
				+ "{'id': 900002, 'gaugeList': [{'currentValue': 0.5, 'currentValueTime': '2026-12-16T23:45:00'}]}]}");
		WebApis web = new WebApis(0, file.getPath());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(web.port()));
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/shoothill_db", "DB_USER", "DB_PASSWORD")) {
			// Ids above 900000 belong to this test, so clearing them first keeps rows from an
			// earlier run out of the count below.
			db.createStatement().executeUpdate("DELETE FROM data WHERE id > 900000");
			Framework host = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache",
					Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
			host.start();
			List<Bundle> bundles = new ArrayList<>();
			// All bundles are installed before any starts, so each can resolve against the others
			// whatever their order in the bundles property.
			for (String jar : System.getProperty("bundles").split(" "))
				bundles.add(host.getBundleContext().installBundle(new File(jar).toURI().toString()));
			for (Bundle b : bundles)
				b.start();

			List<String> rows = new ArrayList<>();
			for (int i = 0; i < 300 && rows.size() < 2; i++) {
				Thread.sleep(100);
				rows.clear();
				ResultSet rs = db.createStatement().executeQuery("SELECT * FROM data WHERE id > 900000 ORDER BY id");
				while (rs.next())
					rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
			assertEquals(List.of("900001 1.25 2026-12-17 09:15:00", "900002 0.5 2026-12-16 23:45:00"), rows);
			bundles.get(bundles.size() - 1).stop();
			host.stop();
		}
		web.stop();
	}
}
