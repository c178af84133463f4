/*
 * Performs blocking HTTP GET requests with fixed connect and read timeouts and an optional
 * User-Agent header. get reads the whole body into memory, and download builds on get to write
 * that body to a file that appears under its final name only when complete.
 */
package com.fenvetra.alpha.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches answers and images over HTTP GET.
 */
public class WAHttpProvider {
	/**
	 * Timeouts in milliseconds, as HttpURLConnection takes them; 0 there means waiting without
	 * limit.
	 */
	private final int connectTimeout;
	private final int readTimeout;
	/**
	 * volatile so a value set on one thread applies to the next request on any thread; null sends
	 * no User-Agent header.
	 */
	private volatile String userAgent;

	/** Default timeouts: 10 s to connect, 30 s for each read. */
	public WAHttpProvider() {
		this(10000, 30000);
	}

	public WAHttpProvider(int connectTimeoutMillis, int readTimeoutMillis) {
		this.connectTimeout = connectTimeoutMillis;
		this.readTimeout = readTimeoutMillis;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** Returns the body of a 2xx answer; any other status throws an IOException. */
	public byte[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
			// The request is sent here; HttpURLConnection throws an IOException from
			// getInputStream for error statuses such as 404 or 500.
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream, which ends the loop; the whole body is held in
				// memory before it is returned.
				for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
				return body.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Saves the body of url as file. It is written to a temporary file first and then renamed,
	 * so file exists only once it is complete, even with several threads downloading at once.
	 */
	public void download(String url, File file) throws IOException {
		byte[] body = get(url);
		// The temporary file is created in the target's own directory so the rename stays on one
		// file system, and its unique name keeps concurrent downloads of the same file apart.
		File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
		OutputStream out = new FileOutputStream(part);
		try {
			out.write(body);
		} finally {
			out.close();
		}
		// renameTo reports failure by returning false rather than throwing, so the check turns it
		// into an IOException after removing the partial file.
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("Cannot rename " + part + " to " + file);
		}
	}
}
