/*
 * Adds a keyword bar to the EXERCISES list and narrows the query to questions containing the
 * keyword. Nothing is listed until a non-empty keyword is searched. Collection toggling on results
 * is inherited.
 */
package win.erjiankaoshi.moye;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sharenote.db.ExercisesDao;

import org.greenrobot.greendao.query.QueryBuilder;

import win.erjiankaoshi.moye.bean.ExercisesBean;

/**
 * 搜索 EXERCISES 表中含有关键字的题目
 */
public class SearchActivity extends ExerciseListActivity {

	private EditText keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already called load here, while keyword was still null.
		super.onCreate(savedInstanceState);
		findViewById(R.id.search_bar).setVisibility(View.VISIBLE);
		keyword = (EditText) findViewById(R.id.keyword);
		findViewById(R.id.search_button).setOnClickListener(this);
	}

	@Override
	protected String getTitleText() {
		return "搜索";
	}

	@Override
	protected QueryBuilder<ExercisesBean> query() {
		// Wraps the trimmed keyword in %, e.g. 进度 becomes %进度%. The value is handed to greenDAO as
		// a query value, so quotes in it are matched as plain text.
		return getDao().queryBuilder().where(ExercisesDao.Properties.question.like("%" + keyword.getText().toString().trim() + "%"));
	}

	@Override
	protected void load() {
		// 输入关键字并点击搜索后才列出题目
		if (keyword != null) {
			super.load();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks other than search, such as the back button, go to the base handler.
		if (v.getId() != R.id.search_button) {
			super.onClick(v);
		} else if (keyword.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入搜索关键字!", Toast.LENGTH_SHORT).show();
		} else {
			load();
		}
	}
}
