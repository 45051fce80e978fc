/*
 * Lists EXERCISES questions as ClassActivity does, changing only the title; collections here are
 * recorded under the "exercises" kind.
 */
package win.erjiankaoshi.moye;

/**
 * 考试大纲：EXERCISES 表的题目
 */
public class DagangPracticeActivity extends ExerciseListActivity {

	@Override
	protected String getTitleText() {
		return "考试大纲";
	}
}
