package win.erjiankaoshi.moye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** Runs the app in Robolectric against the stub server on the port that moye.webUrl names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static StubServer server;
	static String defaultUpdate;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = new StubServer(URI.create(System.getProperty("moye.webUrl")).getPort());
			server.start();
			defaultUpdate = server.update;
		}
		server.update = defaultUpdate;
	}

	/** Runs the main looper, where the app's other threads post their results, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
