/*
 * populate fills an inflated PodView with one pod. It sets the translated title, shows an info
 * button when the pod has infos, definitions or notes, appends a subpod layout for each subpod,
 * and adds a footer of state buttons. The subpod scales live in the application's
 * subpodView_scaleFactor map under the pod id, so they outlast the view. State buttons carry their
 * data in tags and get no click listener here. populate only adds views, so it expects a freshly
 * inflated view.
 */
package com.fenvetra.android.alpha.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.android.alpha.PodStateButtonData;
import com.fenvetra.android.alpha.QueryResultAdapter;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.InfoActivity;

import java.util.ArrayList;

/**
 * Row of the result list that shows one pod: its title, a SubpodView for each subpod and a
 * button for each of its states.
 */
public class PodView extends LinearLayout {

	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();

	public PodView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Populate the PodView
	 * @param pod {@link WAPod} object from which view is to be populated
	 * @param adapter adapter of the result list
	 * @param position list position of the pod, kept in the state buttons' tags for swapPod
	 */
	public void populate(WAPod pod, QueryResultAdapter adapter, int position) {
		// The activity's context, so the subpod views get their gesture listeners from it.
		LayoutInflater inflater = LayoutInflater.from(getContext());

		((TextView) findViewById(R.id.pod_title)).setText(app.translated_string(pod.getTitle(), WolframAlphaApplication.TRANSLATIONS_GENERAL));

		// The info button opens InfoActivity on the pod: its general layout for infos, or the
		// definitions or notes panel when the pod has only those.
		final int infos = pod.getInfos().length, definitions = pod.getDefinitions().length, notes = pod.getNotes().length;
		// When all three counts are 0, the info button keeps the visibility its layout gives it.
		if (infos + definitions + notes > 0) {
			final String podTitle = pod.getTitle();
			View infoButton = findViewById(R.id.info_button);
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Example: infos 0, definitions 2 and notes 1 match neither branch, so the
					// general info label stays because two kinds are present.
					int infoType = R.string.info_activity_label;
					if (infos == 0 && notes == 0)
						infoType = R.string.definitions_view_label;
					else if (infos == 0 && definitions == 0)
						infoType = R.string.notes_view_label;
					Intent intent = new Intent(getContext(), InfoActivity.class);
					intent.putExtra(InfoActivity.INFOTYPE_KEY, getContext().getString(infoType));
					intent.putExtra(InfoActivity.PODTITLE_KEY, podTitle);
					getContext().startActivity(intent);
				}
			});
		}

		WASubpod[] subpods = pod.getSubpods();
		// Each subpod starts at its own size; SubpodView lays image map buttons over it by this
		// scale, which a double tap changes. A pod with this id and another number of subpods
		// starts anew.
		ArrayList<Float> scales = app.subpodView_scaleFactor.get(pod.getID());
		// Example: a pod stored with 3 scales that now arrives with 2 subpods gets a new list [1,
		// 1] in place of the old one.
		if (scales == null || scales.size() != subpods.length) {
			scales = new ArrayList<Float>();
			for (int i = 0; i < subpods.length; i++)
				scales.add(1f);
			app.subpodView_scaleFactor.put(pod.getID(), scales);
		}
		for (int i = 0; i < subpods.length; i++) {
			// Each subpod gets its own inflated layout, and its index i picks the matching entry
			// of the scale list.
			View subpodLayout = inflater.inflate(R.layout.subpod, null);
			addView(subpodLayout);
			((SubpodView) subpodLayout.findViewById(R.id.subpod_view)).populate(subpods[i], pod.getTitle(), pod.getID(), i);
		}

		// As on the weather banner, a state with several names (a state list) gets no button.
		LinearLayout optionsFooter = null;
		// Every state button's tag holds this same progress bar view.
		View activityMeter = findViewById(R.id.podstate_progressbar);
		for (WAPodState podState : pod.getPodStates()) {
			if (podState.getNames().length != 1)
				continue;
			// The footer is inflated only when first needed, so a pod with no single-name states
			// gets no footer.
			if (optionsFooter == null)
				optionsFooter = (LinearLayout) inflater.inflate(R.layout.pod_footer, null);
			Button podStateButton = (Button) inflater.inflate(R.layout.podstate_button, null);
			podStateButton.setText(app.translated_string(podState.getNames()[0], WolframAlphaApplication.TRANSLATIONS_GENERAL));
			// position ties the button to this row of the adapter; the last two fields are null
			// for pod buttons.
			podStateButton.setTag(new PodStateButtonData(podState, position, pod.getTitle(), pod.getID(), activityMeter, null, null));
			((FlowLayout) optionsFooter.findViewById(R.id.podstate_button_frame)).addView(podStateButton);
		}
		if (optionsFooter != null)
			addView(optionsFooter);
	}
}
