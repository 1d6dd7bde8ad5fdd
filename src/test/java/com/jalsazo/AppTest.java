package com.jalsazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity and calls its bridge "Android" as a page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView browser;
	Object bridge;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		browser = (WebView) activity.findViewById(R.id.browser);
		bridge = shadowOf(browser).getJavascriptInterface("Android");
	}

	Object call(String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Object result = m.invoke(bridge, args);
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		throw new NoSuchMethodException(name);
	}
}
