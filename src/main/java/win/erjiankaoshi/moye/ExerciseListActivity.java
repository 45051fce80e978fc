/*
 * Base list screen for question tables. onCreate reads isCollection and calls load, which runs
 * query() on getDao() and shows each question with a star for fav = 1. A click toggles collection
 * by updating both the COLLECTION row in the personal database and the fav column, then reloads.
 * Subclasses change the table, title and kind through getDao, getTitleText and getKind, or the
 * query through query().
 */
package win.erjiankaoshi.moye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sharenote.db.DBController;
import com.sharenote.db.ExercisesDao;
import com.sharenote.db.personal.CollectionBean;
import com.sharenote.db.personal.CollectionDao;
import com.sharenote.db.personal.DBControllerPersonal;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import win.erjiankaoshi.moye.bean.ExercisesBean;

/**
 * 题目列表：isCollection 为 true 时只列出收藏的题目；点击题目收藏或取消收藏
 */
public class ExerciseListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Kept in the same order as the adapter, so a list position indexes it directly.
	 */
	private List<ExercisesBean> exercises = new ArrayList<ExercisesBean>();
	/**
	 * Comes from the Intent extra and defaults to false.
	 */
	private boolean isCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);
		isCollection = getIntent().getBooleanExtra("isCollection", false);
		((TextView) findViewById(R.id.title)).setText(isCollection ? getTitleText() + "（收藏）" : getTitleText());
		findViewById(R.id.left).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// Runs during onCreate, so overrides of load and query are called before a subclass's own
		// onCreate has finished.
		load();
	}

	protected String getTitleText() {
		return "章节练习";
	}

	/** 本页的题目表 */
	protected ExercisesDao getDao() {
		// Each call builds a fresh session, but the connection to the file is the one cached by
		// DBController.
		return DBController.getDaoSession("erjian_canon.db").getExercisesDao();
	}

	/** 收藏记录中本页题目表的名称，与 MainActivity.reWriteCollection 读取的一致 */
	protected String getKind() {
		return "exercises";
	}

	protected QueryBuilder<ExercisesBean> query() {
		QueryBuilder<ExercisesBean> builder = getDao().queryBuilder();
		if (isCollection) {
			// The collected view filters on fav in the question table itself, not on COLLECTION
			// rows, so it relies on onItemClick keeping the two in step.
			builder.where(ExercisesDao.Properties.fav.eq(1));
		}
		return builder;
	}

	protected void load() {
		exercises = query().list();
		List<String> items = new ArrayList<String>();
		for (ExercisesBean bean : exercises) {
			// A row with fav 1 shows "★ " plus the question; fav 0 or null shows "☆ ".
			items.add((Long.valueOf(1).equals(bean.getFav()) ? "★ " : "☆ ") + bean.getQuestion());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExercisesBean bean = exercises.get(position);
		CollectionDao collectionDao = DBControllerPersonal.getDaoSessionPersonal("erjian_canon_personal.db")
				.getCollectionDao();
		// Matches on both kind and question id, so the same id in two question tables counts as
		// two separate collections.
		List<CollectionBean> collected = collectionDao.queryBuilder().where(CollectionDao.Properties.name.eq(getKind()),
				CollectionDao.Properties.exercises.eq(bean.getId())).list();
		// No matching row means the question is not collected yet: insert one and mark fav 1.
		if (collected.isEmpty()) {
			CollectionBean collection = new CollectionBean();
			collection.setName(getKind());
			collection.setExercises(bean.getId());
			collectionDao.insert(collection);
			bean.setFav(1L);
		} else {
			// Deletes every matching row in one transaction, so duplicates are removed as well;
			// fav goes back to 0.
			collectionDao.deleteInTx(collected);
			bean.setFav(0L);
		}
		// Writes fav back to the question table so the star and the collected filter follow the
		// change.
		getDao().update(bean);
		// Reloading in collection mode drops an uncollected question from the list straight away.
		load();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		}
	}
}
