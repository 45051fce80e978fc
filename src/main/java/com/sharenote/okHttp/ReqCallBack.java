/*
 * Receives the outcome of RequestManager.requestAsyn; either method runs on the main thread.
 */
package com.sharenote.okHttp;

public interface ReqCallBack<T> {

	void onReqSuccess(T result);

	void onReqFailed(String errorMsg);
}
