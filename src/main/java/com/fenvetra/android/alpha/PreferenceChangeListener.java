/*
 * A callback with one method and no arguments, so each listener reads the new preference values
 * itself.
 */
package com.fenvetra.android.alpha;

/**
 * Told when the user's preferences change; registered with
 * WolframAlphaApplication.addPreferenceChangeListener.
 */
public interface PreferenceChangeListener {

	void preferenceChanged();
}
