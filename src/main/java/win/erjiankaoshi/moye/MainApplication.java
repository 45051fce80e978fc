/*
 * Stores the running Application in a static field during onCreate, so classes without a Context,
 * such as DBUtils, can reach it through getIns.
 */
package win.erjiankaoshi.moye;

import android.app.Application;

public class MainApplication extends Application {

	private static MainApplication ins;

	@Override
	public void onCreate() {
		super.onCreate();
		// Before this line runs, getIns returns null.
		ins = this;
	}

	public static MainApplication getIns() {
		return ins;
	}

	/**
	 * 应用自己的数据目录（version.txt 保存在这里）
	 */
	public String getAppDataDir() {
		return getFilesDir().getParent();
	}
}
