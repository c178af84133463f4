/*
 * Builder collects resource ids, a message and button listeners, and create inflates the
 * customdialog layout into a new CustomDialog with no window title that cannot be cancelled. Each
 * button is either hidden or wired to call its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. create does not clear the builder, so each call makes a fresh dialog from the
 * same settings.
 */
package com.fenvetra.android.alpha.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

/**
 * A dialog with a title, a message and up to two buttons (layout customdialog). It closes only
 * through its buttons: back and a touch outside do not cancel it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Builds a {@link CustomDialog}; each button's listener gets the dialog.
	 */
	public static class Builder {
		private final Context context;
		/**
		 * A string resource id, which create passes to setText(int), so setTitle is expected
		 * before create.
		 */
		private int title;
		/**
		 * Held as text, because setMessage(int) resolves the id at once with the builder's
		 * context.
		 */
		private String message;
		/**
		 * String resource ids; the default 0 means no button, and setButton hides that button.
		 */
		private int positiveButtonText;
		private int negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonListener;
		private DialogInterface.OnClickListener negativeButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView; the inflated layout brings its own title view.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			// Back and outside touches do nothing here. A button click only calls its listener,
			// which must dismiss the dialog itself.
			dialog.setCancelable(false);
			return dialog;
		}

		/** Shows the button with its label and listener, or hides it when it has no label. */
		private static void setButton(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// 0 is the value the builder's label fields hold when their setter was never called.
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
