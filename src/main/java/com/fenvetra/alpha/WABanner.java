/*
 * Holds a banner read by WAParser: its title attribute, its img children as WAImage contents, and
 * its state and statelist children as WAPodState entries.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

/** A banner shown above the pods, e.g. the weather. */
public class WABanner implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String title;
	private final Visitable[] contents;
	private final WAPodState[] states;

	WABanner(String title, Visitable[] contents, WAPodState[] states) {
		this.title = title;
		this.contents = contents;
		this.states = states;
	}

	public String getWeatherBannerTitle() {
		return title;
	}

	public Visitable[] getContents() {
		return contents;
	}

	public WAPodState[] getweatherBannerPodstates() {
		return states;
	}

	/**
	 * Downloads each WAImage among the contents in order, skipping any already on disk. The first
	 * failure ends the loop, so the images after it are not tried.
	 */
	public void acquireWeatherBannerImage() throws WAException {
		for (Visitable v : contents) {
			if (v instanceof WAImage) ((WAImage) v).download();
		}
	}
}
