/*
 * Holds one assumption that WAParser read from an assumption element, with one description and one
 * input taken from each of its value children.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

/**
 * A choice the service made while reading the input, with the other values it could have taken.
 * Sending one of getInputs() with {@link WAQuery#addAssumption(String)} picks that value.
 */
public class WAAssumption implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String type;
	private final String[] descriptions;
	/**
	 * descriptions[i] and inputs[i] come from the same value element, so both arrays always have
	 * the same length.
	 */
	private final String[] inputs;

	WAAssumption(String type, String[] descriptions, String[] inputs) {
		this.type = type;
		this.descriptions = descriptions;
		this.inputs = inputs;
	}

	public String getType() {
		return type;
	}

	/** The values, the one in use first. */
	public String[] getDescriptions() {
		return descriptions;
	}

	/** Parallel to getDescriptions(). */
	public String[] getInputs() {
		return inputs;
	}
}
