/*
 * Stand-in for the sensor middleware's adaptor base class: only the members that the harvesters call.
 */
package ie.ucd.sixth.core.adaptor;

import ie.ucd.sixth.core.misc.TaskingMessage;
import ie.ucd.sixth.core.receiver.IDataReceiver;
import ie.ucd.sixth.core.sensor.data.SensorData;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public abstract class AbstractSensorNetworkAdaptor {

	private final String type;

	/*
	 * Creates the adaptor with its display name
	 */
	public AbstractSensorNetworkAdaptor(String type) {
		this.type = type;
	}

	/*
	 * Asks the sensor network to carry out a task
	 */
	public abstract boolean task(TaskingMessage message);

	/*
	 * Returns the display name of this adaptor
	 */
	public String getType() {
		return type;
	}

	/*
	 * Hands the data to every data receiver service registered in OSGi
	 */
	protected void addData(SensorData data) {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		try {
			for (ServiceReference<IDataReceiver> ref : context.getServiceReferences(IDataReceiver.class, null)) {
				IDataReceiver receiver = context.getService(ref);
				if (receiver != null) {
					receiver.receive(data);
					context.ungetService(ref);
				}
			}
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
		}
	}
}
