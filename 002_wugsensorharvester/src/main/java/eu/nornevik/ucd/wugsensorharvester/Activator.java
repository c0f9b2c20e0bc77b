/*
 * Bundle start builds the adaptor, whose constructor begins hourly polling, and registers the
 * database receiver; stop cancels that polling.
 */
package eu.nornevik.ucd.wugsensorharvester;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	
	WUGAdaptor wugA;
	

	public void start(BundleContext bundleContext) throws Exception {
		
		//Register the servioces
		wugA  = new WUGAdaptor();
		new WUGReceiver(bundleContext);
	}
	
	public void stop(BundleContext bundleContext) throws Exception {
		// Relies on start having set wugA first.
		wugA.unregister();
	}
}
