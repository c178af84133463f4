/*
 * Holds the text content of a text element as one string.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

public class WAPlainText implements Visitable {
	private static final long serialVersionUID = 1L;

	private final String text;

	WAPlainText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
