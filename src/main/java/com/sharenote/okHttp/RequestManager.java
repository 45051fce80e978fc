/*
 * Sends asynchronous form POSTs. A lazily created singleton keeps one OkHttpClient and one Handler
 * on the main looper. requestAsyn enqueues the call. Both the failure and the success outcome are
 * moved from OkHttp's worker thread to the main thread through the Handler before the ReqCallBack
 * sees them.
 */
package com.sharenote.okHttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestManager {

	/**
	 * Created on the first getInstance call and shared from then on; the synchronized getter keeps
	 * that to one instance.
	 */
	private static RequestManager instance;

	private final OkHttpClient client = new OkHttpClient();
	/**
	 * Bound to the main looper, so callbacks posted through it can touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/**
	 * 异步请求；requestType 1（唯一用到的类型）以表单 POST params。
	 * 应答内容交给 onReqSuccess，失败交给 onReqFailed，两者都在主线程执行
	 */
	public <T> void requestAsyn(String url, int requestType, HashMap<String, String> params,
			final ReqCallBack<T> callBack) {
		FormBody.Builder body = new FormBody.Builder();
		// Each map entry becomes one form field; an empty map posts an empty form.
		for (Map.Entry<String, String> param : params.entrySet()) {
			body.add(param.getKey(), param.getValue());
		}
		Request request = new Request.Builder().url(url).post(body.build()).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// e.toString() carries the exception class and message into errorMsg.
				failed(callBack, e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any status outside 200 to 299 goes to onReqFailed as text such as "HTTP 404",
				// never to onReqSuccess.
				if (!response.isSuccessful()) {
					failed(callBack, "HTTP " + response.code());
					return;
				}
				// The body is read to a String on the worker thread; only the finished text is
				// posted to the main thread.
				final String result = response.body().string();
				handler.post(new Runnable() {
					@Override
					@SuppressWarnings("unchecked")
					public void run() {
						// The String goes through an unchecked cast, so the callback's T has to
						// accept a String or it fails at the call site.
						callBack.onReqSuccess((T) result);
					}
				});
			}
		});
	}

	private <T> void failed(final ReqCallBack<T> callBack, final String errorMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onReqFailed(errorMsg);
			}
		});
	}
}
