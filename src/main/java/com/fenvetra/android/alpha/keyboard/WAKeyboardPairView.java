/*
 * Holds an upper and a lower keyboard view, inflated together from one layout, and passes the
 * target view and reset calls on to both. createFromXML inflates the pair, and initialize must run
 * next: it finds the two children by id and gives each its key layout XML. Until initialize has
 * run, both fields are null, so setTargetView and resetKeyboard do nothing. A target set before
 * initialize is not kept, so it has to be set again afterwards.
 */
package com.fenvetra.android.alpha.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvetra.android.alpha.R;

public class WAKeyboardPairView extends LinearLayout {
	public static WAKeyboardPairView createFromXML(Context context) {
		return (WAKeyboardPairView)LayoutInflater.from(context).inflate(R.layout.keyboards_view,null);
	}

	WAUpperKeyboardView upperKeyboardView;
	WALowerKeyboardView lowerKeyboardView;
	
	public WAKeyboardPairView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTag("keyboard");
	}
	
	public void initialize(int maxHeight) {
		upperKeyboardView = (WAUpperKeyboardView)this.findViewById(R.id.upper_keyboard);
		lowerKeyboardView = (WALowerKeyboardView)this.findViewById(R.id.lower_keyboard);
		upperKeyboardView.setKeyboardResource(R.xml.upperkeyboard1);
		lowerKeyboardView.setKeyboardResource(R.xml.lowerkeyboard1);
	}

	public void setTargetView(View v) {
		if (upperKeyboardView != null) upperKeyboardView.setTargetView(v);
		if (lowerKeyboardView != null) lowerKeyboardView.setTargetView(v);
	}
	
	public void resetKeyboard() {
		if (upperKeyboardView != null) upperKeyboardView.resetKeyboard();
		if (lowerKeyboardView != null) lowerKeyboardView.resetKeyboard();
	}

}
