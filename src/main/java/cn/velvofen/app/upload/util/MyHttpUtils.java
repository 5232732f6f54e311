package cn.velvofen.app.upload.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads over plain HttpURLConnection.
 */
public class MyHttpUtils {
	/** The form field every file is sent under. */
	public static final String FILE_FIELD = "file";

	/**
	 * POSTs textParams (UTF-8; null values are left out) and files as one multipart/form-data
	 * request and returns the response body, or "-1" when the server answers with a status other
	 * than 2xx. Throws when a file cannot be read or the connection fails.
	 */
	public static String uploadFile(String url, Map<String, String> textParams, ArrayList<File> files) throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (textParams != null) {
				for (Map.Entry<String, String> param : textParams.entrySet()) {
					if (param.getValue() == null) {
						continue;
					}
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n");
				}
			}
			if (files != null) {
				for (File file : files) {
					String type = URLConnection.guessContentTypeFromName(file.getName());
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_FIELD
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
							+ (type != null ? type : "application/octet-stream") + "\r\n\r\n");
					copy(new FileInputStream(file), out);
					write(out, "\r\n");
				}
			}
			write(out, "--" + boundary + "--\r\n");
			out.close();
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				return "-1";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}
}
