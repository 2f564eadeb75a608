/*
 * Builds a URL-encoded form body, posts it with fixed timeouts and returns the reply text. Any
 * status outside 2xx fails before the body is read.
 */
package com.zenlanor.muslim.crash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public final class HttpUtils {

	/**
	 * Posts the form URL-encoded (UTF-8; a null value is sent empty) and returns the reply body.
	 * An HTTP error status throws ClientProtocolException.
	 */
	public static String post(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet()) {
			// The separator goes only between pairs, so an empty map sends an empty body of length
			// 0.
			if (body.length() > 0) {
				body.append('&');
			}
			String value = field.getValue() == null ? "" : field.getValue();
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		// The length is counted in UTF-8 bytes rather than chars, because encoded text can differ
		// in length.
		byte[] bytes = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends the body with a Content-Length taken from bytes.length, without buffering it;
			// the bytes written must match that count exactly.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			// Reading the status here lets an error status throw before getInputStream is called.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new ClientProtocolException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs on every path, including the thrown status error.
			conn.disconnect();
		}
	}

}
