/*
 * Keyboard view that turns its own key actions into key events for a target view, and swaps its
 * layout after a text key whose attributes name another layout. onKey sends a down/up pair for
 * each code, except one code that starts voice recognition. onText sends each character as its own
 * event and then reads the static keyCode_released, which WAKey.onReleased in WAKeyboard_Auto
 * writes, to look up that key's attributes. The constructor casts the context, so it must be a
 * WolframAlpha activity, and setTargetView must be called before any key arrives.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.fenvetra.android.alpha.activity.WolframAlpha;

import java.util.Locale;

public class WAKeyboardView extends KeyboardView implements
		KeyboardView.OnKeyboardActionListener {

	View targetView;

	int xmlResID;

	protected WAKeyboard_Auto keyboard;

	WolframAlpha waActivity;
	
	/**
	 * Shared by every instance. WAKey.onReleased writes it, and onText clears it to 0 once a
	 * layout change has been applied.
	 */
	public static int keyCode_released = 0;

	public WAKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		waActivity = (WolframAlpha)context;
		
		setOnKeyboardActionListener(this);
	}

	void setTargetView(View v) {
		targetView = v;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public void onRelease(int primaryCode) {

	}


	@Override
	public void onText(CharSequence text) {
		
		for (int i = 0; i < text.length(); i++) {
			// This constructor gives an ACTION_MULTIPLE event that carries the characters, so "ab"
			// becomes two events sent in order, one per character.
			KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(),
					text.subSequence(i, i + 1).toString(), 0, 0);
			targetView.dispatchKeyEvent(event);
		}

		TypedArray typedArray_individual_key_matched = WALowerKeyboardView
				.match_individual_key(keyCode_released);

		if (typedArray_individual_key_matched != null) {
			if (typedArray_individual_key_matched
					.getResourceId(
							WAKeyboard_Auto.CHANGE_TO_LAYOUT_NAME_ID, 0) != 0) {
				// This local hides the field of the same name, so the field xmlResID is left
				// unchanged.
				int xmlResID = typedArray_individual_key_matched
						.getResourceId(
								WAKeyboard_Auto.CHANGE_TO_LAYOUT_NAME_ID,
								0);
				keyboard = new WAKeyboard_Auto(
						getContext(),
						xmlResID,
						WALowerKeyboardView.modeId_decide());
				setKeyboard(keyboard);
				
				// Cleared so that a later onText without a new key release does not repeat the
				// switch.
				keyCode_released = 0;
			}
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Formats the code as upper-case hex with a 0x prefix, e.g. 255 becomes "0xFF"; Locale.US
		// keeps the letters ASCII whatever the device locale is.
		String HexKey= "0x"+Integer.toHexString(primaryCode).toUpperCase(Locale.US);
		
		if(HexKey.equals("0xFE029")) {
			waActivity.startVoiceRecognitionActivity(getId());
		} else {
			// targetView must be set before any key arrives.
			targetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));
			targetView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, primaryCode));
		}
	}
}
