package eu.nornevik.ucd.wugsensorharvester;

import ie.ucd.sixth.core.adaptor.AbstractSensorNetworkAdaptor;
import ie.ucd.sixth.core.misc.TaskingMessage;
import ie.ucd.sixth.core.sensor.data.Modality;
import ie.ucd.sixth.core.sensor.data.SensorData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WUGAdaptor extends AbstractSensorNetworkAdaptor {
	
	//Period at which to repeat the task, set to 1 hour
	private static final int PER = 3600000;
	
	//Constant strings for the locations needed
	private static String LOCD = "Ireland/Dublin";
	private static String LOCA = "Aberystwyth";
    private static String LOCM = "Machynlleth";
    private static String LOCG = "pws:IUNITEDK475";
    
    //Constant string to convert between integer month and string month
    private static final String[] month = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    
	Timer t;
	

	public WUGAdaptor() {
		//Call the super with the DisplayName parameter
		super("Weather Underground");
		
		//Initialise all of the important class variables
		
		//Timer to poll for the data every hour
		t = new Timer();
		
		//Schedule the Timer for work
		t.schedule(new TimerTask() {
			@Override public void run() {
				try {
					addDataCurrent(LOCG, 3);
					addDataCurrent(LOCM, 2);
					addDataCurrent(LOCD, 1);
					addDataCurrent(LOCA, 0);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}  
	    }, 0, PER);
	}
	
	@Override
	public boolean task(TaskingMessage arg0) {
		//This adaptor must be polled for new data so no tasking is required
		return false;
	}
	
	
	public void unregister() {
		//Cancel the Timers existence to stop constant polling
		t.cancel();
	}
	
	
    void addDataCurrent(String loc, int id) throws MalformedURLException {
    	Calendar c = Calendar.getInstance();
    	StringBuilder sb = new StringBuilder();
    	sb.append(c.get(Calendar.YEAR));
    	int m = c.get(Calendar.MONTH) + 1;
    	if (m < 10) {
    		sb.append('0');
    	}
    	sb.append(m);
    	int dm = c.get(Calendar.DAY_OF_MONTH);
    	if (dm < 10) {
    		sb.append('0');
    	}
    	sb.append(dm);
    	
    	BufferedReader br = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream("apik")));
		try {
			String key = br.readLine();
			br.close();
			
	    	URLConnection urlC = new URL("http://api.wunderground.com/api/"+key+"/conditions/q/" + loc +".json").openConnection();
	    	br = new BufferedReader(new InputStreamReader(urlC.getInputStream()));
	    	String line = null;
	    	sb = new StringBuilder();
	    	while ((line = br.readLine()) != null) {
	    		sb.append(line);
	    	}
	        br.close();
	    	JSONObject jo = new JSONObject(sb.toString());
	    	
	        JSONObject curO = jo.getJSONObject("current_observation");
	        double temp = curO.getDouble("temp_c");
	        double press = curO.getDouble("pressure_in");
	        double wind = curO.getDouble("wind_mph");
	        int windDir = curO.getInt("wind_degrees");
	        int dewPoint = curO.getInt("dewpoint_c");
	        
	        //Parse the String to a SQL style date/time format
	        String time = curO.getString("observation_time_rfc822");
	        String[] arr = time.split(" ");	                
	        if (arr.length < 5 || !isTimeField(arr[1]) || !isTimeField(arr[3]) || !isTimeField(arr[4])) {
	        	throw new IOException("Unexpected observation time: " + time);
	        }
	        String timeS = arr[3]+"-";
	        for (int i = 0; i < month.length; i++) {
	        	if (arr[2].startsWith(month[i])) {
	        		timeS += (i+1);
	        		break;
	        	}
	        }
	        timeS += "-";
	        timeS += arr[1];
	        timeS += " ";
	        timeS += arr[4];
	        
	        System.out.println("WUG Adding Data for " + loc + " (" + timeS + ")");
	        
	        //Create a new SensorData object and add it to the buffer
	        Map<Modality, String> values = new HashMap<Modality, String>();
	        SensorData data = new SensorData(null, id, new Modality("wug_data"), values, "periodic");
	        values.put(new Modality(Constant.TEMP), String.valueOf(temp));
	        values.put(new Modality(Constant.PRES), String.valueOf(press));
	        values.put(new Modality(Constant.WS), String.valueOf(wind));
	        values.put(new Modality(Constant.WD), String.valueOf(windDir));
	        values.put(new Modality(Constant.DP), String.valueOf(dewPoint));
	        values.put(new Modality(Constant.TS), "to_timestamp('" + timeS + "', 'yyyy-mm-dd hh24:mi:ss')");
	        addData(data);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
   	
    }

    private static boolean isTimeField(String s) {
    	return s.matches("[0-9:]+");
    }
}
