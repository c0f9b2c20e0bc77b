package eu.nornevik.ucd.shoothillsensorharvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ie.ucd.sixth.core.sensor.data.Modality;
import ie.ucd.sixth.core.sensor.data.SensorData;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/*
 * The rules that the harvester rests on: the buffer's order and blocking, the receiver's modality, and polling on
 */
public class RulesTest {

	/*
	 * The buffer hands queries out in the order they came in, and waits for one while it is empty
	 */
	@Test
	public void bufferKeepsOrderAndBlocks() throws Exception {
		Buffer buffer = new Buffer();
		buffer.insert("a");
		buffer.insert("b");
		assertEquals("a", buffer.extract());
		buffer.insert("c");
		assertEquals("b", buffer.extract());
		assertEquals("c", buffer.extract());
		assertTrue(buffer.isEmpty());

		FutureTask<String> waiting = new FutureTask<>(buffer::extract);
		new Thread(waiting).start();
		Thread.sleep(200);
		assertFalse(waiting.isDone());
		buffer.insert("d");
		assertEquals("d", waiting.get(5, TimeUnit.SECONDS));
	}

	/*
	 * The receiver queues an insert for Shoothill data and skips data of another modality
	 */
	@Test
	public void receiverSkipsOtherModality() throws Exception {
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null);
		ShoothillReceiver receiver = new ShoothillReceiver(context);
		Map<Modality, String> values = Map.of(new Modality(Constant.VALUE), "1.5", new Modality(Constant.TS), "now()");
		// holding the buffer keeps the receiver's thread from taking the query
		synchronized (receiver.buffer) {
			receiver.receive(new SensorData("Weather Underground", 7, new Modality("wug_data"), values, "periodic"));
			assertTrue(receiver.buffer.isEmpty());
			receiver.receive(new SensorData("Shoothill", 7, new Modality("shoothill_data"), values, "periodic"));
			assertEquals("INSERT INTO data(id,value,time_stamp) VALUES(7, 1.5, now())", receiver.buffer.extract());
		}
	}

	/*
	 * A poll whose request fails leaves the adaptor's thread waiting for the next poll
	 */
	@Test
	public void adaptorOutlivesFailedPoll() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		new ShoothillAdaptor();
		boolean waiting = false;
		for (int i = 0; i < 100 && !waiting; i++) {
			Thread.sleep(100);
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
				waiting |= t.getKey().getState() == Thread.State.TIMED_WAITING
						&& Arrays.toString(t.getValue()).contains("ShoothillAdaptor.run");
		}
		assertTrue(waiting);
	}
}
