/*
 * A warning of type reinterpret that adds the input the service actually used and the alternative
 * readings it offers; only code in this package can build one.
 */
package com.fenvetra.alpha;

/** The input was not understood as given and was read as getNew() instead. Its type is "reinterpret". */
public class WAReinterpretWarning extends WAWarning {
	private static final long serialVersionUID = 1L;

	private final String newInput;
	private final String[] alternatives;

	WAReinterpretWarning(String text, String newInput, String[] alternatives) {
		super("reinterpret", text);
		this.newInput = newInput;
		this.alternatives = alternatives;
	}

	public String getNew() {
		return newInput;
	}

	public String[] getAlternatives() {
		return alternatives;
	}
}
