package com.fenvetra.android.alpha.activity;

import android.app.Activity;

/**
 * Base of the app's activities.
 */
public class Activity_modified extends Activity {
}
