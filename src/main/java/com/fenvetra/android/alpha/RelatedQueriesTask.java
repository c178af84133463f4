/*
 * Runs one network request off the UI thread, merges the related queries it returns, and on the UI
 * thread hands them to the adapter. The UI step runs only if the adapter still shows the result
 * the task was started for, so a late answer for an older query changes nothing on screen.
 */
package com.fenvetra.android.alpha;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAQueryResult;

/**
 * RelatedQueriesTask fetches the related queries of a result, merges them into the result and
 * shows them in the list in place of their progress row.
 */
public class RelatedQueriesTask extends AsyncTask<String, Integer, Object> {

	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	private QueryResultAdapter adapter;
	private WAQueryResult origQueryResult;

	/**
	 * Only the adapter and the original result are kept; the list view itself is not held.
	 */
	public RelatedQueriesTask(ListView queryResultsView, WAQueryResult origQueryResult) {
		this.adapter = (QueryResultAdapter) queryResultsView.getAdapter();
		this.origQueryResult = origQueryResult;
	}

	/**
	 * Fetches and merges the related queries' answer. Returns the answer or the WAException.
	 */
	@Override
	protected Object doInBackground(String... urlSequence) {
		String url = urlSequence[0];
		try {
			// The related-queries URL is fetched through performRecalculate, as GeneralizationTask
			// does for its URL.
			WAQueryResult queryResult = app.getWAEngine().performRecalculate(url);
			app.mergeRelatedQueriesResult(queryResult);
			return queryResult;
		} catch (WAException e) {
			Log.e("Wolfram|Alpha", "RelatedQueriesTask: " + url + "  Exception: " + e);
			return e;
		}
	}

	/**
	 * Replaces the progress row with the related queries; after a failure, with none, which
	 * hides the row.
	 */
	@Override
	protected void onPostExecute(Object queryResultOrException) {
		// if the adapter holds a different queryresult, then don't bother to update
		if (origQueryResult == adapter.getQueryResult()) {
			// The == check above compares objects, not queries, so an adapter showing any other
			// result object, even for the same input, is left alone.
			adapter.appendRelatedQueries(queryResultOrException instanceof WAQueryResult
					? ((WAQueryResult) queryResultOrException).getRelatedQueries() : new String[] {});
			adapter.notifyDataSetChanged();
		}
	}
}
