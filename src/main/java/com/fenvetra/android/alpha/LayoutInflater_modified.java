package com.fenvetra.android.alpha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The app's layout inflater. Framework widgets written with a short tag name are looked up in
 * android.widget, android.webkit and android.app before android.view.
 */
public class LayoutInflater_modified extends LayoutInflater {

	private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app." };

	protected LayoutInflater_modified(LayoutInflater original, Context newContext) {
		super(original, newContext);
	}

	/**
	 * An inflater for the context, with the factories of the context's own inflater. Inflates nothing,
	 * so views may call it while they are being built.
	 */
	public static LayoutInflater_modified from(Context context) {
		return new LayoutInflater_modified(LayoutInflater.from(context), context);
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		return new LayoutInflater_modified(this, newContext);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		for (String prefix : PREFIXES) {
			try {
				return createView(name, prefix, attrs);
			} catch (ClassNotFoundException e) {
				// not in this package: try the next one
			}
		}
		return super.onCreateView(name, attrs);
	}
}
