/*
 * Holds a link element's text and url attributes, found among info contents; absent attributes
 * read as empty strings.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

public class WALink implements Visitable {
	private static final long serialVersionUID = 1L;

	private final String text;
	private final String url;

	WALink(String text, String url) {
		this.text = text;
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public String getURL() {
		return url;
	}
}
