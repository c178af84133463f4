/*
 * Inflates the assumptions layout and adds one row for each assumption that is not a formula. Each
 * row has a label and a FlowLayout of clickable choices. A click casts the creating context to the
 * WolframAlpha activity and calls runQueryWithAssumption with that choice's input and description,
 * so the view must be built from that activity.
 */
package com.fenvetra.android.alpha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.activity.WolframAlpha;

/**
 * The assumptions row of the result list: for each assumption other than a formula, the value in
 * use and the other values, each of which re-runs the query with that value assumed.
 */
public class AssumptionsView extends LinearLayout {

	/**
	 * @param context the WolframAlpha activity, which runs the query of a chosen value
	 * @param assumptions the result's assumptions; the formula ones have their own row
	 */
	public static AssumptionsView createFromXML(final Context context, WAAssumption[] assumptions) {
		LayoutInflater inflater = LayoutInflater.from(context);
		AssumptionsView view = (AssumptionsView) inflater.inflate(R.layout.assumptions_view, null);
		for (WAAssumption assumption : assumptions) {
			// The test is by prefix, so any type that begins with "Formula" is skipped.
			if (assumption.getType().startsWith("Formula"))
				continue;
			// descriptions and inputs are read at the same index, so inputs must be at least as
			// long as descriptions. Index 0 labels the row.
			String[] descriptions = assumption.getDescriptions();
			String[] inputs = assumption.getInputs();
			View row = inflater.inflate(R.layout.assumptions_row, null);
			((TextView) row.findViewById(R.id.assumptions_text)).setText(descriptions[0]);
			FlowLayout choices = (FlowLayout) row.findViewById(R.id.assumption_choices_panel);
			// The value in use comes first; the others are the choices.
			for (int i = 1; i < descriptions.length; i++) {
				// These are captured on each pass, so every listener sends its own choice's input
				// and label.
				final String input = inputs[i];
				final String label = descriptions[i];
				TextView choice = (TextView) inflater.inflate(R.layout.assumption_choices_text, null);
				choice.setText(label);
				choice.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						((WolframAlpha) context).runQueryWithAssumption(input, label);
					}
				});
				choices.addView(choice);
			}
			view.addView(row);
		}
		return view;
	}

	public AssumptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
