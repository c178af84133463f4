/*
 * Pairs an image URL with a local file whose name WAParser derives from the URL's MD5 digest. The
 * same URL from any answer therefore maps to the same file and is downloaded once.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.net.WAHttpException;
import com.fenvetra.alpha.net.WAHttpProvider;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.io.IOException;

/**
 * An image, downloaded on demand into the engine's download directory under a name made from its
 * URL.
 */
public class WAImage implements Visitable {
	private static final long serialVersionUID = 1L;

	private final String url;
	/**
	 * Whether this file exists is the only download state; nothing in memory records success.
	 */
	private final File file;
	/** Not saved; a restored image downloads with the default provider. */
	private transient WAHttpProvider http;

	WAImage(String url, File file, WAHttpProvider http) {
		this.url = url;
		this.file = file;
		this.http = http;
	}

	/** The downloaded file, or null while it is not downloaded. */
	public File getFile() {
		return file.exists() ? file : null;
	}

	/** Downloads the image unless it is there already. Errors leave getFile() null. */
	public void acquireImage() {
		try {
			download();
		} catch (Exception e) {
		}
	}

	void download() throws WAException {
		if (file.exists()) return;
		try {
			WAParser.provider(http).download(url, file);
		} catch (IOException e) {
			// I/O failures are wrapped twice so that the WAException cause is a WAHttpException.
			throw new WAException(new WAHttpException(e));
		}
	}
}
