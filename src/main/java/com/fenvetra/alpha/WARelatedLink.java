/*
 * Holds one related link of an answer: its URL, link text and source name, plus an excerpt and an
 * image when present, all fixed at construction.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public class WARelatedLink implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String url;
	private final String text;
	private final String source;
	private final String excerpt;
	private final WAImage image;

	/**
	 * Excerpt and image may be passed as null, as their getters allow.
	 */
	WARelatedLink(String url, String text, String source, String excerpt, WAImage image) {
		this.url = url;
		this.text = text;
		this.source = source;
		this.excerpt = excerpt;
		this.image = image;
	}

	public String getURL() {
		return url;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	/** null if there is none. */
	public String getExcerpt() {
		return excerpt;
	}

	/** null if there is none. */
	public WAImage getImage() {
		return image;
	}
}
