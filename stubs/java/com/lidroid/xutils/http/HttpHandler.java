// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/** One request of HttpUtils.send: run on a worker thread, its callbacks posted to the main thread. */
public class HttpHandler<T> implements Runnable {

	public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	/** No callback runs after this. */
	public synchronized void cancel() {
		state = State.CANCELLED;
	}

	private synchronized boolean moveTo(State next) {
		if (state == State.CANCELLED)
			return false;
		state = next;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (!moveTo(State.STARTED))
			return;
		post(() -> callBack.onStart());
		try {
			ResponseStream rs = new ResponseStream(method, url, params);
			moveTo(State.LOADING);
			ResponseInfo<T> info = new ResponseInfo<T>((T) rs.readString());
			post(() -> callBack.onLoading(rs.length, rs.length, false));
			if (moveTo(State.SUCCESS))
				post(() -> callBack.onSuccess(info));
		} catch (Exception e) {
			HttpException error = new HttpException(e);
			if (moveTo(State.FAILURE))
				post(() -> callBack.onFailure(error, error.getMessage()));
		}
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (state != State.CANCELLED)
				r.run();
		});
	}
}
