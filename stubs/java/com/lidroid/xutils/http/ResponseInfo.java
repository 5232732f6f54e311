// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
