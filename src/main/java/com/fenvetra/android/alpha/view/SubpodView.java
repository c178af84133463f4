package com.fenvetra.android.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAImageMap;
import com.fenvetra.alpha.WAMathematicaInput;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.android.alpha.ImageMap_ButtonData;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Subview of the PodView, used to display a single subpod.
 */
public class SubpodView extends RelativeLayout implements
ContextMenu.ContextMenuInfo {
    public Bitmap bmp;
    public WAImageMap imagemap;
    public WAImage image;
    public WASubpod subpod;
    public WAPlainText text;
    public WAMathematicaInput mInput;
    private int id;
    public int original_size = 0;
    public int original_configuration;
    public boolean isWAImageMapFlag=false;
    public boolean isImageMapElementsVisible = false;
    public boolean isImageMapElementsVisible_OneClick = false;
    private ImageView imagemap_bottom_line;
    public ImageView imageView;
    private Button imagemap_button;
    private ArrayList<Button> imagemap_button_array = new ArrayList<Button>();
    private ArrayList<ImageView> imagemap_bottom_line_array = new ArrayList<ImageView>();
	public String podTitle;
	public String podID;
	public int position_in_pod;
	public float scaleFactor;
	private WolframAlphaApplication app=WolframAlphaApplication.getApplication();
	private GestureDetector gestureDetector;
	final LayoutInflater inflater = LayoutInflater
	.from(getContext());
	/**
	 * Lets the anonymous touch listener pass the outer view to subpod_imageview_resize.
	 */
	public SubpodView subpodview = this;

	/**
	 * Returns the view itself, so context menu handlers get its bitmap, subpod and pod data.
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo () 
	{
		return ( this );
	}

	/**
	 * Constructor of SubpodView
	 * @param context context, also used as gesture and double-tap listener
	 * @param attrs attribute set
	 */
	public SubpodView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		// The context must implement both OnGestureListener and OnDoubleTapListener, or these
		// casts throw ClassCastException.
		gestureDetector = new GestureDetector((GestureDetector.OnGestureListener) context);
		gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) context);
		
	}

	/**
	 * Populate the View with image and ImageMap Buttons after creating subview
	 * @param subpod {@link com.fenvetra.alpha.WASubpod} object having image from which view is to be populated
	 * @param podTitle {@link String} object of the parent pod's title
	 * @param podID {@link String} object of the parent pod's ID
	 * @param position_in_pod position of the subpod in the pod
	 */
	public void populate(final WASubpod subpod,String podTitle,String podID,int position_in_pod) 
	{
		//setting instance variables
		this.subpod=subpod;
		this.podID=podID;
		this.podTitle=podTitle;
		this.position_in_pod=position_in_pod;

		gettingElements();


		if (image != null) {

			final File imageFile = image.getFile();
		
			if (imageFile != null)
			{
				bmp = WolframAlphaApplication.createBitmapFromFile(imageFile);
				Bitmap image_Bitmap_resized = null;

				if (bmp != null) {
					imageView = new ImageView(getContext());
					imageView.setId(id);
					
					// Scaled copies are built only outside a pod-state change; during one, the
					// unscaled bitmap is shown and no image map buttons are added.
					if(!app.isPodStateChange())
					{
						// All three checks are needed: a list stored for this pod, an entry at
						// this position, and a factor other than 1. For example, factor 1.5 on a
						// 200x100 bitmap gives 300x150, shown as 293x150.
						if(app.subpodView_scaleFactor.get(podID)!=null && app.subpodView_scaleFactor.get(podID).size()>position_in_pod && app.subpodView_scaleFactor.get(podID).get(position_in_pod)!=1f)
						{
							// keep the original bitmap and show a copy scaled by the stored factor
							int currentBitmapWidth = (int) (bmp.getWidth()*app.subpodView_scaleFactor.get(podID).get(position_in_pod));
							int currentBitmapHeight = (int) (bmp.getHeight()*app.subpodView_scaleFactor.get(podID).get(position_in_pod));
							// The 7 pixels trimmed from the width match the 7 subtracted from
							// image map x coordinates when the factor is not 1. Keep the two in
							// step.
							image_Bitmap_resized = Bitmap.createScaledBitmap(bmp, currentBitmapWidth-7, currentBitmapHeight, true);
						}
					}
					
					// bmp keeps the unscaled bitmap either way. Only the view shows the scaled
					// copy.
					if(image_Bitmap_resized==null)
						{
							imageView.setImageBitmap(bmp);
						}
						else
							imageView.setImageBitmap(image_Bitmap_resized);


						final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);

						// gettingElements has just reset id to 1, so the first image is pinned to
						// the top.
						if (id == 1)
							params.addRule(ALIGN_PARENT_TOP);
						else
							params.addRule(RelativeLayout.BELOW, id);

						imageView.setPadding(0, 5, 0, 5);
						this.addView(imageView, params);

						imageView.setLongClickable(true);
						((Activity) getContext()).registerForContextMenu(this);
						id++;

						original_configuration = new Resources(
								getResources().getAssets(),
								getResources().getDisplayMetrics(),
								getResources().getConfiguration())
						.getConfiguration().orientation;

						// original_size stays 0 unless the bitmap is at least as wide as the
						// screen. The touch listener uses that to decide whether to handle
						// gestures.
						if (bmp.getWidth() >= app.getScreenDimensions()[0])
							original_size = bmp.getWidth();


						imageView.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								boolean result = false;

								// For narrow images this returns false, so the event falls through
								// to the view's own handling, such as long-click.
								if (original_size != 0) {

									// The resize runs before the gesture detector sees the event.
									app
									.subpod_imageview_resize(subpodview);
									result = gestureDetector
									.onTouchEvent(event);
								}
								return result;
							}
						});

					}

			}
			
			if(!app.isPodStateChange())
			{
				// Passing true shows only the one-click elements here. The factor must exist for
				// this position or no buttons are added.
				if (isWAImageMapFlag) {
					if(app.subpodView_scaleFactor.get(podID)!=null && app.subpodView_scaleFactor.get(podID).size()>position_in_pod)
					populateImageMapButtons(subpod,podTitle,podID,true,app.subpodView_scaleFactor.get(podID).get(position_in_pod));
				}
			}
		}
	}

	/**
	 * Populate the View with ImageMap Buttons after creating subview
	 * @param subpod {@link com.fenvetra.alpha.WASubpod} object having image from which view is to be populated
	 * @param podTitle {@link String} object of the parent pod's title
	 * @param podID {@link String} object of the parent pod's ID
	 * @param loadOneClick {@link Boolean} value used to decide whether to display or not OneClick map objects
	 * @param scaleFactor factor by which the image map coordinates are scaled
	 */
	public void populateImageMapButtons(WASubpod subpod,
			String podTitle, String podID, boolean loadOneClick,float scaleFactor) {

		//setting instance variables
		this.subpod=subpod;
		this.podID=podID;
		this.podTitle=podTitle;
		this.scaleFactor=scaleFactor;
		
		// imagemap must have come from the subpod's contents. gettingElements also resets id to 1.
		gettingElements();

			// counter is advanced at the end of the body, past every element merged into this
			// button.
			for (int counter = 0; counter < imagemap.getQueryURLs().length;) {

				int innercounter = counter;

				// Each clickable is {x0, y0, x1, y1}, scaled. For example, factor 1.5 and
				// {10,20,50,40} give x0 15, x1 75, y0 30, y1 60, and then x0 8, x1 68 after the
				// 7-pixel shift.
				final int y0 = (int) (scaleFactor*imagemap.getRectClickables()[counter][1]);
				final int y1 = (int) (scaleFactor*imagemap.getRectClickables()[counter][3]);

				int x0 = (int) (scaleFactor*imagemap.getRectClickables()[counter][0]);
				int x1 = (int) (scaleFactor*imagemap.getRectClickables()[counter][2]);

				if(scaleFactor!=1f)
				{
					x0=x0-7;
					x1=x1-7;
				}

				// find and adjust for multiple elements with the same string


				do {

					// Consecutive elements with the same query URL are merged while the next one
					// starts to the right of x0. x1 then becomes the right edge of the last merged
					// element, scaled and shifted as x0 is.
					if (innercounter >= imagemap.getQueryURLs().length - 1
							|| !imagemap.getQueryURLs()[innercounter]
							                             .equals(imagemap.getQueryURLs()[innercounter + 1])
							                             || x0 >= (int) (scaleFactor*imagemap.getRectClickables()[innercounter + 1][0]) - (scaleFactor!=1f ? 7 : 0))
						break;

					x1 = (int) (scaleFactor*imagemap.getRectClickables()[innercounter + 1][2]) - (scaleFactor!=1f ? 7 : 0);

					innercounter++;

				} while (true);

				imagemap_bottom_line = new ImageView(getContext());
				imagemap_bottom_line.setBackgroundColor(getResources().getColor(R.color.image_map_line));
				LayoutParams params = new RelativeLayout.LayoutParams(
						x1 - x0, y1 - y0);
				// The button is sized to the rectangle and placed by its left and top margins.
				params.setMargins(x0, y0, 0, y1);

				imagemap_button = (Button) inflater.inflate(
						R.layout.imagemap_button, null);

				// Without one-click data the button gets no tag.
				if(imagemap.oneclicks()!=null)
					imagemap_button.setTag(new ImageMap_ButtonData(imagemap.getQueryURLs()[counter],
							imagemap.getWebURLs()[counter], imagemap.getAssumptions()[counter],imagemap.getTitles()[counter],imagemap.oneclicks()[counter],imagemap_bottom_line));

				// Every button is kept, even if it is not added to the layout, so
				// removeImageMapElements reaches all of them.
				imagemap_button_array.add(imagemap_button);

				// counter-1 is the last merged element, and its one-click flag decides visibility
				// below.
				counter = innercounter + 1;

				// loadOneClick true shows only one-click elements, false only the others. With no
				// one-click data, nothing is added.
				if(imagemap.oneclicks()!=null && imagemap.oneclicks()[counter-1] && loadOneClick)
				{
					isImageMapElementsVisible_OneClick=true;
					addView(imagemap_button,params);
				}

				if(imagemap.oneclicks()!=null && imagemap.oneclicks()[counter-1] == false && loadOneClick==false)
				{
					isImageMapElementsVisible=true;
					addView(imagemap_button,params);
				}

				// The underline is 2 pixels high and 4 pixels below the rectangle. With y1 60, its
				// top margin is 64.
				final int line_width = 2;
				final int distance = 4;

				params = new RelativeLayout.LayoutParams(x1 - x0,
						line_width);
				params.setMargins(x0, y1 + distance, 0, y1
						+ distance + line_width);

				if(imagemap.oneclicks()!=null &&
						(imagemap.oneclicks()[counter-1]  && loadOneClick
								||
								(imagemap.oneclicks()[counter-1] == false && loadOneClick==false) ) 
								)
					addView(imagemap_bottom_line, params);
				//add ImageViews to an array for later manipulation
				imagemap_bottom_line_array.add(imagemap_bottom_line);

				// Outlines the rectangle with four 1-pixel lines: left, right, top and bottom.
				if(app.isDrawRectImagemap())
				{
					final int draw_line_width = 1;

					ImageView rect_left_line = new ImageView(getContext());
					rect_left_line.setBackgroundColor(getResources().getColor(R.color.image_map_line));
					params = new RelativeLayout.LayoutParams(
							draw_line_width, y1 - y0);
					params.setMargins(x0 - draw_line_width,
							y0, x0, y1);

					addView(rect_left_line, params);
					ImageView rect_right_line = new ImageView(getContext());
					rect_right_line.setBackgroundColor(getResources().getColor(R.color.image_map_line));
					params = new RelativeLayout.LayoutParams(
							draw_line_width, y1 - y0);
					params.setMargins(x1, y0, x1
							+ draw_line_width, y1);

					addView(rect_right_line, params);

					ImageView rect_top_line = new ImageView(getContext());
					rect_top_line.setBackgroundColor(getResources().getColor(R.color.image_map_line));
					params = new RelativeLayout.LayoutParams(
							x1 - x0, draw_line_width);
					params.setMargins(x0, y0
							- draw_line_width, 0, y0);

					addView(rect_top_line, params);

					ImageView rect_bottom_line = new ImageView(getContext());
					rect_bottom_line.setBackgroundColor(getResources().getColor(R.color.image_map_line));
					params = new RelativeLayout.LayoutParams(
							x1 - x0, draw_line_width);
					params.setMargins(x0, y1, 0,
							y1 + draw_line_width);

					addView(rect_bottom_line, params);

				}
			}

	}

	/**
	 * Views are hidden, not removed. They stay in the layout and in both lists.
	 */
	public void removeImageMapElements()
	{
		for(Button imagemap_button : imagemap_button_array)
			imagemap_button.setVisibility(View.GONE);
		for(ImageView imagemap_bottom_line : imagemap_bottom_line_array)
			imagemap_bottom_line.setVisibility(View.GONE);
	}

	/**
	 * The last element of each type wins. Fields are not cleared, so values from an earlier subpod
	 * remain if the new one lacks that type. isWAImageMapFlag is only ever set to true here.
	 */
	private void gettingElements()
	{
		// Sort through all contents and keep the image, plain text,
		// image map and Mathematica input elements
		id = 1;
		final Object[] contents = subpod.getContents();
		for (final Object obj : contents) {
			if (obj instanceof WAImage)
			{
				image = (WAImage) obj;

			}
			else if (obj instanceof WAPlainText)
			{
				text = (WAPlainText) obj;

			}
			else if (obj instanceof WAImageMap)
			{
				imagemap = (WAImageMap) obj;

				if(imagemap.NumberImagMapElemsFound()!=0) isWAImageMapFlag = true;

			}
			else if(obj instanceof WAMathematicaInput)
			{
				mInput = (WAMathematicaInput)obj;
			}
		}
	}
	
	/**
	 * remove subpodView
	 */
	public void removeSubpodView()
	{
		// Only the image is removed. Image map buttons and lines stay.
		removeView(imageView);
	}

	/**
	 * Check if the subpodview has ImageMap
	 * @return true if the subpod has image map elements and image map links are not hidden
	 */
	public boolean isWAImageMap()
	{

		boolean isImageMap = isWAImageMapFlag;
		
		// The hide-image-map-links option overrides the flag.
		if(app.isWAQueryOptionHideImageMapLinksKey()) isImageMap=false;
		
		return isImageMap;
	}

}
