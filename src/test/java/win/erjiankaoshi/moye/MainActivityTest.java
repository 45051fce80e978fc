/*
 * Robolectric tests that start MainActivity and check how it uses the "canonInfo" preferences, the
 * version file, the two databases and the update info the test server hands out. Each test sets up
 * what it needs before the start() call meant to read it: server.update, a preference or the
 * version file. It then checks views, started intents, dialogs, toasts or stored values.
 * Robolectric only records the intents an activity starts. On a fresh install the first recorded
 * intent is the privacy page, so several tests throw it away before checking later intents.
 */
package win.erjiankaoshi.moye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sharenote.db.DBController;
import com.sharenote.db.DaoSession;
import com.sharenote.db.ExercisesDao;
import com.sharenote.db.personal.CollectionBean;
import com.sharenote.db.personal.CollectionDao;
import com.sharenote.db.personal.DBControllerPersonal;
import com.sharenote.utils.DBUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	/**
	 * Update info filled by String.format with version, isVideo and isPay in that order.
	 * StubServer replaces APK_URL with its own APK address when it serves update.json, unless a
	 * test replaces it first, as failedDownloadClosesProgressDialog does.
	 */
	private static final String UPDATE = "{\"version\":\"%s\",\"description\":\"修复问题\",\"url\":\"APK_URL\",\"isVideo\":\"%s\",\"isPay\":\"%s\"}";

	/**
	 * The preferences file the activity writes. Tests read "label", "yinsi" and "appversion" from
	 * it, and seed "appversion" to steer the update check.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("canonInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void firstStartShowsDefaultSubjectAndOpensPrivacy() throws Exception {
		MainActivity activity = start().get();
		assertEquals("建设工程施工管理", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(10000, prefs().getLong("label", 0));
		// On a fresh install the privacy page is the first started intent; the next test builds
		// that page from this same intent.
		assertEquals(AboutMeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void agreeingToPrivacyKeepsItClosedOnLaterStarts() throws Exception {
		MainActivity activity = start().get();
		// Robolectric does not launch the started intent, so the test builds AboutMeActivity from
		// it to stand for the opened privacy page.
		AboutMeActivity privacy = Robolectric.buildActivity(AboutMeActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		click(privacy.findViewById(R.id.agree));
		assertTrue(privacy.isFinishing());
		assertEquals(1, prefs().getInt("yinsi", 0));
		// With yinsi stored as 1, a second start() records no started intent at all.
		assertNull(shadowOf(start().get()).getNextStartedActivity());
	}

	@Test
	public void disagreeingToPrivacyClosesMainScreen() throws Exception {
		ActivityController<MainActivity> main = start();
		AboutMeActivity privacy = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		click(privacy.findViewById(R.id.disagree));
		// The test expects the disagree click alone to close the main screen, seen once it has
		// passed through this pause and resume.
		main.pause().resume();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void firstStartCopiesBothDatabasesWhileLoadingShows() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// runPaused creates the activity while the main looper holds its posted tasks. The loading
		// view's show and hide therefore stay queued instead of running before the test can look.
		shadowOf(Looper.getMainLooper()).runPaused(controller::create);
		View loading = controller.get().findViewById(R.id.loading);
		// Polls up to 250 times at 20 ms, about 5 seconds, for the version file to appear. It
		// stops early once the file exists, and the asserts below fail if it never does.
		for (int i = 0; i < 250 && !versionFile().exists(); i++) {
			Thread.sleep(20);
		}
		boolean shown = false;
		// Runs the queued main-looper tasks one at a time and samples the loading view after each.
		// A VISIBLE state that a later task hides is still caught this way.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown |= loading.getVisibility() == View.VISIBLE;
		}
		assertTrue(shown);
		assertEquals(View.GONE, loading.getVisibility());
		// Both entries read 39 after a first start. The next two tests rewrite this file with 39,
		// or an older 38, to steer the following start.
		JSONObject versions = JSON.parseObject(read(versionFile()));
		assertEquals(39, versions.getIntValue("version1"));
		assertEquals(39, versions.getIntValue("version2"));
		assertTrue(new File(DBUtils.DB_PATH, CANON).exists());
		assertTrue(new File(DBUtils.DB_PATH, PERSONAL).exists());
		assertEquals(3, DBController.getDaoSession(CANON).getExercisesDao().count());
	}

	@Test
	public void sameVersionsCopyNothing() throws Exception {
		// The first start creates the databases and the version file, which the test then
		// overwrites.
		start();
		ExercisesDao dao = DBController.getDaoSession(CANON).getExercisesDao();
		collect("exercises", 1L);
		// With versions equal to those shipped nothing is copied, so nothing re-applies the
		// collected favourite. Exercise 1 keeps fav 0 while the collection still holds its one
		// entry.
		Files.write(versionFile().toPath(), "{ \"version1\":39, \"version2\":39 }".getBytes());
		start();
		assertEquals(0L, (long) dao.load(1L).getFav());
		assertEquals(1, collections().count());
	}

	@Test
	public void newerExerciseDataIsCopiedAndFavouritesRestoredInTheirTables() throws Exception {
		start();
		// Collections span the three exercise tables, including zhenti id 99.
		collect("zhenti", 99L);
		collect("zhenti", 2L);
		collect("zhentimoni", 1L);
		collect("exercises", 3L);
		// Only version1 is older, 38 against 39. After the next start each collected id has fav 1
		// in the table its name points to, and uncollected rows keep 0: zhentimoni 1 is set,
		// zhentimoni 2 is not.
		Files.write(versionFile().toPath(), "{\"version1\":38,\"version2\":39}".getBytes());
		start();
		DaoSession session = DBController.getDaoSession(CANON);
		assertEquals(1L, (long) session.getExerciseszhentiDao().load(2L).getFav());
		assertEquals(0L, (long) session.getExerciseszhentiDao().load(1L).getFav());
		assertEquals(1L, (long) session.getExerciseszhentimoniDao().load(1L).getFav());
		assertEquals(0L, (long) session.getExerciseszhentimoniDao().load(2L).getFav());
		assertEquals(1L, (long) session.getExercisesDao().load(3L).getFav());
		assertEquals(0L, (long) session.getExercisesDao().load(1L).getFav());
		// All four collection entries survive the copy, the one for zhenti 99 included.
		assertEquals(4, collections().count());
	}

	/**
	 * Looked up on each call rather than kept in a field, so calls after a later start() use
	 * whatever session DBControllerPersonal then returns.
	 */
	static CollectionDao collections() {
		return DBControllerPersonal.getDaoSessionPersonal(PERSONAL).getCollectionDao();
	}

	/**
	 * Only adds a row to the collection table naming the exercise table and id; fav in the
	 * exercise table itself is left untouched.
	 */
	private static void collect(String name, long id) {
		CollectionBean bean = new CollectionBean();
		bean.setName(name);
		bean.setExercises(id);
		collections().insert(bean);
	}

	@Test
	public void videoAndPayShowTheirTilesAndSameVersionOpensNoDialog() throws Exception {
		// isVideo "video" and isPay "pay" are expected to show the search, notice and personal
		// tiles. Version 1.0 is expected not to count as newer, so no dialog opens.
		server.update = String.format(UPDATE, "1.0", "video", "pay");
		MainActivity activity = start().get();
		// The update info arrives asynchronously, so the test waits for the personal tile before
		// checking the others.
		waitFor(() -> activity.findViewById(R.id.personal_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.notice_layout).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void otherUpdateInfoHidesVideoNotesAndPersonalTiles() throws Exception {
		// Any other pair, here "none" and "free", hides the three tiles.
		server.update = String.format(UPDATE, "1.0", "none", "free");
		MainActivity activity = start().get();
		waitFor(() -> activity.findViewById(R.id.search_layout).getVisibility() == View.GONE);
		assertEquals(View.GONE, activity.findViewById(R.id.notice_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.personal_layout).getVisibility());
	}

	@Test
	public void newerVersionOpensUpgradeDialogThatCancelCloses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Installed 1.9 against offered 1.10. Compared as strings or as decimals, 1.10 would rank
		// lower, so the expected dialog shows the app treating 1.10 as the newer version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		server.update = String.format(UPDATE, "1.10", "video", "pay");
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请升级APP至版本1.10", shadowOf(dialog).getTitle().toString());
		assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmedDownloadIsDeletedWhenSignatureCheckFails() throws Exception {
		MainActivity activity = start().get();
		// Throws away the privacy-page intent, so the last assert sees only what the download flow
		// starts.
		shadowOf(activity).getNextStartedActivity();
		// No server.update is set here, so the server's default update info has to offer a newer
		// version for this dialog to appear.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The positive button starts the download, and its ProgressDialog is the latest dialog
		// right after the click.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
		// The progress maximum equals the size of the APK file the server sends, so the bar is
		// sized from the download's length.
		assertEquals(new File("stubs/server/erjianbaodian.apk").length(), progress.getMax());
		assertFalse(progress.isShowing());
		// After the failed check the file is gone from dataPath, appversion stays unset and no
		// activity is started.
		assertFalse(new File(MainActivity.dataPath, "erjianbaodian.apk").exists());
		assertNull(prefs().getString("appversion", null));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedDownloadClosesProgressDialog() throws Exception {
		// Port 1 on localhost is expected to refuse the connection, so the download fails; the
		// progress dialog must still close.
		server.update = String.format(UPDATE, "2.0", "video", "pay").replace("APK_URL", "http://127.0.0.1:1/erjianbaodian.apk");
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void downloadedButUninstalledVersionGoesStraightToCheck() throws Exception {
		// A stored appversion of 2.0 sends the start straight to the package check without the
		// upgrade dialog, and that check fails with the same toast.
		prefs().edit().putString("appversion", "2.0").commit();
		start();
		waitFor(() -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAndLeftArrowOpenExitDialog() throws Exception {
		MainActivity activity = start().get();
		// onKeyDown has to return true so the back press is consumed and the activity does not
		// simply finish.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您要退出应用吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		// Cancelling closes the dialog and leaves the activity running. The left arrow then opens
		// the same exit dialog, and confirming it finishes the activity.
		click(dialog.findViewById(R.id.dialog_cancle));
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		click(activity.findViewById(R.id.left));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tilesOpenTheirScreensWithExtras() throws Exception {
		MainActivity activity = start().get();
		// Throws away the privacy-page intent, so each assertOpens sees the intent its own click
		// started.
		shadowOf(activity).getNextStartedActivity();
		assertOpens(activity, R.id.subject_image, ClassActivity.class, false, -1);
		assertOpens(activity, R.id.practice_image, PracticeActivity.class, false, -1);
		// The two exam tiles open the same screen and differ only by mode, 0 or 1.
		assertOpens(activity, R.id.layout_monikaoshi, ZhentiClassActivity.class, false, 0);
		assertOpens(activity, R.id.layout_zhenti, ZhentiClassActivity.class, false, 1);
		assertTrue(assertOpens(activity, R.id.guide_image, DagangPracticeActivity.class, false, -1)
				.getBooleanExtra("isGuide", false));
		// From the collection tile on, each screen gets isCollection true or no such extra.
		assertOpens(activity, R.id.collection_image, CollectionActivity.class, true, -1);
		assertOpens(activity, R.id.search_image, SearchActivity.class, true, -1);
		assertOpens(activity, R.id.notice_image, NoticeActivity.class, true, -1);
		assertOpens(activity, R.id.keynote_image, SuggesActivity.class, true, -1);
		assertOpens(activity, R.id.personal_image, PersonalActivity.class, true, -1);
		assertOpens(activity, R.id.about_me, AboutMeActivity.class, true, -1);
		assertOpens(activity, R.id.layout_yinsi, AboutMeActivity.class, true, -1);
	}

	/**
	 * Clicks the view and checks the one intent it started. The defaults decide what a missing
	 * extra means: isCollection reads true and mode reads -1 when absent. An expected false, or a
	 * mode of 0 or 1, therefore needs the extra to be set, while true or -1 also pass when it was
	 * never put.
	 */
	private static Intent assertOpens(MainActivity activity, int id, Class<?> screen, boolean isCollection, int mode) {
		click(activity.findViewById(id));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(isCollection, intent.getBooleanExtra("isCollection", true));
		assertEquals(mode, intent.getIntExtra("mode", -1));
		return intent;
	}
}
