/*
 * Maps rows of the personal COLLECTION table to CollectionBean for greenDAO. Cursor reads and
 * statement binds use the same column order as Properties: _id, NAME, EXERCISES at ordinals 0 to 2
 * and bind indexes 1 to 3. Inserted beans receive their row id through updateKeyAfterInsert.
 */
package com.sharenote.db.personal;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 个人数据库中 COLLECTION 表的 DAO
 */
public class CollectionDao extends AbstractDao<CollectionBean, Long> {

	/**
	 * DaoConfig reads this name and the nested Properties from this class when DaoSessionPersonal
	 * builds the DAO.
	 */
	public static final String TABLENAME = "COLLECTION";

	public static class Properties {
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property name = new Property(1, String.class, "name", false, "NAME");
		/**
		 * Holds the id of a question row; together with NAME it identifies which table that id
		 * belongs to.
		 */
		public final static Property exercises = new Property(2, Long.class, "exercises", false, "EXERCISES");
	}

	public CollectionDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	@Override
	protected CollectionBean readEntity(Cursor cursor, int offset) {
		CollectionBean entity = new CollectionBean();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// A NULL _id gives a null key instead of a number.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected void readEntity(Cursor cursor, CollectionBean entity, int offset) {
		entity.setId(readKey(cursor, offset));
		entity.setName(cursor.getString(offset + 1));
		// The isNull check keeps a missing question id as null.
		entity.setExercises(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
	}

	@Override
	protected void bindValues(DatabaseStatement stmt, CollectionBean entity) {
		// Clearing first leaves the slot of any null field NULL instead of an earlier value.
		stmt.clearBindings();
		if (entity.getId() != null) {
			stmt.bindLong(1, entity.getId());
		}
		if (entity.getName() != null) {
			stmt.bindString(2, entity.getName());
		}
		if (entity.getExercises() != null) {
			stmt.bindLong(3, entity.getExercises());
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CollectionBean entity) {
		// Wraps the Android statement so both overloads share one binding path.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	protected Long updateKeyAfterInsert(CollectionBean entity, long rowId) {
		// Stores the new row id in the bean, so a later delete or update can find the row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(CollectionBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(CollectionBean entity) {
		return entity.getId() != null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Enables update() on this DAO.
		return true;
	}
}
