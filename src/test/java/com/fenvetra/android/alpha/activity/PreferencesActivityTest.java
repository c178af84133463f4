/*
 * Changes settings on the PreferencesActivity opened from the main activity's menu and checks how
 * the next query changes. The effect is read from the input interpretation pod's text, or from the
 * related-queries URL, which carries the parameters of the request. openSettings must run before
 * query(), since it creates the main activity that query() runs on and keeps its controller in
 * mainScreen for pause and resume. A setting is changed by calling setValue or setChecked on the
 * preference found by its key.
 */
package com.fenvetra.android.alpha.activity;

import static com.fenvetra.android.alpha.activity.WolframAlphaTest.podText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.TextView;

import com.fenvetra.android.alpha.AppStart;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	private final WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	/**
	 * Set by openSettings and null until it runs.
	 */
	private ActivityController<WolframAlpha> mainScreen;
	private WolframAlpha main;

	@Before
	public void beginBehindTheLicenceCheck() throws Exception {
		app.setLicenseChecked(true);
		AppStart.startServer();
	}

	/** Opens the settings screen from the main activity's options menu. */
	private PreferencesActivity openSettings() {
		mainScreen = Robolectric.buildActivity(WolframAlpha.class).setup();
		main = mainScreen.get();
		AppStart.idle();
		shadowOf(main).clickMenuItem(R.string.prefs_menu_label);
		// Built from the intent the menu item started, as the platform would start it.
		return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Runs the query and returns the text of the stand-in's Input interpretation pod. */
	private String query(String input) throws Exception {
		AppStart.runQuery(main, input);
		return podText(main, "Input interpretation");
	}

	@Test
	public void serverChosenOnTheScreenGetsTheNextQuery() throws Exception {
		// Set to production both in the stored preferences and on the app, so only the change made
		// on the screen can send the query to the local server.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", "production").commit();
		app.setServer("production");
		PreferencesActivity settings = openSettings();

		((ListPreference) settings.findPreference("server")).setValue("local");
		// A proper answer shows the query reached the local server.
		assertEquals("1+1", query("1+1"));
	}

	@Test
	public void metricUnitsReachTheRequest() throws Exception {
		PreferencesActivity settings = openSettings();
		((ListPreference) settings.findPreference("units")).setValue("1");
		// Value 1 of the units list is metric.
		assertEquals("2+2 [units: metric]", query("2+2"));
	}

	@Test
	public void unitsAndFontSizeChosenBeforeARestartReachTheRequest() throws Exception {
		PreferencesActivity settings = openSettings();
		((ListPreference) settings.findPreference("units")).setValue("1");
		((ListPreference) settings.findPreference("fontsize")).setValue("4");

		// a new process: a new application object starts over the stored settings
		WolframAlphaApplication restarted = new WolframAlphaApplication();
		// attach is the hidden Application method the platform calls before onCreate; calling it
		// by reflection gives the new object the same base context and so the same stored
		// settings.
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		restarted.setLicenseChecked(true);
		main = AppStart.startActivity();
		AppStart.runQuery(main, "related 2+2");
		String sent = restarted.getQueryResult().getRelatedQueriesURL(); // the stand-in's follow-up URL carries the request's parameters
		// Font size value 4 shows up as magnification 3.0; the message argument prints the URL
		// when the check fails.
		assertTrue(sent, sent.contains("&units=metric&") && sent.contains("&magnification=3.0&"));
	}

	@Test
	public void turningTheKeyboardOffGivesTheQueryFieldTextInputAndDropsTheKeyboardOnResume() {
		PreferencesActivity settings = openSettings();
		TextView field = (TextView) main.findViewById(R.id.query_text_view);
		// While the keyboard setting is on, the field has no text input type.
		assertEquals(InputType.TYPE_NULL, field.getInputType());
		// Paused, as the main screen is while the settings screen covers it.
		mainScreen.pause();

		((CheckBoxPreference) settings.findPreference("keyboard")).setChecked(false);
		// The change reaches the existing field at once, before resume.
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
		mainScreen.resume();
		// After resume the lower keyboard view is gone from the layout.
		assertNull(main.findViewById(R.id.lower_keyboard));
	}

	@Test
	public void locationIsSentUntilTurnedOff() throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40.1);
		location.setLongitude(-88.2);
		// The simulated fix is what the location manager hands the app.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		PreferencesActivity settings = openSettings();
		// The coordinates sent with the request appear in the input pod's text.
		assertEquals("3+3 [location: 40.1, -88.2]", query("3+3"));

		((CheckBoxPreference) settings.findPreference("location")).setChecked(false);
		// With location off, no coordinates are appended.
		assertEquals("4+4", query("4+4"));
	}

	@Test
	public void locationUpdatesRunOneCycleAndStopWhenLocationIsTurnedOff() throws Exception {
		PreferencesActivity settings = openSettings();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		ListPreference interval = (ListPreference) settings.findPreference("location_interval");
		interval.setValue("1"); // occasionally: a 30 s search, then 10 minutes' wait
		Robolectric.buildActivity(WolframAlpha.class).setup(); // a new main screen starts the updates again
		// 45 s covers the 30 s search but falls well short of the 10-minute wait, so no listener
		// may still be registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		assertTrue(locations.getLocationUpdateListeners().isEmpty()); // no second cycle searches meanwhile

		interval.setValue("0"); // continuously
		// Continuous updates register exactly one listener at once.
		assertEquals(1, locations.getLocationUpdateListeners().size());
		((CheckBoxPreference) settings.findPreference("location")).setChecked(false);
		// Turning location off removes that listener.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}
