/*
 * Stores parameters as {name, value} pairs in one list, so repeated names and insertion order
 * carry through into the URL WAEngine builds. set clears every pair of a name and appends one new
 * pair, add only appends, and values reads in list order.
 */
package com.fenvetra.alpha;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Named request parameters, kept in the order they were set. A name may occur several times
 * (e.g. assumption, format).
 */
public class WAQueryParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String[]> params = new ArrayList<String[]>();

	WAQueryParameters() {
	}

	public void setScanTimeout(double seconds) {
		set("scantimeout", String.valueOf(seconds));
	}

	public void setMagnification(double magnification) {
		set("magnification", String.valueOf(magnification));
	}

	/** Returns a new list of new {name, value} pairs; changing it does not change these parameters. */
	public List<String[]> getParameters() {
		List<String[]> copy = new ArrayList<String[]>(params.size());
		for (String[] p : params) copy.add(p.clone());
		return copy;
	}

	void set(String name, String value) {
		// Clearing first moves the name to the end: with a=1, b=2, set a=3 gives b=2, a=3.
		clear(name);
		add(name, value);
	}

	void add(String name, String value) {
		params.add(new String[] { name, value });
	}

	void clear(String name) {
		for (Iterator<String[]> i = params.iterator(); i.hasNext();) {
			// Removes every pair with that name, not just the first; clearing a name that was
			// never set changes nothing.
			if (i.next()[0].equals(name)) i.remove();
		}
	}

	String[] values(String name) {
		List<String> values = new ArrayList<String>();
		for (String[] p : params) {
			if (p[0].equals(name)) values.add(p[1]);
		}
		return values.toArray(new String[values.size()]);
	}
}
