package com.fenvetra.android.alpha.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> clicks = new ArrayList<>();
	private final DialogInterface.OnClickListener recorder = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			clicks.add(dialog);
			clicks.add(which);
		}
	};

	private CustomDialog licenceDialog() {
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body)
				.setPositiveButton(R.string.buy_button_license, recorder)
				.setNegativeButton(R.string.quit_button_license, recorder)
				.create();
		dialog.show();
		return dialog;
	}

	private String text(CustomDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void showsItsTextsAndGivesTheDialogToEachButtonsListener() {
		CustomDialog dialog = licenceDialog();
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), text(dialog, R.id.title));
		assertEquals(activity.getString(R.string.unlicensed_dialog_body), text(dialog, R.id.message));
		assertEquals("Buy", text(dialog, R.id.positiveButton));
		assertEquals("Quit", text(dialog, R.id.negativeButton));

		dialog.findViewById(R.id.positiveButton).performClick();
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(4, clicks.size());
		assertSame(dialog, clicks.get(0));
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1));
		assertSame(dialog, clicks.get(2));
		assertEquals(DialogInterface.BUTTON_NEGATIVE, clicks.get(3));
	}

	@Test
	public void backAndATouchOutsideDoNotCloseIt() {
		CustomDialog dialog = licenceDialog();
		dialog.onBackPressed();
		long now = SystemClock.uptimeMillis();
		dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aButtonWithoutLabelIsHidden() {
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setMessage("Please connect to internet and try again.")
				.setPositiveButton(R.string.ok_label, recorder)
				.setTitle(R.string.no_internet_connection)
				.create();
		dialog.show();
		assertEquals("Please connect to internet and try again.", text(dialog, R.id.message));
		assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
	}
}
