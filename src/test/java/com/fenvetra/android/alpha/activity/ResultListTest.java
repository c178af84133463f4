/*
 * Covers the result list's special rows and controls: pod states, recalculation, generalization
 * and related queries, assumptions, image maps, did-you-mean, timeouts with try-again, weather
 * banners and the subpod long-press menu. Each test starts the main activity with the licence
 * marked checked and runs an input whose words ask the local QueryServer for that kind of answer.
 * It then finds views by walking the rows with tree() and rowViews() through the helpers of() and
 * inRows(). click() asserts that the view handled the click, then waits for the query it started;
 * parts that arrive later are awaited with AppStart.waitUntil on a condition.
 */
package com.fenvetra.android.alpha.activity;

import static com.fenvetra.android.alpha.activity.WolframAlphaTest.pod;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.podText;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.podTitles;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.rowViews;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.tree;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.AppStart;
import com.fenvetra.android.alpha.ImageMap_ButtonData;
import com.fenvetra.android.alpha.PodStateButtonData;
import com.fenvetra.android.alpha.QueryTask;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.view.AssumptionsView;
import com.fenvetra.android.alpha.view.QueryInputView;
import com.fenvetra.android.alpha.view.SubpodView;
import com.fenvetra.android.alpha.view.WeatherBannerSubpodView;
import com.fenvetra.android.alpha.view.WeatherBannerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The result list's rows and controls beyond the plain pods, each run through the activity
 * against the stand-in query server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultListTest {

	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	/**
	 * Replaced in the SDK test, which starts a new activity after setting its flag.
	 */
	private WolframAlpha activity;

	@Before
	public void startBehindTheLicenceCheck() throws Exception {
		app.setLicenseChecked(true);
		AppStart.startServer();
		activity = AppStart.startActivity();
	}

	/** The views of the type (or, with an id, of that id) among the views. */
	private static <T> List<T> of(Class<T> type, int id, List<View> views) {
		// An id of 0 matches any id; the type check keeps only views of the class, cast for the
		// caller.
		List<T> found = new ArrayList<T>();
		for (View v : views)
			if ((id == 0 || v.getId() == id) && type.isInstance(v))
				found.add(type.cast(v));
		return found;
	}

	/** The views of the type (or, with an id, of that id) in all rows. */
	private <T> List<T> inRows(Class<T> type, int id) {
		return of(type, id, rowViews(activity));
	}

	private void query(String text) throws InterruptedException {
		AppStart.runQuery(activity, text);
	}

	private void click(View view) throws InterruptedException {
		// performClick returns false when no listener handled the click, which fails the test
		// here.
		assertTrue(view.performClick());
		AppStart.waitForQuery();
	}

	/** The pod-state buttons under the view. */
	private static List<View> stateButtons(View view) {
		List<View> buttons = new ArrayList<View>();
		// Buttons are found by the type of their tag, not by id.
		for (View v : tree(view))
			if (v.getTag() instanceof PodStateButtonData)
				buttons.add(v);
		return buttons;
	}

	@Test
	public void podStateButtonReplacesItsPodOnly() throws Exception {
		query("state 2+3");
		assertEquals("states: none", podText(activity, "Pod states"));
		List<View> buttons = stateButtons(pod(activity, "Pod states"));
		assertEquals(2, buttons.size()); // More and Less; the state list gets no button

		click(withText(buttons, "More"));
		// The new state arrives later, so the test waits for the pod's text to change.
		AppStart.waitUntil(() -> podText(activity, "Pod states").equals("states: More"));
		// The other pods keep their order and content; only the state pod changed.
		assertEquals("[Input interpretation, Result, Pod states]", podTitles(activity).toString());
		assertEquals("5", podText(activity, "Result"));
	}

	@Test
	public void recalculateAddsItsPodInPlace() throws Exception {
		query("delay1 recalc 2+3"); // the recalculation ends after the query has
		// Waits for the bitmap as well, so the recalculated row has its image and not only its
		// text.
		AppStart.waitUntil(() -> podTitles(activity).contains("Recalculated")
				&& of(SubpodView.class, 0, tree(pod(activity, "Recalculated"))).get(0).bmp != null); // with its image
		assertEquals("[Input interpretation, Recalculated, Result]", podTitles(activity).toString());
		assertEquals("delay1 recalc 2+3 (recalculated)", podText(activity, "Input interpretation"));
	}

	@Test
	public void aQueryAfterARecalculationSendsTheScanTimeoutSetting() throws Exception {
		app.setScanTimeout(1.5f); // as the settings screen sets it
		query("recalc 8/2");
		AppStart.waitUntil(() -> podTitles(activity).contains("Recalculated"));
		// The related input makes the server echo the parameters of this second request.
		query("related 6*7");
		String sent = app.getQueryResult().getRelatedQueriesURL(); // the stand-in's follow-up URL carries the request's parameters
		assertTrue(sent, sent.contains("&scantimeout=1.5&"));
	}

	@Test
	public void generalizationAndRelatedQueriesAppearAndARelatedQueryRuns() throws Exception {
		query("general related 5");
		// Four related queries mean the whole answer has been laid out.
		AppStart.waitUntil(() -> inRows(TextView.class, R.id.relatedquery).size() == 4);
		assertEquals("5", inRows(TextView.class, R.id.generalization_header_topic).get(0).getText().toString());
		// The generalization brings its own Input interpretation and Result pods after the
		// query's.
		assertEquals("[Input interpretation, Result, Input interpretation, Result]",
				podTitles(activity).toString());
		List<String> related = new ArrayList<String>();
		// Each related-query view keeps its query in its tag.
		for (TextView v : inRows(TextView.class, R.id.relatedquery))
			related.add((String) v.getTag());
		assertEquals("[5+1, 5-1, 2*(5), (5)^2]", related.toString());

		// Index 1 is 5-1.
		click(inRows(TextView.class, R.id.relatedquery).get(1));
		assertEquals("5-1", app.getQuery().getInput());
		assertEquals("4", podText(activity, "Result"));
	}

	@Test
	public void generalizationWithNoPodsThatArrivesAfterTheScreenHasGoneEndsItsRow() throws Exception {
		ActivityController<WolframAlpha> screen = Robolectric.buildActivity(WolframAlpha.class).setup();
		screen.get().runQuery("delay1 general state async zebra", new String[0]); // the generalization asks for "zebra": no pods
		screen.pause().stop().destroy(); // Back before the answer: no row is laid out
		AppStart.waitForQuery();
		// AsyncTask runs tasks one at a time in order by default, so once this empty task has
		// finished, the generalization's task, queued earlier, has ended.
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute(); // runs after the generalization's task
		AppStart.waitUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(4, app.getQueryResult().getGeneralizationViewPosition()); // its row follows the query input row and 3 pods
	}

	@Test
	public void assumptionChoiceReRunsTheQueryWithIt() throws Exception {
		query("assume cat");
		// A single assumptions row for the single assumption.
		List<AssumptionsView> assumptions = inRows(AssumptionsView.class, 0);
		assertEquals(1, assumptions.size());
		View choice = withText(tree(assumptions.get(0).findViewById(R.id.assumption_choices_panel)), "cat as a name");

		click(choice);
		assertEquals("assume cat [*C.cat-_*Name-]", podText(activity, "Input interpretation"));
		// The app keeps the chosen assumption's label for the query.
		assertEquals("[cat as a name]", app.assumptions_text.get(app.getQuery()).toString());
	}

	@Test
	public void imageMapButtonRunsItsQuery() throws Exception {
		query("imagemap 2+3");
		View button = null;
		// The last view tagged as an image-map button is kept.
		for (View v : tree(pod(activity, "Result")))
			if (v.getTag() instanceof ImageMap_ButtonData)
				button = v;
		// queryURL holds the query the button runs, here 5.
		assertEquals("5", ((ImageMap_ButtonData) button.getTag()).queryURL);

		click(button);
		assertEquals("5", app.getQuery().getInput());
		// The new query's answer replaces the old pods.
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
		assertEquals("5", podText(activity, "Input interpretation"));
	}

	@Test
	public void imageMapButtonOfAZoomedWideImageEndsWithTheImage() throws Exception {
		// The long sum yields a wide image for the double tap to zoom.
		query("imagemap 1+2+3+4+5+6+7+8+9+10+11+12+13+14+15+16+17+18+19+20+21+22");
		SubpodView subpod = of(SubpodView.class, 0, tree(pod(activity, "Input interpretation"))).get(0);
		long now = SystemClock.uptimeMillis();
		// t of 0 and 100 gives down events and 50 and 150 up events: two taps 100 ms apart.
		for (int t = 0; t < 200; t += 50) // a double tap zooms the wide image to the screen's width
			subpod.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + t, t % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0));
		View button = null;
		for (View v : tree(subpod))
			if (v.getTag() instanceof ImageMap_ButtonData && v.getVisibility() == View.VISIBLE)
				button = v;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		// The button's right edge, its left margin plus its width, must equal the bitmap's width.
		assertEquals(((BitmapDrawable) subpod.imageView.getDrawable()).getBitmap().getWidth(), params.leftMargin + params.width);
	}

	@Test
	public void didYouMeanOfANotUnderstoodInputRunsItsQuery() throws Exception {
		query("what is 6*7x");
		// An input that is not understood gives no pods.
		assertEquals("[]", podTitles(activity).toString());
		TextView didYouMean = inRows(TextView.class, R.id.didyoumean_text).get(0);
		assertEquals("6*7", didYouMean.getText().toString());

		click(didYouMean);
		assertEquals("42", podText(activity, "Result"));
	}

	@Test
	public void aNotUnderstoodInputWithoutTheQueryBarShowsEachSectionAndTheFooter() throws Exception {
		app.setWAQueryOptionHideQueryBarKey(true); // from the next result on
		// runQuery is called directly with no assumptions, then awaited.
		activity.runQuery("what is 6*7x", new String[0]);
		AppStart.waitForQuery();
		// The tips, the two related examples and the footer each appear.
		assertEquals(1, inRows(View.class, R.id.tips_list).size());
		assertEquals(2, inRows(ImageView.class, R.id.relatedexample_image).size());
		assertEquals(1, inRows(View.class, R.id.give_feedback_bottom).size()); // the footer
	}

	@Test
	public void aPodIsShownWhenOnlyALaterSubpodRequiresInteractivity() throws Exception {
		query("interactive 2+3");
		// isShown is true only when the pod and every ancestor are visible.
		assertTrue(pod(activity, "Interactive").isShown());
	}

	@Test
	public void sdkBuildShowsAResultWithAPlainWarningAndLeavesOnAReinterpretedInput() throws Exception {
		app.set_is_used_as_sdk_project(true);
		activity = AppStart.startActivity();
		query("warning 2+3");
		// A warning alone leaves the activity running and the result shown.
		assertFalse(activity.isFinishing());
		assertEquals("5", podText(activity, "Result"));
		query("reinterpret 2+3");
		// A reinterpreted input finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tryAgainReRunsTheTimedOutQuery() throws Exception {
		query("delay1 recalc timedout 2+3");
		// Waits for both the try-again row and the recalculated pod, which come from separate
		// answers.
		AppStart.waitUntil(() -> !inRows(View.class, R.id.timedout_try_again).isEmpty()
				&& podTitles(activity).contains("Recalculated"));
		assertEquals(1, inRows(View.class, R.id.timedout_try_again).size()); // the recalculate row has gone
		// Kept to show that try-again starts a new task instead of reusing this one.
		QueryTask first = app.getQueryTask();

		click(inRows(View.class, R.id.timedout_try_again).get(0));
		assertNotSame(first, app.getQueryTask());
		// The same input is sent again.
		assertEquals("delay1 recalc timedout 2+3", app.getQuery().getInput());
		// only a try-again's recalculation, still timing out, ends in "no more results"
		AppStart.waitUntil(() -> !inRows(View.class, R.id.timedout_no_results).isEmpty());
		assertEquals(1, inRows(View.class, R.id.timedout_no_results).size());
		assertTrue(inRows(View.class, R.id.timedout_try_again).isEmpty());
		// The recalculated pod still sits between the input and the result.
		assertEquals("[Input interpretation, Recalculated, Result]", podTitles(activity).toString());
	}

	/** The banner row's image, shown and decoded. */
	private void assertBannerImageShown() {
		// The first image under the first banner row.
		ImageView image = of(ImageView.class, 0, tree(inRows(WeatherBannerSubpodView.class, 0).get(0))).get(0);
		assertTrue(image.isShown() && image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void bannerShowsItsImageOnceItArrivesAndItsStateSwapsIt() throws Exception {
		query("delay1 weather 2+3"); // the banner's row is laid out before its image arrives
		assertBannerImageShown();
		// Kept so the test can tell when the state change replaces the row with a new view.
		WeatherBannerSubpodView metric = inRows(WeatherBannerSubpodView.class, 0).get(0);
		click(withText(stateButtons(inRows(WeatherBannerView.class, 0).get(0)), "Imperial"));
		// Compares by identity, since the imperial state brings a new row object.
		AppStart.waitUntil(() -> inRows(WeatherBannerSubpodView.class, 0).get(0) != metric);
		assertEquals("Weather", inRows(TextView.class, R.id.weather_banner_title).get(0).getText().toString());
		assertBannerImageShown();
		// The banner state swaps only the banner; the pods stay as they were.
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
	}

	@Test
	public void subpodMenuUsesTheTextAsInputAndCopiesIt() throws Exception {
		query("2+3");
		ImageView image = of(SubpodView.class, 0, tree(pod(activity, "Result"))).get(0).imageView;
		// A long press on the subpod image opens a menu titled with the pod's title.
		assertTrue(image.performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Result", shadowOf(menu).getTitle().toString());

		shadowOf(menu.getListView()).performItemClick(0); // use as input
		// The subpod's text, 5, goes into the query field.
		assertEquals("5", ((QueryInputView) activity.findViewById(R.id.query_text_view)).getText().toString());
		assertTrue(image.performLongClick());
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1); // copy the text
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip's first item holds the copied text.
		assertEquals("5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
