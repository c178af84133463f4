/*
 * Robolectric tests that drive the query screen as a user would and then follow each screen it
 * asks to open. The launch is followed with next, which reads the shadow's next started intent,
 * checks its target class and builds that activity from it. Views are found through the static
 * helpers of WolframAlphaTest: tree flattens a view hierarchy, withText picks the first TextView
 * showing a string, and pod and podTitles walk the result list rows. Every test relies on the
 * @Before step having marked the licence checked and started the local server before any activity
 * starts.
 */
package com.fenvetra.android.alpha.activity;

import static com.fenvetra.android.alpha.activity.WolframAlphaTest.pod;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.podTitles;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.rowViews;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.tree;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvetra.android.alpha.AppStart;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.view.QueryInputView;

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
 * The screens around the query screen, each reached as a user reaches it: from a pod's info
 * button, the results footer texts and the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Base of the page URLs the local server hands out; tests append a title encoded as in a query
	 * string, so a space becomes + and a + becomes %2B.
	 */
	private static final String PAGE = "http://127.0.0.1:" + AppStart.LOCAL_SERVER_PORT + "/stub/page?title=";
	/**
	 * Shared application object; tests read the current query from it and change the connectivity
	 * it reports.
	 */
	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	@Before
	public void beginBehindTheLicenceCheck() throws Exception {
		// Set before any activity starts, then the local server that queries and page links point
		// at is started.
		app.setLicenseChecked(true);
		AppStart.startServer();
	}

	/**
	 * Starts the query screen and runs the text through AppStart.runQuery, returning the activity
	 * for the caller to inspect.
	 */
	private static WolframAlpha query(String text) throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		AppStart.runQuery(activity, text);
		return activity;
	}

	/** The first view under root that shows the text. */
	private static View find(View root, String text) {
		return withText(tree(root), text);
	}

	/** Starts the screen the activity asked for, checking it is of the expected class. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes one recorded launch out of the shadow's list; it is null when the activity started
		// nothing, and the assertion turns that into a failure.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the screen has its views
		// before the caller looks them up; idle then lets queued main-looper work finish.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		AppStart.idle();
		return activity;
	}

	private static String loadedUrl(Activity activity, int webViewId) {
		// Reads, through the WebView's shadow, the URL last handed to loadUrl.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/**
	 * Runs the query "info" and presses the info button of its Input interpretation pod, the
	 * starting point of the info tests.
	 */
	private InfoActivity infoOfInputPod() throws Exception {
		WolframAlpha activity = query("info");
		pod(activity, "Input interpretation").findViewById(R.id.info_button).performClick();
		return next(activity, InfoActivity.class);
	}

	@Test
	public void infoButtonShowsThePodsDefinitionAndNoteAndALinkOpensItsPage() throws Exception {
		InfoActivity info = infoOfInputPod();
		View panel = info.findViewById(R.id.info_views_panel);
		assertNotNull(find(panel, "info"));
		assertNotNull(find(panel, "what was asked for"));
		assertNotNull(find(panel, "This answer comes from the stand-in query server."));

		// A link row opens the page screen, and its URL carries the link title encoded after PAGE.
		find(panel, "More about info").performClick();
		WebViewActivity page = next(info, WebViewActivity.class);
		assertEquals(PAGE + "More+about+info", loadedUrl(page, R.id.webview));
	}

	@Test
	public void satelliteImageLinkOpensTheMapScreenWithItsUrl() throws Exception {
		InfoActivity info = infoOfInputPod();
		// This link goes to MapActivity rather than WebViewActivity, and the URL is loaded into
		// the map_view WebView.
		find(info.findViewById(R.id.info_views_panel), "Satellite image").performClick();
		MapActivity map = next(info, MapActivity.class);
		assertEquals(PAGE + "Satellite+image", loadedUrl(map, R.id.map_view));
	}

	@Test
	public void unitsBoxShowsItsImageWhenOpenedBeforeThePodsImagesArrive() throws Exception {
		// Unlike query, the text is sent with Enter without waiting for the query to finish, so
		// the info screen can open before the pod's images arrive.
		WolframAlpha activity = AppStart.startActivity();
		QueryInputView input = (QueryInputView) activity.findViewById(R.id.query_text_view);
		input.setText("delay1 info");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Waits only until the Input interpretation pod row exists, not for the whole query.
		AppStart.waitUntil(() -> podTitles(activity).contains("Input interpretation"));
		pod(activity, "Input interpretation").findViewById(R.id.info_button).performClick();
		InfoActivity info = next(activity, InfoActivity.class);
		// The units image must already have a drawable although the query is still running.
		assertNotNull(((ImageView) info.findViewById(R.id.units_image)).getDrawable());
		// Lets the running query finish so it does not run on past the test.
		AppStart.waitForQuery();
	}

	@Test
	public void sourcesFooterTextListsTheSourcesAndARowOpensItsPage() throws Exception {
		WolframAlpha activity = query("sources 1+1");
		// The sources text is a footer at the end of the list, so it is searched among the rows
		// laid out after scrolling to the end.
		View footerText = withText(shownRowsAtEnd(activity), activity.getString(R.string.sourceinfo_label));
		assertTrue(footerText.isShown()); // on screen at the end of the list
		footerText.performClick();
		SourceInformationActivity sources = next(activity, SourceInformationActivity.class);
		View panel = sources.findViewById(R.id.sourceinfo_panel);
		assertNotNull(find(panel, "Stand-in source 2 for sources 1+1"));

		// The first source row opens its page; the URL uses the title "Source 1", not the text the
		// row shows.
		find(panel, "Stand-in source 1 for sources 1+1").performClick();
		WebViewActivity page = next(sources, WebViewActivity.class);
		assertEquals(PAGE + "Source+1", loadedUrl(page, R.id.webview));
	}

	@Test
	public void relatedLinksFooterTextListsTheLinksAndARowOpensItsPage() throws Exception {
		WolframAlpha activity = query("links 2+2");
		// rowViews scrolls each row into view, so the related links text is found wherever it sits
		// in the list.
		withText(rowViews(activity), activity.getString(R.string.related_links_label)).performClick();
		RelatedLinksActivity links = next(activity, RelatedLinksActivity.class);
		View panel = links.findViewById(R.id.relatedlinks_panel);
		// The row is later clicked through the parent of the view showing "About 2+2", so the
		// click handling is expected on that parent, not on the text view.
		assertNotNull(find(panel, "(Stand-in dictionary)"));

		((View) find(panel, "About 2+2").getParent()).performClick();
		WebViewActivity page = next(links, WebViewActivity.class);
		// The + of the title is encoded, "About 2+2" giving "About+2%2B2".
		assertEquals(PAGE + "About+2%2B2", loadedUrl(page, R.id.webview));
	}

	/** The views of the rows the result list lays out on screen once scrolled to its end. */
	private static List<View> shownRowsAtEnd(WolframAlpha activity) {
		ListView list = (ListView) activity.findViewById(R.id.query_results_view);
		// Selecting the last position scrolls the list to its end; a ListView only has children
		// for rows on screen, hence the loop over getChildCount rather than getCount.
		list.setSelection(list.getCount() - 1);
		AppStart.idle();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			views.addAll(tree(list.getChildAt(i)));
		return views;
	}

	/** Clicks Send and returns the message of the dialog the screen then shows. */
	private static String send(FeedbackActivity feedback) throws Exception {
		// Remembers the dialog shown before the click, so the polling with waitUntil can tell when
		// a new one has appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		feedback.findViewById(R.id.send_button).performClick();
		AppStart.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// Dismissed so no dialog is left open on the screen for the next step.
		dialog.dismiss();
		return message;
	}

	@Test
	public void feedbackWithACommentIsAcceptedAndWithAnEmptyOneRefused() throws Exception {
		WolframAlpha activity = query("1+2");
		// "Give us feedback" sits at the end of the results, so it is found among the rows laid
		// out after scrolling there.
		withText(shownRowsAtEnd(activity), "Give us feedback").performClick();
		FeedbackActivity feedback = next(activity, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.user_feedback_text)).setText("Clear answer");
		((EditText) feedback.findViewById(R.id.user_name)).setText("Ann");
		// With a comment and a name filled in, sending is answered with the success message.
		assertEquals(feedback.getString(R.string.feedback_success_message), send(feedback));

		// The clear label empties the form, shown by the name field; sending the emptied form then
		// yields the unknown message, not the success one.
		feedback.findViewById(R.id.clear_label).performClick();
		assertEquals("", ((EditText) feedback.findViewById(R.id.user_name)).getText().toString());
		assertEquals(feedback.getString(R.string.feedback_unknown_message), send(feedback));
	}

	@Test
	public void aboutRowsOpenThePageTheVideoAtTheSavedPositionTheTipsAndOfflineAConnectDialog() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		// Opens About through the options menu item, as a user would.
		shadowOf(activity).clickMenuItem(R.string.about_menu_label);
		AboutActivity about = next(activity, AboutActivity.class);
		ListView list = (ListView) about.findViewById(R.id.about_list);

		// Row 0 opens the about page URL in a WebView.
		clickRow(list, 0);
		assertEquals(about.getString(R.string.about_url), loadedUrl(next(about, WebViewActivity.class), R.id.webview));

		// Row 1 asks for the video screen; its controller is built without setup, so the
		// preferences can be written before the activity runs.
		clickRow(list, 1);
		Intent video = shadowOf(about).getNextStartedActivity();
		ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, video);
		// Saves position 4200 under the same URL the intent carries, so a player reading
		// CurrentUrl and CurrentPosition on start should resume there.
		player.get().getPreferences(Context.MODE_PRIVATE).edit().putString("CurrentUrl", video.getStringExtra(VideoActivity.URL_KEY))
				.putInt("CurrentPosition", 4200).commit();
		// The lifecycle runs only now, after the preferences were written.
		VideoView videoView = videoView(player.setup());
		assertEquals(about.getString(R.string.video_url), shadowOf(videoView).getVideoURIString());
		assertEquals(4200, videoView.getCurrentPosition());

		// Row 2 hands the tips to the WebView as HTML data through loadData rather than as a URL.
		clickRow(list, 2);
		WebViewActivity tips = next(about, WebViewActivity.class);
		String html = shadowOf((WebView) tips.findViewById(R.id.webview)).getLastLoadData().data;
		assertTrue(html, html.contains("<h2>Tips for good results</h2>"));

		// offline, the recommend row asks to connect in a dialog whose one button is OK
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, row 3 shows the connect dialog, read as the latest dialog,
		// instead of starting a screen.
		clickRow(list, 3);
		Dialog connect = ShadowDialog.getLatestDialog();
		assertEquals("Please connect to internet and try again.", ((TextView) connect.findViewById(R.id.message)).getText().toString());
		assertEquals(about.getString(R.string.ok_label), ((TextView) connect.findViewById(R.id.positiveButton)).getText().toString());
		// The negative button is hidden, so OK is the dialog's only button.
		assertEquals(View.GONE, connect.findViewById(R.id.negativeButton).getVisibility());
	}

	/**
	 * Builds a video screen for the URL and runs it through setup, so its video view is already in
	 * place.
	 */
	private static ActivityController<VideoActivity> video(String url) {
		return Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra(VideoActivity.URL_KEY, url)).setup();
	}

	private static VideoView videoView(ActivityController<VideoActivity> player) {
		// The VideoView is taken as the first child of the content frame, so the screen is
		// expected to set it directly as its content view.
		return (VideoView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void anotherVideoAndAFinishedOneStartFromTheBeginning() throws Exception {
		// The first video is left at 4200 and then paused, the step at which its position is
		// expected to be saved.
		ActivityController<VideoActivity> first = video(PAGE + "First");
		videoView(first).seekTo(4200); // watched partway
		first.pause();
		ActivityController<VideoActivity> second = video(PAGE + "Second");
		// A different URL must start at 0 even though a position was just saved for the first one.
		assertEquals(0, videoView(second).getCurrentPosition());
		videoView(second).seekTo(9000); // played to its end
		// Completion is signalled through the listener the activity registered on the view, read
		// from the view's shadow.
		shadowOf(videoView(second)).getOnCompletionListener().onCompletion(null);
		second.pause();
		// Reopening the finished video also starts at 0, so completion must discard the 9000 that
		// the pause would otherwise keep.
		assertEquals(0, videoView(video(PAGE + "Second")).getCurrentPosition());
	}

	private static void clickRow(ListView list, int position) {
		// Builds the row view from the adapter and passes the position as both position and id,
		// the same arguments a tap on the row gives the item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void tappedExampleRunsInTheQueryScreen() throws Exception {
		// Kept as a controller, unlike AppStart.startActivity, so the tapped example can be
		// delivered to this same activity through newIntent.
		ActivityController<WolframAlpha> main = Robolectric.buildActivity(WolframAlpha.class).setup();
		AppStart.idle();
		shadowOf(main.get()).clickMenuItem(R.string.examples_menu_label);
		ExamplesActivity examples = next(main.get(), ExamplesActivity.class);

		find(examples.findViewById(R.id.examples_view_panel), "2^10").performClick();
		// The example asks to start the query screen; handing that intent to the running activity
		// is what runs the query there.
		main.newIntent(shadowOf(examples).getNextStartedActivity());
		AppStart.waitForQuery();
		assertEquals("2^10", app.getQuery().getInput());
		assertEquals("[Input interpretation, Result]", podTitles(main.get()).toString());
	}

	@Test
	public void shareSendsTheQueryUri() throws Exception {
		WolframAlpha activity = query("1+2");
		// Share goes through a chooser; the ACTION_SEND intent sits in the chooser's EXTRA_INTENT
		// and carries the query as an app URI with 1+2 encoded as 1%2B2.
		shadowOf(activity).clickMenuItem(R.string.share_menu_label);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("wolframalpha:///?i=1%2B2", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
