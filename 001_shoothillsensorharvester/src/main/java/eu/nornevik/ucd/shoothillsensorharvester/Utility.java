package eu.nornevik.ucd.shoothillsensorharvester;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/*
 * This class posts observations to the sensor service
 */
public class Utility {

	/*
	 * Fills the observation template with the values and the time (month counted from 0), posts it to
	 * the sensor service and closes the template stream.
	 */
	public static void post(String lon, String lat, String foi, String value, InputStream template,
			int year, int month, int day, int hour) throws IOException {
		String xml;
		try (template) {
			xml = new String(template.readAllBytes(), StandardCharsets.UTF_8);
		}
		xml = xml.replace("%LON%", lon).replace("%LAT%", lat).replace("%FOI%", foi).replace("%VALUE%", value)
				.replace("%TIME%", String.format("%04d-%02d-%02dT%02d:00:00", year, month + 1, day, hour));

		URL url = new URL("http://" + Constant.ADDR + ":" + Constant.PORT + Constant.PATH);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/xml");
		conn.setDoOutput(true);
		conn.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("The sensor service answered " + conn.getResponseCode());
		conn.disconnect();
	}
}
