/*
 * A Keyboard loaded from an XML layout resource whose shift flips state on every shiftPressed call
 * and never reports itself as locked.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * Keyboard of WAKeyboardView_kindlefire, loaded from one of the *_kindlefire xml layouts.
 */
public class WAKeyboard_kindlefire extends Keyboard {

	public WAKeyboard_kindlefire(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	/**
	 * Toggles shift. The view calls this on the shift key and after the next key, so a shift
	 * applies to one key.
	 */
	public void shiftPressed() {
		// setShifted returns whether the state changed; that result is ignored here.
		setShifted(!isShifted());
	}

	/**
	 * Shift never locks on this keyboard.
	 */
	public boolean isShiftLocked() {
		return false;
	}
}
