/*
 * A plain holder of public fields filled by one constructor, with no logic of its own.
 */
package com.fenvetra.android.alpha;

import android.view.View;

import com.fenvetra.alpha.WAPodState;

/**
 * Tag of a pod-state button: the state to apply, the pod (or, with an empty podID, the weather
 * banner) it applies to, and the views that show the state change in progress.
 */
public class PodStateButtonData {
	public WAPodState podState;
	/** List position of the pod, as QueryResultAdapter.swapPod expects it. */
	public int positionInAdapter;
	public String podTitle;
	/** "" for a weather-banner state. */
	public String podID;
	/**
	 * Views of the row the button sits in, so they are only meaningful while that row is shown.
	 */
	public View activityMeter;
	public View ToggleView_OFF;
	public View ToggleView_ON;

	public PodStateButtonData(WAPodState podState, int positionInAdapter, String podTitle, String podID,
			View activityMeter, View ToggleView_OFF, View ToggleView_ON) {
		this.podState = podState;
		this.positionInAdapter = positionInAdapter;
		this.podTitle = podTitle;
		this.podID = podID;
		this.activityMeter = activityMeter;
		this.ToggleView_OFF = ToggleView_OFF;
		this.ToggleView_ON = ToggleView_ON;
	}
}
