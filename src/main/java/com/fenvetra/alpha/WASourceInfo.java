/*
 * Holds one data source named by an answer, as a URL with its link text, fixed at construction.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public class WASourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String url;
	private final String text;

	WASourceInfo(String url, String text) {
		this.url = url;
		this.text = text;
	}

	public String getURL() {
		return url;
	}

	public String getText() {
		return text;
	}
}
