/*
 * Fetches update.json on the calling thread, checks the HTTP status, parses the body into
 * UpdateInfo and, as a side effect, publishes the pay flag to MainActivity.isPay before returning
 * the record.
 */
package com.appuadate;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import win.erjiankaoshi.moye.MainActivity;

public class UpdateInfoService {

	/**
	 * Built from MainActivity.yijianUrl once, when this class is first loaded.
	 */
	public static final String UPDATE_URL = MainActivity.yijianUrl + "/update.json";

	public UpdateInfoService(Context context) {
	}

	/**
	 * 同步读取服务器上的更新信息，并据此设置 MainActivity.isPay；读取失败时抛出异常
	 */
	public UpdateInfo getUpDateInfo() throws IOException {
		// execute() blocks until the reply arrives, so this method has to run off the main thread.
		Response response = new OkHttpClient().newCall(new Request.Builder().url(UPDATE_URL).build()).execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("更新信息读取失败：" + response.code());
			}
			UpdateInfo info = JSON.parseObject(response.body().string(), UpdateInfo.class);
			// Only the exact text "pay" selects "pay"; "PAY", an empty string or a missing field
			// all give "free".
			MainActivity.isPay = "pay".equals(info.getIsPay()) ? "pay" : "free";
			return info;
		} finally {
			// Closing in finally releases the connection on the error path as well as after
			// parsing.
			response.close();
		}
	}
}
