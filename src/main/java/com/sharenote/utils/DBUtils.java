/*
 * Copies a database from a raw resource into the app's database directory. The copy closes any
 * cached DBController connection to that file first, so later sessions open the new copy. Both
 * paths are computed from MainApplication when this class loads, so it must not load before the
 * application's onCreate has run.
 */
package com.sharenote.utils;

import android.content.Context;

import com.sharenote.db.DBController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import win.erjiankaoshi.moye.MainApplication;

public class DBUtils {

	/** 应用的数据库目录，以 / 结尾 */
	public static final String DB_PATH = MainApplication.getIns().getDatabasePath("erjian").getParent() + "/";
	/** 应用的数据目录 */
	public static final String APK_INSTALL_PATH = MainApplication.getIns().getAppDataDir();

	/**
	 * 把 raw 中的数据库复制为 dir+name；overwrite 为 false 时已有的文件保留
	 */
	public static void copyRawDBToApkDb(Context context, int raw, String dir, String name, boolean overwrite)
			throws IOException {
		File file = new File(dir, name);
		// With overwrite false an existing file is kept untouched, so a first-start copy does not
		// replace a file already in place.
		if (file.exists() && !overwrite) {
			return;
		}
		new File(dir).mkdirs();
		// 复制前关闭该文件上打开的连接，之后的会话读到的是新文件
		DBController.close(name);
		InputStream in = context.getResources().openRawResource(raw);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Takes name before dir, the reverse of copyRawDBToApkDb, and always overwrites.
	 */
	public static void copyFilesFromRaw(Context context, int raw, String name, String dir) throws IOException {
		copyRawDBToApkDb(context, raw, dir, name, true);
	}
}
