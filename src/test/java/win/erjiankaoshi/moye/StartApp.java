/*
 * Also runs as a plain Java program: main runs printMainScreen through JUnit, prints any failure
 * traces and exits with 1 on failure, 0 otherwise.
 */
package win.erjiankaoshi.moye;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app (MainActivity) under Robolectric against the stub server and prints what the main screen shows. */
public class StartApp extends AppTestBase {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void printMainScreen() throws Exception {
		MainActivity activity = start().get();
		// Waits for whichever outcome the update info leads to: an upgrade dialog, or the personal
		// tile shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| activity.findViewById(R.id.personal_layout).getVisibility() == View.VISIBLE);
		System.out.println("Main screen:");
		print(activity.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
			System.out.println("Dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
		}
	}

	private static void print(View view, String indent) {
		// An invisible view ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the package id Android gives an app's own resources,
		// are named; other views print without an id.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A view with neither id nor text is not printed, but its children are still walked one
		// level deeper.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
