/*
 * Maps rows of the EXERCISES table to ExercisesBean for greenDAO. readEntity reads the id,
 * question and fav columns by position. bindValues writes the same three values into statements.
 * The key methods tie the bean's id to the SQLite row id. The ordinals 0, 1, 2 in Properties must
 * match both the cursor offsets and the 1-based bind indexes 1, 2, 3.
 */
package com.sharenote.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import win.erjiankaoshi.moye.bean.ExercisesBean;

/**
 * EXERCISES 表的 DAO；真题和模拟题两张表的列相同，其 DAO 继承本类
 */
public class ExercisesDao extends AbstractDao<ExercisesBean, Long> {

	/**
	 * DaoConfig looks up this field and the nested Properties on the class it is given. That is
	 * why subclasses redeclare both to point at their own tables.
	 */
	public static final String TABLENAME = "EXERCISES";

	public static class Properties {
		/**
		 * _id is the primary key column. fav may hold NULL; ExerciseListActivity treats 1 as
		 * collected and writes 0 when uncollecting.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property question = new Property(1, String.class, "question", false, "QUESTION");
		public final static Property fav = new Property(2, Long.class, "fav", false, "FAV");
	}

	public ExercisesDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	@Override
	protected ExercisesBean readEntity(Cursor cursor, int offset) {
		ExercisesBean entity = new ExercisesBean();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// A NULL _id yields a null key rather than a number.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected void readEntity(Cursor cursor, ExercisesBean entity, int offset) {
		entity.setId(readKey(cursor, offset));
		entity.setQuestion(cursor.getString(offset + 1));
		// The isNull check keeps a NULL fav as null instead of reading it as a number.
		entity.setFav(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
	}

	@Override
	protected void bindValues(DatabaseStatement stmt, ExercisesBean entity) {
		// Clearing first means a null field leaves its slot NULL, rather than keeping a value
		// bound for an earlier entity.
		stmt.clearBindings();
		if (entity.getId() != null) {
			stmt.bindLong(1, entity.getId());
		}
		if (entity.getQuestion() != null) {
			stmt.bindString(2, entity.getQuestion());
		}
		if (entity.getFav() != null) {
			stmt.bindLong(3, entity.getFav());
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ExercisesBean entity) {
		// Wraps the Android statement so both overloads go through the same binding code.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	protected Long updateKeyAfterInsert(ExercisesBean entity, long rowId) {
		// Writes the SQLite row id back so the bean carries its key after insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(ExercisesBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(ExercisesBean entity) {
		return entity.getId() != null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Allows update(), which ExerciseListActivity uses to save the new fav value.
		return true;
	}
}
