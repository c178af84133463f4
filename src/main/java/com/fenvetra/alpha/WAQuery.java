/*
 * Adds named helpers to the parameter list: each setter replaces earlier values of its name, and
 * each add keeps them. The signature sits outside the list, so WAEngine appends it last.
 */
package com.fenvetra.alpha;

/**
 * One query: the input and the query's own parameters. The engine adds its settings when the
 * query is sent. Equality is identity, so a query can be a HashMap key while it changes.
 */
public class WAQuery extends WAQueryParameters {
	private static final long serialVersionUID = 1L;

	/** Sent with the query but not one of its parameters, so it is not part of what it signs. */
	String signature;

	WAQuery(String input) {
		set("input", input);
	}

	public String getInput() {
		// Exactly one value: the constructor sets input, and nothing in this class adds another.
		return values("input")[0];
	}

	public String[] getAssumptions() {
		return values("assumption");
	}

	/**
	 * Each call adds one more value; several are sent as repeated assumption parameters.
	 */
	public void addAssumption(String assumption) {
		add("assumption", assumption);
	}

	/** Adds a state to apply, the input of a {@link WAPodState}. States are kept across requests. */
	public void addPodState(String podState) {
		add("podstate", podState);
	}

	/** Limits the answer to the pods with these IDs. */
	public void addIncludePodID(String podID) {
		add("includepodid", podID);
	}

	public void clearIncludePodIDs() {
		clear("includepodid");
	}

	/** Limits the answer to the pods and banners with these titles. */
	public void addPodTitle(String podTitle) {
		add("podtitle", podTitle);
	}

	public void clearPodTitles() {
		clear("podtitle");
	}

	/** Seconds the server waits for a pod before sending it later, as an async pod. */
	public void setAsync(double seconds) {
		set("async", String.valueOf(seconds));
	}

	public void setWidth(int pixels) {
		set("width", String.valueOf(pixels));
	}

	public void setMaxWidth(int pixels) {
		set("maxwidth", String.valueOf(pixels));
	}

	/**
	 * Sent in String.valueOf form, so 40 becomes 40.0.
	 */
	public void setLatitude(double latitude) {
		set("latitude", String.valueOf(latitude));
	}

	public void setLongitude(double longitude) {
		set("longitude", String.valueOf(longitude));
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
