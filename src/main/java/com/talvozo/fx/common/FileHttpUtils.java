/*
 * Uploads form fields and files in one multipart/form-data POST: each text field, then each file,
 * is written as a part opened by the boundary line. The body ends with the closing boundary, and
 * the reply is read with HttpUtils.readStream.
 */
package com.talvozo.fx.common;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FileHttpUtils {

	private static final String BOUNDARY = "----FxFormBoundary7MA4YWxkTrZu0gW";
	/**
	 * The multipart format separates its header lines and parts with CRLF.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * Posts params and files as multipart/form-data and returns the answer's body.
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
					+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
					+ entry.getValue() + LINE_END).getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
					+ file.getValue().getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			byte[] buffer = new byte[1024];
			int len;
			// Copies the file 1024 bytes at a time, writing only the len bytes each read returned.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Ends the file's data before the next boundary line.
			out.write(LINE_END.getBytes("UTF-8"));
		}
		// The closing boundary carries a trailing "--"; with both maps empty the body is this line
		// alone.
		out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
		out.close();
		// Reading the reply completes the request; HttpURLConnection throws IOException here for
		// an error status, and it reaches the caller.
		return HttpUtils.readStream(conn.getInputStream(), "UTF-8");
	}
}
