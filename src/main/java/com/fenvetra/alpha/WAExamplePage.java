/*
 * Holds the category attribute of an examplepage element; when an answer has several, WAParser
 * keeps the last.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

/** A category of examples offered instead of an answer. */
public class WAExamplePage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String category;

	WAExamplePage(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}
}
