/*
 * Session for the personal database that exposes only CollectionDao. The DAO is created once per
 * session, over the Database passed in.
 */
package com.sharenote.db.personal;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSessionPersonal extends AbstractDaoSession {

	private final CollectionDao collectionDao;

	public DaoSessionPersonal(Database db) {
		super(db);
		collectionDao = new CollectionDao(new DaoConfig(db, CollectionDao.class), this);
	}

	public CollectionDao getCollectionDao() {
		return collectionDao;
	}
}
