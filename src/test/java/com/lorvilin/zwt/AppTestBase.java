/*
 * Base for Robolectric tests of the app. It starts the stub server once per class and clears
 * static singletons before each test. Its helpers reach the application and the next started
 * activity, and wait for work from background threads.
 */
package com.lorvilin.zwt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorvilin.zwt.dbhelper.SynchronizedDBHelper;
import com.lorvilin.zwt.ui.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared set-up: the stub server answers at the zwt.httpurl the pom sets; the app's singletons
 * that outlive a test (the database helper, MainActivity.instance) start empty in each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		// The port comes from the zwt.stub.port system property.
		StubServer.start(Integer.getInteger("zwt.stub.port"));
	}

	@Before
	public void resetSingletons() throws Exception {
		// The field is private, so it is cleared through reflection.
		Field helper = SynchronizedDBHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		MainActivity.instance = null;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, waiting for background requests, until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper runs callbacks that background threads have posted, and then
			// the condition is checked. The deadline is tested only after a failed check, so a
			// condition met on the last pass still succeeds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}
}
