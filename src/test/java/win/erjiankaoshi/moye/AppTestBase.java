package win.erjiankaoshi.moye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.os.Environment;

import com.sharenote.db.DBController;
import com.sharenote.utils.DBUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

/** Runs the app in Robolectric against the stub server on the port that moye.webUrl names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String CANON = "erjian_canon.db";
	static final String PERSONAL = "erjian_canon_personal.db";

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

	/** The app's files outlive a Robolectric test, so each test starts as a first start. */
	@Before
	public void clearAppFiles() {
		DBController.close(CANON);
		DBController.close(PERSONAL);
		new File(DBUtils.DB_PATH, CANON).delete();
		new File(DBUtils.DB_PATH, PERSONAL).delete();
		versionFile().delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File versionFile() {
		return new File(DBUtils.APK_INSTALL_PATH, "version.txt");
	}

	static String read(File file) {
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts MainActivity and waits until its data job has written the current versions. */
	static ActivityController<MainActivity> start() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> read(versionFile()).matches("\\{\"version[12]\":39,\"version[12]\":39\\}"));
		return controller;
	}

	/** Runs the main looper, where the app's other threads post their results, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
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
