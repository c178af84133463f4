package com.fenvetra.android.alpha;

import android.widget.ImageView;

/**
 * Tag of an image-map button: the query its area stands for, with the assumption to send along.
 */
public class ImageMap_ButtonData {
	public String queryURL;
	public String webURL;
	public String assumption;
	public String title;
	public boolean oneclick;
	public ImageView bottomLine;

	public ImageMap_ButtonData(String queryURL, String webURL, String assumption, String title,
			boolean oneclick, ImageView bottomLine) {
		this.queryURL = queryURL;
		this.webURL = webURL;
		this.assumption = assumption;
		this.title = title;
		this.oneclick = oneclick;
		this.bottomLine = bottomLine;
	}
}
