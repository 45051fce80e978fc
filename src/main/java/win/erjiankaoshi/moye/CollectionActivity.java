/*
 * Lists the three question categories and opens the matching list screen in collection mode. Each
 * opened screen then shows only its own table's collected questions.
 */
package win.erjiankaoshi.moye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 我的收藏：按题目表分别打开收藏的题目
 */
public class CollectionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);
		((TextView) findViewById(R.id.title)).setText("我的收藏");
		findViewById(R.id.left).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { "章节练习", "真题训练", "模拟考试" }));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens the EXERCISES list; positions 1 and 2 both open ZhentiClassActivity.
		Intent intent = new Intent(this, position == 0 ? ClassActivity.class : ZhentiClassActivity.class);
		if (position > 0) {
			// Position 1 sends mode 1, which selects EXERCISESZHENTI; position 2 sends mode 0,
			// which selects EXERCISESZHENTIMONI.
			intent.putExtra("mode", position == 1 ? 1 : 0);
		}
		// Read by ExerciseListActivity.onCreate to filter the list to fav = 1 and add the
		// collection suffix to the title.
		intent.putExtra("isCollection", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
