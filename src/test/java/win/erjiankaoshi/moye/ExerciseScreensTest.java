/*
 * Drives the exercise screens end to end in Robolectric. The helpers click a view or list entry,
 * then build the activity named by the next started Intent, so each step runs on a real instance
 * of the screen. The tests check per-table collection and keyword search against the data the app
 * loads at start.
 */
package win.erjiankaoshi.moye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ExerciseScreensTest extends AppTestBase {

	/** Builds the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	private static Activity started(Activity from) throws ClassNotFoundException {
		// Pops the oldest Intent not yet consumed, so tests must drain earlier starts first.
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		// The component class name comes from the Intent the app built, and Robolectric builds and
		// sets up that activity class with the same Intent.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Activity open(Activity from, int id) throws ClassNotFoundException {
		click(from.findViewById(id));
		return started(from);
	}

	private static Activity openEntry(Activity from, int position) throws ClassNotFoundException {
		shadowOf(list(from)).performItemClick(position);
		return started(from);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	@Test
	public void collectedQuestionShowsInItsOwnKindAloneUntilUncollected() throws Exception {
		MainActivity main = start().get();
		// Drops whatever MainActivity started during launch, so the next lookup returns the screen
		// opened by the click.
		shadowOf(main).getNextStartedActivity();
		Activity zhenti = open(main, R.id.layout_zhenti);
		// Clicking the first zhenti question collects it under the "zhenti" kind.
		shadowOf(list(zhenti)).performItemClick(0);
		Activity collection = open(main, R.id.collection_image);
		// Entry 1 opens ZhentiClassActivity with mode 1 in collection mode, so only the question
		// just collected appears, with a star.
		Activity collected = openEntry(collection, 1);
		assertEquals(1, list(collected).getCount());
		assertEquals("★ 【真题】施工总承包管理模式的特点是什么？", list(collected).getItemAtPosition(0));
		// The same question is not collected in the mock-exam or chapter tables, so both of those
		// lists are empty.
		assertEquals(0, list(openEntry(collection, 2)).getCount());
		assertEquals(0, list(openEntry(collection, 0)).getCount());
		// Clicking it again uncollects it; the reload filters on fav = 1 and leaves the list
		// empty.
		shadowOf(list(collected)).performItemClick(0);
		assertEquals(0, list(collected).getCount());
	}

	@Test
	public void searchListsQuestionsHoldingTheKeyword() throws Exception {
		Activity search = open(start().get(), R.id.search_image);
		// With an empty keyword, searching shows a toast and lists nothing.
		click(search.findViewById(R.id.search_button));
		assertEquals("请输入搜索关键字!", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.keyword)).setText("进度");
		click(search.findViewById(R.id.search_button));
		assertEquals(1, list(search).getCount());
		assertEquals("☆ 施工进度计划的调整方法有哪些？", list(search).getItemAtPosition(0));
		((TextView) search.findViewById(R.id.keyword)).setText("进度' OR '1'='1");
		// The quoted text is matched literally inside LIKE, so no question matches and nothing
		// extra is returned.
		click(search.findViewById(R.id.search_button));
		assertEquals(0, list(search).getCount());
	}
}
