/*
 * Holds parallel name and input arrays. WAParser gives a single state element one entry, and a
 * statelist one entry per state child.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

/**
 * A state a pod or banner can be switched to: one name (a button) or several to choose from (a
 * list). The input of a name is what {@link WAQuery#addPodState(String)} sends.
 */
public class WAPodState implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String[] names;
	private final String[] inputs;

	WAPodState(String[] names, String[] inputs) {
		this.names = names;
		this.inputs = inputs;
	}

	public String[] getNames() {
		return names;
	}

	/** Parallel to getNames(). */
	public String[] getInputs() {
		return inputs;
	}
}
