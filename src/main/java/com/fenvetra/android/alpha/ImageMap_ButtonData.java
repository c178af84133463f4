/*
 * A plain holder of two public fields, filled once by the constructor and read from the button's
 * tag.
 */
package com.fenvetra.android.alpha;

import android.widget.ImageView;

/**
 * Tag of an image-map button: the query its area stands for, with the assumption to send along.
 */
public class ImageMap_ButtonData {
	public String queryURL;
	public String assumption;

	/**
	 * SubpodView hands over all of the area's data; a click runs only its query and assumption.
	 */
	public ImageMap_ButtonData(String queryURL, String webURL, String assumption, String title,
			boolean oneclick, ImageView bottomLine) {
		this.queryURL = queryURL;
		this.assumption = assumption;
	}
}
