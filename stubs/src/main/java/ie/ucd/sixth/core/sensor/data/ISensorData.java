/*
 * Stand-in for the sensor middleware's sensor data: only the members that the harvesters call.
 */
package ie.ucd.sixth.core.sensor.data;

import java.util.Map;

public interface ISensorData {

	/*
	 * Returns the kind of this data
	 */
	Modality getModality();

	/*
	 * Returns the values by their names
	 */
	Map<Modality, String> getValues();

	/*
	 * Returns the id of the sensor that gave the data
	 */
	int getID();
}
