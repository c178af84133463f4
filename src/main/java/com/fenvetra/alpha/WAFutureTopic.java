/*
 * Holds the topic and message attributes of a futuretopic element; when an answer has several,
 * WAParser keeps the last.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

/** A topic the service does not cover yet. */
public class WAFutureTopic implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String topic;
	private final String message;

	WAFutureTopic(String topic, String message) {
		this.topic = topic;
		this.message = message;
	}

	public String getTopic() {
		return topic;
	}

	public String getMessage() {
		return message;
	}
}
