/*
 * Kindle Fire variant of the keyboard view. It sends full key events, carrying time, shift meta
 * state, device and flags, to a target view. It turns off the key preview while certain codes are
 * held, hides the keyboard on release of one code and starts voice recognition for another. Shift
 * handling casts getKeyboard() to WAKeyboard_kindlefire, so that must be the keyboard set on this
 * view. setTargetView must be called before keys arrive, and the context must be a WolframAlpha
 * activity.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.fenvetra.android.alpha.activity.WolframAlpha;

public class WAKeyboardView_kindlefire extends KeyboardView implements
		KeyboardView.OnKeyboardActionListener {

	View targetView;

	int xmlResID;

	WolframAlpha waActivity;

	public WAKeyboardView_kindlefire(Context context, AttributeSet attrs) {
		super(context, attrs);
		waActivity = (WolframAlpha)context;
		setOnKeyboardActionListener(this);
	}

	public void setTargetView(View v) {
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

		// The preview is turned off only for these listed codes. onRelease turns it back on after
		// every key, so it never stays off beyond one press.
		switch (primaryCode) {
		case 10020:
		case 10030:
		case 100000:
		case 100001:
		case 100011:
			this.setPreviewEnabled(false);
			break;

		case 100002:
		case 100003:
		case 100020:
		case 100021:
		case 100025:
		case 100026:
			this.setPreviewEnabled(false);
			break;

		default:
			// Do nothing
			break;
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		// reset previewEnabled.
		this.setPreviewEnabled(true);

		// Runs after the preview is re-enabled, so hiding the keyboard does not leave the preview
		// turned off.
		switch (primaryCode) {
		// hide the custom keyboard
		case 1000022:
			waActivity.hideWAKeyboard();
			break;

		default:
			// Do nothing
			break;
		}

	}

	@Override
	public void onText(CharSequence text) {
		

	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {

		// All events from one key share this value as both down time and event time.
		long eventTime = SystemClock.uptimeMillis();
		int metaState=0;
		// Every event below carries this meta state, so a target that maps codes to characters
		// sees shift as held while the view is shifted.
		if (isShifted()) {
			metaState = KeyEvent.META_SHIFT_ON;
		} else
			metaState = 0;

		// A shifted letter is wrapped in shift down and shift up, so the target sees shift held for
		// that one letter.
		if (isShifted() && (primaryCode >= KeyEvent.KEYCODE_A) && (primaryCode <= KeyEvent.KEYCODE_Z)) {
			// Order matters: shift down, letter down, letter up, shift up. The target then sees
			// the letter only while shift is pressed.
			targetView
					.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, metaState,
							KeyCharacterMap.BUILT_IN_KEYBOARD, 0,
							KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
									| KeyEvent.FLAG_EDITOR_ACTION));
			targetView.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
					KeyEvent.ACTION_DOWN, primaryCode, 0, metaState,
					KeyCharacterMap.BUILT_IN_KEYBOARD, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
							| KeyEvent.FLAG_EDITOR_ACTION));
			targetView.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
					KeyEvent.ACTION_UP, primaryCode, 0, metaState,
					KeyCharacterMap.BUILT_IN_KEYBOARD, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
							| KeyEvent.FLAG_EDITOR_ACTION));
			targetView.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, metaState,
					KeyCharacterMap.BUILT_IN_KEYBOARD, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
							| KeyEvent.FLAG_EDITOR_ACTION));
		} else if (primaryCode == 100010) {
			// Bring up the Voice Recognition Dialog.
			waActivity.startVoiceRecognitionActivity(this.getId());
		} else {
			// Every other code, shift itself included, goes out as a plain down/up pair with the
			// current meta state.
			targetView
					.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
							KeyEvent.ACTION_DOWN, primaryCode, 0, metaState,
							KeyCharacterMap.BUILT_IN_KEYBOARD, 0,
							KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
									| KeyEvent.FLAG_EDITOR_ACTION));
			targetView.dispatchKeyEvent(new KeyEvent(eventTime, eventTime,
					KeyEvent.ACTION_UP, primaryCode, 0, metaState,
					KeyCharacterMap.BUILT_IN_KEYBOARD, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
							| KeyEvent.FLAG_EDITOR_ACTION));

		}

		// Runs after the events, so the key above was already sent in the shifted state. Tapping
		// shift calls shiftPressed, and so does any key pressed while shifted but not locked; the
		// keys are then redrawn to show the new state.
		if (primaryCode == Keyboard.KEYCODE_SHIFT
				|| (isShifted() && !((WAKeyboard_kindlefire) getKeyboard()).isShiftLocked())) {
			((WAKeyboard_kindlefire) getKeyboard()).shiftPressed();
			invalidateAllKeys();
		}

	}

	/**
	 * Posts the event as message 1005 to the target view's handler rather than dispatching it
	 * directly. When the view has no handler, for example while it is not attached to a window,
	 * nothing is posted.
	 */
	public boolean sendKeyEvent(KeyEvent event) {
		Handler h = targetView.getHandler();
		if (h != null) {
			h.sendMessage(h.obtainMessage(1005, event));
		} else {
			return false;
		}
		return false;
	}
}
