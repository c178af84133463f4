package com.fenvetra.android.alpha.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

/**
 * The settings screen: the user settings (res/xml/prefs.xml) and the developer settings
 * (res/xml/developer_prefs.xml). A changed setting is handed to the application's setter and the
 * preference change listeners are told, so the next query uses it.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		addPreferencesFromResource(R.xml.developer_prefs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		switch (key) {
		case "server":
			app.setServer(prefs.getString(key, "production"));
			break;
		case "units":
			app.setUnits(Integer.parseInt(prefs.getString(key, "0")));
			break;
		case "fontsize":
			app.setFontsize(Integer.parseInt(prefs.getString(key, "0")));
			break;
		case "imageformat":
			app.setImageFormat(prefs.getString(key, "gif"));
			break;
		case "scantimeout":
			app.setScanTimeout(seconds(prefs.getString(key, ""), 0.5f));
			break;
		case "asynctimeout":
			app.setAsync(seconds(prefs.getString(key, ""), 0.25f));
			break;
		case "recalc":
			app.setRecalculate(prefs.getBoolean(key, true));
			break;
		case "drawrect_imagemap":
			app.setDrawRectImagemap(prefs.getBoolean(key, false));
			break;
		case "location":
			app.setLocationEnabled(prefs.getBoolean(key, true));
			break;
		case "location_interval":
			app.setUpdateType(Integer.parseInt(prefs.getString(key, "1")));
			break;
		case "keyboard":
			app.setUseCustomKeyboard(prefs.getBoolean(key, true));
			break;
		}
		app.notifyPreferenceChangeListeners();
	}

	/**
	 * The timeout typed in, or the application's default for an empty or non-numeric text (as
	 * WolframAlphaApplication.onCreate reads it).
	 */
	private static float seconds(String text, float defaultSeconds) {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return defaultSeconds;
		}
	}
}
