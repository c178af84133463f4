/*
 * Holds the text content of one note element of a pod.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public class WANote implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String text;

	WANote(String text) {
		this.text = text;
	}

	public String getNoteText() {
		return text;
	}
}
