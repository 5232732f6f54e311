// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A request sent over HttpURLConnection whose status was 2xx; the body is read by readString. */
public class ResponseStream {

	private final HttpURLConnection connection;
	/** Bytes read by readString. */
	long length;

	/** Sends the request; throws on a connection error, a bad URL or a status other than 2xx. */
	public ResponseStream(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestMethod(method.name());
		if (method == HttpRequest.HttpMethod.POST) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write((params == null ? "" : params.body.toString()).getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = connection.getResponseCode();
		if (code < 200 || code > 299) {
			String status = code + " " + connection.getResponseMessage();
			connection.disconnect();
			throw new IOException(status);
		}
	}

	/** Reads the whole body as UTF-8 and closes the connection. */
	public String readString() throws IOException {
		try (InputStream in = connection.getInputStream()) {
			byte[] body = in.readAllBytes();
			length = body.length;
			return new String(body, StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
