/*
 * Runs the history, favourites and search screens against the main activity, the local QueryServer
 * and the app's files. Each test starts the main activity with the licence marked checked and runs
 * queries through AppStart. openFromMenu opens a screen from the options menu, and after a row is
 * tapped deliverToMain sends the intent that screen started back to the main activity, waits for
 * the query and returns the input pod's text. History and Favorites objects built fresh over the
 * same application read the stored files, which is how the tests act out a new process. The search
 * tests go through SearchResultsActivity and the platform SearchManager's suggestion query.
 */
package com.fenvetra.android.alpha.activity;

import static com.fenvetra.android.alpha.activity.WolframAlphaTest.podText;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.rowViews;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.tree;
import static com.fenvetra.android.alpha.activity.WolframAlphaTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetra.android.alpha.AppStart;
import com.fenvetra.android.alpha.Favorites;
import com.fenvetra.android.alpha.History;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryFavoritesSearchTest {

	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	/**
	 * Rebuilt before each test; the helpers send intents to it and read its pods.
	 */
	private ActivityController<WolframAlpha> main;

	@Before
	public void beginBehindTheLicenceCheckOnTheQueryScreen() throws Exception {
		// Marked checked first, so the licence dialog does not cover the query screen.
		app.setLicenseChecked(true);
		AppStart.startServer();
		// setup() takes the activity through create, start and resume.
		main = Robolectric.buildActivity(WolframAlpha.class).setup();
		// the search keeps the app of the first test that loaded it (one app a process), so this test's app is set
		ReflectionHelpers.setStaticField(SearchResultsActivity.class, "app", app);
	}

	private void ask(String input) throws Exception {
		AppStart.runQuery(main.get(), input);
	}

	/** Picks an item of the main activity's options menu and opens the screen it starts. */
	private <T extends android.app.Activity> T openFromMenu(int label, Class<T> screen) {
		// The next started activity is the intent the menu item fired; building the screen from it
		// gives the screen the same extras.
		shadowOf(main.get()).clickMenuItem(label);
		return Robolectric.buildActivity(screen, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	/** Delivers the intent a screen started to the main activity and returns the text of the input pod it shows. */
	private String deliverToMain(android.app.Activity screen) throws Exception {
		// newIntent delivers the intent to the main activity that is already running instead of
		// starting another.
		main.newIntent(shadowOf(screen).getNextStartedActivity());
		AppStart.waitForQuery();
		return podText(main.get(), "Input interpretation");
	}

	/** The texts of the views with the id under the root, in screen order. */
	private static String texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		// tree() gives views in screen order, so the string lists the texts as shown.
		for (View v : tree(root))
			if (v.getId() == id)
				texts.add(((TextView) v).getText().toString());
		return texts.toString();
	}

	@Test
	public void historyListsQueriesNewestFirstAndATapRunsOneAgain() throws Exception {
		ask("1+1");
		app.getHistory().getFullHistory()[0].dateInSeconds--; // records keep whole seconds: as if asked a second earlier
		ask("2+2");
		HistoryActivity history = openFromMenu(R.string.history_menu_label, HistoryActivity.class);
		View panel = history.findViewById(R.id.history_view_panel);
		// Newest first, so 2+2 leads.
		assertEquals("[2+2, 1+1]", texts(panel, R.id.query_text));

		((View) withText(tree(panel), "1+1").getParent()).performClick();
		// The history screen's intent makes the main activity run 1+1 again.
		assertEquals("1+1", deliverToMain(history));
	}

	@Test
	public void clearEmptiesTheHistoryAfterTheQuestionAndItStaysEmpty() throws Exception {
		ask("3+3");
		main.pause(); // the history screen covers the query screen, which writes today's history
		HistoryActivity history = openFromMenu(R.string.history_menu_label, HistoryActivity.class);
		// Clear asks first, and nothing is removed until the dialog's positive button is pressed.
		history.findViewById(R.id.clear_history_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(history.getString(R.string.clear_history_dialog_text),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();

		assertEquals(0, ((ViewGroup) history.findViewById(R.id.history_view_panel)).getChildCount());
		// A new History reads the files again, so an empty list shows the stored history was
		// cleared too.
		assertEquals(0, new History(app).getFullHistory().length);
	}

	@Test
	public void favouriteAddedFromTheMenuRunsWithItsAssumptionAndDeleteRemovesIt() throws Exception {
		ask("3*3");
		// Runs the current query again with the assumption, so the favourite added next stores it.
		main.get().runQueryWithAssumption("*C.x-_*Name-", "x as a name");
		AppStart.waitForQuery();
		// Stores 3*3 with its assumption as a favourite; 4*4, asked afterwards, is not one.
		shadowOf(main.get()).clickMenuItem(R.string.addfavorite_menu_label);
		ask("4*4");
		FavoritesActivity favorites = openFromMenu(R.string.favorites_menu_label, FavoritesActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.favorites_list);
		assertEquals("[3*3]", texts(list, R.id.favs_line_1));
		// The second line counts the assumptions, one here.
		assertEquals("[(1 " + favorites.getString(R.string.assumptions_label) + ")]", texts(list, R.id.favs_line_2));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The input pod's text shows the assumption the query ran with, in brackets.
		assertEquals("3*3 [*C.x-_*Name-]", deliverToMain(favorites));

		list.showContextMenuForChild(list.getChildAt(0));
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 1 of the context menu deletes the favourite.
		menu.performItemClick(null, 1, 1);
		AppStart.idle();
		// Both the list and the stored favourites drop to zero.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, app.getFavorites().numFavorites());
	}

	@Test
	public void searchFindsAHistoryEntryAndAFavouriteByAWordOpensOneAndSaysWhenNothingMatches() throws Exception {
		ask("sources 2+3");
		shadowOf(main.get()).clickMenuItem(R.string.addfavorite_menu_label);
		ask("sources 4+5");
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sources");
		// An ACTION_SEARCH intent with the word as its query, as the platform search sends it.
		ActivityController<SearchResultsActivity> results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup();
		ListView list = (ListView) results.get().findViewById(R.id.searchresults_scroll_view);
		assertEquals("[sources 2+3, sources 4+5]", texts(list, R.id.list_item_line_1)); // the favourite ranks first

		// Position 1 is the history entry, sources 4+5.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("sources 4+5", deliverToMain(results.get()));

		// A second search reaches the same screen through newIntent.
		results.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra"));
		AppStart.idle();
		// With no match the adapter holds one message row, formatted with the word.
		assertEquals(String.format(results.get().getString(R.string.no_search_results), "zebra"),
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the message row opens nothing
		assertNull(shadowOf(results.get()).getNextStartedActivity());
	}

	@Test
	public void searchDialogSuggestsAFavouriteAndAHistoryEntryAndAPickRunsItWithItsAssumptions() throws Exception {
		ask("sources 2+3");
		shadowOf(main.get()).clickMenuItem(R.string.addfavorite_menu_label);
		String longInput = "sources 4+5" + "+0".repeat(60); // a record whose length bytes are not text
		// The link carries the assumption as an extra a parameter, so the long input runs with it
		// and enters the history that way.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WolframAlphaApplication.queryToAppURI(
				app.getWAEngine().createQuery(longInput)) + "&a=*C.x-_*Name-")));
		AppStart.waitForQuery();
		// the search dialog reads searchable.xml and asks its suggestion authority for the typed text
		SearchableInfo searchable = SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(
				new ComponentName(app, SearchResultsActivity.class), PackageManager.GET_META_DATA), 0);
		SearchManager searchManager = (SearchManager) app.getSystemService(Context.SEARCH_SERVICE);
		Cursor rows = searchManager.getSuggestions(searchable, "sources");
		List<String> texts = new ArrayList<String>();
		List<String> extraData = new ArrayList<String>();
		// Each row gives the text shown and the extra data a pick will carry.
		while (rows.moveToNext()) {
			texts.add(rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			extraData.add(rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
		}
		assertEquals("[sources 2+3, " + longInput + "]", texts.toString()); // the favourite ranks first

		// a pick sends the searchable's suggestion action with the row's extra data to SearchResultsActivity
		for (int i = 0; i < 2; i++) {
			// Built as the platform builds it on a pick: the searchable's suggestion action plus
			// the row's extra data.
			Intent pick = new Intent(searchable.getSuggestIntentAction()).putExtra(SearchManager.EXTRA_DATA_KEY, extraData.get(i));
			SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, pick).setup().get();
			// Row 0 is the favourite, stored without an assumption; row 1 is the history entry,
			// which keeps the assumption from the link.
			assertEquals(i == 0 ? "sources 2+3" : longInput + " [*C.x-_*Name-]", deliverToMain(results));
		}
		// No entry holds the word, so the cursor is empty.
		assertEquals(0, searchManager.getSuggestions(searchable, "zebra").getCount());
	}

	@Test
	public void favouritesAndHistorySurviveANewAppProcess() throws Exception {
		ask("5*5");
		shadowOf(main.get()).clickMenuItem(R.string.addfavorite_menu_label);
		// Paused first, so today's history is on disk before the fresh readers below.
		main.pause();

		// a new process reads them back from their files
		assertEquals("5*5", new Favorites(app).get(0).input);
		assertEquals("5*5", new History(app).getFullHistory()[0].input);
	}

	@Test
	public void aDaysHistoryLeftByAProcessIsKeptByTheNextDaysProcess() throws Exception {
		ask("6*6");
		app.getHistory().getFullHistory()[0].dateInSeconds -= 24 * 60 * 60; // as if asked yesterday
		main.pause();

		// the next day's process shows it, and its first query of the day moves it to the permanent file
		History nextDay = new History(app);
		assertEquals("6*6", nextDay.getFullHistory()[0].input);
		// Adds one entry for the new day; with yesterday's entry moved, reading back gives two
		// records.
		nextDay.add(app.getQueryResult(), app.getQuery());
		nextDay.writeTodaysHistory();
		assertEquals(2, new History(app).getFullHistory().length);

		// a day cut off while it was appended (the process killed) adds nothing
		try (FileOutputStream out = app.openFileOutput("history", Context.MODE_APPEND)) {
			out.write(new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, (byte) 0xAC, (byte) 0xED }); // code, count, the list's start
		}
		// Reading skips the cut-off day and keeps both earlier entries.
		assertEquals(2, new History(app).getFullHistory().length);
	}

	@Test
	public void aSharedLinkOpensTheSameInputWithTheSameAssumption() throws Exception {
		ask("assume 7+7");
		// Picking the assumption runs the query again with it.
		withText(rowViews(main.get()), "7+7 as a name").performClick();
		AppStart.waitForQuery();
		shadowOf(main.get()).clickMenuItem(R.string.share_menu_label);
		Intent chooser = shadowOf(main.get()).getNextStartedActivity();
		// The share chooser wraps the send intent, whose text is the link.
		String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Another query runs in between, so only the link can bring back the input and its
		// assumption.
		ask("1+1");

		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		AppStart.waitForQuery();
		assertEquals("assume 7+7 [*C.7+7-_*Name-]", podText(main.get(), "Input interpretation"));
	}
}
