package win.erjiankaoshi.moye;

/**
 * 章节练习：EXERCISES 表的题目
 */
public class ClassActivity extends ExerciseListActivity {
}
