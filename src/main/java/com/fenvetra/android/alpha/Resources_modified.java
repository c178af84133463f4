package com.fenvetra.android.alpha;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The app's resources, built from the assets, metrics and configuration of an existing Resources.
 */
public class Resources_modified extends Resources {

	public Resources_modified(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}
}
