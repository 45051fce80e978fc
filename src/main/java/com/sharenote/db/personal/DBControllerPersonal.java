/*
 * Builds a DaoSessionPersonal over the connection DBController caches for the file. The personal
 * database therefore shares the same open and close handling as the question database.
 */
package com.sharenote.db.personal;

import com.sharenote.db.DBController;

public class DBControllerPersonal {

	public static DaoSessionPersonal getDaoSessionPersonal(String fileName) {
		return new DaoSessionPersonal(DBController.getDatabase(fileName));
	}
}
