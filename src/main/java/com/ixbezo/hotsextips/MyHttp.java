package com.ixbezo.hotsextips;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the given address; the query string carries the parameters. Both calls return
 * the response body, or null when the request fails.
 */
public class MyHttp {
	private String url;

	public MyHttp(String url) {
		this.url = url;
	}

	public String httpPost() {
		return request("POST");
	}

	public String httpGet() {
		return request("GET");
	}

	private String request(String method) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
