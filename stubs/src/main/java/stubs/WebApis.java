/*
 * Stand-in for the web APIs that the project calls and that can't be reached from here: the Shoothill
 * river levels API, the Weather Underground conditions API and the sensor observation service.
 * Every answer is computed from a JSON data file and the request; sign-in takes any key. The code's
 * URLs stay as they are: its JVM reaches this server through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 * Start: java stubs.WebApis PORT DATA_FILE
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebApis {

	/*
	 * Each observation that the sensor observation service received: feature of interest, value and time
	 */
	public final List<String[]> observations = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	/*
	 * Starts the server on the port (0 for a free one), answering from the data file
	 */
	public WebApis(int port, String file) throws IOException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/ApiAccount/APILogin",
				x -> answer(x, 200, new JSONObject().put("SessionHeaderId", UUID.randomUUID().toString())));
		server.createContext("/TimeSeries/GetTimeSeriesStations", x -> answer(x, 200, data.getJSONArray("stations")));
		server.createContext("/TimeSeries/GetTimeSeriesStationById",
				x -> answer(x, 404, station(data.getJSONArray("stations"), x.getRequestURI().getQuery())));
		server.createContext("/api/", x -> answer(x, 404, conditions(data.getJSONObject("conditions"), x.getRequestURI().getPath())));
		server.createContext("/52n-sos-sensor/service", this::observe);
		server.start();
	}

	/*
	 * Returns the port that the server listens on
	 */
	public int port() {
		return server.getAddress().getPort();
	}

	/*
	 * Stops the server
	 */
	public void stop() {
		server.stop(0);
	}

	/*
	 * Returns the station whose id the query's stationId names, or null
	 */
	static JSONObject station(JSONArray stations, String query) {
		String id = query == null ? "" : query.replaceFirst("^(.*&)?stationId=([^&]*).*$", "$2");
		for (int i = 0; i < stations.length(); i++)
			if (String.valueOf(stations.getJSONObject(i).opt("id")).equals(id))
				return stations.getJSONObject(i);
		return null;
	}

	/*
	 * Returns the current observation of the location that the path names, or null
	 */
	static JSONObject conditions(JSONObject conditions, String path) {
		String loc = path.replaceFirst("^/api/[^/]*/conditions/q/(.*)\\.json$", "$1");
		JSONObject obs = conditions.optJSONObject(loc);
		return obs == null ? null : new JSONObject().put("current_observation", obs);
	}

	/*
	 * Keeps and prints the observation of a posted InsertObservation request
	 */
	private void observe(HttpExchange x) throws IOException {
		String[] obs;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(x.getRequestBody());
			obs = new String[] { text(doc, "gml:identifier"), text(doc, "om:result"), text(doc, "gml:timePosition") };
		} catch (Exception e) {
			answer(x, 400, null);
			return;
		}
		observations.add(obs);
		System.out.println("Observation: " + String.join(" ", obs));
		answer(x, 200, "<sos:InsertObservationResponse xmlns:sos=\"http://www.opengis.net/sos/2.0\"><sos:observation>"
				+ obs[0] + "</sos:observation></sos:InsertObservationResponse>");
	}

	/*
	 * Returns the text of the first element of the tag
	 */
	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/*
	 * Answers with the body, or with the error code when there is none
	 */
	private static void answer(HttpExchange x, int error, Object body) throws IOException {
		byte[] b = (body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(body == null ? error : 200, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/*
	 * Starts the server with the port and data file given
	 */
	public static void main(String[] args) throws IOException {
		new WebApis(Integer.parseInt(args[0]), args[1]);
		System.out.println("Listening on port " + args[0]);
	}
}
