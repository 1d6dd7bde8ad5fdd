/*
 * Starts stubs/Backend.java once per JVM on a free loopback port, unless jalsazo.base_url is
 * already set, and points both URL properties at it. Each test then builds a fresh MainActivity,
 * takes its WebView and the object registered under "Android", and calls bridge methods by
 * reflection. After each call, the main looper is idled so the call's UI effects have run. yes()
 * confirms the latest dialog and then drains the main looper and the activity's jaringan looper.
 */
package com.jalsazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts MainActivity and calls its bridge "Android" as a page does. The backend stand-in
 * (stubs/Backend.java) is started once on loopback, and both server addresses point at it
 * before Pengaturan loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		// A preset jalsazo.base_url skips the whole block, so no process is started and
		// jalsazo.order_url is left as the run set it.
		if (System.getProperty("jalsazo.base_url") == null) try {
			int port;
			// Port 0 makes the OS pick a free port. The socket is closed again so the backend can
			// bind that port itself.
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			// Runs the file with the current JDK's java launcher in single-file source mode. The
			// relative path is resolved against the working directory, so tests must run from the
			// project root.
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			Process backend = new ProcessBuilder(java, "stubs/Backend.java", Integer.toString(port)).inheritIO().start();
			// Destroys the child process when the test JVM exits, so it does not outlive the run.
			Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
			// Polls until a connect succeeds. It gives up after 301 failed tries, about 30 seconds
			// of 100 ms sleeps, or at once if the process has already exited.
			for (int tries = 0; ; tries++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					if (tries > 300 || !backend.isAlive())
						throw new IllegalStateException("stubs/Backend.java did not start", e);
					Thread.sleep(100);
				}
			}
			// The port is baked into both URLs here, before any test class reads them.
			System.setProperty("jalsazo.base_url", "http://127.0.0.1:" + port + "/api/");
			System.setProperty("jalsazo.order_url", "http://127.0.0.1:" + port + "/cikiprit/");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	MainActivity activity;
	WebView browser;
	Object bridge;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so the first page load has
		// begun by the time a test runs.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		browser = (WebView) activity.findViewById(R.id.browser);
		// Gives the object the activity registered under the name "Android". This is null if
		// nothing was registered, which MainActivityTest checks.
		bridge = shadowOf(browser).getJavascriptInterface("Android");
	}

	/** Answers yes to the latest confirm dialog. */
	void yes() {
		// The main looper is idled first so the click handler runs and queues its work. The
		// jaringan looper is idled next so that queued job finishes before the test checks
		// results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity.jaringan.getLooper()).idle();
	}

	/**
	 * Matches only on name and argument count and takes the first hit. An array argument must be
	 * cast to Object at the call site, or varargs spreads it into several arguments.
	 */
	Object call(String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// The bridge's class may not be public, and invoking its public methods from here
				// would then throw IllegalAccessException without this.
				m.setAccessible(true);
				Object result = m.invoke(bridge, args);
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		throw new NoSuchMethodException(name);
	}
}
