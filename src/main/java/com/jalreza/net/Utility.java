package com.jalreza.net;

import android.content.Context;

import com.jalreza.Entity.MorePicture;
import com.jalreza.R;

import org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

public class Utility {

	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 60000;

	/**
	 * Sends the fields form-urlencoded, or as multipart/form-data when there are files (one part
	 * per MorePicture, named by its key; a missing file is left out). Returns the body. A failure
	 * throws JalrezaException whose status code is a string id (R.string.timeout, error_host or
	 * network_error), since the callers show getString(getStatusCode()).
	 */
	public static String openUrl(String url, String method, JalrezaParameters params, String file) throws JalrezaException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params.mPictures.isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : params.mParams.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				body.write(sb.toString().getBytes("UTF-8"));
			} else {
				String boundary = "----JalrezaBoundary" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				for (Map.Entry<String, String> e : params.mParams.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				for (MorePicture pic : params.mPictures) {
					if (pic.filePath == null || !new File(pic.filePath).isFile()) {
						continue;
					}
					File f = new File(pic.filePath);
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pic.key
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(f);
					copy(in, body);
					in.close();
					body.write("\r\n".getBytes("UTF-8"));
				}
				body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new JalrezaException("HTTP " + code + " " + url, R.string.network_error);
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, result);
			in.close();
			return result.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			throw new JalrezaException(url, e, R.string.timeout);
		} catch (UnknownHostException e) {
			throw new JalrezaException(url, e, R.string.error_host);
		} catch (IOException e) {
			throw new JalrezaException(url, e, R.string.network_error);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static DefaultHttpClient getHttpClient(Context context) {
		return new DefaultHttpClient();
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
