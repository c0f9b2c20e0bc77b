/*
 * Wires the bundle lifecycle: start creates the polling adaptor and a receiver that registers
 * itself as an OSGi service, and stop halts the adaptor's polling loop.
 */
package eu.nornevik.ucd.shoothillsensorharvester;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator{
	ShoothillAdaptor adaptor;
	
	/*
	 * Called when bundle activated
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		adaptor = new ShoothillAdaptor();
		new ShoothillReceiver(bundleContext);
	}
	
	/*
	 * Called when bundle de-activated
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		adaptor.unregister();
	}
}
