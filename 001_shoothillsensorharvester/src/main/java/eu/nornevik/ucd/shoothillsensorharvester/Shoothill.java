/*
 * Wraps HTTP calls to the Shoothill flood and river-level services and returns the bodies as
 * org.json values. The flood feeds go through request, which logs in with auth on every call and
 * sends the resulting cookie with a GET. The river-level calls post a JSON key to a login endpoint
 * via post, pull a session id from the reply and send it in a SessionHeaderId header. Every body
 * is read into one string with line breaks dropped. main is a standalone run that fetches river
 * levels, filters them by position and forwards each to Utility.post.
 */
package eu.nornevik.ucd.shoothillsensorharvester;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shoothill{

	private static final String SERVER_ADDRESS = "https://apifa.shoothill.com";
	private static final String AUTH_URL = SERVER_ADDRESS + "/Account/APILogin";
	private static final String WFS_PATH = "/wfs";
	private static final String WFS_ADDRESS = SERVER_ADDRESS + WFS_PATH;

	private static final String FLOODS_URL =		WFS_ADDRESS+"/Floods";
	private static final String SEPA_FLOODS_URL = 	WFS_ADDRESS+"/SepaFloods";
	private static final String LIVE_TILE_SET_URL = WFS_ADDRESS+"/LiveTileSet";
	
	private static final String FILE_NAME = "iObs.xml";
	
	/*
	 * Used for the Authentication cookie.
	 */
	private static String apiKey;
	
	/*
	 * Logs in with the given key and returns the authentication cookie.
	 */
	static String auth(String key) throws IOException{
		URL url = new URL(AUTH_URL);

		// The key must already be form-encoded name=value pairs; "persist=1" is appended, so
		// "k=abc" becomes "k=abc&persist=1".
		StringBuilder postData = new StringBuilder(key);
		postData.append('&');
		postData.append("persist=1");

		byte[] postDataBytes = postData.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Content-Length is the UTF-8 byte count, which matches the bytes written on the next
		// lines.
		conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
		conn.setDoOutput(true);
		conn.getOutputStream().write(postDataBytes);


		// Reading a header sends the request and waits for the reply; the response body itself is
		// never read.
		String authhead = conn.getHeaderField("Set-Cookie");

		// Takes the text between the first '=' and the next ';': for "name=abc; path=/" the split
		// gives "abc; path", then "abc", and ".ASPXAUTH=abc" is returned.
		String apiAuthTicket[] = authhead.split("=");
		String authCookie = apiAuthTicket[1].split(";")[0];
		
		
		return new StringBuilder(".ASPXAUTH=").append(authCookie).toString();
	}

	/*
	 * Retrieve the SEPA flood alerts.
	 */
	static JSONArray sepaFloodAlerts() throws IOException{

		return new JSONArray(request(SEPA_FLOODS_URL, apiKey));
	}

	/*
	 * Retrieve the flood alerts.
	 */
	static JSONArray floodAlerts() throws IOException{

		return new JSONArray( request(FLOODS_URL,  apiKey ));
	}

	/*
	 * Request a get request to a URL
	 */
	static String request(String urlRequestString, String key) throws IOException{

		URL url = new URL(urlRequestString);

		URLConnection urlConnection = url.openConnection();
		urlConnection.setDoInput(true);
		// auth runs here, so each GET is preceded by its own login round trip.
		urlConnection.setRequestProperty("Cookie",  auth(key));
		urlConnection.setRequestProperty("Content-Type", "application/json");


		InputStream inStream = urlConnection.getInputStream(); //this is from the URLConnection object

		BufferedReader input = new BufferedReader(
				new InputStreamReader(inStream));

		String line;
		StringBuilder res= new StringBuilder();
		// readLine strips line ends, so a multi-line body is joined with no separators, which
		// leaves JSON text intact.
		while( ( line = input.readLine() ) != null ){
			res.append(line);
		}
		input.close();

		return res.toString();

	}

	/*
	 * Returns a JSON object from the live tile set.
	 */
	static JSONObject liveTileSet() throws IOException{

		return new JSONObject( request(LIVE_TILE_SET_URL,  apiKey));
	}
	
	/*
	 * Returns the time series of a single station as a JSON string.
	 */
	static String dataPoint(int stationID){
		String RIVER_API_KEY = "YOUR_RIVER_API_KEY";

		String authURL= "http://riverlevelsapi.shoothill.com/ApiAccount/APILogin";
		String riverURL= "http://riverlevelsapi.shoothill.com/TimeSeries/GetTimeSeriesStationById?stationId="+stationID;
		
		String postData = "{'PublicApiKey': '" + RIVER_API_KEY + "','ApiVersion': '2'}";


		// The GET below is sent whatever the login returned, even an empty or missing session id.
		String sessionHeaderId = post(authURL, postData);
		

		String retval = "";
		try {
			URL url = new URL(riverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("SessionHeaderId", sessionHeaderId);
			conn.setDoOutput(true);
			retval = content(conn);
		} catch (Exception e) {
			// On any exception the trace is printed and "" is returned instead of JSON.
			e.printStackTrace();
		}

		return retval;
	}
	
	
	/*
	 * Returns a JSON object with the river level data
	 */
	public static JSONArray riverLevel(){

		String riverURL= "http://riverlevelsapi.shoothill.com/TimeSeries/GetTimeSeriesStations?dataTypes=3";
		// Null dates skip the date suffix, so the URL is used exactly as given.
		return riverLevel(null, null, riverURL);
	}

	/*
	 * Makes POST/GET requests to the Shoothill stations and returns JSON for the
	 * Stations list.
	 */
	public static JSONArray riverLevel(String startDate, String endDate, String riverURL){

		String RIVER_API_KEY = "YOUR_RIVER_API_KEY";

		String authURL= "http://riverlevelsapi.shoothill.com/ApiAccount/APILogin";

		// Only endDate is tested; when set, endDate and then startDate are appended directly, e.g.
		// riverURL + "E" + "S", so callers must pass complete query-string fragments.
		if(endDate != null) //if period then append url to include dates.
			riverURL += endDate+startDate;

		String postData = "{'PublicApiKey': '" + RIVER_API_KEY + "','ApiVersion': '2'}";


		String sessionHeaderId = post(authURL, postData);

		
		
		String retval = "";
		try {
			URL url = new URL(riverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("SessionHeaderId", sessionHeaderId);
			conn.setDoOutput(true);
			retval = content(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// After a failed fetch retval is still "", which org.json rejects here with a
		// JSONException.
		return new JSONArray(retval);
	}
	
	/*
	 * Posts the login data and returns the session header id, or null on failure.
	 */
	static String post(String request, String postData){
		
		// "" is returned on a non-200 status or when no id is found; null only after an exception.
		String sessionHeaderId = "";
		try {

			URL url = new URL(request);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Length",
					String.valueOf(postData.length()));
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			wr.write(postData);
			wr.flush();

			// getResponseCode completes the exchange; the body is read only on status 200.
			int resultCode = conn.getResponseCode(); 
			if(resultCode == 200) {
				// The non-greedy group captures the first quoted SessionHeaderId value:
				// {"SessionHeaderId":"a1b2","Other":1} yields "a1b2".
				Pattern regex = Pattern.compile("\"SessionHeaderId\":\"(.*?)\"");
				Matcher regexMatcher = regex.matcher(content(conn));
				if (regexMatcher.find()) {
					sessionHeaderId = regexMatcher.group(1);
				}
			}
			return sessionHeaderId;
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}

		return null;
	}

	static String content(HttpURLConnection conn) throws IOException{

		StringBuffer sb = new StringBuffer();
		// try-with-resources closes both readers even when reading throws.
		try (BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(bis))) {
			String inputLine = "";
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
		}
		return sb.toString();
	}

	/*
	 * Returns and logs the output of the river level api request.
	 */
	public static void main(String[] args) throws IOException {
		
		JSONArray ja = riverLevel(); //get a river level json array
		System.out.println(ja.toString(4));
		int n = ja.length();
		System.out.println("Num river level: "+n);
		
		for(int i=0; i<n; i++){
			JSONObject jo = ja.getJSONObject(i);
			try{
				double lon = jo.getDouble("longitude");
				double lat = jo.getDouble("latitude");
				// Keeps only stations with longitude from -5.37 to -2.234 and latitude from 51.410
				// to 53.117; one at longitude -6.0 fails the first test and is skipped.
				if(lon<-5.37||lon>-2.234||lat>53.117||lat<51.410)
					continue;
				
					
				// The identifier joins the coordinates, e.g. -3.1 and 52.4 give "-3.1_52.4".
				String foi = lon+"_"+lat;
				
				JSONArray jl = jo.getJSONArray("gaugeList");
				// Only the first gauge is read; an empty gaugeList throws a JSONException, caught
				// below, and the station is skipped.
				double curV = jl.getJSONObject(0).getDouble("currentValue");
					
				Calendar c = Calendar.getInstance();
				// Calendar.MONTH is zero-based (January is 0) and is passed unchanged; a new
				// stream on iObs.xml is opened per station, and a missing file throws an
				// IOException that ends main.
				Utility.post(String.valueOf(lon), String.valueOf(lat), foi, String.valueOf(curV), new FileInputStream(new File(FILE_NAME)), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY));
				System.out.println("Inserting: "+foi);						
				
			}catch(JSONException e){
				e.printStackTrace();
			}
			
		}
		
		System.out.println("\n\nData point");
		// A failed fetch yields "", which makes the JSONObject constructor throw.
		JSONObject jo =  new JSONObject(dataPoint(14462));  
		System.out.println(jo.toString(4));
		
	}
}
