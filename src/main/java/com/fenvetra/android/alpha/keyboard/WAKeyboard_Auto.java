/*
 * Keyboard that paints every key's normal and preview images itself into bitmaps, using per-key
 * attributes that WALowerKeyboardView.match_individual_key returns for the key's first code.
 * createKeyFromXml builds a WAKey and paints an optional background plus text or icon into a fresh
 * bitmap for key.icon, then paints a second bitmap for key.iconPreview. WAKey repaints its icon
 * with the pressed background on press and the normal background on release. All painting goes
 * through the shared fields bitmap_key, canvas_key, paint_key and display_text_key, so
 * Init_key_params must reset them before each paint pass. Keys without matched attributes get
 * blank bitmaps.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

public class WAKeyboard_Auto extends Keyboard {


	private WolframAlphaApplication app;
	
	/**
	 * Static, so all instances share the latest Resources. Each constructor and each
	 * created key replaces it.
	 */
	private static Resources res;

	/**
	 * Scratch state for the paint pass in progress. Each pass creates a new bitmap, so icons that
	 * were already built keep their own.
	 */
	private Bitmap bitmap_key;
	private Canvas canvas_key;
	private Paint paint_key;
	private String display_text_key;

	/**
	 * Indexes into the TypedArray from match_individual_key. At each index a resource id of 0
	 * means the attribute is not set for that key.
	 */
	public static int KEYCODE_ID = 0;
	public static int DISPLAYTEXT_ID = 1;
	public static int DISPLAYICON_ID = 2;
	public static int DISPLAYICONHIGHLIGHT_ID = 3;
	public static int FONTFAMILY_ID = 4;
	public static int FONTSIZE_ID = 5;
	public static int FONTSTYLE_ID = 6;
	public static int FONTCOLOR_ID = 7;
	public static int KEYBACKGROUND_DRAWABLE_ID = 8;
	public static int KEY_ONPRESSED_DRAWABLE_ID = 9;
	public static int CHANGE_TO_LAYOUT_NAME_ID = 10;
	
	public WAKeyboard_Auto(Context context, int xmlLayoutResId) {
		this(context, xmlLayoutResId, 0);
	}

	public WAKeyboard_Auto(Context context, int xmlLayoutResId, int modeId) {
		super(context, xmlLayoutResId, modeId);
		// A new Resources built from the context's assets, display metrics and configuration,
		// which the static helpers draw from.
		res = new Resources(context.getResources().getAssets(),
				context.getResources().getDisplayMetrics(), context
						.getResources().getConfiguration());
	}

	@Override
	public int getVerticalGap() {
		return super.getVerticalGap();
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new WAKey(res, parent, x, y, parser);

		// Assigned here rather than in the constructor, because the Keyboard super constructor
		// parses the XML and calls this method before the subclass constructor body runs. The
		// parameter res hides the static field, so the field is named in full on the next line.
		app = WolframAlphaApplication.getApplication();
		WAKeyboard_Auto.res = new Resources(res.getAssets(), res
				.getDisplayMetrics(), res.getConfiguration());

		TypedArray typedArray_individual_key_matched = WALowerKeyboardView
				.match_individual_key(key.codes[0]);

		// First pass: a background filling the whole key, if one is set, then text or icon on top;
		// this bitmap becomes key.icon.
		Init_key_params(key.width, key.height);
		if (typedArray_individual_key_matched != null) {
			if (typedArray_individual_key_matched.getResourceId(
					KEYBACKGROUND_DRAWABLE_ID, 0) != 0) {
				add_drawable_to_canvas_entire(res
						.getDrawable(DecideResources(typedArray_individual_key_matched
								.getResourceId(KEYBACKGROUND_DRAWABLE_ID, 0))),
						key.width, key.height);
			}
		}
		keyboard_icon_drawable_canvas(key.codes, key.width, key.height,
				typedArray_individual_key_matched);
		key.icon = new BitmapDrawable(res, bitmap_key);
		if (key.icon != null) {
			key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(),
					key.icon.getIntrinsicHeight());
		}

		// A fresh bitmap for the preview, so key.icon keeps its own. The preview gets no
		// background, only a highlight icon or text.
		Init_key_params(key.width, key.height);
		keyboard_icon_preview_drawable_canvas(key.codes, key.width, key.height,
				typedArray_individual_key_matched);
		key.iconPreview = new BitmapDrawable(res, bitmap_key);
		if (key.iconPreview != null) {
			key.iconPreview.setBounds(0, 0, key.iconPreview
					.getIntrinsicWidth(), key.iconPreview
					.getIntrinsicHeight());
		}

		// Recycled only after both passes have read from it. WAKey's handlers fetch and recycle
		// their own arrays.
		if (typedArray_individual_key_matched != null) {
			typedArray_individual_key_matched.recycle();
		}
		return key;
	}

	private void Init_key_params(int key_width, int key_height) {
		bitmap_key = Bitmap.createBitmap(key_width, key_height,
				Bitmap.Config.ARGB_8888);
		canvas_key = new Canvas(bitmap_key);
		paint_key = new Paint();
		paint_key.setAntiAlias(true);
		paint_key.setTextAlign(Paint.Align.CENTER);
		display_text_key = null;
	}

	/**
	 * Paints the preview. A highlight icon is drawn if one is set; otherwise, for a text key, the
	 * preview color replaces any FONTCOLOR. The text is drawn last. On xlarge devices the icon is
	 * centred in a box 1.5 times the key height, e.g. for a key 80 high and an icon 40 high the
	 * offset is (120-40)/2=40 instead of 20.
	 */
	public void keyboard_icon_preview_drawable_canvas(int[] codes,
			int key_width, int key_height,
			TypedArray typedArray_individual_key_matched) {

		Rect bounds;

		if (typedArray_individual_key_matched != null) {
			bounds = common_properties_key_icon_iconpreview_canvas(key_width,
					key_height, typedArray_individual_key_matched);

			if (typedArray_individual_key_matched.getResourceId(
					DISPLAYICONHIGHLIGHT_ID, 0) != 0) {
				if (app.isXlargeDevice()) {
					// If XLARGE, moves the icon down
					add_drawable_to_canvas_centered(res
							.getDrawable(typedArray_individual_key_matched
									.getResourceId(DISPLAYICONHIGHLIGHT_ID, 0)),
							key_width, key_height * 3 / 2);
				} else {
					// Icon is drawn in the center
					add_drawable_to_canvas_centered(res
							.getDrawable(typedArray_individual_key_matched
									.getResourceId(DISPLAYICONHIGHLIGHT_ID, 0)),
							key_width, key_height);
				}
			} else if (typedArray_individual_key_matched.getResourceId(
					DISPLAYTEXT_ID, 0) != 0) {
				paint_key
						.setColor(res
								.getColor(R.color.keyboard_key_preview_general_color));
			}

			if (display_text_key != null) {
				// The baseline is the text height halved, added to 3h/4 on xlarge and to h/2
				// otherwise; e.g. for h 80 and bounds 20 high, it is 70 instead of 50.
				if (app.isXlargeDevice()) {
					// Moves the text down
					canvas_key.drawText(display_text_key, key_width / 2,
							key_height * 3/4 + ((bounds.bottom - bounds.top) / 2),
							paint_key);
				} else {
					canvas_key.drawText(display_text_key, key_width / 2,
							key_height / 2 + ((bounds.bottom - bounds.top) / 2),
							paint_key);
				}
			}
		}
	}

	public void add_drawable_to_canvas_entire(Drawable drawableObj,
			int key_width, int key_height) {

		drawableObj.setBounds(0, 0, key_width, key_height);
		drawableObj.draw(canvas_key);
	}

	public void add_drawable_to_canvas_centered(Drawable drawableObj,
			int key_width, int key_height) {
		// For a key of 100x80 and a drawable of 40x40 the offset is (30,20). The canvas is shifted
		// back after drawing, so later drawing uses the origin again.
		int width = (key_width - drawableObj.getIntrinsicWidth()) / 2;
		int height = (key_height - drawableObj.getIntrinsicHeight()) / 2;
		drawableObj.setBounds(0, 0, drawableObj.getIntrinsicWidth(),
				drawableObj.getIntrinsicHeight());
		canvas_key.translate(width, height);
		drawableObj.draw(canvas_key);
		canvas_key.translate(-width, -height);
	}

	/**
	 * The baseline is (h + textSize - descent)/2, e.g. (80+30-7)/2 = 51, which places the glyphs
	 * near the middle of the key. The icon is drawn after the text, so it covers the text when a
	 * key has both.
	 */
	public void keyboard_icon_drawable_canvas(int[] codes, int key_width,
			int key_height, TypedArray typedArray_individual_key_matched) {

		if (typedArray_individual_key_matched != null) {
			common_properties_key_icon_iconpreview_canvas(key_width,
					key_height, typedArray_individual_key_matched);
			if (display_text_key != null) {
				canvas_key
						.drawText(
								display_text_key,
								key_width / 2,
								(int) (key_height + paint_key.getTextSize() - (int) paint_key
										.descent()) / 2, paint_key);
			}
			if (typedArray_individual_key_matched
					.getResourceId(DISPLAYICON_ID, 0) != 0) {
				add_drawable_to_canvas_centered(res
						.getDrawable(typedArray_individual_key_matched
								.getResourceId(DISPLAYICON_ID, 0)), key_width,
						key_height);
			}
		}
	}

	/**
	 * Loads the label and font settings into paint_key and returns the label's bounds. The bounds
	 * are measured here, before the size, color and typeface set below are applied; a key with no
	 * label gets an empty Rect.
	 */
	private Rect common_properties_key_icon_iconpreview_canvas(int key_width, int key_height, TypedArray typedArray_individual_key_matched) {

		Rect bounds = new Rect();

		if (typedArray_individual_key_matched.getResourceId(DISPLAYTEXT_ID, 0) != 0) {
			display_text_key = res.getString(typedArray_individual_key_matched
					.getResourceId(DISPLAYTEXT_ID, 0));
			
			// The enter key is found by its KEYCODE string resource matching KEYCODE_ENTER's
			// number. Its label is translated and later given a shadow in the compute color.
			if(Integer.toString(KeyEvent.KEYCODE_ENTER).equals(res.getString(typedArray_individual_key_matched
					.getResourceId(KEYCODE_ID, 0)))) {
				display_text_key = app.translated_string(display_text_key, WolframAlphaApplication.TRANSLATIONS_GENERAL);
			}
			
			paint_key.getTextBounds(display_text_key, 0,
					display_text_key.length(), bounds);
			
			if(Integer.toString(KeyEvent.KEYCODE_ENTER).equals(res.getString(typedArray_individual_key_matched
					.getResourceId(KEYCODE_ID, 0)))) {
				paint_key.setShadowLayer(1, 1, 1, res.getColor(R.color.keyboard_key_compute_general_color));
			}

			// Roboto bold is applied to every labelled key when that font is loaded; a FONTFAMILY
			// or FONTSTYLE below replaces it.
			if (WolframAlphaApplication.font_Roboto_Bold != null) {
				paint_key.setTypeface(WolframAlphaApplication.font_Roboto_Bold);
			}

		}
		if (typedArray_individual_key_matched.getResourceId(FONTSIZE_ID, 0) != 0) {
			paint_key
					.setTextSize(res
							.getDimensionPixelSize(typedArray_individual_key_matched
									.getResourceId(FONTSIZE_ID, 0)));
		}
		if (typedArray_individual_key_matched.getResourceId(FONTCOLOR_ID, 0) != 0) {
			paint_key.setColor(res
					.getColor(typedArray_individual_key_matched.getResourceId(
							FONTCOLOR_ID, 0)));
		}

		if (typedArray_individual_key_matched.getResourceId(FONTFAMILY_ID, 0) != 0) {
			// The font file is read from assets under fonts/, by the name held in the string
			// resource.
			Typeface font = Typeface.createFromAsset(res.getAssets(),
					"fonts/"
							+ res.getString(typedArray_individual_key_matched
									.getResourceId(FONTFAMILY_ID, 0)));
			paint_key.setTypeface(font);
		}

		if (typedArray_individual_key_matched.getResourceId(FONTSTYLE_ID, 0) != 0) {
			// Only these three values change the typeface; any other string leaves it as it is.
			if (res.getString(
					typedArray_individual_key_matched.getResourceId(
							FONTSTYLE_ID, 0)).equals("bold")) {
				paint_key.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else if (res.getString(
					typedArray_individual_key_matched.getResourceId(
							FONTSTYLE_ID, 0)).equals("italic")) {
				paint_key
						.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			} else if (res.getString(
					typedArray_individual_key_matched.getResourceId(
							FONTSTYLE_ID, 0)).equals("bolditalic")) {
				paint_key
						.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			}
		}

		return bounds;
	}

	/**
	 * On Kindle Fire the three generic backgrounds map to their kindle versions, and any other
	 * drawable id maps to the light grey one. On other devices the id is returned unchanged.
	 */
	private int DecideResources(int id) {
		int new_id;
		if(app.isKindleFire()) {
			if (id == R.drawable.keyboard_light) {
				new_id = R.drawable.kindle_keyboard_lightgrey;
			} else if (id == R.drawable.keyboard_dark) {
				new_id = R.drawable.kindle_keyboard_darkgrey;
			} else if (id == R.drawable.keyboard_go)
				new_id = R.drawable.kindle_keyboard_orange;
			else
				new_id = R.drawable.kindle_keyboard_lightgrey;
		} else {
			new_id = id;
		}
		return new_id;
	}

	/**
	 * Key that repaints its own icon on press and release. Each handler resets the shared drawing
	 * fields, so it paints into a new bitmap.
	 */
	class WAKey extends Keyboard.Key {

		public WAKey(Resources res, Keyboard.Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
		}

		@Override
		public void onPressed() {
			// The icon is replaced only when the matching background drawable is set; otherwise
			// the key keeps its previous icon.
			Init_key_params(width, height);

			TypedArray typedArray_individual_key_matched = WALowerKeyboardView
					.match_individual_key(codes[0]);

			if (typedArray_individual_key_matched != null) {
				if (typedArray_individual_key_matched.getResourceId(
						KEY_ONPRESSED_DRAWABLE_ID, 0) != 0) {
					add_drawable_to_canvas_entire(res
							.getDrawable(DecideResources(typedArray_individual_key_matched
									.getResourceId(
											KEY_ONPRESSED_DRAWABLE_ID, 0))),
							width, height);
					keyboard_icon_drawable_canvas(codes, width, height,
							typedArray_individual_key_matched);
					icon = new BitmapDrawable(res, bitmap_key);
				}
				typedArray_individual_key_matched.recycle();
			}
			super.onPressed();
		}

		@Override
		public void onReleased(boolean inside) {
			// Written before any drawing, so WAKeyboardView.onText can look up this key's
			// change-to-layout attribute.
			WAKeyboardView.keyCode_released = codes[0];
			
			Init_key_params(width, height);
			
			TypedArray typedArray_individual_key_matched = WALowerKeyboardView
					.match_individual_key(codes[0]);

			if (typedArray_individual_key_matched != null) {
				if (typedArray_individual_key_matched.getResourceId(
						KEYBACKGROUND_DRAWABLE_ID, 0) != 0) {
					add_drawable_to_canvas_entire(res
							.getDrawable(DecideResources(typedArray_individual_key_matched
									.getResourceId(
											KEYBACKGROUND_DRAWABLE_ID, 0))),
							width, height);
					keyboard_icon_drawable_canvas(codes, width, height,
							typedArray_individual_key_matched);
					icon = new BitmapDrawable(res, bitmap_key);
				}
				typedArray_individual_key_matched.recycle();
			}
			super.onReleased(inside);
		}
	}
}
