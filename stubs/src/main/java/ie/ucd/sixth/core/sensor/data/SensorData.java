/*
 * Stand-in for the sensor middleware's sensor data: only the members that the harvesters call.
 */
package ie.ucd.sixth.core.sensor.data;

import java.util.Map;

public class SensorData implements ISensorData {

	private final int id;
	private final Modality modality;
	private final Map<Modality, String> values;

	/*
	 * Creates the data of an adaptor's sensor; the adaptor's type and the mode are not kept
	 */
	public SensorData(String type, int id, Modality modality, Map<Modality, String> values, String mode) {
		this.id = id;
		this.modality = modality;
		this.values = values;
	}

	@Override
	public Modality getModality() {
		return modality;
	}

	@Override
	public Map<Modality, String> getValues() {
		return values;
	}

	@Override
	public int getID() {
		return id;
	}
}
