/*
 * Points greenDAO at the EXERCISESZHENTIMONI table through its own TABLENAME and Properties. The
 * row mapping comes unchanged from ExercisesDao.
 */
package com.sharenote.db;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * EXERCISESZHENTIMONI 表的 DAO，列与 EXERCISES 表相同
 */
public class ExerciseszhentimoniDao extends ExercisesDao {

	public static final String TABLENAME = "EXERCISESZHENTIMONI";

	public static class Properties {
		/**
		 * Shares the parent's Property objects, so conditions built on either class name the same
		 * columns.
		 */
		public final static Property id = ExercisesDao.Properties.id;
		public final static Property question = ExercisesDao.Properties.question;
		public final static Property fav = ExercisesDao.Properties.fav;
	}

	public ExerciseszhentimoniDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}
}
