/*
 * Holds the clickable areas WAParser reads from an imagemap element. Each area's attributes are
 * spread over parallel arrays, so index i describes the same area in every getter.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

/**
 * Clickable areas of a subpod's image. All arrays are parallel, one entry per area.
 */
public class WAImageMap implements Visitable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each row has exactly four ints parsed from left, top, right and bottom; a non-numeric
	 * coordinate fails the whole answer.
	 */
	private final int[][] rects;
	private final String[] queryURLs;
	private final String[] webURLs;
	private final String[] assumptions;
	private final String[] titles;
	/**
	 * True only where the area's oneclick attribute is exactly "true".
	 */
	private final boolean[] oneclicks;

	WAImageMap(int[][] rects, String[] queryURLs, String[] webURLs, String[] assumptions, String[] titles,
			boolean[] oneclicks) {
		this.rects = rects;
		this.queryURLs = queryURLs;
		this.webURLs = webURLs;
		this.assumptions = assumptions;
		this.titles = titles;
		this.oneclicks = oneclicks;
	}

	/**
	 * Counts areas by the rows of rects; every other array has the same length.
	 */
	public int NumberImagMapElemsFound() {
		return rects.length;
	}

	/** Rows {left, top, right, bottom} in image pixels. */
	public int[][] getRectClickables() {
		return rects;
	}

	/** The query each area stands for. */
	public String[] getQueryURLs() {
		return queryURLs;
	}

	public String[] getWebURLs() {
		return webURLs;
	}

	public String[] getAssumptions() {
		return assumptions;
	}

	public String[] getTitles() {
		return titles;
	}

	public boolean[] oneclicks() {
		return oneclicks;
	}
}
