/*
 * Robolectric tests of the query screen: sending a query, the InstantMath line, cancelling a slow
 * query, error and network dialogs, long press on a subpod image, app links and state kept across
 * activities. The public static helpers find views in the results ListView, which only lays out
 * rows on screen: rows scrolls each position into view to collect its row, and rowViews, pod,
 * podTitles and podText build on it, with tree and withText flattening and searching hierarchies.
 * ScreensTest reuses these helpers. @Before marks the licence checked and starts the local server
 * before any activity starts.
 */
package com.fenvetra.android.alpha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetra.android.alpha.AppStart;
import com.fenvetra.android.alpha.HistoryRecord;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.view.PodView;
import com.fenvetra.android.alpha.view.QueryInputView;
import com.fenvetra.android.alpha.view.SubpodView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WolframAlphaTest {

	/**
	 * Shared application object holding the current query, its result and the history, which the
	 * tests read and reset.
	 */
	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	@Before
	public void beginBehindTheLicenceCheck() throws Exception {
		app.setLicenseChecked(true);
		AppStart.startServer();
	}

	/** The rows that the result list lays out, each scrolled into view, then scrolled back. */
	public static List<View> rows(WolframAlpha activity) {
		ListView list = (ListView) activity.findViewById(R.id.query_results_view);
		// Remembered so the list is scrolled back to where the caller had it.
		int first = list.getFirstVisiblePosition();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getCount(); i++) {
			// Selecting i scrolls it into view; after idle lays it out, its row is the child at i
			// minus the first visible position, since children are indexed from the first row on
			// screen.
			list.setSelection(i);
			AppStart.idle();
			rows.add(list.getChildAt(i - list.getFirstVisiblePosition()));
		}
		list.setSelection(first);
		AppStart.idle();
		return rows;
	}

	/** The view and every view under it, in screen order. */
	public static List<View> tree(View root) {
		// Depth first with each parent before its children, so withText finds an outer view before
		// the views under it.
		List<View> views = new ArrayList<View>();
		views.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views.addAll(tree(((ViewGroup) root).getChildAt(i)));
		return views;
	}

	/** Every view of every row of the result list. */
	public static List<View> rowViews(WolframAlpha activity) {
		List<View> views = new ArrayList<View>();
		for (View row : rows(activity))
			views.addAll(tree(row));
		return views;
	}

	/** The first of the views that shows the text. */
	public static View withText(List<? extends View> views, String text) {
		// Only TextViews and their subclasses such as buttons and EditText are compared, on their
		// full text.
		for (View v : views)
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
				return v;
		// Fails the test, naming the text, rather than returning null.
		throw new AssertionError("nothing shows " + text);
	}

	/** Titles of the pod rows the result list shows. */
	public static List<String> podTitles(WolframAlpha activity) {
		List<String> titles = new ArrayList<String>();
		// Only PodView rows count; other rows of the list are left out.
		for (View row : rows(activity))
			if (row instanceof PodView)
				titles.add(((TextView) row.findViewById(R.id.pod_title)).getText().toString());
		return titles;
	}

	/** The pod row with the title. */
	public static PodView pod(WolframAlpha activity, String title) {
		for (View row : rows(activity))
			if (row instanceof PodView && ((TextView) row.findViewById(R.id.pod_title)).getText().toString().equals(title))
				return (PodView) row;
		// The message lists the titles found, so a mismatch shows what was there.
		throw new AssertionError("no pod " + title + " in " + podTitles(activity));
	}

	/** The plain text of the first subpod that the pod row with the title shows. */
	public static String podText(WolframAlpha activity, String title) {
		// Returns the text of the first SubpodView in tree order; the pod's other subpods are
		// ignored.
		for (View v : tree(pod(activity, title)))
			if (v instanceof SubpodView)
				return ((SubpodView) v).text.getText();
		throw new AssertionError("no subpod in " + title);
	}

	@Test
	public void queryTypedAndSentWithEnterShowsPodsWithImagesAndIsAddedToHistory() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		AppStart.runQuery(activity, "6*7");

		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
		int images = 0;
		// Each of the two pods is expected to show one BitmapDrawable image, counted over every
		// view in every row.
		for (View v : rowViews(activity))
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable)
				images++;
		assertEquals(2, images);
		HistoryRecord[] history = app.getHistory().getFullHistory();
		// The newest query is expected at index 0 of the full history.
		assertEquals("6*7", history[0].input);
	}

	/** Types the text into the query field and waits for the InstantMath worker that it starts. */
	private static void type(QueryInputView input, String text) throws InterruptedException {
		// Snapshot of the live threads before typing; any thread seen afterwards is taken as the
		// worker and joined for up to 10 seconds, then idle runs what it posted to the main
		// looper.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		input.setText(text);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(10000);
		AppStart.idle();
	}

	@Test
	public void typingArithmeticShowsTheInstantMathLineAndOtherTextHidesIt() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		QueryInputView input = (QueryInputView) activity.findViewById(R.id.query_text_view);
		type(input, "1/2+1/3");
		// instantmath_view is a static field of WolframAlpha, read without going through the
		// activity.
		assertEquals(View.VISIBLE, WolframAlpha.instantmath_view.getVisibility());
		// 1/2+1/3 is shown as the fraction 5/6 and as a decimal of at most ten places.
		assertEquals(" = 5/6 = 0.8333333333", WolframAlpha.instantmath_view.getText().toString());

		type(input, "1/2+");
		// An incomplete expression such as 1/2+ hides the line.
		assertEquals(View.GONE, WolframAlpha.instantmath_view.getVisibility());
	}

	@Test
	public void queryStartHidesTheInstantMathLineAndTypingAfterItShowsItForTheNewText() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		QueryInputView input = (QueryInputView) activity.findViewById(R.id.query_text_view);
		type(input, "5/8+1/8");
		assertEquals(" = 3/4 = 0.75", WolframAlpha.instantmath_view.getText().toString());
		// Sending with Enter starts the query, and the line must be hidden once it has finished.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		AppStart.waitForQuery();
		assertEquals(View.GONE, WolframAlpha.instantmath_view.getVisibility());

		// Typing after the query shows the line again for the new text, 10/4 giving 5/2 and 2.5.
		type(input, "10/4");
		assertEquals(View.VISIBLE, WolframAlpha.instantmath_view.getVisibility());
		assertEquals(" = 5/2 = 2.5", WolframAlpha.instantmath_view.getText().toString());
	}

	/** Runs the main looper's tasks one at a time (a running query pings on it) until the view shows. */
	private static View whenShown(WolframAlpha activity, int id) throws InterruptedException {
		// Polls for up to ten seconds; each pass sleeps 20 ms and then runs at most 20 queued
		// main-looper tasks, so the check runs between tasks instead of after draining everything
		// the query keeps posting.
		long deadline = System.currentTimeMillis() + 10000;
		while (activity.findViewById(id) == null || !activity.findViewById(id).isShown()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("never shown");
			Thread.sleep(20);
			for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return activity.findViewById(id);
	}

	@Test
	public void slowQueryKeepsItsProgressRowAndCancelBringsBackTheEarlierResult() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		AppStart.runQuery(activity, "1+1");
		QueryInputView input = (QueryInputView) activity.findViewById(R.id.query_text_view);
		// A second query is sent while the 1+1 result is on screen, so there is an earlier result
		// to return to.
		input.setText("delay4 9*9");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

		// Waits for the cancel button, lets the query run on for another second, then presses the
		// button as found at that moment.
		whenShown(activity, R.id.computing_cancel_button);
		Thread.sleep(1000);
		whenShown(activity, R.id.computing_cancel_button).performClick();
		AppStart.waitForQuery();
		// After cancel the progress row is gone and the earlier result of 1+1, 2, is shown again.
		assertNull(activity.findViewById(R.id.computing_cancel_button));
		assertEquals("2", podText(activity, "Result"));
	}

	@Test
	public void okOnAnErrorAnswerShowsTheEarlierResultAgain() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		AppStart.runQuery(activity, "5*5*5");
		// The answer to this query comes as a dialog; pressing its positive button should bring
		// back the earlier 125.
		AppStart.runQuery(activity, "error 2+2");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertEquals("125", podText(activity, "Result"));
	}

	@Test
	public void longPressOnAWideImageOpensItsSubpodMenu() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		// A long sum whose interpretation image is expected to be wider than the screen.
		AppStart.runQuery(activity, "1+2+3+4+5+6+7+8+9+10+11+12+13+14+15+16+17+18+19+20+21+22");
		SubpodView subpod = null;
		for (View v : tree(pod(activity, "Input interpretation")))
			if (v instanceof SubpodView)
				subpod = (SubpodView) v;
		// Precondition: the bitmap is wider than the first value of getScreenDimensions.
		assertTrue(subpod.bmp.getWidth() > app.getScreenDimensions()[0]);
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, and the looper is advanced two seconds with no up event, long
		// enough for the press to count as a long press.
		subpod.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertEquals("Input interpretation", shadowOf(menu).getTitle().toString());
		// The first menu item is the use-as-input entry.
		assertEquals(activity.getString(R.string.pod_menu_useasinput_label),
				((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
	}

	@Test
	public void refusedConnectionShowsTheNetworkErrorAndOkRestoresThePreviousResult() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		AppStart.runQuery(activity, "1+1");
		// With the server stopped, the next query's connection is refused.
		AppStart.stopServer();

		AppStart.runQuery(activity, "2+2");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.genericNetworkError),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// OK brings back the pods of the previous 1+1 result.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
	}

	@Test
	public void appLinkRunsTheQueryItCarries() throws Exception {
		// The app URI for 5*5 gets an assumption appended, so the test checks that both the input
		// and the assumption are read from the intent data.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(WolframAlphaApplication.queryToAppURI(
				app.getWAEngine().createQuery("5*5")) + "&a=Product"));
		// Starting with the VIEW intent runs the query with nothing typed.
		WolframAlpha activity = Robolectric.buildActivity(WolframAlpha.class, link).setup().get();
		AppStart.waitForQuery();
		assertEquals("5*5", app.getQuery().getInput());
		assertEquals("[Product]", java.util.Arrays.toString(app.getQuery().getAssumptions()));
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
	}

	@Test
	public void stateWrittenOnStopIsShownByANewActivity() throws Exception {
		ActivityController<WolframAlpha> first = Robolectric.buildActivity(WolframAlpha.class).setup();
		AppStart.runQuery(first.get(), "3^4");
		// The first activity is stopped and destroyed, and the query and result held by the
		// application are cleared, so whatever the second one shows must come from the state
		// written on stop.
		first.pause().stop().destroy();
		app.setQuery(null);
		app.setQueryResult(null);

		WolframAlpha second = AppStart.startActivity();
		assertEquals("[Input interpretation, Result]", podTitles(second).toString());
		assertEquals("3^4", ((QueryInputView) second.findViewById(R.id.query_text_view)).getText().toString());
		// The result is restored into the application as well, not only on screen.
		assertNotNull(app.getQueryResult());
		assertTrue(second.findViewById(R.id.query_text_view).isShown());
	}
}
