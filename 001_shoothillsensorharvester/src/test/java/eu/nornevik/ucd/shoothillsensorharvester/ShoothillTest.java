package eu.nornevik.ucd.shoothillsensorharvester;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.WebApis;

/*
 * Job C: the command line posts each station inside its box to the sensor observation service
 */
public class ShoothillTest {

	/*
	 * Only the stations inside the box that have a gauge reach the service, with their values and today's date
	 */
	@Test
	public void mainPostsStationsInsideTheBox() throws Exception {
		File file = File.createTempFile("stations", ".json");
		Files.writeString(file.toPath(), "{'stations': ["
				+ "{'id': 14462, 'longitude': -3.85, 'latitude': 52.59, 'gaugeList': [{'currentValue': 1.25}]},"
				+ "{'id': 2, 'longitude': -1.08, 'latitude': 53.96, 'gaugeList': [{'currentValue': 2.5}]},"
				+ "{'id': 3, 'longitude': -4.5, 'latitude': 52.0},"
				+ "{'id': 4, 'longitude': -5.3, 'latitude': 51.5, 'gaugeList': [{'currentValue': 0.75}]}]}");
		WebApis web = new WebApis(0, file.getPath());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(web.port()));
		Shoothill.main(new String[0]);
		web.stop();

		List<String> received = new ArrayList<>();
		for (String[] o : web.observations)
			received.add(o[0] + " " + o[1] + " " + o[2].substring(0, 10));
		String today = LocalDate.now().toString();
		assertEquals(List.of("-3.85_52.59 1.25 " + today, "-5.3_51.5 0.75 " + today), received);
	}
}
