/*
 * Builds WAKeyboard_Auto keyboards for the upper view in the mode the lower view uses, and
 * remembers the layout id so that resetKeyboard can rebuild the same layout.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The upper half of the keyboard pair (layout keyboards_view, id upper_keyboard).
 */
public class WAUpperKeyboardView extends WAKeyboardView {

	public WAUpperKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardResource(int xmlResID) {
		this.xmlResID = xmlResID;
		// Taking WALowerKeyboardView's mode keeps both halves loading the same rows.
		keyboard = new WAKeyboard_Auto(getContext(), xmlResID, WALowerKeyboardView.modeId_decide());
		setKeyboard(keyboard);
	}

	/**
	 * Goes back to the layout set by setKeyboardResource.
	 */
	public void resetKeyboard() {
		setKeyboardResource(xmlResID);
	}
}
