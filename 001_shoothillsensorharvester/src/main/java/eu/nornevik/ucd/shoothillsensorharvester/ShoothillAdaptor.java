package eu.nornevik.ucd.shoothillsensorharvester;

import ie.ucd.sixth.core.adaptor.AbstractSensorNetworkAdaptor;
import ie.ucd.sixth.core.misc.TaskingMessage;
import ie.ucd.sixth.core.sensor.data.Modality;
import ie.ucd.sixth.core.sensor.data.SensorData;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoothillAdaptor extends AbstractSensorNetworkAdaptor implements Runnable {

	volatile boolean running = true;
	long nextRun;

	static private final int PER = 3600000;

	/*
	 * This constructor creates the adaptor and starts the run thread.
	 */
	public ShoothillAdaptor() {
		super("Shoothill");
		nextRun = System.currentTimeMillis();
		new Thread(this).start();
	}

	@Override
	public boolean task(TaskingMessage message) {

		return false;
	}

	@Override
	public void run() {
		try {
			while (running) {
				try {
					addDataCurrent();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				nextRun += PER;
				long st = nextRun - System.currentTimeMillis();
				Thread.sleep(st);
			}

		} catch (InterruptedException | MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Stops the adaptor from running. The thread generating data will stop.
	 */
	public void unregister() {
		running = false;
	}

	/*
	 * Retrieves the current river levels and adds them as sensor data.
	 */
	void addDataCurrent() throws MalformedURLException {

		JSONArray jArr = Shoothill.riverLevel();

		int n = jArr.length();
		for (int i = 0; i < n; i++) {
			try {
				JSONObject jo = jArr.getJSONObject(i);

				int id = jo.getInt("id");
				JSONArray jl = jo.getJSONArray("gaugeList");
				jo = jl.getJSONObject(0);
				String timeS = jo.getString("currentValueTime").replace('T', ' ');

				double value = jo.getDouble("currentValue");

				System.out.println("Adding: " + id + " " + value + " " + timeS);

				Map<Modality, String> values = new HashMap<>();

				SensorData data = new SensorData(getType(), id,
						new Modality("shoothill_data"), values, "periodic");

				values.put(new Modality(Constant.VALUE), String.valueOf(value));
				// the time stamp ends up inside a SQL string literal, so quotes are escaped
				values.put(
						new Modality(Constant.TS),
						new StringBuilder("to_timestamp('").append(timeS.replace("'", "''"))
								.append("', 'yyyy-mm-dd hh24:mi:ss')").toString());
				addData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
