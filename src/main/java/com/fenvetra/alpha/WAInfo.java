/*
 * Holds one info element of a pod: its text attribute, and its img, link and units children as
 * contents, whose images WAPod.acquireImages downloads.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

/** Extra information on a pod: a text with images and links, or (text "") links or units only. */
public class WAInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String text;
	private final Visitable[] contents;

	WAInfo(String text, Visitable[] contents) {
		this.text = text;
		this.contents = contents;
	}

	public String getText() {
		return text;
	}

	public Visitable[] getContents() {
		return contents;
	}
}
