/*
 * Checks how the main activity behaves around the licence check under Robolectric. Right after
 * start the unlicensed dialog must show, and only its buttons may close it; Quit finishes the
 * activity after a delay. A retry answer marks the app as checked, an application error shows a
 * toast naming the error, and with no network the activity finishes without any dialog. One test
 * reaches the check's private callback field by reflection, so it can call the callback directly
 * instead of waiting for a real answer.
 */
package com.fenvetra.android.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenvetra.android.alpha.activity.WolframAlpha;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

	/**
	 * The tests read the licence flag from this application object.
	 */
	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The callback of a check that the test starts itself, to answer it by its own call. */
	private static LicenseCheckerCallback callbackOf(LicenseCheck check) throws Exception {
		// Found by its field name, so renaming the field in LicenseCheck makes this throw
		// NoSuchFieldException.
		Field field = LicenseCheck.class.getDeclaredField("mLicenseCheckerCallback");
		field.setAccessible(true);
		return (LicenseCheckerCallback) field.get(check);
	}

	@Test
	public void refusalShowsTheBuyDialogThatOnlyItsButtonsCloseAndQuitFinishesAfterTheDelay() {
		WolframAlpha activity = AppStart.startActivity();
		// The check has not passed, and the authenticating bar is gone by the time the dialog
		// shows.
		assertFalse(app.getLicenseChecked());
		assertNull(WolframAlpha.authenticating_bar_view);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), text(dialog, R.id.title));
		assertEquals(activity.getString(R.string.unlicensed_dialog_body), text(dialog, R.id.message));
		assertEquals("Buy", text(dialog, R.id.positiveButton));
		assertEquals("Quit", text(dialog, R.id.negativeButton));
		dialog.onBackPressed();
		long now = SystemClock.uptimeMillis();
		// ACTION_OUTSIDE is the event a dialog gets for a touch beyond its window.
		dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(dialog.isShowing()); // neither Back nor a touch outside closes it

		dialog.findViewById(R.id.negativeButton).performClick();
		// Right after Quit the activity is not finishing yet; it finishes only once the main
		// looper has run 2000 ms of delayed work.
		AppStart.idle();
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void retryAnswerSetsTheLicensedFlagAndErrorsToastTheirName() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		LicenseCheckerCallback callback = callbackOf(new LicenseCheck(activity));
		// Policy.RETRY also sets the flag, not only a licensed answer.
		callback.allow(Policy.RETRY);
		assertTrue(app.getLicenseChecked());

		callback.applicationError(LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED);
		// The toast text names the error constant.
		assertEquals("Error: Application error: ERROR_NOT_MARKET_MANAGED", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineFinishesWithoutACheck() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WolframAlpha activity = AppStart.startActivity();
		// Offline, no licence dialog is shown at all.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(activity.isFinishing());
	}
}
