package com.fenvetra.android.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.io.File;

/**
 * Subview of the WeatherBannerView, used to display the banner image.
 */
public class WeatherBannerSubpodView extends RelativeLayout implements
		ContextMenu.ContextMenuInfo {
	public WAImage image;
	public WABanner banner;
	private int id;
	private ImageView imageView;
	final LayoutInflater inflater = LayoutInflater
			.from(getContext());

	/**
	 * Returns the view itself as the context menu info.
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return (this);
	}

	/**
	 * Constructor of WeatherBannerSubpodView
	 * @param context context
	 * @param attrs attribute set
	 */
	public WeatherBannerSubpodView(final Context context,
			final AttributeSet attrs) {

		super(context, attrs);

	}

	/**
	 * Populate the View with the banner image after creating subview
	 * @param banner {@link com.fenvetra.alpha.WABanner} object having image from which view is to be populated
	 */
	public void populate(WABanner banner) {
		this.banner = banner;

		gettingElements();

		if (image != null) {

			final File imageFile = image.getFile();
			if (imageFile != null) {

				final Bitmap bmp = WolframAlphaApplication
						.createBitmapFromFile(imageFile);

				if (bmp != null) {
					imageView = new ImageView(getContext());
					imageView.setId(id);
					imageView.setImageBitmap(bmp);

					final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					// gettingElements has just reset id to 1, so the banner image is pinned to the
					// top.
					if (id == 1)
						params.addRule(ALIGN_PARENT_TOP);
					else
						params.addRule(RelativeLayout.BELOW, id);

					imageView.setPadding(0, 5, 0, 5);
					this.addView(imageView, params);

					// The context must be an Activity for the context menu registration.
					imageView.setLongClickable(true);
					((Activity) getContext()).registerForContextMenu(this);
					id++;

				}

			}

		}

	}

	/**
	 * The last WAImage in the contents wins. image is not cleared, so an earlier image remains if
	 * the banner has none.
	 */
	private void gettingElements() {
		// Sort through all contents and keep the image
		id = 1;
		final Object[] contents = banner.getContents();
		for (final Object obj : contents) {
			if (obj instanceof WAImage)
				image = (WAImage) obj;
		}
	}

}
