package com.fenvetra.android.alpha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenvetra.android.alpha.AppStart;
import com.fenvetra.android.alpha.HistoryRecord;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.view.PodView;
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

@RunWith(RobolectricTestRunner.class)
public class WolframAlphaTest {

	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	@Before
	public void beginBehindTheLicenceCheck() throws Exception {
		app.setLicenseChecked(true);
		AppStart.startServer();
	}

	/** Titles of the pod rows the result list shows. */
	static List<String> podTitles(WolframAlpha activity) {
		ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.query_results_view)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			if (row instanceof PodView)
				titles.add(((TextView) row.findViewById(R.id.pod_title)).getText().toString());
		}
		return titles;
	}

	private static int decodedImages(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
			return 1;
		int n = 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += decodedImages(((ViewGroup) view).getChildAt(i));
		return n;
	}

	@Test
	public void queryTypedAndSentWithEnterShowsPodsWithImagesAndIsAddedToHistory() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		AppStart.typeAndEnter(activity, "6*7");
		AppStart.waitForQuery();

		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
		ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.query_results_view)).getAdapter();
		int images = 0;
		for (int i = 0; i < adapter.getCount(); i++)
			images += decodedImages(adapter.getView(i, null, null));
		assertEquals(2, images);
		HistoryRecord[] history = app.getHistory().getFullHistory();
		assertEquals("6*7", history[0].input);
	}

	@Test
	public void typingArithmeticShowsTheInstantMathLineAndOtherTextHidesIt() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		QueryInputView input = (QueryInputView) activity.findViewById(R.id.query_text_view);
		input.setText("1/2+1/3");
		AppStart.waitForQuery();
		assertEquals(View.VISIBLE, WolframAlpha.instantmath_view.getVisibility());
		assertEquals(" = 5/6 = 0.8333333333", WolframAlpha.instantmath_view.getText().toString());

		input.setText("1/2+");
		AppStart.waitForQuery();
		assertEquals(View.GONE, WolframAlpha.instantmath_view.getVisibility());
	}

	@Test
	public void refusedConnectionShowsTheNetworkErrorAndOkRestoresThePreviousResult() throws Exception {
		WolframAlpha activity = AppStart.startActivity();
		AppStart.typeAndEnter(activity, "1+1");
		AppStart.waitForQuery();
		AppStart.stopServer();

		AppStart.typeAndEnter(activity, "2+2");
		AppStart.waitForQuery();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.genericNetworkError),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
	}

	@Test
	public void appLinkRunsTheQueryItCarries() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(WolframAlphaApplication.queryToAppURI(
				app.getWAEngine().createQuery("5*5")) + "&a=Product"));
		WolframAlpha activity = Robolectric.buildActivity(WolframAlpha.class, link).setup().get();
		AppStart.waitForQuery();
		assertEquals("5*5", app.getQuery().getInput());
		assertEquals("[Product]", java.util.Arrays.toString(app.getQuery().getAssumptions()));
		assertEquals("[Input interpretation, Result]", podTitles(activity).toString());
	}

	@Test
	public void stateWrittenOnStopIsShownByANewActivity() throws Exception {
		ActivityController<WolframAlpha> first = Robolectric.buildActivity(WolframAlpha.class).setup();
		AppStart.typeAndEnter(first.get(), "3^4");
		AppStart.waitForQuery();
		first.pause().stop().destroy();
		app.setQuery(null);
		app.setQueryResult(null);

		WolframAlpha second = AppStart.startActivity();
		assertEquals("[Input interpretation, Result]", podTitles(second).toString());
		assertEquals("3^4", ((QueryInputView) second.findViewById(R.id.query_text_view)).getText().toString());
		assertNotNull(app.getQueryResult());
		assertTrue(second.findViewById(R.id.query_text_view).isShown());
	}
}
