/*
 * Holds the text content of an minput element, with all nested text joined, as DOM getTextContent
 * returns it.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

/** The content as input for a computer-algebra system (format minput). */
public class WAMathematicaInput implements Visitable {
	private static final long serialVersionUID = 1L;

	private final String text;

	WAMathematicaInput(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
