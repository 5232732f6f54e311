// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/** HTTP over HttpURLConnection; requests of all instances share one thread pool. */
public class HttpUtils {

	private static final ThreadPoolExecutor POOL = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);

	/** No response cache is kept, so there is no expiry to set. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/** No response cache is kept, so there is no expiry to set. */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configRequestThreadPoolSize(int size) {
		synchronized (POOL) {
			POOL.setMaximumPoolSize(Math.max(size, POOL.getMaximumPoolSize()));
			POOL.setCorePoolSize(size);
			POOL.setMaximumPoolSize(size);
		}
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	/** Returns at once; the callbacks run later on the main thread. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack);
		POOL.execute(handler);
		return handler;
	}

	/** Sends on the caller's thread. */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			return new ResponseStream(method, url, params);
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
}
