/*
 * Supplies a single list row showing the title of whatever view is docked at
 * QueryResultView.pod_view_docked. The title is copied from that view's pod title, or else its
 * weather banner title, each time the row is drawn, so notifyDataSetChanged must be called after
 * the docked view changes.
 */
package com.fenvetra.android.alpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetra.android.alpha.view.QueryResultView;

/**
 * Adapter of the docked pod header: one row with the title of the row that
 * QueryResultView.pod_view_docked holds (a pod or the weather banner).
 */
public class DockedPodHeaderAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public DockedPodHeaderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns the current docked view, which may be null.
		return QueryResultView.pod_view_docked;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered, since the layout is the same for every
		// position.
		View view = (convertView != null) ? convertView : inflater.inflate(R.layout.pod_docked_title_bar, parent, false);
		// Stays empty when no view is docked or the docked view has neither title view.
		CharSequence title = "";
		View docked = QueryResultView.pod_view_docked;
		if (docked != null) {
			View titleView = docked.findViewById(R.id.pod_title);
			if (titleView == null)
				titleView = docked.findViewById(R.id.weather_banner_title);
			if (titleView != null)
				title = ((TextView) titleView).getText();
		}
		((TextView) view.findViewById(R.id.pod_docked_title)).setText(title);
		return view;
	}
}
