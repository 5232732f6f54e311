// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod { GET, POST }
}
