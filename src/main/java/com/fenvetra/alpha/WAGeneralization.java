/*
 * Holds a generalization element's topic, optional description and URL. The URL is passed to
 * WAEngine.performRecalculate, which appends the engine's own parameters to it.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

/** A wider topic the input belongs to; getUrl() answers it. */
public class WAGeneralization implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String topic;
	private final String description;
	private final String url;

	WAGeneralization(String topic, String description, String url) {
		this.topic = topic;
		this.description = description;
		this.url = url;
	}

	public String getTopic() {
		return topic;
	}

	/** null if there is none. */
	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
