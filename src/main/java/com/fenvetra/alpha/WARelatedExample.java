/*
 * Holds one example input offered for an input that was not understood, with its description, its
 * category and the category's thumbnail image; all four are set once by the package-private
 * constructor and only read afterwards.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

/** An example input offered when the input was not understood. */
public class WARelatedExample implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String input;
	private final String description;
	private final String category;
	private final WAImage categoryThumb;

	WARelatedExample(String input, String description, String category, WAImage categoryThumb) {
		this.input = input;
		this.description = description;
		this.category = category;
		this.categoryThumb = categoryThumb;
	}

	public String getInput() {
		return input;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public WAImage getCategoryThumb() {
		return categoryThumb;
	}
}
