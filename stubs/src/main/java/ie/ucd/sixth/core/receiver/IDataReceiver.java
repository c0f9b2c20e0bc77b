/*
 * Stand-in for the sensor middleware's data receiver service: only the members that the harvesters call.
 */
package ie.ucd.sixth.core.receiver;

import ie.ucd.sixth.core.misc.Credentials;
import ie.ucd.sixth.core.sensor.data.ISensorData;

public interface IDataReceiver {

	/*
	 * Called with each data item that an adaptor adds
	 */
	void receive(ISensorData data);

	/*
	 * Returns the credentials of this receiver
	 */
	Credentials getCredentials();
}
