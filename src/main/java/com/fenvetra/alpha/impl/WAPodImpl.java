/*
 * A concrete pod class with a public no-argument constructor, adding nothing to WAPod.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPod;

/**
 * The class of every pod the engine returns.
 */
public class WAPodImpl extends WAPod {
	private static final long serialVersionUID = 1L;

	public WAPodImpl() {
	}
}
