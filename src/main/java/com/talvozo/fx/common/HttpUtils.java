/*
 * Sends form-encoded POSTs and reads reply bodies: submitPostData builds the body, posts it and
 * returns the text or "err", while readStream, also used by FileHttpUtils, turns a stream into a
 * string.
 */
package com.talvozo.fx.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * Posts params form-encoded to url and returns the answer's body, or "err" when the request
	 * fails or the server answers with an error status.
	 */
	public static String submitPostData(Map<String, String> params, String encode, String url) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are URL-encoded, with null sent as empty; e.g. {page=1, rows=10}
				// gives "page=1&rows=10", in the map's own order.
				body.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(encode));
			out.close();
			// Only 200 is read; any other status, even another 2xx, falls through to "err".
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readStream(conn.getInputStream(), encode);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "err";
	}

	static String readStream(InputStream in, String encode) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len;
		// Collects all bytes before decoding once, so a multi-byte character split across two
		// reads still decodes whole.
		while ((len = in.read(data)) != -1) {
			buffer.write(data, 0, len);
		}
		in.close();
		return new String(buffer.toByteArray(), encode);
	}
}
