/*
 * Fetches the generalization answer off the UI thread, merges it, then acquires images for each
 * new pod on its own thread and waits for all of them. Progress codes tell the UI thread to append
 * the new pods once and to redraw as images arrive; both UI callbacks act only while the adapter
 * still shows origQueryResult. When the work ends, onPostExecute decides whether to start
 * RelatedQueriesTask itself.
 */
package com.fenvetra.android.alpha;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * GeneralizationTask fetches the answer of a result's generalization, merges its pods into the
 * result and appends them to the list, then starts the related queries when no recalculation
 * will start them.
 */
public class GeneralizationTask extends AsyncTask<String, Integer, Object> {

	/**
	 * 1 means the answer is merged and its pods can be appended; 2 means some pod's images changed
	 * and only a redraw is needed.
	 */
	private static final Integer PROGRESS_QUERYRESULT_DONE = 1;
	private static final Integer PROGRESS_IMAGES_PARTIAL = 2;

	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	private QueryResultAdapter adapter;
	private ListView queryResultsView;
	private WAQueryResult origQueryResult;

	/** Written on the background thread, read in onProgressUpdate on the UI thread. */
	private volatile WAQueryResult queryResult;

	public GeneralizationTask(ListView queryResultsView, WAQueryResult origQueryResult) {
		this.adapter = (QueryResultAdapter) queryResultsView.getAdapter();
		this.queryResultsView = queryResultsView;
		this.origQueryResult = origQueryResult;
	}

	/**
	 * Fetches and merges the generalization's answer, then acquires the images of its pods in
	 * parallel. Returns the answer or the WAException.
	 */
	@Override
	protected Object doInBackground(String... urlSequence) {
		String url = urlSequence[0];
		try {
			queryResult = app.getWAEngine().performRecalculate(url);
			// The merge happens before progress is published, so the UI step that appends pods
			// always runs after it.
			app.mergeGeneralizationResult(queryResult);
			publishProgress(PROGRESS_QUERYRESULT_DONE);

			WAPod[] pods = queryResult.getPods();
			List<Thread> runningThreads = new ArrayList<Thread>(pods.length);
			for (final WAPod pod : pods) {
				// One thread per pod lets slow image downloads run side by side; each thread
				// catches its own WAException, so one failing pod does not stop the others.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							pod.acquireImages();
							publishProgress(PROGRESS_IMAGES_PARTIAL);
							// finishAsync is called after the images only for a pod with an async
							// URL, followed by a second redraw.
							if (pod.getAsyncURL() != null) {
								pod.finishAsync();
								publishProgress(PROGRESS_IMAGES_PARTIAL);
							}
						} catch (WAException e) {
						}
					}
				});
				t.start();
				runningThreads.add(t);
			}
			// Waiting for every image thread keeps onPostExecute from running before all pods are
			// done; an interrupt skips the wait on that one thread only.
			for (Thread t : runningThreads) {
				try {
					t.join();
				} catch (InterruptedException e) {
				}
			}
			return queryResult;
		} catch (WAException e) {
			Log.e("Wolfram|Alpha", "GeneralizationTask: " + url + "  Exception: " + e);
			// The adapter still gets its append call, with no pods, so the progress row ends.
			publishProgress(PROGRESS_QUERYRESULT_DONE);
			return e;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// if the adapter holds a different queryresult, then don't bother to update
		if (origQueryResult == adapter.getQueryResult()) {
			if (progress[0].equals(PROGRESS_QUERYRESULT_DONE)) {
				// queryResult stays null only when performRecalculate threw, hence the empty
				// array.
				adapter.appendgeneralizationPods(queryResult != null ? queryResult.getPods() : new WAPod[] {});
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * QueryTask starts the related queries only without a recalculation or a generalization, and
	 * RecalculateTask after a recalculation; so they start here when no recalculation runs.
	 */
	@Override
	protected void onPostExecute(Object queryResultOrException) {
		if (origQueryResult == adapter.getQueryResult()) {
			adapter.notifyDataSetChanged();
		}
		// Example: with a non-empty recalculate URL and isRecalculate() true, RecalculateTask will
		// start the related queries, so nothing starts here.
		boolean recalculates = !origQueryResult.getRecalculateURL().equals("") && app.isRecalculate();
		String relatedQueries = origQueryResult.getRelatedQueriesURL();
		// Also skipped when the result has no related-queries URL or the user's option hides
		// related queries.
		if (!recalculates && !relatedQueries.equals("") && !app.isWAQueryOptionHideRelatedQueriesKey()) {
			new RelatedQueriesTask(queryResultsView, origQueryResult).execute(relatedQueries);
		}
	}
}
