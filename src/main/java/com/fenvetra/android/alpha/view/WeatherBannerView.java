/*
 * Builds a weather banner: it sets the title text from a translation of the banner's title,
 * inflates a subpod layout whose WeatherBannerSubpodView shows the banner image, and then appends
 * a footer of pod state buttons. The footer is added only when some pod state has exactly one
 * name. populate must run first, since it sets the banner and the inflater that both private
 * helpers use. The title view and the progress bar are looked up among this view's existing
 * children, so the layout must already contain them.
 */
package com.fenvetra.android.alpha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.android.alpha.PodStateButtonData;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.util.logging.Logger;

/**
 * View used to display a banner of weather data.
 */
public class WeatherBannerView extends LinearLayout {

	public static final String PREFS_NAME = "MyPrefsFile";
	WABanner banner;
	Logger logger = Logger.getLogger("com.fenvetra.android.alpha.view.WeatherBannerView");
	private View activityMeter = null;
	private LayoutInflater inflater;
	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	/**
	 * Constructor WeatherBannerView
	 * @param context context
	 * @param attrs attribute sets
	 */
	public WeatherBannerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Populate the WeatherBannerView
	 * @param banner {@link WABanner} object from which view is to be populated
	 */
	public void populate(WABanner banner) {
		this.banner = banner;
		// The inflater is created here rather than in the constructor, so populatebannerpod and
		// populateBannerFooter work only after this line.
		inflater = LayoutInflater.from(getContext());

		TextView bannerTitleView = (TextView) this
				.findViewById(R.id.weather_banner_title);
		bannerTitleView.setText(app.translated_string(banner.getWeatherBannerTitle(),WolframAlphaApplication.TRANSLATIONS_GENERAL));

		WAPodState[] WeatherBannerPodStates = banner.getweatherBannerPodstates();

		boolean displayPodStateButtons = false;

		// Only single-name states get buttons, so the footer is built only if at least one exists;
		// an empty array leaves it out.
		for (WAPodState state : WeatherBannerPodStates) {
			if (state.getNames().length == 1)
				displayPodStateButtons = true;
		}

		populatebannerpod();

		if (displayPodStateButtons)
			populateBannerFooter(WeatherBannerPodStates);

	}

	private void populatebannerpod() {

		View subpodLayout = inflater.inflate(
				R.layout.weatherbanner_subpod, null);

		addView(subpodLayout);

		WeatherBannerSubpodView banner_subpodView = (WeatherBannerSubpodView) subpodLayout
				.findViewById(R.id.weatherbanner_subpod_view);
		banner_subpodView.populate(banner);
	}

	private void populateBannerFooter(WAPodState[] podStates) {

		LinearLayout optionsFooter = (LinearLayout) inflater.inflate(R.layout.pod_footer, null);

		FlowLayout podStateButtonFrame = (FlowLayout) optionsFooter
				.findViewById(R.id.podstate_button_frame);
		
		// Button ids start at 50 and rise by one per button; for example, three single-name states
		// get ids 50, 51 and 52.
		int buttonID=50;
		
		// The progress bar is looked up once and shared by every button's tag.
		activityMeter = this.findViewById(R.id.weather_podstate_progressbar);

		for (final WAPodState podState : podStates) {

			final String[] podStateName = podState.getNames();

			if (podStateName.length != 1)
				continue;

			final Button podStateButton = (Button) inflater.inflate(
					R.layout.podstate_button, null);

			podStateButton.setText(app.translated_string(podStateName[0],WolframAlphaApplication.TRANSLATIONS_GENERAL));
			podStateButton.setTag(new PodStateButtonData(podState,0,banner.getWeatherBannerTitle(),"",activityMeter,null, null));
			podStateButton.setId(buttonID);
			buttonID++;
			podStateButtonFrame.addView(podStateButton);

		}
		// The footer is added after the banner subpod, so it follows the subpod in this layout.
		addView(optionsFooter);
	}
}
