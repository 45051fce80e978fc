/*
 * Switches the inherited list between two tables by the Intent's mode extra. The same mode also
 * picks the title and the collection kind, so the table, the title and the COLLECTION rows always
 * agree.
 */
package win.erjiankaoshi.moye;

import com.sharenote.db.DBController;
import com.sharenote.db.DaoSession;
import com.sharenote.db.ExercisesDao;

/**
 * mode 1：真题训练（EXERCISESZHENTI 表）；mode 0：模拟考试（EXERCISESZHENTIMONI 表）
 */
public class ZhentiClassActivity extends ExerciseListActivity {

	private boolean isZhenti() {
		// A missing mode counts as 1, so an Intent without the extra opens EXERCISESZHENTI.
		return getIntent().getIntExtra("mode", 1) == 1;
	}

	@Override
	protected String getTitleText() {
		return isZhenti() ? "真题训练" : "模拟考试";
	}

	@Override
	protected ExercisesDao getDao() {
		DaoSession daoSession = DBController.getDaoSession("erjian_canon.db");
		return isZhenti() ? daoSession.getExerciseszhentiDao() : daoSession.getExerciseszhentimoniDao();
	}

	@Override
	protected String getKind() {
		// Must agree with the table chosen in getDao; otherwise COLLECTION rows would point at ids
		// in the wrong table.
		return isZhenti() ? "zhenti" : "zhentimoni";
	}
}
