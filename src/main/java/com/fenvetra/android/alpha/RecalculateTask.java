package com.fenvetra.android.alpha;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.android.alpha.view.QueryResultView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecalculateTask is an AsyncTask that calls the performRecalculate method
 * of the WAEngine and updates the display as results come back.
 * 
 */
public class RecalculateTask extends AsyncTask<String, Integer, Object> {

	private static final Integer PROGRESS_QUERYRESULT_DONE = 1;
	private static final Integer PROGRESS_IMAGES_PARTIAL = 2;
	
	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	private QueryResultAdapter adapter; // adapter for QueryResultView listview
	private QueryResultView queryResultsView;
	private WAQueryResult origQueryResult;
	private boolean isTryAgain;
	
	/**
	 * Volatile because it is written on the background thread and read in onProgressUpdate on the
	 * UI thread.
	 */
	private volatile WAQueryResult queryResult;
	
	/**
	 * Constructor for RecalculateTask.
	 * @param queryResultsView
	 * @param origQueryResult
	 * @param isTryAgain
	 */
	public RecalculateTask(ListView queryResultsView, WAQueryResult origQueryResult, 
			boolean isTryAgain) {
		this.adapter = (QueryResultAdapter) queryResultsView.getAdapter();
		this.queryResultsView = (QueryResultView)queryResultsView;
		this.origQueryResult = origQueryResult;
		this.isTryAgain = isTryAgain;
	}
	
	/**
	 * Calls performRecalculate in the background.
	 * Also merges the WAQueryResult from the Recalculate with
	 * the WAQueryResult from the standard call and spawns threads to
	 * initiate acquiring images in parallel.
	 * Finally, returns the queryResult or the WAException.
	 * @param recalcURLSequence
	 * @return Object, which will be WAQueryResult or WAException
	 */
	@Override
	protected Object doInBackground(String... recalcURLSequence) {
		Object queryResultOrException = null;
		String recalcURL = recalcURLSequence[0];
		WAEngine alphaEngine = app.getWAEngine();
		// 5 s for the recalculation only; the shared engine gets the Scan timeout setting back.
		alphaEngine.setScanTimeout(5.0);
		try { 
			try {
				queryResult = alphaEngine.performRecalculate(recalcURL);
			} finally {
				alphaEngine.setScanTimeout(app.getScanTimeout());
			}
			// The merge happens before PROGRESS_QUERYRESULT_DONE is published, so the UI is told
			// only after the result has been merged.
			app.mergeRecalculateResult(queryResult);
			
			publishProgress(PROGRESS_QUERYRESULT_DONE);
			
			WAPod[] pods = queryResult.getPods();
			List<Thread> runningThreads = new ArrayList<Thread>(pods.length);
			// One thread per pod, so pods fetch their images in parallel.
			for (int i = 0; i < pods.length; i++) {
				final WAPod pod = pods[i];
		        Thread t = new Thread(new Runnable() {
		            @Override
		            public void run()
		            {
		            	try {
		            		pod.acquireImages();
		            		// publishProgress may be called from these extra threads; the update
		            		// is still delivered on the UI thread.
		            		publishProgress(PROGRESS_IMAGES_PARTIAL);
		            		
		            		if (pod.getAsyncURL() != null) {
		            			pod.finishAsync();
		            			publishProgress(PROGRESS_IMAGES_PARTIAL);
		            		}
		            		
		            	} catch (WAException e) {
		            		Log.e("Wolfram|Alpha", "RecalculateTask: images of " + pod.getTitle(), e);
		            	}
		            }
		        });
		        t.start();
		        runningThreads.add(t);
			}
			
			// Every pod thread is joined before returning, so onPostExecute runs only after all
			// images are fetched or have failed.
			for (Thread t : runningThreads) {
		            try {
		                // An interrupt skips the wait for this thread only; the loop moves on to
		                // the next.
		                t.join();
		            } catch (InterruptedException e) {
		            }
		    }
			
		} catch (WAException e) {
			Log.e("Wolfram|Alpha", "RecalculateTask: " + recalcURL + 
					"  Exception: " + e);
			queryResultOrException = e;
			// Published on failure as well, so the adapter still gets its append call, with an
			// empty pod array if queryResult is null.
			publishProgress(PROGRESS_QUERYRESULT_DONE);
		}
        return (queryResultOrException == null)
        		? queryResult : queryResultOrException;
	}
	
	/**
	 * Updates the adapter when images are acquired.
	 * @param progress
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// if the adapter holds a different queryresult, then don't bother to update
		if (origQueryResult == adapter.getQueryResult()) {
			// Only the first progress code appends pods; the image code only refreshes the list.
			if (progress[0].equals(PROGRESS_QUERYRESULT_DONE)) {
				if (queryResult != null) {
					adapter.appendPods(queryResult.getPods(), isTryAgain);
				} else {
					adapter.appendPods(new WAPod[] {}, isTryAgain);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Updates the adapter when the task is complete and 
	 * calls RelatedQueriesTask if there are related queries.
	 * @param queryResultOrException
	 */
	@Override
	protected void onPostExecute(Object queryResultOrException) {
		// if the adapter holds a different queryresult, then don't bother to update
		if (origQueryResult == adapter.getQueryResult()) {
			adapter.notifyDataSetChanged();			
		}
		// Related queries are fetched even when the adapter now holds another result; an empty URL
		// means there are none.
		String relatedQueries = origQueryResult.getRelatedQueriesURL();
		if (!relatedQueries.equals("") && !app.isWAQueryOptionHideRelatedQueriesKey()) {
			RelatedQueriesTask relatedQueriesTask = new RelatedQueriesTask(queryResultsView, origQueryResult);
			relatedQueriesTask.execute(relatedQueries);
		}
	}	
}
