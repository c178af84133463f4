/*
 * Builds WAKeyboard_Auto keyboards for the lower view and turns a keycode into a per-key property
 * array from the map WolframAlphaApplication keeps. setKeyboardResource stores the layout id so
 * that resetKeyboard can rebuild from it, and both views load in the mode that modeId_decide
 * returns. The lookup tries the hex key first and then the decimal one. It then loads the matching
 * array again from all_keys, so the caller gets its own copy.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.util.HashMap;
import java.util.Locale;

/**
 * The lower half of the keyboard pair (layout keyboards_view, id lower_keyboard). Also looks up
 * the per-key properties for every keyboard.
 */
public class WALowerKeyboardView extends WAKeyboardView {

	public WALowerKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardResource(int xmlResID) {
		this.xmlResID = xmlResID;
		// Each call makes a new keyboard object, so any shift state on the previous one is
		// dropped.
		keyboard = new WAKeyboard_Auto(getContext(), xmlResID, modeId_decide());
		setKeyboard(keyboard);
	}

	/**
	 * Goes back to the layout set by setKeyboardResource, e.g. after the switch key changed it.
	 */
	public void resetKeyboard() {
		setKeyboardResource(xmlResID);
	}

	/**
	 * Rows of every keyboard load in this mode; the layouts give no row a keyboardMode.
	 */
	public static int modeId_decide() {
		return R.id.mode_with_mic;
	}

	/**
	 * The properties of the key with this code from the map WolframAlphaApplication fills, or
	 * null if it has none. The map is keyed by the keycode strings of the resources: "0x" and
	 * upper-case hex for the custom codes (e.g. "0xFE001"), decimal for plain keycodes (e.g.
	 * "66"). The caller owns the result and may recycle it, so it is a fresh TypedArray of the
	 * same per-key array, never the map's own.
	 */
	public static TypedArray match_individual_key(int keyCode) {
		HashMap<String, TypedArray> map = WolframAlphaApplication.key_wolframalpha_individual_properties_hashmap;
		if (map == null) {
			return null;
		}
		// Example: keyCode 66 gives "0x42", which misses, so the decimal "66" is tried next.
		// Locale.US keeps other locales from changing how the letters are upper-cased.
		TypedArray matched = map.get("0x" + Integer.toHexString(keyCode).toUpperCase(Locale.US));
		if (matched == null) {
			matched = map.get(Integer.toString(keyCode));
		}
		if (matched == null) {
			return null;
		}

		// A TypedArray does not tell its array's id, so find the per-key array in all_keys by
		// its keycode string.
		int keycodeStringId = matched.getResourceId(WAKeyboard_Auto.KEYCODE_ID, 0);
		Resources res = WolframAlphaApplication.getApplication().getResources();
		TypedArray allKeys = res.obtainTypedArray(R.array.all_keys);
		TypedArray fresh = null;
		// The loop stops at the first match. Entries that are not resources (id 0) are skipped,
		// and every array that does not match is recycled.
		for (int i = 0; i < allKeys.length() && fresh == null; i++) {
			int id = allKeys.getResourceId(i, 0);
			if (id != 0) {
				TypedArray candidate = res.obtainTypedArray(id);
				if (candidate.getResourceId(WAKeyboard_Auto.KEYCODE_ID, 0) == keycodeStringId) {
					fresh = candidate;
				} else {
					candidate.recycle();
				}
			}
		}
		allKeys.recycle();
		// This is null when no array in all_keys shares the keycode string, even if the map held
		// one.
		return fresh;
	}
}
