package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts one of the jar's MIDlets in MicroEmulator without a window, full screen at 180x320 with the
 * JAD's properties and in-memory record stores, as README's start command does with a window; the
 * game's classes come through MicroEmulator's MIDlet class loader. Each test class gets a JVM of its
 * own (see pom.xml), since the host keeps its state in statics.
 */
final class MidletHost {

	/**
	 * Headless.main returns before the MIDlet runs; this polls up to 10 seconds (200 x 50 ms) and
	 * returns null if none came up.
	 */
	static MIDlet start(String midletClass) throws Exception {
		Headless.main(new String[] { "--resizableDevice", "180", "320",
				"--propertiesjad", new File("src/main/jad/game.jad").getAbsolutePath(),
				"--appclasspath", new File("target/classes").getAbsolutePath(), midletClass });
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Gives the game's record stores, without a MIDlet, empty ones in memory. */
	static void memoryRecordStores() {
		final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
		// The proxy answers getRecordStoreManager with the in-memory manager and null to every
		// other call.
		MicroEmulator emulator = (MicroEmulator) Proxy.newProxyInstance(MidletHost.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getRecordStoreManager") ? stores : null;
					}
				});
		stores.init(emulator);
		MIDletBridge.setMicroEmulator(emulator);
	}

	/** Reads a field of the game as the MIDlet's class loader holds it; target is a class name or an object. */
	static Object get(Object target, String fieldName) throws Exception {
		// A class name is loaded through the current MIDlet's loader, so a MIDlet must be running,
		// and its field is read as static.
		Class c = target instanceof String
				? MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass((String) target)
				: target.getClass();
		// Walks up the superclasses so inherited private fields are found; the nearest declaration
		// wins.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(target instanceof String ? null : target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	/** Presses and releases a key on the current displayable, then waits for a few frames. */
	static void key(int keyCode) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Held 150 ms, then 300 ms before returning; the tests' key sequences rely on each press
		// being handled before the next.
		display.keyPressed(keyCode);
		Thread.sleep(150);
		display.keyReleased(keyCode);
		Thread.sleep(300);
	}

	/** The screen's pixels, as the host shows them. */
	static int[] screen() {
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		return display.getDisplayImage().getData();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to the given time for the condition; answers whether it came true. */
	static boolean waitFor(long millis, Condition condition) throws Exception {
		// Polls every 100 ms; after the deadline the condition is asked once more, so a zero wait
		// still checks once.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(100);
		}
		return condition.holds();
	}
}
