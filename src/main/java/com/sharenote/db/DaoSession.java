/*
 * Groups the three question-table DAOs over one Database. Each DAO gets a DaoConfig built from its
 * own class. That is how the two ExercisesDao subclasses end up on different tables while sharing
 * the parent's row mapping.
 */
package com.sharenote.db;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	private final ExercisesDao exercisesDao;
	private final ExerciseszhentiDao exerciseszhentiDao;
	private final ExerciseszhentimoniDao exerciseszhentimoniDao;

	/**
	 * Every DAO is created here in the constructor, so a session is ready to use as soon as it
	 * exists. DBController.getDaoSession makes a fresh one per call.
	 */
	public DaoSession(Database db) {
		super(db);
		exercisesDao = new ExercisesDao(new DaoConfig(db, ExercisesDao.class), this);
		exerciseszhentiDao = new ExerciseszhentiDao(new DaoConfig(db, ExerciseszhentiDao.class), this);
		exerciseszhentimoniDao = new ExerciseszhentimoniDao(new DaoConfig(db, ExerciseszhentimoniDao.class), this);
	}

	public ExercisesDao getExercisesDao() {
		return exercisesDao;
	}

	public ExerciseszhentiDao getExerciseszhentiDao() {
		return exerciseszhentiDao;
	}

	public ExerciseszhentimoniDao getExerciseszhentimoniDao() {
		return exerciseszhentimoniDao;
	}
}
