/*
 * Gives greenDAO a separate table name and Properties for the EXERCISESZHENTI table. All reading,
 * binding and key handling is inherited from ExercisesDao.
 */
package com.sharenote.db;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * EXERCISESZHENTI 表的 DAO，列与 EXERCISES 表相同
 */
public class ExerciseszhentiDao extends ExercisesDao {

	public static final String TABLENAME = "EXERCISESZHENTI";

	public static class Properties {
		/**
		 * Reuses the parent's Property objects, so column names and ordinals stay identical across
		 * both classes.
		 */
		public final static Property id = ExercisesDao.Properties.id;
		public final static Property question = ExercisesDao.Properties.question;
		public final static Property fav = ExercisesDao.Properties.fav;
	}

	public ExerciseszhentiDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}
}
