/*
 * Holds one warning of an answer as a type string with its text; subclasses such as
 * WAReinterpretWarning fix the type and add their own data.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public class WAWarning implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String type;
	private final String text;

	WAWarning(String type, String text) {
		this.type = type;
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
