/*
 * Reports TYPE_NULL while the app's custom keyboard is in use and the plain text input class
 * otherwise; the setting is read on every call, so a change applies at the next query.
 */
package com.fenvetra.android.alpha.keyboard;

import android.text.InputType;
import android.text.method.TextKeyListener;

import com.fenvetra.android.alpha.WolframAlphaApplication;

public class WAKeyListener extends TextKeyListener {
	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	
	public WAKeyListener() {
		// No automatic capitalization and no auto-text corrections.
		super(Capitalize.NONE, false);
	}
	
	@Override
	public int getInputType() {
    	if(app.isUseCustomKeyboard()) {
    		return InputType.TYPE_NULL;
    	} else {
    		return InputType.TYPE_CLASS_TEXT;
    	}
	}
}
