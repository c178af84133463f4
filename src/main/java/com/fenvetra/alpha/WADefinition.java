/*
 * Holds the word and description attributes of one definition element of a pod; an absent
 * attribute reads as an empty string.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public class WADefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String word;
	private final String description;

	WADefinition(String word, String description) {
		this.word = word;
		this.description = description;
	}

	public String getWord() {
		return word;
	}

	public String getDescription() {
		return description;
	}
}
