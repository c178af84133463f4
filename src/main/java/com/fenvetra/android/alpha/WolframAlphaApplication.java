package com.fenvetra.android.alpha;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.android.alpha.keyboard.WAKeyboard_Auto;
import com.fenvetra.android.alpha.view.SubpodView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WolframAlphaApplication extends Application {

	///// Public constants /////

	/** Log tag for this application */
	public static final String LOGTAG = "Wolfram|Alpha"; //$NON-NLS-1$

	////// Public static fields /////

	// definition: translation types for utility method translated_string().
	public static final int TRANSLATIONS_TITLES 	= 0;
	public static final int TRANSLATIONS_BUTTONS 	= 1;
	public static final int TRANSLATIONS_GENERAL 	= 2;

	// definition: indices of the English and Chinese strings in a translation entry.
	public static int ENGLISH_TRANSLATION_STRING = 0;
	public static int CHINESE_TRANSLATION_STRING = 1;

	// definition: Update time category.
	public static final int UPDATE_TIME_WEEKLY	 			= 0;
	public static final int UPDATE_TIME_20SEC	 			= 1;
	public static final int UPDATE_TIME_ALWAYS	 			= 2;

	// Update interval in seconds for the selected update time category.
	public static long update_time_category_sec;

	// Package name of this app.
	public static final String wolframalpha_app_pkg_name = "com.fenvetra.android.alpha"; //$NON-NLS-1$

	// definition: units (from general preferences).
	public static final int UNITS_AUTOMATIC 					 = 0;
	public static final int UNITS_METRIC 						 = 1;
	public static final int UNITS_NONMETRIC						 = 2;

	// definition: magnification options (from general preferences).
	public static final int FONTSIZE_100			 = 0;
	public static final int FONTSIZE_150			 = 1;
	public static final int FONTSIZE_200			 = 2;
	public static final int FONTSIZE_250			 = 3;
	public static final int FONTSIZE_300			 = 4;
	public static final int FONTSIZE_350			 = 5;
	public static final int FONTSIZE_400			 = 6;

	////// Private static fields /////

	// definition: default server short name.
	private static final String DEFAULT_SERVER = "production"; //$NON-NLS-1$
	private static final String DEFAULT_IMAGE_FORMAT 			= "gif"; //$NON-NLS-1$
	private static final String DOWNLOAD_DIR 					= "downloads"; //$NON-NLS-1$
	private static final String STATE_DIR 						= "state"; //$NON-NLS-1$
	private static final float DEFAULT_ASYNCTIMEOUT 			= 0.25f;
	private static final float DEFAULT_SCANTIMEOUT 				= 0.5f;
	private static final boolean DEFAULT_USELOC 				= true;
	private static final boolean DEFAULT_USEKEYBOARD 			= true;
	private static final boolean DEFAULT_USERECALC 				= true;
	private static final boolean DEFAULT_DRAWRECTIMAGEMAP 		= false;
	
	public static final String samsung_manufacturer			= "samsung"; //$NON-NLS-1$

	////// Private fields //////

	private static WolframAlphaApplication app = null;
	private String appid = "YOUR_WOLFRAM_ALPHA_APPID";
	private String server;
	private String serverMachineName;
	private float asyncTimeout;
	private float scanTimeout;
	private boolean drawRectImagemap;
	private boolean useRecalc;
	private String imageFormat;
	private String userAgent;
	private File downloadDir;
	private File stateDir;
	private WAEngine alphaEngine;
	private int units;
	private int fontsize;
	private int update_time_category;	
	private String server_category;
	private boolean prevUseCustomKeyboard;
	private boolean useCustomKeyboard;
	private boolean isComputationTimedOutResultsAvailable = false;
	private boolean isLicenseChecked = false;
	private boolean isImageAcquisition = false;
	private boolean isRelatedQueriesView = false;
	private boolean isPerformingQuery = false;
	private boolean isOnline_before = true;
	public HashMap<String,ArrayList<Float>> subpodView_scaleFactor;
	
	// Keyboard key properties keyed by keycode string.
	public static HashMap<String, TypedArray> key_wolframalpha_individual_properties_hashmap;

	// preferences that control which elements of the output UI appear
	private boolean WAQueryOptionHideTopWolframAlphaLogoKey;
	private boolean WAQueryOptionHideQueryResultFadingKey;
	private boolean WAQueryOptionHideQueryBarKey;
	private boolean WAQueryOptionHideWarningsKey;
	private boolean WAQueryOptionHideAssumptionsKey;
	private boolean WAQueryOptionHideFormulasKey;
	private boolean WAQueryOptionHideWeatherBannerKey;
	private boolean WAQueryOptionHideRelatedQueriesKey;
	private boolean WAQueryOptionHideRelatedLinksKey;
	private boolean WAQueryOptionHideSourceInformationKey;
	private boolean WAQueryOptionHideFeedback_RecommendKey;
	private boolean WAQueryOptionHideCopyrightKey;
	private boolean WAQueryOptionHideComputationTimedKey;
	private boolean WAQueryOptionHideCreateOptionsMenuKey;
	private boolean WAQueryOptionHideImageMapLinksKey;
	private boolean WAQueryOptionHidePoweredByWolframAlphaFooterKey;

	private View query_text_view_top_gap;

	private boolean isFirstTime = true;

	// Last time the location notification was shown.
	private Date date_location_notification_shown = null;

	private QueryTask queryTask;
	private Favorites favorites;

	// Typefaces loaded from assets.
	public static Typeface font_Roboto_Bold;
	public static Typeface font_Roboto_Regular;
	public static Typeface font_Robotorad_Regular;

	// Manufacturer string for HTC builds
	public static final String htc_manufacturer = "HTC";
	
	private SubpodView subpod_imageview_resize;

	// definition: Translations HashMaps used for all non-enum strings.
	public static HashMap<String, String> translations_all_simplified_chinese;
	public static HashMap<String, String> translations_all_traditional_chinese;

	// definition: course app language preferences; default = US English.
	public static final int LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES	= 0;
	public static final int LANGUAGE_COURSEAPPS_SIMPLIFIED_CHINESE		= 1;
	public static final int LANGUAGE_COURSEAPPS_TRADITIONAL_CHINESE		= 2;

	// definition: speech recognition time options (milliseconds); default = 1000.
	public static final int RECOGNITION_TIME_COURSEAPPS_300				= 0;
	public static final int RECOGNITION_TIME_COURSEAPPS_500				= 1;
	public static final int RECOGNITION_TIME_COURSEAPPS_1000			= 2;
	public static final int RECOGNITION_TIME_COURSEAPPS_2000 			= 3;
	public static final int recognition_time_courseapps_defValue		= RECOGNITION_TIME_COURSEAPPS_1000;

	// definition: Current build flags.
	private boolean hide_english_htc_build;	
	private boolean isLocale_changed;
	private boolean is_htc_market_build;
	private boolean is_android_market_build;
	private boolean is_amazon_market_build;
	private boolean is_barnesandnoble_market_build;
	private boolean is_samsung_market_build;
	private boolean is_used_as_sdk;

	private int language_courseapps;
	private int recognition_time_courseapps;

	private WAQuery debugQuery;
	private WAQueryResult debugQueryResult;
	private WAQueryResult queryResult;
	private WAQueryResult oldQueryResult;

	// Screen size flags.
	private boolean isLargeDevice;
	private boolean isLargeHoneycombDevice;
	private boolean isXlargeDevice;
	private boolean isHoneycombDeviceandAbove;

	// Pod open/close event tracking.
	private boolean isPodStateChange = false;
	private String old_podId;

	// definition: popup setting (indicate to show popup or not). True: display popup; false: do not display popup.
	private boolean is_query_result_show_courseapps_popup = false;

	private boolean isPodStateChange_dockedpodheader;									

	// definition: list of History records for the current month - null until data is retrieved from History.
	private List<HistoryRecord> monthsHistory;
	
	// definition: List of assumption texts that correspond to assumptions in a query.
	public HashMap<WAQuery,List<String>> assumptions_text = new HashMap<WAQuery, List<String>>();

	// definition: Listeners notified of preference changes.
	List<PreferenceChangeListener> prefsListeners = new ArrayList<PreferenceChangeListener>();

	// definition: package names of the course apps.
	public static final String algebra_app_pkg_name 			= "com.fenvetra.android.algebra"; //$NON-NLS-1$
	public static final String astronomy_app_pkg_name 			= "com.fenvetra.android.astronomy"; //$NON-NLS-1$
	public static final String calculus_app_pkg_name 			= "com.fenvetra.android.calculus"; //$NON-NLS-1$
	public static final String culinarymath_app_pkg_name 		= "com.fenvetra.android.culinarymath"; //$NON-NLS-1$
	public static final String chemistry_app_pkg_name 			= "com.fenvetra.android.chemistry"; //$NON-NLS-1$
	public static final String discretemath_app_pkg_name 		= "com.fenvetra.android.discretemath"; //$NON-NLS-1$
	public static final String fractals_app_pkg_name 			= "com.fenvetra.android.fractals"; //$NON-NLS-1$
	public static final String fractions_app_pkg_name 			= "com.fenvetra.android.fractions"; //$NON-NLS-1$
	public static final String linearalgebra_app_pkg_name 		= "com.fenvetra.android.linearalgebra"; //$NON-NLS-1$
	public static final String mechanicsofmaterials_app_pkg_name 		= "com.fenvetra.android.materials"; //$NON-NLS-1$
	public static final String multivarcalculus_app_pkg_name 	= "com.fenvetra.android.multivarcalculus"; //$NON-NLS-1$
	public static final String musictheory_app_pkg_name 		= "com.fenvetra.android.musictheory"; //$NON-NLS-1$
	public static final String phsyicsi_app_pkg_name 			= "com.fenvetra.android.physicsi"; //$NON-NLS-1$
	public static final String phsyicsii_app_pkg_name 			= "com.fenvetra.android.physicsii"; //$NON-NLS-1$
	public static final String precalculus_app_pkg_name 		= "com.fenvetra.android.precalculus"; //$NON-NLS-1$
	public static final String prealgebra_app_pkg_name 			= "com.fenvetra.android.prealgebra"; //$NON-NLS-1$
	public static final String statistics_app_pkg_name 			= "com.fenvetra.android.statistics"; //$NON-NLS-1$

	////// Constructor //////
	public WolframAlphaApplication() {
		// Set in the constructor so getApplication() returns this instance even before onCreate
		// runs.
		WolframAlphaApplication.app = this;
		
		subpodView_scaleFactor = new HashMap<String, ArrayList<Float>>();
		
		// Get the location manager.
		locationManager = WolframAlphaLocationManager.getInstance();
	}

	/**
	 * Returns the application instance.
	 * @return
	 */
	public static WolframAlphaApplication getApplication() {
		return app;
	}
	
	// Loads typefaces from assets; failures are ignored.
	void initialize_fonts()
	{
		// Each font loads on its own. A failure leaves that static typeface null, so readers must
		// handle null.
		try{
			font_Roboto_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"); //$NON-NLS-1$
		}catch(Exception e){}
		
		try{
			font_Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"); //$NON-NLS-1$
		}catch(Exception e){}
		
		try{
			font_Robotorad_Regular = Typeface.createFromAsset(getAssets(), "fonts/Robotorad-Regular.ttf"); //$NON-NLS-1$
		}catch(Exception e){}
	}

	/**
	 * Rebuilds the engine from the current fields. setServer, setScanTimeout, setImageFormat,
	 * setUnits and setFontsize call this only when their value changes. Being synchronized with
	 * getWAEngine, a caller cannot get the engine while it is half-configured.
	 */
	public synchronized void createWAEngine() {	

		// Resolve the short server name to a machine name.
		serverMachineName = convertShortServerToFullName(server);

		// The engine is built with the download directory, so onCreate must set downloadDir before
		// the first call.
		alphaEngine = new WAEngine(appid, serverMachineName, getServerPath(), null, downloadDir); // use default connection timeouts
		// Only the exact lowercase "png" requests png. Any other value, including the default
		// "gif", requests "image".
		alphaEngine.addFormat("png".equals(imageFormat) ? "png" : "image"); //$NON-NLS-1$ //$NON-NLS-2$
		alphaEngine.addFormat("plaintext"); //$NON-NLS-1$
		alphaEngine.addFormat("imagemap"); //$NON-NLS-1$
		alphaEngine.addFormat("minput"); //$NON-NLS-1$
		alphaEngine.addFormat("sound"); //$NON-NLS-1$

		// set the unit system, if necessary
		if (units ==  UNITS_METRIC) {
			alphaEngine.setMetric(Boolean.TRUE);	
		} else if (units == UNITS_NONMETRIC) {
			alphaEngine.setMetric(Boolean.FALSE);
		} else {
			// units are automatic. Don't set metric variable at all
			alphaEngine.setMetric(null);
		}

		// set scale factor
		switch (fontsize){ // Multiplied by the screen density.
		case FONTSIZE_100: 
			// At density 1.0 the smallest size is raised to 1.25. Other densities use the density
			// itself, e.g. 2.0 at density 2.0.
			if (app.getScreenDensity() == 1){
				alphaEngine.setMagnification(1.25*app.getScreenDensity()); 	// FONTSIZE_100
			}
			else{
				alphaEngine.setMagnification(app.getScreenDensity()*1.0f);	// FONTSIZE_100
			}
			break;
		case FONTSIZE_150: alphaEngine.setMagnification(1.5*app.getScreenDensity()); break;	// FONTSIZE_150
		case FONTSIZE_200: alphaEngine.setMagnification(2.0f*app.getScreenDensity()); break;	// FONTSIZE_200
		case FONTSIZE_250: alphaEngine.setMagnification(2.5*app.getScreenDensity()); break;	// FONTSIZE_250
		case FONTSIZE_300: alphaEngine.setMagnification(3.0f*app.getScreenDensity()); break; // FONTSIZE_300
		case FONTSIZE_350: alphaEngine.setMagnification(3.5*app.getScreenDensity()); break;	// FONTSIZE_350
		case FONTSIZE_400: alphaEngine.setMagnification(4.0f*app.getScreenDensity()); break;	// FONTSIZE_400
		}

		// set language and country codes for the course app language.
		switch (language_courseapps){
		case LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES: alphaEngine.setLanguageCode("en"); alphaEngine.setCountryCode("US"); break; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case LANGUAGE_COURSEAPPS_SIMPLIFIED_CHINESE: alphaEngine.setLanguageCode("zh_CN"); alphaEngine.setCountryCode("zh_CN"); break; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case LANGUAGE_COURSEAPPS_TRADITIONAL_CHINESE: alphaEngine.setLanguageCode("zh_TW"); alphaEngine.setCountryCode("zh_TW"); break; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// request related links
		alphaEngine.setRelatedLinks(true);

		// set the scan timeout
		alphaEngine.setScanTimeout(scanTimeout);

		// request banners as images
		alphaEngine.setBanners("image"); //$NON-NLS-1$

		List<String[]> extraParams = alphaEngine.getExtraParams();
		// Cleared so that, after every rebuild, the list holds only the single device entry.
		extraParams.clear();
		extraParams.add(new String[] { "device", "Android" }); //$NON-NLS-1$
		// getUserAgent caches its value, so the package lookup runs at most once.
		alphaEngine.getHttpProvider().setUserAgent(getUserAgent());
	}
	
	private void setCategory_preferences()
	{
		////// Update time category /////
		switch (update_time_category){ 
		// 604800 = 7 * 24 * 60 * 60. A category not listed leaves the previous static value in
		// place.
		case UPDATE_TIME_WEEKLY: update_time_category_sec = 604800L; break;			// 24*60*60*7
		case UPDATE_TIME_20SEC: update_time_category_sec = 20L; break;
		case UPDATE_TIME_ALWAYS: update_time_category_sec = 0L; break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// getBuildName must run before the HTC and Samsung checks below, which read the flags it
		// sets.
		if (!is_used_as_sdk)
			getBuildName();
		// With the SDK flag set, every build flag stays false and the key property map stays null.
		if (!is_used_as_sdk)
			parseKeys_properties_WA();
		// The field also starts at LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES, so on non-HTC builds
		// the setter call below changes nothing and leaves the resources untouched.
		int language_local = LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES;
		
		if (is_htc_market_build){
			language_local = convert_locale_to_integer_as_implemented(Locale.getDefault());	// Pick the course app language from the device locale on HTC builds.
		}
		setLanguage_courseapps(language_local);
		if (is_htc_market_build)
		{
			// definition: initialize Translations HashMaps for non-English languages.
			translations_all_simplified_traditional_chinese();				
		}
		if (is_samsung_market_build)
		{
			setRecognition_time_courseapps(RECOGNITION_TIME_COURSEAPPS_1000);
		}
		
		// Compares the masked screen-size bits. Because of ">=", xlarge screens also count as
		// large.
		isLargeDevice = (new Resources(getResources().getAssets(), getResources().getDisplayMetrics(), getResources().getConfiguration()).getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isXlargeDevice = (new Resources(getResources().getAssets(), getResources().getDisplayMetrics(), getResources().getConfiguration()).getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		isLargeHoneycombDevice = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)&&isLargeDevice;
		isHoneycombDeviceandAbove = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB);		

		// getDir creates each directory if needed, in storage private to the app.
		downloadDir = getDir(DOWNLOAD_DIR, Context.MODE_PRIVATE);
		stateDir = getDir(STATE_DIR, Context.MODE_PRIVATE);
		//////////////////////
		// get preferences
		//////////////////////
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// read pref for using location
		useLocation  = settings.getBoolean("location", DEFAULT_USELOC); //$NON-NLS-1$

		// pass the location state to the location manager
		locationManager.setLocationEnabled(useLocation);

		// read default value for location update interval
		String locationInterval = settings.getString("location_interval", Integer.toString(locationManager.getDefaultLocationInterval())); //$NON-NLS-1$

		// read pref for using the keyboard
		useCustomKeyboard  = settings.getBoolean("keyboard", DEFAULT_USEKEYBOARD); //$NON-NLS-1$
		prevUseCustomKeyboard = useCustomKeyboard;
		// read value for server setting
		server = settings.getString("server", DEFAULT_SERVER); //$NON-NLS-1$
		// read pref for using recalculate
		useRecalc  = settings.getBoolean("recalc", DEFAULT_USERECALC); //$NON-NLS-1$
		drawRectImagemap = settings.getBoolean("drawrect_imagemap", DEFAULT_DRAWRECTIMAGEMAP); //$NON-NLS-1$
		// read value for image format
		imageFormat = settings.getString("imageformat", DEFAULT_IMAGE_FORMAT); //$NON-NLS-1$

		// read values for timeouts
		float scantimeout;
		try {
			// A missing preference yields "", which fails to parse, so the 0.5 default applies.
			// The same happens for any non-numeric text.
			scantimeout = Float.parseFloat(settings.getString("scantimeout", "")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
			scantimeout = DEFAULT_SCANTIMEOUT; // use default
		}
		scanTimeout = scantimeout;

		float asynctimeout;
		try {
			// Same fallback as above, with 0.25 as the default.
			asynctimeout = Float.parseFloat(settings.getString("asynctimeout", "")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
			asynctimeout = DEFAULT_ASYNCTIMEOUT; // use default 			
		}
		asyncTimeout = asynctimeout;

		// read values for units and font size; the settings screen's default "0" is automatic, 100 %
		units = Integer.parseInt(settings.getString("units", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		fontsize = Integer.parseInt(settings.getString("fontsize", "0")); //$NON-NLS-1$ //$NON-NLS-2$

		// created a prepopulated engine from any preferences
		createWAEngine();

		// create the history record writer
		history = new History(this);

		// create favorites manager
		favorites = new Favorites(this);

		Log.d(LOGTAG, "App startup, reading prefs:"); //$NON-NLS-1$
		Log.d(LOGTAG, "     server: " + server); //$NON-NLS-1$
		Log.d(LOGTAG, "     async:  " + scanTimeout); //$NON-NLS-1$
		Log.d(LOGTAG, "     async:  " + asyncTimeout); //$NON-NLS-1$

		// initialize LocationManager
		locationManager.initialize((LocationManager) getSystemService(Context.LOCATION_SERVICE));

		// set preferred update type
		locationManager.setUpdateType(Integer.parseInt(locationInterval));

		initialize_fonts();

		// update_time_category is not read from preferences, so it is still 0 (weekly) and the
		// static interval becomes 604800 seconds.
		setCategory_preferences();
		server_category = settings.getString("server_category", DEFAULT_SERVER); //$NON-NLS-1$	

		// Relies on isLargeDevice, computed earlier in this method.
		if (!app.useDockedInputField())
			QueryTask.edittext_bottom = QueryTask.edittext_bottom_Default;
	}

	////// Methods //////
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only HTC builds react. The field is first assigned from the strict conversion, so the
		// setter sees a change only when the two conversions disagree. Example: on a hide-English
		// build with locale en_US, the strict conversion gives English (0) and the other gives
		// traditional Chinese (2), so the setter switches to 2 and updates the resources. When the
		// two agree, the field still takes the new value but the resource configuration is not
		// updated. The engine is rebuilt so its language codes and server host follow the new
		// value.
		super.onConfigurationChanged(newConfig);
		// Set the newly selected locale to language_local. 
		if (is_htc_market_build){
			int language_local = convert_locale_to_integer_as_implemented(newConfig.locale);
			language_courseapps = convert_locale_to_integer_correctly(newConfig.locale);
			setLanguage_courseapps(language_local);
			createWAEngine();
		}
	}

	// definition: read all keys and their individual properties from resources.
	void parseKeys_properties_WA()
	{
		// Static map, replaced on every call.
		key_wolframalpha_individual_properties_hashmap 	= new HashMap<String, TypedArray>();
		TypedArray typedArray = app.getResources().obtainTypedArray(R.array.all_keys);							//Get top level array containing other keys.
		int len = typedArray.length();
		int[] key_individual_properties = new int[len]; 
		for (int i = 0; i < len; i++) 																	//For each key; get the resource id of its property array
		{
			// Entries whose resource id is 0 are skipped.
			key_individual_properties[i] = typedArray.getResourceId(i, 0);
			TypedArray typedArray_individual_key = null;
			if (key_individual_properties[i] != 0)
			{
				typedArray_individual_key = app.getResources().obtainTypedArray(key_individual_properties[i]);
			}

			// Only keys with a KEYCODE_ID resource are stored, keyed by that resource's string. A
			// duplicate keycode string replaces the earlier entry. The stored arrays stay referenced
			// by the map, so only the others are recycled here.
			if ((typedArray_individual_key != null)&&(typedArray_individual_key.getResourceId(WAKeyboard_Auto.KEYCODE_ID, 0) != 0))
			{
				key_wolframalpha_individual_properties_hashmap.put(getResources().getString(typedArray_individual_key.getResourceId(WAKeyboard_Auto.KEYCODE_ID, 0)), typedArray_individual_key); //add reference to array of all key properties keyed by keycode.
			}			
			else if (typedArray_individual_key != null)
				typedArray_individual_key.recycle();
		}
		typedArray.recycle();
	}
	
	public boolean isWAQueryOptionHideTopWolframAlphaLogoKey() {
		return WAQueryOptionHideTopWolframAlphaLogoKey;
	}

	public void setWAQueryOptionHideTopWolframAlphaLogoKey(
			boolean wAQueryOptionHideTopWolframAlphaLogoKey) {
		WAQueryOptionHideTopWolframAlphaLogoKey = wAQueryOptionHideTopWolframAlphaLogoKey;
	}

	public boolean isWAQueryOptionHideQueryResultFadingKey() {
		return WAQueryOptionHideQueryResultFadingKey;
	}

	public void setWAQueryOptionHideQueryResultFadingKey(
			boolean wAQueryOptionHideQueryResultFadingKey) {
		WAQueryOptionHideQueryResultFadingKey = wAQueryOptionHideQueryResultFadingKey;
	}

	public boolean isWAQueryOptionHideQueryBarKey() {
		return WAQueryOptionHideQueryBarKey;
	}

	public void setWAQueryOptionHideQueryBarKey(boolean wAQueryOptionHideQueryBarKey) {
		WAQueryOptionHideQueryBarKey = wAQueryOptionHideQueryBarKey;
	}

	public boolean isWAQueryOptionHideWarningsKey() {
		return WAQueryOptionHideWarningsKey;
	}

	public void setWAQueryOptionHideWarningsKey(boolean wAQueryOptionHideWarningsKey) {
		WAQueryOptionHideWarningsKey = wAQueryOptionHideWarningsKey;
	}

	public boolean isWAQueryOptionHideAssumptionsKey() {
		return WAQueryOptionHideAssumptionsKey;
	}

	public void setWAQueryOptionHideAssumptionsKey(
			boolean wAQueryOptionHideAssumptionsKey) {
		WAQueryOptionHideAssumptionsKey = wAQueryOptionHideAssumptionsKey;
	}

	public boolean isWAQueryOptionHideFormulasKey() {
		return WAQueryOptionHideFormulasKey;
	}

	public void setWAQueryOptionHideFormulasKey(boolean wAQueryOptionHideFormulasKey) {
		WAQueryOptionHideFormulasKey = wAQueryOptionHideFormulasKey;
	}

	public boolean isWAQueryOptionHideWeatherBannerKey() {
		return WAQueryOptionHideWeatherBannerKey;
	}

	public void setWAQueryOptionHideWeatherBannerKey(
			boolean wAQueryOptionHideWeatherBannerKey) {
		WAQueryOptionHideWeatherBannerKey = wAQueryOptionHideWeatherBannerKey;
	}

	public boolean isWAQueryOptionHideRelatedQueriesKey() {
		return WAQueryOptionHideRelatedQueriesKey;
	}

	public void setWAQueryOptionHideRelatedQueriesKey(
			boolean wAQueryOptionHideRelatedQueriesKey) {
		WAQueryOptionHideRelatedQueriesKey = wAQueryOptionHideRelatedQueriesKey;
	}

	public boolean isWAQueryOptionHideRelatedLinksKey() {
		return WAQueryOptionHideRelatedLinksKey;
	}

	public void setWAQueryOptionHideRelatedLinksKey(
			boolean wAQueryOptionHideRelatedLinksKey) {
		WAQueryOptionHideRelatedLinksKey = wAQueryOptionHideRelatedLinksKey;
	}

	public boolean isWAQueryOptionHideSourceInformationKey() {
		return WAQueryOptionHideSourceInformationKey;
	}

	public void setWAQueryOptionHideSourceInformationKey(
			boolean wAQueryOptionHideSourceInformationKey) {
		WAQueryOptionHideSourceInformationKey = wAQueryOptionHideSourceInformationKey;
	}

	public boolean isWAQueryOptionHideFeedback_RecommendKey() {
		return WAQueryOptionHideFeedback_RecommendKey;
	}

	public void setWAQueryOptionHideFeedback_RecommendKey(
			boolean wAQueryOptionHideFeedback_RecommendKey) {
		WAQueryOptionHideFeedback_RecommendKey = wAQueryOptionHideFeedback_RecommendKey;
	}

	public boolean isWAQueryOptionHideCopyrightKey() {
		return WAQueryOptionHideCopyrightKey;
	}

	public void setWAQueryOptionHideCopyrightKey(boolean wAQueryOptionHideCopyrightKey) {
		WAQueryOptionHideCopyrightKey = wAQueryOptionHideCopyrightKey;
	}

	public boolean isWAQueryOptionHideComputationTimedKey() {
		return WAQueryOptionHideComputationTimedKey;
	}

	public void setWAQueryOptionHideComputationTimedKey(
			boolean wAQueryOptionHideComputationTimedKey) {
		WAQueryOptionHideComputationTimedKey = wAQueryOptionHideComputationTimedKey;
	}

	public boolean isWAQueryOptionHideCreateOptionsMenuKey() {
		return WAQueryOptionHideCreateOptionsMenuKey;
	}

	public void setWAQueryOptionHideCreateOptionsMenuKey(
			boolean wAQueryOptionHideCreateOptionsMenuKey) {
		WAQueryOptionHideCreateOptionsMenuKey = wAQueryOptionHideCreateOptionsMenuKey;
	}

	public boolean isWAQueryOptionHideImageMapLinksKey() {
		return WAQueryOptionHideImageMapLinksKey;
	}

	public void setWAQueryOptionHideImageMapLinksKey(
			boolean wAQueryOptionHideImageMapLinksKey) {
		WAQueryOptionHideImageMapLinksKey = wAQueryOptionHideImageMapLinksKey;
	}

	public boolean isWAQueryOptionHidePoweredByWolframAlphaFooterKey() {
		return WAQueryOptionHidePoweredByWolframAlphaFooterKey;
	}

	public void setWAQueryOptionHidePoweredByWolframAlphaFooterKey(
			boolean wAQueryOptionHidePoweredByWolframAlphaFooterKey) {
		WAQueryOptionHidePoweredByWolframAlphaFooterKey = wAQueryOptionHidePoweredByWolframAlphaFooterKey;
	}

	public View getQuery_text_view_top_gap() {
		return query_text_view_top_gap;
	}

	public void setQuery_text_view_top_gap(View query_text_view_top_gap) {
		this.query_text_view_top_gap = query_text_view_top_gap;
	}

	public boolean isFirstTime() {
		return isFirstTime;
	}

	public void setFirstTime(boolean isFirstTime) {
		this.isFirstTime = isFirstTime;
	}

	/**
	 * @param server the server to set as a short name ("production")
	 */
	public void setServer(String server) {
		// A null server throws here. The engine is rebuilt only when the short name actually
		// changes.
		boolean changed = !server.equals(this.server);
		this.server = server;
		if (changed) {
			createWAEngine();
		}
	}
	/**
	 * Returns the short name of the server
	 * @return
	 */
	public String getServer() {
		return server;
	}
	
	public String getServerMachineName() {
		return serverMachineName;
	}
	
	/**
	 * Returns the API endpoint to use with the current server
	 * @return
	 */
	public String getServerPath() {
		// serverMachineName must be set before this is called, which createWAEngine does just
		// before it; a null name throws here. Example: "api.wolframalpha.com" starts with "api"
		// and gets "/v2/query.jsp". A name that neither starts with "api" nor equals the listed
		// address gets "/api/v2/query.jsp".
		return (serverMachineName.startsWith("api") || 
				serverMachineName.equals("203.0.113.10"))
				? "/v2/query.jsp"
				: "/api/v2/query.jsp";
	}

	/**
	 * Returns the User-Agent string for requests as <app>/<version>
	 * @return
	 */
	public String getUserAgent() {
		// Computed once and cached, including the fallback. Any exception during the package
		// lookup drops the version part.
		if (userAgent == null) {
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(wolframalpha_app_pkg_name, PackageManager.GET_SIGNATURES);
				userAgent = "Wolfram Android App" + "/" + pi.versionName; //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				userAgent = "Wolfram Android App"; //$NON-NLS-1$
			}			
		}
		return userAgent;
	}
	/**
	 * Returns the WA API engine used for querying the Wolfram Alpha server
	 * @return
	 */
	public synchronized WAEngine getWAEngine() {
		return alphaEngine;
	}

	/**
	 * @param appid the appid to set
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * @return the appid
	 */
	public String getAppid() {
		return appid;
	}

	/**
	 * @param async the async to set
	 */
	public void setAsync(float async) {
		this.asyncTimeout = async;
	}

	/**
	 * @return the async timeout in seconds.
	 */
	public float getAsync() {
		return asyncTimeout;
	}

	/**
	 * @return whether recalculate is used
	 */
	public boolean isRecalculate() {
		return useRecalc;
	}
	/**
	 * @param recalculate the recalculate to set
	 */
	public void setRecalculate(boolean recalculate) {
		this.useRecalc = recalculate;
	}

	/**
	 * @return whether image map rectangles are drawn
	 */
	public boolean isDrawRectImagemap() {
		return drawRectImagemap;
	}
	/**
	 * @param drawRectImagemap the to set
	 */
	public void setDrawRectImagemap(boolean drawRectImagemap) {
		this.drawRectImagemap = drawRectImagemap;
	}

	/**
	 * @param scanTimeout the scanTimeout to set
	 */
	public void setScanTimeout(float scanTimeout) {
		// The engine is rebuilt only when the value differs.
		boolean changed = (this.scanTimeout != scanTimeout);
		this.scanTimeout = scanTimeout;
		if (changed) {
			createWAEngine();
		}
	}

	/**
	 * @return the scanTimeout
	 */
	public float getScanTimeout() {
		return scanTimeout;
	}

	/**
	 * @return the preferred image format
	 */
	public String getImageFormat() {
		return imageFormat;
	}

	/**
	 * @param fmt the preferred image format
	 */
	public void setImageFormat(String fmt) {
		// Compares the raw argument before lowercasing, so "PNG" while "png" is stored still
		// counts as a change and rebuilds the engine. A null fmt throws.
		boolean changed = !fmt.equals(imageFormat);
		imageFormat = fmt.toLowerCase(Locale.US);

		if (changed) {
			createWAEngine();
		}
	}

	/**
	 * @return the preferred unit system
	 */
	public int getUnits() {
		return units;
	}

	/**
	 * @param units System of units from UNITS_AUTOMATIC, UNITS_METRIC, or UNITS_NONMETRIC
	 */
	public void setUnits(int units) {
		boolean changed = (units != this.units);
		this.units = units;

		if (changed) {
			createWAEngine();
		}
	}

	/**
	 * @return the preferred fontsize
	 */
	public int getFontsize() {
		return fontsize;
	}

	/**
	 * @param fontsize scale factor from FONTSIZE_100 to FONTSIZE_400 from bottom to top of the range.
	 */
	public void setFontsize(int fontsize) {
		boolean changed = (fontsize != this.fontsize);
		this.fontsize = fontsize;
		if (changed) {
			createWAEngine();
		}
	}

	/**
	 * @return the working directory used for caching files
	 */
	public File getDownloadDir() {
		return downloadDir;
	}

	/**
	 * @return the working directory used for storing internal state
	 */
	public File getStateDir() {
		return stateDir;
	}

	/**
	 * @return the state of update_time_category
	 */
	public int getUpdate_time_category() {
		return update_time_category;
	}

	/**
	 * @param update_time_category the category to set for updating
	 */
	public void setUpdate_time_category(int update_time_category) {
		this.update_time_category = update_time_category;
		// Recomputes the static interval in seconds for the new category.
		setCategory_preferences();
	}

	/**
	 * @return the server category
	 */
	public String getServer_category() {
		return server_category;
	}

	/**
	 * @param server_category the server category set
	 */
	public void setServer_category(String server_category) {
		this.server_category = server_category;
	}

	// definition: String translation utility method; currently returns the original string.
	public String translated_string(String orig_string, int category)
	{
		return orig_string;
	}

	// definition: Get all Translations for simplified and traditional Chinese languages only.
	public void translations_all_simplified_traditional_chinese()
	{
		// Both static maps are replaced on every call, so earlier contents are dropped.
		translations_all_simplified_chinese	= new HashMap<String, String>();
		translations_all_traditional_chinese  = new HashMap<String, String>();

		// Add simplified Chinese translations, keyed by the English string.
		TypedArray typedArray = app.getResources().obtainTypedArray(R.array.general_translations_simplified_chinese);
		int len = typedArray.length();
		int[] translation_individual_properties = new int[len]; 
		for (int i = 0; i < len; i++) 
		{
			translation_individual_properties[i] = typedArray.getResourceId(i, 0);
			TypedArray typedArray_individual_string = null;
			if (translation_individual_properties[i] != 0)
			{
				typedArray_individual_string = app.getResources().obtainTypedArray(translation_individual_properties[i]);
			}

			// An entry is kept only when both the English and the Chinese ids are nonzero. A
			// repeated English string overwrites the earlier translation.
			if ((typedArray_individual_string != null)
					&&(typedArray_individual_string.getResourceId(ENGLISH_TRANSLATION_STRING, 0) != 0)
					&&(typedArray_individual_string.getResourceId(CHINESE_TRANSLATION_STRING, 0) != 0))
			{
				translations_all_simplified_chinese.put(getResources().getString(typedArray_individual_string.getResourceId(ENGLISH_TRANSLATION_STRING, 0)), getResources().getString(typedArray_individual_string.getResourceId(CHINESE_TRANSLATION_STRING, 0)));
			}
			// Only the two strings are kept, so each per-entry array can be recycled at once.
			if (typedArray_individual_string != null)
				typedArray_individual_string.recycle();
		}

		typedArray.recycle();

		// Add traditional Chinese translations, keyed by the English string.
		typedArray = app.getResources().obtainTypedArray(R.array.general_translations_traditional_chinese);
		len = typedArray.length();
		translation_individual_properties = new int[len]; 
		for (int i = 0; i < len; i++) 
		{
			translation_individual_properties[i] = typedArray.getResourceId(i, 0);
			TypedArray typedArray_individual_string = null;
			if (translation_individual_properties[i] != 0)
			{
				typedArray_individual_string = app.getResources().obtainTypedArray(translation_individual_properties[i]);
			}

			if ((typedArray_individual_string != null)
					&&(typedArray_individual_string.getResourceId(ENGLISH_TRANSLATION_STRING, 0) != 0)
					&&(typedArray_individual_string.getResourceId(CHINESE_TRANSLATION_STRING, 0) != 0))
			{
				translations_all_traditional_chinese.put(getResources().getString(typedArray_individual_string.getResourceId(ENGLISH_TRANSLATION_STRING, 0)), getResources().getString(typedArray_individual_string.getResourceId(CHINESE_TRANSLATION_STRING, 0)));
			}
			if (typedArray_individual_string != null)
				typedArray_individual_string.recycle();
		}
		typedArray.recycle();
	}

	//definition: Is current locale changed since last
	public boolean isLocale_changed()
	{
		return isLocale_changed;
	}
	
	//definition: set the locale changed flag
	public void setLocale_changed(boolean locale_changed)
	{
		isLocale_changed = locale_changed;
	}

	// Get and set course app language.
	public int getLanguage_courseapps() {
		return language_courseapps;
	}
	public void setLanguage_courseapps(int language_courseapps) {
		// The flag is reset to false when the value is unchanged, so it reflects only the latest
		// call.
		isLocale_changed = (language_courseapps != this.language_courseapps);
		if (isLocale_changed)
		{
			this.language_courseapps = language_courseapps;
			update_language_config();
		}
	}
	private void update_language_config() {
		Resources res = getResources();
		// Change locale settings in the app.
		Configuration config = new Configuration(res.getConfiguration());
		config = language_to_locale(config);
		res.updateConfiguration(config, res.getDisplayMetrics());		
	}
	public Configuration language_to_locale(Configuration config)
	{
		// A value not listed leaves the locale as it was.
		switch (language_courseapps)
		{
		case LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES: config.locale = Locale.US; break;
		case LANGUAGE_COURSEAPPS_SIMPLIFIED_CHINESE: config.locale = Locale.SIMPLIFIED_CHINESE; break;
		case LANGUAGE_COURSEAPPS_TRADITIONAL_CHINESE: config.locale = Locale.TRADITIONAL_CHINESE; break;
		}	
		return config;
	}

	// Convert locale to a course app language; when English is hidden, anything but simplified Chinese maps to traditional Chinese.
	private int convert_locale_to_integer_as_implemented(Locale locale)
	{
		int integer_language = LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES;		
		// The hide-English test comes first. On such builds every locale other than exactly zh_CN,
		// including English ones, maps to traditional Chinese. Otherwise "en" is a substring test
		// on the locale string (e.g. "en_US"), and an unmatched locale stays English.
		if (hide_english_htc_build && !locale.equals(Locale.SIMPLIFIED_CHINESE))
		{
			integer_language = LANGUAGE_COURSEAPPS_TRADITIONAL_CHINESE;
		}
		else if (locale.toString().contains("en")) //$NON-NLS-1$
		{
			integer_language = LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES;
		}
		else if (locale.equals(Locale.SIMPLIFIED_CHINESE))
		{
			integer_language = LANGUAGE_COURSEAPPS_SIMPLIFIED_CHINESE;
		}
		else if (locale.equals(Locale.TRADITIONAL_CHINESE))
		{
			integer_language = LANGUAGE_COURSEAPPS_TRADITIONAL_CHINESE;
		}
		return integer_language;
	}

	// Convert locale to a course app language, ignoring the hidden English setting.
	private int convert_locale_to_integer_correctly(Locale locale)
	{
		int integer_language = LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES;
		// Same mapping without the hide-English rule. Chinese locales must equal zh_CN or zh_TW
		// exactly; plain "zh" falls back to English.
		if (locale.toString().contains("en")) //$NON-NLS-1$
		{
			integer_language = LANGUAGE_COURSEAPPS_ENGLISH_UNITEDSTATES;
		}
		else if (locale.equals(Locale.SIMPLIFIED_CHINESE))
		{
			integer_language = LANGUAGE_COURSEAPPS_SIMPLIFIED_CHINESE;
		}
		else if (locale.equals(Locale.TRADITIONAL_CHINESE))
		{
			integer_language = LANGUAGE_COURSEAPPS_TRADITIONAL_CHINESE;
		}

		return integer_language;
	}

	// Whether to hide English locale on HTC builds.
	public boolean isHide_english_htc_build() 
	{
		return hide_english_htc_build;
	}
	public void setHide_english_htc_build(boolean hide_english_htc_build) {
		this.hide_english_htc_build = hide_english_htc_build;
	}

	// Code to set and retrieve recognition time preference from integer reference.
	public int getRecognition_time_courseapps() {
		return recognition_time_courseapps;
	}
	public void setRecognition_time_courseapps(int recognition_time_courseapps) {
		this.recognition_time_courseapps = recognition_time_courseapps;			
	}	
	public int getRecognition_time_Value_courseapps(int recognition_time_preference_value)
	{
		// A preference value not listed falls back to 1000 ms.
		int recognition_time_value = 1000;
		switch (recognition_time_preference_value){
		case RECOGNITION_TIME_COURSEAPPS_300: recognition_time_value = 300; break;
		case RECOGNITION_TIME_COURSEAPPS_500: recognition_time_value = 500; break;
		case RECOGNITION_TIME_COURSEAPPS_1000: recognition_time_value = 1000; break; 	// Default
		case RECOGNITION_TIME_COURSEAPPS_2000: recognition_time_value = 2000; break;
		}
		return recognition_time_value;
	}

	/**
	 * @param query the query to set
	 */
	public synchronized void setQuery(WAQuery query) {
		this.query = query;
		// Every new query also becomes the debug query.
		debugQuery = query;
	}

	/**
	 * @return the query
	 */
	public synchronized WAQuery getQuery() {
		return query;
	}
	private WAQuery query;

	public synchronized void setDebugQuery(WAQuery debugQuery) {
		this.debugQuery = debugQuery;
	}

	public synchronized WAQuery getDebugQuery() {
		return debugQuery;
	}

	public synchronized void setDebugQueryResult(WAQueryResult debugQueryResult) {
		this.debugQueryResult = debugQueryResult;
	}

	public synchronized WAQueryResult getDebugQueryResult() {
		return debugQueryResult;
	}

	/**
	 * @return the query result
	 */
	public synchronized WAQueryResult getQueryResult() {
		return queryResult;
	}

	/**
	 * @param queryResult the query result to set
	 */
	public synchronized void setQueryResult(WAQueryResult queryResult) {
		this.queryResult = queryResult;
		// Every new result also becomes the debug result.
		debugQueryResult = queryResult;
	}

	/**
	 * @param queryResult the old query result to set
	 */
	public synchronized void setOldQueryResult(WAQueryResult queryResult) {
		this.oldQueryResult = queryResult;
	}

	/**
	 * @return the old query result
	 */
	public synchronized WAQueryResult getOldQueryResult() {
		return oldQueryResult;
	}

	//////////////////////////////////////////////////////////////////////////////
	public synchronized void setQueryTask(QueryTask queryTask)
	{
		this.queryTask = queryTask;
	}
	public synchronized QueryTask getQueryTask()
	{
		return queryTask;
	}	

	//pod open and close event flag
	public boolean isPodStateChange() {
		return isPodStateChange;
	}
	public void setPodStateChange(boolean isPodStateChange) {
		this.isPodStateChange = isPodStateChange;
	}
	public String getOld_podId() {
		return old_podId;
	}
	public void setOld_podId(String podId) {
		this.old_podId = podId;
	}

	public boolean isPodStateChange_dockedpodheader() {
		return isPodStateChange_dockedpodheader;
	}
	public void setPodStateChange_dockedpodheader(boolean isPodStateChange_dockedpodheader) {
		this.isPodStateChange_dockedpodheader = isPodStateChange_dockedpodheader;
	}

	public synchronized void mergePodStateResult(WAQueryResult podstateQueryResult) {
		// Unlike the recalculate, generalization and related-queries merges below, this does no
		// null check, so queryResult must already be set.
		this.queryResult.mergePodstateResult(podstateQueryResult);
	}

	public synchronized void mergeBannerStateResult(WAQueryResult bannerstateQueryResult) {
		// Requires queryResult to be set, as above.
		this.queryResult.mergeBannerStateResult(bannerstateQueryResult);
	}

	public synchronized void mergeRecalculateResult(WAQueryResult recalcQueryResult) {
		if (this.queryResult != null)
		{
			this.queryResult.mergeRecalculateResult(recalcQueryResult);
		}
	}
	
	public synchronized void mergeGeneralizationResult(WAQueryResult generalizationQueryResult) {
		if (this.queryResult != null)
		{
			this.queryResult.mergeGeneralizationResult(generalizationQueryResult);
		}
	}
	
	public synchronized void mergeRelatedQueriesResult(WAQueryResult relatedQueriesResult)
	{
		if (this.queryResult != null)
		{
			this.queryResult.mergeRelatedQueriesResult(relatedQueriesResult);
		}
	}
	
	public void setComputationTimedOutResultsAvailable(boolean flag) {
		isComputationTimedOutResultsAvailable = flag;
	}

	public boolean getComputationTimedOutResultsAvailable() {
		return isComputationTimedOutResultsAvailable;
	}

	public boolean getPerformingQuery() {
		return isPerformingQuery;
	}

	public void setPerformingQuery(boolean flag) {
		isPerformingQuery = flag;
	}

	public boolean getImageAcquisition() {
		return isImageAcquisition;
	}

	public void setImageAcquisition(boolean isImageAcquistion) {
		this.isImageAcquisition = isImageAcquistion;
	}	

	public boolean getRelatedQueriesView() {
		return isRelatedQueriesView;
	}

	public void setRelatedQueriesView(boolean isRelatedQueriesView) {
		this.isRelatedQueriesView = isRelatedQueriesView;
	}	

	// Get and set whether license is checked. 
	public boolean getLicenseChecked() {
		return isLicenseChecked;
	}
	public void setLicenseChecked(boolean isLicenseChecked) {
		this.isLicenseChecked = isLicenseChecked;
	}	


	// Date the location notification was last shown.
	public Date getDate_location_notification_shown() {
		return date_location_notification_shown;
	}
	public void setDate_location_notification_shown(Date date_location_notification_shown){
		this.date_location_notification_shown = date_location_notification_shown;
	}

	public SubpodView subpod_imageview_resize()	{
		return subpod_imageview_resize;
	}

	public void subpod_imageview_resize(SubpodView subpod_imageview_resize) {
		this.subpod_imageview_resize = subpod_imageview_resize;
	}

	public Map<String,ArrayList<Float>> getSubpodView_scaleFactor()	{
		// Returns the live map held in the field, so changes by callers are seen here.
		return subpodView_scaleFactor;
	}

	public void setSubpodView_scaleFactor(HashMap<String,ArrayList<Float>> subpodView_scaleFactor) {
		this.subpodView_scaleFactor = subpodView_scaleFactor;
	}

	/**
	 * @return the isOnline_before
	 */
	public boolean isOnline_before() {
		return isOnline_before;
	}

	/**
	 * @param isOnline_before the isOnline_before to set
	 */
	public void setOnline_before(boolean isOnline_before) {
		this.isOnline_before = isOnline_before;
	}

	/**
	 * @return the history
	 */
	public History getHistory() {
		return history;
	}

	private History history;

	/**
	 * Saves the list of History records passed.
	 * The decision to save or discard should be made prior to creating the List.
	 * @param historyRecordsForMonth
	 */
	public void storeMonthsHistory(List<HistoryRecord> historyRecordsForMonth){
		monthsHistory = historyRecordsForMonth;
	}

	/**
	 * Returns the saved, ordered list of records or null if no list is currently saved.
	 * Subsequent calls to the method return null until storeMonthsHistory() is called again.
	 * @return
	 */
	public List<HistoryRecord> retrieveMonthsHistory(){
		// One-shot handoff: the list is returned once, and later calls return null until
		// storeMonthsHistory runs again.
		List<HistoryRecord> records = monthsHistory ;
		monthsHistory = null;
		return records ;
	}

	/**
	 * @return the favorites
	 */
	public Favorites getFavorites() {
		return favorites;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// LOCATION STUFF //////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////
	WolframAlphaLocationManager locationManager;
	private boolean useLocation;

	/**
	 * Returns the user's current location as reported by the location manager or null if not available
	 * @return
	 */
	public Location getLocation() {
		return locationManager.getLocation();
	}

	/**
	 * Returns true if the user has enabled the use of the user's location.
	 */
	public boolean isLocationEnabled() {
		return locationManager.isLocationEnabled();
	}

	/**
	 * Sets the user's preference for using their location.
	 * @param enable true to enable use of location, false to disable it.
	 */
	public void setLocationEnabled(boolean enable) {
		locationManager.setLocationEnabled(enable);
	}

	public void startLocationUpdates() {
		locationManager.startLocationUpdates();
	}

	public void pauseLocationUpdates() {
		locationManager.pauseLocationUpdates();
	}

	public void resumeLocationUpdates() {
		locationManager.resumeLocationUpdates();
	}

	public void setUpdateType(int updateType) {
		locationManager.setUpdateType(updateType);
	}

	public int getUpdateType() {
		return locationManager.getUpdateType();
	}

	public void setUseCustomKeyboard(boolean useCustomKeyboard) {
		// isUseCustomKeyboardChanged compares against the value before the latest call. Setting
		// the same value twice in a row therefore reports no change.
		prevUseCustomKeyboard = this.useCustomKeyboard;
		this.useCustomKeyboard = useCustomKeyboard;
	}

	public boolean isUseCustomKeyboard() {
		return useCustomKeyboard;
	}

	public boolean isUseCustomKeyboardChanged() {
		return prevUseCustomKeyboard != useCustomKeyboard;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// OTHER STUFF ///////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @param listener the preference changed listener to add
	 */
	public void addPreferenceChangeListener(PreferenceChangeListener listener) {
		// Guarded by the list itself, the same lock used for notification.
		synchronized(prefsListeners) {
			prefsListeners.add(listener);
		}
	}
	public void notifyPreferenceChangeListeners() {
		synchronized(prefsListeners) {
			// Listeners run in registration order while the list lock is held.
			for (PreferenceChangeListener listener : prefsListeners) {
				listener.preferenceChanged();
			}
		}
	}

	// definition: popup setting (indicate to show popup or not). True: display popup; false: do not display popup.
	public boolean is_query_result_show_courseapps_popup_window()
	{
		return is_query_result_show_courseapps_popup;
	}
	public void set_is_query_result_show_courseapps_popup_window(boolean is_query_result_show_courseapps_popup)
	{
		this.is_query_result_show_courseapps_popup = is_query_result_show_courseapps_popup;
	}

	// definition: get build name for app.
	public void getBuildName(){
		// The checks are independent. The amazon flag is also set for HTC and Samsung builds, and
		// HTC builds additionally hide English. A build name matching none of these leaves every
		// flag false.
		if (getResources().getString(R.string.build_name).equals("android_market_build")){
			is_android_market_build = true;
		}
		if (getResources().getString(R.string.build_name).equals("amazon_market_build") || getResources().getString(R.string.build_name).equals("htc_market_build") || getResources().getString(R.string.build_name).equals("samsung_market_build")){
			is_amazon_market_build = true;
		}

		if (getResources().getString(R.string.build_name).equals("barnesandnoble_market_build")){
			is_barnesandnoble_market_build = true;
		}

		if (getResources().getString(R.string.build_name).equals("htc_market_build")){
			is_htc_market_build = true;
			hide_english_htc_build = true;
		}
		if (getResources().getString(R.string.build_name).equals("samsung_market_build")){
			is_samsung_market_build = true;
		}		
	}
	public boolean is_android_market_build_type()
	{
		return is_android_market_build;		
	}
	public boolean is_amazon_market_build_type()
	{
		return is_amazon_market_build;		
	}
	public boolean is_barnesandnoble_market_build_type()
	{
		return is_barnesandnoble_market_build;		
	}
	public boolean is_htc_market_build_type()
	{
		return is_htc_market_build;		
	}
	public boolean is_samsung_market_build_type()
	{
		return is_samsung_market_build;		
	}


	// definition: whether the app is used as an sdk project.
	public boolean is_used_as_sdk_project() {
		return is_used_as_sdk;
	}

	public void set_is_used_as_sdk_project(boolean is_used_as_sdk) {
		this.is_used_as_sdk = is_used_as_sdk;
	}

	public String getDensity(){

		DisplayMetrics metrics = getResources().getDisplayMetrics();		
		String density_tag = ""; //$NON-NLS-1$
		// Thresholds are DENSITY_LOW 120, MEDIUM 160 and HIGH 240 dpi. Anything above 240, e.g.
		// 320, is reported as "xhdpi".
		if(metrics.densityDpi <= DisplayMetrics.DENSITY_LOW)
		{	
			density_tag = "ldpi"; //$NON-NLS-1$
		}
		else if(metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)		// i.e., 160 or below
		{	
			density_tag = "mdpi"; //$NON-NLS-1$
		}
		else if(metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH)		// i.e., 240 or below
		{	
			density_tag = "hdpi"; //$NON-NLS-1$
		}
		else
		{
			density_tag = "xhdpi"; //$NON-NLS-1$
		}	
		return density_tag;		
	}
	
	public boolean isKindleFire(){
		// The manufacturer match is exact and case-sensitive. The "Kindle Fire" model also
		// requires the matching device code.
		if (android.os.Build.MANUFACTURER.equals("Amazon")){    	    													//$NON-NLS-1$  	    						
			if (((android.os.Build.MODEL.equals("Kindle Fire"))&&(android.os.Build.DEVICE.equals("D01E")))||			//$NON-NLS-1$ 	//$NON-NLS-2$ 
					(android.os.Build.MODEL.equals("KFOT"))||														//$NON-NLS-1$
					(android.os.Build.MODEL.equals("KFTT"))||														//$NON-NLS-1$
					(android.os.Build.MODEL.equals("WFJWI"))||														//$NON-NLS-1$
					(android.os.Build.MODEL.equals("WFJWA"))){														//$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	public boolean isLargeMDPI_device() {
		return (isLargeDevice() && getDensity().equals("mdpi")); //$NON-NLS-1$
	}

	// Checks if network connection is on (or is attempting to connect).
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		// Null when there is no active network, which yields false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) { 
			return true;
		} 
		return false; 
	}

	public int[] getScreenDimensions(){

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int[] widthHeight = new int[2];
		widthHeight[0] = metrics.widthPixels;
		widthHeight[1] = metrics.heightPixels;

		return widthHeight;
	}
	
	public float getScreenDensity(){

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// density is densityDpi / 160, e.g. 1.5 at 240 dpi. createWAEngine multiplies the
		// magnification by it.
		return metrics.density;
	}

	public boolean useDockedInputField(){
		// The docked input field is used on large and xlarge screens alike.
		return isLargeDevice;
	}

	public boolean isLargeHoneycombDevice() {
		return isLargeHoneycombDevice;
	}

	public boolean isLargeDevice() {
		return isLargeDevice;
	}

	public boolean isXlargeDevice() {
		return isXlargeDevice;
	}

	public boolean isHoneycombDeviceandAbove() {
		return isHoneycombDeviceandAbove;
	}		

	// Returns current version number.
	public String getVersion(){
		return new Resources(getResources().getAssets(), getResources().getDisplayMetrics(), getResources().getConfiguration()).getString(R.string.version_number);
	}		


	//Converts a file to a bitmap
	public static Bitmap createBitmapFromFile(File imageFile) {

		// Create a Bitmap from the supplied File.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inScaled = false keeps the file's pixel size regardless of screen density. decodeFile
		// returns null when the file cannot be decoded.
		opts.inScaled = false;
		return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
	}

	/**
	 * Translates the short server name (e.g., "production") to its machine name.
	 * Returns the production machine name if the short name is not defined.
	 * @param shortName short server name to translate
	 * @return
	 */
	public String convertShortServerToFullName(String shortName) {
		try {
			String[] shortNames = new Resources(getResources().getAssets(), getResources().getDisplayMetrics(), getResources().getConfiguration()).getStringArray(R.array.server_short_names);
			String[] longNames = new Resources(getResources().getAssets(), getResources().getDisplayMetrics(), getResources().getConfiguration()).getStringArray(R.array.server_long_names);
			// The first matching short name wins.
			for (int i = 0; i < shortNames.length; i++) {
				if (shortNames[i].equals(shortName)) {
					// On HTC builds the production machine name is swapped for a language-specific
					// host. For English the switch matches no case, so the loop goes on to later
					// entries. If none match, the warning below is logged and the production name
					// is returned.
					if (is_htc_market_build && longNames[i].equals("api.wolframalpha.com")) { //$NON-NLS-1$
						// Use the language-specific server on HTC builds
						switch (this.getLanguage_courseapps()) {
						case LANGUAGE_COURSEAPPS_SIMPLIFIED_CHINESE:
							return "api-cn.wolframalpha.com"; //$NON-NLS-1$
						case LANGUAGE_COURSEAPPS_TRADITIONAL_CHINESE:
							return "api-tw.wolframalpha.com"; //$NON-NLS-1$
						}
					} else {
						return longNames[i];						
					}
				}
			}
		} catch (Resources.NotFoundException e) {
		}

		// Reached when no short name matches, when the server arrays are missing (the
		// NotFoundException above is swallowed), or in the HTC English case. server_short_names
		// and server_long_names must be parallel arrays of the same length and order.
		Log.w(LOGTAG, "Short server name " + shortName + " cannot be converted to machine name; defaulting to production server"); //$NON-NLS-1$ //$NON-NLS-2$
		return "api.wolframalpha.com"; //$NON-NLS-1$
	}	


	/**
	 * Returns a wolframalpha: URI for opening a particular query in the Wolfram|Alpha app.
	 * @param query The query to embed in the URI string
	 * @return The query URI
	 */
	public static String queryToAppURI(WAQuery query)
	{
		StringBuilder builder = new StringBuilder("wolframalpha:///?i="); //$NON-NLS-1$
		try
		{
			// Only the input is URL-encoded. If the encoding were rejected, the URI would carry an
			// empty "i=".
			builder.append(URLEncoder.encode(query.getInput(), "UTF-8")); //$NON-NLS-1$
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported
		}
		// Assumptions are encoded too, as WolframAlpha.handleIntent decodes them, each as its own
		// "&a=" parameter, in the order the query returns them.
		for (String assumption : query.getAssumptions())
		{
			builder.append("&a="); //$NON-NLS-1$
			builder.append(Uri.encode(assumption));
		}
		return builder.toString();
	}

	/**
	 * Returns API parameters built from an appURL that's already been encoded such that it will appear
	 * in a URL query string.
	 *
	 * Everything up to and including the first '?' is dropped, if present. The result is prefixed with '&'
	 * if needed, and the "i" and "a" parameters are renamed to "input" and "assumption".
	 * So,
	 * wolframalpha:///?i=foo&a=bar would return &input=foo&assumption=bar
	 * http://www.wolframalpha.com/?i=foo&a=bar would return &input=foo&assumption=bar
	 * i=foo&a=bar would return &input=foo&assumption=bar
	 *
	 * @param appURL App URL to use
	 * @return A query string
	 */
	public static String apiParamsFromAppURL(String appURL)
	{
		int questionMarkPos = appURL.indexOf('?');
		if (questionMarkPos >= 0)
		{
			appURL = appURL.substring(questionMarkPos + 1);
		}
		// The leading '&' lets the first parameter match the "&i=" and "&a=" renames. Without it
		// "i=foo" would keep its short name.
		if (!appURL.startsWith("&")) //$NON-NLS-1$
		{
			appURL = "&" + appURL; //$NON-NLS-1$
		}
		appURL = appURL.replace("&i=", "&input="); //$NON-NLS-1$ //$NON-NLS-2$
		appURL = appURL.replace("&a=", "&assumption="); //$NON-NLS-1$ //$NON-NLS-2$
		return appURL;
	}
}
