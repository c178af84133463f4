/*
 * Drives the app's on-screen keyboard with synthesized touches under Robolectric. Touching the
 * query field reveals the keyboard container, and keys found by their first code are tapped at
 * their centres to type into the field. Enter runs the query through the server started before
 * each test. Each touch idles the main looper, so posted work has run before the field, the
 * container or the result pods are read.
 */
package com.fenvetra.android.alpha.keyboard;

import static com.fenvetra.android.alpha.activity.WolframAlphaTest.podTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetra.android.alpha.AppStart;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlpha;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	@Before
	public void beginBehindTheLicenceCheck() throws Exception {
		// Runs before every test, so each activity starts with the licence already marked as
		// checked.
		app.setLicenseChecked(true);
		AppStart.startServer();
	}

	private static TextView field(WolframAlpha activity) {
		return (TextView) activity.findViewById(R.id.query_text_view);
	}

	private static void touch(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		// Down and up share one down time and are 50 ms apart, like a quick tap. Idling the looper
		// for 500 ms afterwards lets posted handlers and short delays run before the caller
		// asserts anything.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Touches the query field as a user does, so the activity shows its keyboard. */
	private static void touchField(WolframAlpha activity) {
		touch(field(activity), 10, 10);
	}

	/** Taps the key with this code at its centre. */
	private static void tap(KeyboardView view, int code) {
		for (Keyboard.Key key : view.getKeyboard().getKeys())
			if (key.codes[0] == code) {
				// Key coordinates are relative to the keyboard's content, so the view's padding is
				// added. For example, with left padding 8, a key at x 40 and width 60 is touched
				// at 78.
				touch(view, view.getPaddingLeft() + key.x + key.width / 2, view.getPaddingTop() + key.y + key.height / 2);
				return;
			}
		// Reached only when no key's first code matches, so a changed layout fails here instead of
		// tapping nothing.
		fail("no key " + code + " on the keyboard");
	}

	private static KeyboardView lower(WolframAlpha activity) {
		return (KeyboardView) activity.findViewById(R.id.lower_keyboard);
	}

	private static boolean hasKey(KeyboardView view, int code) {
		for (Keyboard.Key key : view.getKeyboard().getKeys())
			if (key.codes[0] == code)
				return true;
		return false;
	}

	@Test
	public void touchingTheFieldShowsTheKeyboardWhoseKeysTypeAndComputeTheQuery() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		View container = activity.findViewById(R.id.keyboard_container_view);
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(InputType.TYPE_NULL, field(activity).getInputType());

		touchField(activity);
		assertEquals(View.VISIBLE, container.getVisibility());
		tap(lower(activity), 0xFE001);
		tap(lower(activity), 0xFE011);
		tap(lower(activity), 0xFE002);
		assertEquals("1+2", field(activity).getText().toString());

		// 66 is Android's Enter key code; it submits the field's text as the query.
		tap(lower(activity), 66);
		// Waits for the query to finish before its input and pods are read.
		AppStart.waitForQuery();
		assertEquals("1+2", app.getQuery().getInput());
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void switchKeyChangesTheLayoutAndBack() {
		WolframAlpha activity = AppStart.startActivity();
		touchField(activity);
		tap(lower(activity), 0xFE021);
		// hasKey inspects the keyboard the view holds now, so these two asserts tell which layout
		// is loaded.
		assertTrue(hasKey(lower(activity), 0xFE031));
		assertFalse(hasKey(lower(activity), 0xFE001));
		tap(lower(activity), 0xFE031);
		assertEquals("x", field(activity).getText().toString());

		tap(lower(activity), 0xFE022);
		assertTrue(hasKey(lower(activity), 0xFE001));
		assertEquals("x", field(activity).getText().toString());
	}

	@Test
	public void micKeyStartsTheRecognizerAndItsTextIsRunAsAQuery() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		touchField(activity);
		// The key under test sits on the upper keyboard, not on the lower one that the other tests
		// tap.
		tap((KeyboardView) activity.findViewById(R.id.upper_keyboard), 0xFE029);

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("2^10");
		// The result comes back as a recognizer's would, with RESULT_OK and the heard phrases in
		// EXTRA_RESULTS. Its first phrase becomes both the field's text and the query.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		AppStart.waitForQuery();
		assertEquals("2^10", app.getQuery().getInput());
		assertEquals("2^10", field(activity).getText().toString());
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
	}

	@Test
	public void onAKindleFireTheShiftKeyShiftsOnlyTheNextLetter() {
		// Set before startActivity, so the activity is created on what looks like that device and
		// shows its own keyboards.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		WolframAlpha activity = AppStart.startActivity();
		touchField(activity);
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.keyboard_container_view);
		assertEquals(View.VISIBLE, container.getVisibility());
		ViewGroup kindleKeyboards = (ViewGroup) container.getChildAt(0);
		WAKeyboardView_kindlefire digits = (WAKeyboardView_kindlefire) kindleKeyboards.getChildAt(0);
		WAKeyboardView_kindlefire letters = (WAKeyboardView_kindlefire) kindleKeyboards.getChildAt(1);

		// 45, 51 and 8 are Android's key codes for Q, W and 1. Shift before Q but not before W
		// gives Qw1, so shift holds for one letter only.
		tap(letters, Keyboard.KEYCODE_SHIFT);
		tap(letters, 45);
		tap(letters, 51);
		tap(digits, 8);
		assertEquals("Qw1", field(activity).getText().toString());
	}
}
