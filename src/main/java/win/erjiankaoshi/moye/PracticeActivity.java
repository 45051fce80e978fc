/*
 * Lists EXERCISES questions like ClassActivity, differing only in its title.
 */
package win.erjiankaoshi.moye;

/**
 * 随机练习：EXERCISES 表的题目
 */
public class PracticeActivity extends ExerciseListActivity {

	@Override
	protected String getTitleText() {
		return "随机练习";
	}
}
