/*
 * Keeps one greenDAO StandardDatabase per file name under DBUtils.DB_PATH. getDatabase opens it
 * read-write on first use and returns the cached connection afterwards. close removes it, so the
 * next request reopens the file from disk. The session factories here and in DBControllerPersonal
 * all build on this shared connection.
 */
package com.sharenote.db;

import android.database.sqlite.SQLiteDatabase;

import com.sharenote.utils.DBUtils;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import java.util.HashMap;

/**
 * 打开 DBUtils.DB_PATH 下的数据库文件；每个文件只保持一个连接，复制新文件前由 close 关闭
 */
public class DBController {

	/**
	 * Keyed by the bare file name, e.g. erjian_canon.db. Only touched inside the synchronized
	 * methods.
	 */
	private static final HashMap<String, StandardDatabase> databases = new HashMap<String, StandardDatabase>();

	public static synchronized Database getDatabase(String fileName) {
		StandardDatabase db = databases.get(fileName);
		if (db == null) {
			// No create flag is passed, so the file must already exist, for example after DBUtils
			// has copied it in.
			db = new StandardDatabase(SQLiteDatabase.openDatabase(DBUtils.DB_PATH + fileName, null,
					SQLiteDatabase.OPEN_READWRITE));
			databases.put(fileName, db);
		}
		return db;
	}

	public static synchronized void close(String fileName) {
		StandardDatabase db = databases.remove(fileName);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Each call builds a new session, but sessions for the same file share the one cached
	 * connection.
	 */
	public static DaoSession getDaoSession(String fileName) {
		return new DaoSession(getDatabase(fileName));
	}
}
