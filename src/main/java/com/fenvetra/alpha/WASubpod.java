/*
 * Holds the contents of one subpod as Visitable elements, kept in the order given to the
 * constructor.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public class WASubpod implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Visitable[] contents;

	WASubpod(Visitable[] contents) {
		this.contents = contents;
	}

	public Visitable[] getContents() {
		return contents;
	}
}
