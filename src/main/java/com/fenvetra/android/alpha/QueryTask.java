/*
 * Runs one query against the WAEngine on a background thread and pushes the result into the
 * results list's QueryResultAdapter. It has two modes. A full query fades out the old results and
 * runs a ping loop that posts connecting, computing and communicating overlays to UIhandler. A pod
 * or banner state change (podStateButtonData non-null) only shows that button's activity meter and
 * swaps in the returned pod or banner. doInBackground sets the query parameters, performs the
 * query, stores the result in the application, publishes PROGRESS_QUERYRESULT_DONE, then blocks
 * until per-pod and per-banner image threads finish. The volatile flags wasCancelled, wasStopped
 * and isProgress_QueryResult_Done are shared by the UI, worker and ping threads and are rechecked
 * between steps.
 */
package com.fenvetra.android.alpha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryParameters;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.net.WAHttpException;
import com.fenvetra.android.alpha.activity.WolframAlpha;
import com.fenvetra.android.alpha.view.QueryInputView;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * The Object result handed to onPostExecute is the WAQueryResult, the WAException caught while
 * querying, or null when the task was cancelled before finishing.
 */
public class QueryTask extends AsyncTask <WAQuery, Integer, Object> {
	private WAQuery query;
	
	private WolframAlphaApplication app;

	private QueryInputView queryInputView;
	private ListView queryResultsView;
	private String input;
	private QueryResultAdapter adapter;
	/**
	 * Written by the worker thread in doInBackground and read on the UI thread in
	 * onProgressUpdate. showDialog_onInvalidInput_CourseApps may also reset it to null.
	 */
	private volatile WAQueryResult queryResult;
	private int displayWidth;
	private PodStateButtonData podStateButtonData;
	/**
	 * True exactly when the constructor received podStateButtonData. It selects the pod-state path
	 * in every callback.
	 */
	private boolean isPodStateChange;
	/**
	 * A banner state change is a pod state change whose podID is the empty string.
	 */
	private boolean isBannerPodStateChange;
	/**
	 * Filled in onPreExecute with the download directory listing taken before the query runs.
	 */
	private File [] oldDownloadsToDelete = new File[] {};
	
	private Handler UIhandler;
	private volatile Thread ping_thread;
	/**
	 * Set by stopAllRunnables. The ping runnable checks it at the start of each pass and in
	 * initial_response to end its loop.
	 */
	private volatile boolean isProgress_QueryResult_Done = false;
	/**
	 * Codes sent through publishProgress. onProgressUpdate acts specifically on
	 * PROGRESS_QUERYRESULT_DONE and PROGRESS_BANNER_IMAGE_DONE; any other code only refreshes the
	 * adapter.
	 */
	private static final Integer PROGRESS_QUERYRESULT_DONE = Integer.valueOf(1);
	private static final Integer PROGRESS_IMAGES_DONE = Integer.valueOf(2);
	private static final Integer PROGRESS_IMAGES_PARTIAL = Integer.valueOf(3);
	private static final Integer PROGRESS_ASYNC_DONE = Integer.valueOf(4);
	private static final Integer PROGRESS_BANNER_IMAGE_DONE = Integer.valueOf(5);
	/**
	 * Sentinel value. setAllRunnables measures the query row only while edittext_bottom equals it;
	 * otherwise the static edittext_bottom keeps being reused by every task.
	 */
	public static int edittext_bottom_Default = -1000;
	public static int edittext_bottom;

	private View computing_progress_view;
	private TextView conn_compu_commu_label;
	private Button computing_cancel_button;
	private View computing_bar_view; 
	private View connecting_bar_view;
	private View communicating_bar_view;
	private Runnable runnable_connecting;
	private Runnable runnable_computing;
	private Runnable runnable_communicating;
	private Runnable runnable_ping;
	private Runnable runnable_fadeout;
	private Animation FadeOut;
	/**
	 * Visibility of the pod toggle views saved in onPreExecute, so onPostExecute can restore
	 * exactly what was shown before the state change.
	 */
	private int toggleViewOffVisibility = View.GONE;
	private int toggleViewOnVisibility = View.GONE;
	/**
	 * wasCancelled is set by cancel, stop or an invalid-input popup. wasStopped is set only by
	 * stop, and it keeps onProgressUpdate from putting the old result back.
	 */
	private volatile boolean wasCancelled = false;
	private volatile boolean wasStopped = false;
	private boolean isTryAgain;
	/**
	 * The application's result from before this query, captured in the constructor. Cancel and the
	 * error dialogs restore it.
	 */
	private volatile WAQueryResult OldqueryResult;
	private WolframAlpha waActivity;
	  
	/**
	 * Captures everything the task needs before it runs. It also tells the application at once
	 * whether a pod state change is in progress, so other views can react before onPreExecute.
	 */
	public QueryTask(String input, QueryInputView queryInputView,
			ListView resultsView, PodStateButtonData podStateButtonData,
			boolean isTryAgain, WolframAlpha waActivity) {
		
		this.app = WolframAlphaApplication.getApplication();
		
		this.waActivity = waActivity;
		this.queryInputView = queryInputView;
		this.queryResultsView = resultsView;
		this.input = input;
		this.adapter = (QueryResultAdapter) queryResultsView.getAdapter();
		// Index 0 of the screen dimensions is the width. query_parameters_set uses it to size the
		// result images.
		displayWidth = app.getScreenDimensions()[0];
		
		this.podStateButtonData = podStateButtonData;
		isPodStateChange = (podStateButtonData != null);
		app.setPodStateChange(isPodStateChange);
		app.setPodStateChange_dockedpodheader(isPodStateChange);
		
		// The null check in isPodStateChange comes first, so podID is read only when button data
		// exists.
		isBannerPodStateChange = isPodStateChange && podStateButtonData.podID.equals("");
		
		// Taken before doInBackground replaces the application's result, so this is still the
		// previously shown result.
		OldqueryResult = app.getQueryResult();
		
		this.isTryAgain = isTryAgain;
	}

	/**
	 * Runs on the UI thread before doInBackground. It registers this task with the application and
	 * prepares either the pod-state meter or the full-query overlays.
	 */
	@Override
	protected void onPreExecute() {

		app.setQueryTask(this);
		
		if (isPodStateChange) {
			podStateButtonData.activityMeter.setVisibility(View.VISIBLE);
			int visibility;
			
			// A visible toggle is hidden while the meter spins. The prior visibility is stored
			// either way, so onPostExecute restores the same state.
			if (podStateButtonData.ToggleView_OFF!=null){
				visibility = podStateButtonData.ToggleView_OFF.getVisibility();
				toggleViewOffVisibility = visibility;

				if (visibility == View.VISIBLE) {
					podStateButtonData.ToggleView_OFF.setVisibility(View.GONE);
				}
			}
			
			if (podStateButtonData.ToggleView_ON!=null){
				visibility = podStateButtonData.ToggleView_ON.getVisibility();
				toggleViewOnVisibility = visibility;

				if (visibility == View.VISIBLE) {
					podStateButtonData.ToggleView_ON.setVisibility(View.GONE);
				}
			}
			
			//Keep the pod docked title bar visible while the pod state changes
			   WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.VISIBLE);
		} 

		else {

			// With an undocked input field and a visible query bar, the input view is looked up in
			// the adapter's first row instead of the one passed in.
			if (!app.useDockedInputField() && !app.isWAQueryOptionHideQueryBarKey())
				queryInputView = (QueryInputView) adapter.getView(0, null, null).findViewById(
						R.id.query_text_view);
			
			// The text is rewritten only when it differs, so an identical query keeps its current
			// view state.
			if (queryInputView != null && !queryInputView.getText().equals(input)) {
				queryInputView.setText(input);
				queryInputView.setComputeIcon();
			}
			
			// With fading switched off, the old result is cleared at once instead of being faded
			// by runnable_fadeout.
			if (app.isWAQueryOptionHideQueryResultFadingKey()) {
				adapter.setQueryResult(null);
				adapter.notifyDataSetChanged();
			}
			
			// Created here on the UI thread, so runnables posted from the worker and ping threads
			// run on the UI thread. It must exist before setAllRunnables and createPing_Thread use
			// it. In pod-state mode it stays null, which stopAllRunnables checks for.
			UIhandler = new Handler();
			setAllRunnables();
			createPing_Thread();
		}
	
	   // File.listFiles returns null if the download directory is not a directory.
	   oldDownloadsToDelete = app.getDownloadDir().listFiles();

	}
	
	/**
	 * Runs on the worker thread. After each blocking step it rechecks wasCancelled, so a cancel
	 * from the UI thread stops the remaining work and yields a null result.
	 */
	@Override
	protected Object doInBackground(WAQuery... querySequence) {
		query = querySequence[0];
		WAEngine alphaEngine = app.getWAEngine();
		
		// Must run before performQuery, because the signature computed at its end covers all the
		// parameters it sets.
		query_parameters_set(query, alphaEngine);
		if (wasCancelled) return null;

		Object result = null;
		try {
			if (isPodStateChange == false) {
				// The fade is skipped while the authenticating bar exists, and when fading is
				// turned off, since onPreExecute already cleared the list in that case.
				if ((WolframAlpha.authenticating_bar_view == null) && (app.isWAQueryOptionHideQueryResultFadingKey() == false)) //fade out the old visible query result views if not authenticating
					UIhandler.post(runnable_fadeout);
				
				// ping_thread may already be null if stopAllRunnables ran through stop_Thread_Safe
				// before this point.
				if (ping_thread != null)
					ping_thread.start();
			}
			
			queryResult = alphaEngine.performQuery(query);
			if (wasCancelled) return null;
			
			// In SDK mode this may set queryResult to null and wasCancelled to true. The lines
			// below still store the null result and publish, then return at the next cancel check.
			showDialog_onInvalidInput_CourseApps();
			
			if (isPodStateChange) {
				query.clearIncludePodIDs();
				query.clearPodTitles();
			}
			
			app.setQuery(query);
			// A pod or banner state change merges its partial result into the stored one. A null
			// result falls to the else branch and replaces the stored result with null.
			if (isPodStateChange == true && queryResult != null){
				if (isBannerPodStateChange)
					app.mergeBannerStateResult(queryResult);
				else
					app.mergePodStateResult(queryResult);
			}			
			else 
				app.setQueryResult(queryResult);
			
			// Published before images are fetched, so the list can show the result and drop the
			// progress overlay while images still download.
			publishProgress(PROGRESS_QUERYRESULT_DONE);
			if (wasCancelled) return null;
			
			// Both calls block until all their image threads end, so onPostExecute always sees
			// finished pods and banners.
			finishAsyncPod(query);
			finishAsyncBanner();
		} catch (WAException e) {
			Log.e("Wolfram|Alpha", "QueryTask: ", e);
			result = e;
			app.setDebugQuery(query);
			app.setDebugQueryResult(null);
			publishProgress(PROGRESS_QUERYRESULT_DONE); 
		}
		
		if (result == null) result = queryResult;
	    
		return result;
	}
	
	/**
	 * Runs on the UI thread. cancel, stop and the ping loop's IOException handler also call it
	 * directly with PROGRESS_QUERYRESULT_DONE.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		
		// After cancel (but not stop), the previous result goes back into the adapter on every
		// progress update.
		if(wasCancelled && !wasStopped){
			adapter.setQueryResult(OldqueryResult,true);
			adapter.notifyDataSetChanged();
		}
		
		if (!isPodStateChange) {
			if (progress[0].equals(PROGRESS_QUERYRESULT_DONE))
				onProgressUpdate_Progress_QueryResult_Done();
			
			if (wasCancelled == false) {
				// Only the first banner is swapped in. A banner-image progress code always comes
				// from a non-null queryResult.
				if (progress[0].equals(PROGRESS_BANNER_IMAGE_DONE) && !app.isWAQueryOptionHideWeatherBannerKey())
					adapter.swapBanner(queryResult.getBanners()[0]);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Tears down the progress overlay, then hands the result to the adapter and starts the
	 * follow-up tasks the result asks for.
	 */
	private void onProgressUpdate_Progress_QueryResult_Done(){
		
		// Stops the ping loop and removes the overlay first, so no pending progress runnable can
		// redraw it after the result appears.
		stopAllRunnables();

		TextView queryInputView = (TextView) queryResultsView.findViewById(R.id.query_text_view);
		if (queryInputView != null && !queryInputView.getText().equals(input)) {
		queryInputView.setText(input);	
		((QueryInputView) queryInputView).setComputeIcon();
		}
		
		// A cancelled task stops here, except in SDK mode with the invalid-input popup flagged.
		// There it goes on and sets the adapter's result to the null left by
		// showDialog_onInvalidInput_CourseApps.
		if (wasCancelled == true && !(app.is_used_as_sdk_project() && app.is_query_result_show_courseapps_popup_window() == true))
			return;
		
		adapter.setQueryResult(queryResult); 

		if (queryResult != null) {
			
			// Any timed-out scanner marks that more results can be computed. An empty array clears
			// the mark.
			if(queryResult.getTimedoutScanners().length !=0)
					app.setComputationTimedOutResultsAvailable(true);
			else
					app.setComputationTimedOutResultsAvailable(false);
			
	        //recalculate task		
			final String recalc = queryResult.getRecalculateURL();
			// A recalculation starts only when the result carries a non-empty recalculate URL and
			// recalculation is enabled.
			if (!recalc.equals("") && app.isRecalculate() ) {
	            RecalculateTask recalcTask  = new RecalculateTask(queryResultsView, queryResult, isTryAgain);
	            recalcTask.execute (recalc);
			}
				
			//generalization / fix spelling task
			if (!app.is_used_as_sdk_project() && queryResult.getGeneralization() != null && queryResult.getGeneralization().getDescription() != null) {
               // Runs only outside SDK mode, and only when the generalization has a description.
               final String generaliz = queryResult.getGeneralization().getUrl();   
	            GeneralizationTask generalizTask  = new GeneralizationTask(queryResultsView, queryResult);
	            generalizTask.execute (generaliz);
			}

			//show related queries if not recalculate/generalization/fix spelling task
			if ((recalc.equals("") || ((!recalc.equals("")) && !app.isRecalculate())) && 
			   (queryResult.getGeneralization() == null || 
					  (queryResult.getGeneralization() != null && queryResult.getGeneralization().getDescription() == null))){
				
				// Reached only when no recalculation was started and the result has no
				// generalization description. Related queries are therefore fetched only when
				// neither follow-up task ran, the option allows them, and the URL is non-empty.
				if(app.isWAQueryOptionHideRelatedQueriesKey() == false){
				final String relatedQueries = queryResult.getRelatedQueriesURL();
				
				//only when a related queries URL exists
				if (!relatedQueries.equals("")) {
		            RelatedQueriesTask relatedQueriesTask  = new RelatedQueriesTask(queryResultsView, queryResult);
		            relatedQueriesTask.execute (relatedQueries);
				}	
				  
			 }
		   }
	    }
	}
	
	/**
	 * Runs on the UI thread. The pod-state cleanup always happens first, even when the task was
	 * cancelled, so the meter never stays visible.
	 */
	@Override
	protected void onPostExecute(Object queryResultOrException) {
		app.setPerformingQuery(false);
		
		if(isPodStateChange == true){
			app.setPodStateChange_dockedpodheader(false);
			podStateButtonData.activityMeter.setVisibility(View.INVISIBLE);

			if (podStateButtonData.ToggleView_OFF!=null)
				podStateButtonData.ToggleView_OFF.setVisibility(toggleViewOffVisibility);

			if (podStateButtonData.ToggleView_ON!=null)
				podStateButtonData.ToggleView_ON.setVisibility(toggleViewOnVisibility);
			
			// Resets the application's remembered pod id to the value "-1".
			app.setOld_podId("-1");
		}
		
		// A cancelled task, or one that returned null, shows nothing further.
		if (queryResultOrException == null ||
				wasCancelled == true) return;

		if (queryResultOrException instanceof WAQueryResult) {
			onPostExecute_queryResultOrException_is_WAQueryResult(queryResultOrException);
		}

		else {
			// Picks the message from the cause of the exception: a WAHttpException caused by
			// SocketTimeoutException gives timeoutError, a SAXException gives parseError, and
			// anything else keeps genericNetworkError.
			int msgID = R.string.genericNetworkError;
			Throwable wrappedException = ((Exception) queryResultOrException).getCause();
			Log.i("Wolfram|Alpha", "Network error: " + wrappedException.getMessage());
			
			if (wrappedException instanceof WAHttpException) {
				if (wrappedException.getCause() instanceof SocketTimeoutException) msgID = R.string.timeoutError;
			} else if (wrappedException instanceof SAXException) {
				msgID = R.string.parseError;
			}
			final String text = queryResultsView.getResources().getString(msgID);

			// No dialog is built once either activity is finishing, because its window is going
			// away.
			if (waActivity.isFinishing() || ((Activity) queryResultsView.getContext()).isFinishing()) return;
			AlertDialog.Builder builder = new AlertDialog.Builder(queryResultsView.getContext());
			
			builder.setMessage(text)
			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					if(app.isWAQueryOptionHidePoweredByWolframAlphaFooterKey()){
						  adapter.setQueryResult(OldqueryResult,true);
					}else{
						// If cached data can be shown instead, the activity stays. Otherwise a
						// full query closes the activity, while a failed pod state change keeps
						// the current results.
						boolean isCAC_handled = WolframAlpha.set_cached_data_if_exists(query, app, queryResultsView, true);
						if(isCAC_handled == false)
							if(isPodStateChange == false) waActivity.finish();
					}
					adapter.notifyDataSetChanged();
				}
			})
			.show();
		}
	}
	
	/**
	 * Handles a result that arrived. An error result gets a dialog. A state change swaps in the
	 * single returned pod or banner. Both cases are added to history.
	 */
	private void onPostExecute_queryResultOrException_is_WAQueryResult(Object queryResultOrException){
		if (((WAQueryResult) queryResultOrException).isError()) {
			String msg = ((WAQueryResult) queryResultOrException).getErrorMessage();
			// Example: an error with a null or empty message shows the errorPrefix string, a
			// space, then the genericError string.
			if (msg == null || msg.equals("")) 
				msg = queryResultsView.getResources().getString(R.string.genericError);
			msg = queryResultsView.getResources().getString(R.string.errorPrefix) + " " + msg;

			if (!waActivity.isFinishing() && !((Activity) queryResultsView.getContext()).isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(queryResultsView.getContext());
			
			builder.setMessage(msg)
			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(app.isWAQueryOptionHidePoweredByWolframAlphaFooterKey()){
						  adapter.setQueryResult(OldqueryResult,true);
					}else{
						boolean isCAC_handled = WolframAlpha.set_cached_data_if_exists(query, app, queryResultsView, true);
						if(isCAC_handled == false)
							if(isPodStateChange == false) waActivity.finish();
					}
					adapter.notifyDataSetChanged();
				}
			})
			.show();
			}
			
		} else {
				
			// A full query needs no work here, because onProgressUpdate already gave the adapter
			// its result.
			if (isPodStateChange) {
				if (isBannerPodStateChange) {
					WABanner[] banners = ((WAQueryResult) queryResultOrException).getBanners();
	
					// The banner is swapped only when exactly one banner came back.
					if (banners.length == 1) {
						adapter.swapBanner(banners[0]);
					}
				}
				else {
					WAPod[] pods = ((WAQueryResult) queryResultOrException).getPods();
	
					// The pod is swapped only when exactly one pod came back and it has subpods.
					// Otherwise the old pod stays in place.
					if (pods.length == 1 && pods[0].getNumSubpods() != 0)
						adapter.swapPod(podStateButtonData.positionInAdapter, pods[0]);
				}
			}
		}

		// Adds the queryResult field, not the method argument, paired with the query that produced
		// it.
		app.getHistory().add(queryResult, query);
		adapter.notifyDataSetChanged();
	}

	public WAQueryResult getOldQueryResult() {
		return OldqueryResult;
	}

	/**
	 * In SDK mode cancelling closes the activity with the popup flag cleared. Otherwise it marks
	 * the task cancelled and runs the done-progress path at once, so the overlay goes away and the
	 * old result comes back without waiting for the worker.
	 */
	public void cancel() {
		if (app.is_used_as_sdk_project()) {
			app.set_is_query_result_show_courseapps_popup_window(false);
			waActivity.finish();
		}
		else {
		wasCancelled = true;
		onProgressUpdate(PROGRESS_QUERYRESULT_DONE);
		}
	}
		
	/**
	 * Same teardown as cancel, but wasStopped keeps onProgressUpdate from restoring the previous
	 * result.
	 */
	public void stop() {
		wasStopped = true;
		wasCancelled = true;
		onProgressUpdate(PROGRESS_QUERYRESULT_DONE);
	}

	/**
	 * Builds the layout params for the progress overlay and the four UI runnables that the ping
	 * loop and doInBackground post to UIhandler. The overlay view is inflated lazily by whichever
	 * runnable runs first, and then reused.
	 */
	private void setAllRunnables() {
		
		final RelativeLayout contentView = (RelativeLayout) waActivity.findViewById(R.id.content_view);
		RelativeLayout.LayoutParams params;
		
		if (!app.useDockedInputField() && !app.is_used_as_sdk_project() ) {
			// The row bottom is measured once and cached in the static edittext_bottom for later
			// tasks.
			if(edittext_bottom == edittext_bottom_Default) {
				Rect rectf = new Rect();
			  	adapter.getView(0, null, null).getGlobalVisibleRect(rectf);
			  	edittext_bottom = rectf.bottom;
			}
			// Example: with a screen height of 1280 and a query row ending at 300, the overlay is
			// 980 tall. Aligned to the parent bottom, it covers everything below the input row.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, app.getScreenDimensions()[1] - edittext_bottom);
		}
		else
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		final RelativeLayout.LayoutParams finalParams = params;
		
		runnable_fadeout = new Runnable() {
			public void run() {
				FadeOut=AnimationUtils.loadAnimation(app, R.anim.fade_oldquery);
				adapter.fade_Old_ResultsView(FadeOut);
			}
		};
		
		// Shows the computing indicator. On Honeycomb and above it is a WebView loading a bundled
		// page that reads its parameters through Script_Params. Below that it is a frame animation
		// with a text label.
		runnable_computing = new Runnable()	{
			public void run()
			{
				if(WolframAlpha.pod_docked_title_bar_listview != null){
				  	WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE);
				}
				
				//delete old query result
				adapter.setQueryResult(null);
				adapter.notifyDataSetChanged();

				// computing_cancel_button is looked up only on Honeycomb and above in this
				// runnable. runnable_connecting looks it up on every device.
				if (computing_progress_view == null){
				   	computing_progress_view = LayoutInflater.from(queryResultsView.getContext()).inflate(R.layout.computing_progress, null);
				   	conn_compu_commu_label = (TextView) computing_progress_view.findViewById(R.id.conn_compu_commu_label);

				   	if(app.isHoneycombDeviceandAbove()){
				   		computing_cancel_button = (Button)computing_progress_view.findViewById(R.id.computing_cancel_button);
				   		}

				   	contentView.addView(computing_progress_view, finalParams);
				}
					
				if (computing_bar_view == null ){
					if(app.isHoneycombDeviceandAbove()){    //honeycomb device and above
						   	
					    	computing_bar_view = computing_progress_view.findViewById(R.id.computing_activity_meter_webview);
					    	computing_bar_view.setVerticalScrollBarEnabled(false);
					    	
					    	((WebView) computing_bar_view).resumeTimers();
					    	((WebView) computing_bar_view).getSettings().setJavaScriptEnabled(true);
					    	((WebView) computing_bar_view).getSettings().setDomStorageEnabled(true);
					    	((WebView) computing_bar_view).addJavascriptInterface(new Script_Params(), "script_params");			    	
					    	((WebView) computing_bar_view).loadUrl("file:///android_asset/ComputingResults/latency.mobile.html");
					   		
					   	}
					else{ //below honeycomb device
					     	computing_bar_view = computing_progress_view.findViewById(R.id.computing_activity_meter);
					     	computing_bar_view.setBackgroundResource(R.anim.computingbar);
							AnimationDrawable progressBar_Animation = (AnimationDrawable) computing_bar_view.getBackground();
							progressBar_Animation.start();
					 	 }
				}

				if (connecting_bar_view != null){
					connecting_bar_view.clearAnimation();
					connecting_bar_view.setVisibility(View.GONE);
				}

				if (communicating_bar_view != null){
				    communicating_bar_view.clearAnimation();	
				    communicating_bar_view.setVisibility(View.GONE);
				}
				
				computing_bar_view.setVisibility(View.VISIBLE);

				// The WebView page draws its own indicator, so the text label is hidden there.
				if(app.isHoneycombDeviceandAbove()){
					   conn_compu_commu_label.setVisibility(View.GONE);
				 }				
				else conn_compu_commu_label.setText(R.string.computing_label);
			}
		};
		
		// Shows the connecting animation. Its size comes from the _ca dimensions on Honeycomb and
		// above, and from the plain dimensions otherwise.
		runnable_connecting = new Runnable()	{
			public void run()
			{
				if(WolframAlpha.pod_docked_title_bar_listview != null){
					  WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE);
					}

				//delete old query result
				adapter.setQueryResult(null);
				adapter.notifyDataSetChanged();
				
				if (computing_progress_view == null){
					   	computing_progress_view = LayoutInflater.from(queryResultsView.getContext()).inflate(R.layout.computing_progress, null);
					   	conn_compu_commu_label = (TextView) computing_progress_view.findViewById(R.id.conn_compu_commu_label);
					   	computing_cancel_button = (Button) computing_progress_view.findViewById(R.id.computing_cancel_button);
					   	contentView.addView(computing_progress_view, finalParams);
			   }  

				if (connecting_bar_view == null){
					        connecting_bar_view = computing_progress_view.findViewById(R.id.connecting_activity_meter);
					        if(app.isHoneycombDeviceandAbove()){
					        connecting_bar_view.setBackgroundResource(R.anim.connectingbar_ca);
					        connecting_bar_view.setLayoutParams(new LinearLayout.LayoutParams((int)waActivity.getResources().getDimension(R.dimen.computing_progress_connecting_activity_meter_layout_width_ca), 
					        		(int)waActivity.getResources().getDimension(R.dimen.computing_progress_connecting_activity_meter_layout_height_ca)));
					        }
					        else{
					        connecting_bar_view.setBackgroundResource(R.anim.connectingbar);
					        connecting_bar_view.setLayoutParams(new LinearLayout.LayoutParams((int)waActivity.getResources().getDimension(R.dimen.computing_progress_connecting_activity_meter_layout_width), 
					        		(int)waActivity.getResources().getDimension(R.dimen.computing_progress_connecting_activity_meter_layout_height)));
					        }
					        AnimationDrawable connectingBar_Animation = (AnimationDrawable) connecting_bar_view.getBackground();
							connectingBar_Animation.start();
				}

				if (computing_bar_view != null){
					computing_bar_view.clearAnimation();
					computing_bar_view.setVisibility(View.GONE);
				}
                
				connecting_bar_view.setVisibility(View.VISIBLE);
				conn_compu_commu_label.setText(R.string.connecting_label);
			
			}
		};
		
		// Switches the label to communicating and reuses the connecting_activity_meter view for
		// its animation. It relies on computing_progress_view and its label already existing; the
		// ping loop always posts runnable_connecting before it can post this one.
		runnable_communicating = new Runnable()	{
			public void run()
			{
				if(WolframAlpha.pod_docked_title_bar_listview != null){
					  WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE);
					}
				
				if (computing_bar_view != null){
					computing_bar_view.clearAnimation();
				    computing_bar_view.setVisibility(View.GONE);
				    }
				
				conn_compu_commu_label.setText(R.string.communicating_label);
				
				if (communicating_bar_view == null){
					    communicating_bar_view = computing_progress_view.findViewById(R.id.connecting_activity_meter);
					    communicating_bar_view.setVisibility(View.VISIBLE);
					    communicating_bar_view.setBackgroundResource(R.anim.connectingbar);
				        AnimationDrawable communicatingBar_Animation = (AnimationDrawable) communicating_bar_view.getBackground();
						communicatingBar_Animation.start();
				}			   
			}	
		};
	}
	
	/**
	 * Called from the done-progress path. In pod-state mode UIhandler is null, so only the view
	 * cleanup below runs.
	 */
	public void stopAllRunnables()
	{   
	     if(UIhandler != null) {
	        // Setting this flag before removing callbacks makes any ping pass already running end
	        // itself instead of posting more overlays.
	        isProgress_QueryResult_Done = true;
	    	stop_Thread_Safe();
	    	UIhandler.removeCallbacks(runnable_computing);
	        UIhandler.removeCallbacks(runnable_communicating);
	    	UIhandler.removeCallbacks(runnable_connecting);
		 }
	  	 RelativeLayout contentView = (RelativeLayout) waActivity.findViewById(R.id.content_view);
	  	 if (computing_progress_view != null) contentView.removeView(computing_progress_view);
	     if (computing_bar_view !=null) {
	    	    if(computing_bar_view instanceof WebView){
	    			((WebView) computing_bar_view).pauseTimers();
	    		}
	    	    computing_bar_view.setVisibility(View.GONE);
	     }
	     if (connecting_bar_view !=null) connecting_bar_view.setVisibility(View.GONE);
	     if (communicating_bar_view !=null) communicating_bar_view.setVisibility(View.GONE);   
	    
	}
	
	/**
	 * Builds the ping loop. Each pass connects to the server's ping page with an 800 ms connect
	 * timeout. A 200 response leads to the computing overlay. A timeout on the first pass leads to
	 * connecting, and on later passes to communicating. Each repeat is posted to a UI-thread
	 * handler that starts a fresh thread running the same runnable, so the fields below carry
	 * state between passes.
	 */
	private void createPing_Thread()
	{
	 runnable_ping = new Runnable()	{
			// Bound to the UI thread: each repeat it runs starts the next ping on a thread of its own.
			final Handler ping_thread_handler = new Handler();
			// Every repeat starts a new thread without updating ping_thread, so stop_Thread_Safe
			// only interrupts the first one. Later passes end through the
			// isProgress_QueryResult_Done check.
			final Runnable ping_again = new Runnable() { public void run() { new Thread(runnable_ping).start(); } };
			volatile boolean isInitialResponse = true;
			volatile boolean isPingRecieved_After_TimeOut = false;
			volatile boolean isPingRecieved = false; 	
			// Both the ping URL and the connect timeout are fixed when the runnable is built.
			final String url = "http://" + app.getServerMachineName() + "/api/v2/ping.jsp";
			final int timeout = 800;
			final int delay_thread_sleep_time = 900; //delay in ms before the connecting animation is shown
			volatile HttpURLConnection connection = null;
			public void run()
			{
				if(isProgress_QueryResult_Done == true){
					ping_thread_handler.removeCallbacks(ping_again);
					stop_Thread_Safe();
					if (connection != null) connection.disconnect();
				}
				else {
					  try	{
						  // The connection object is created only on the first pass. Later passes
						  // reuse the same connection.
						  if((isPingRecieved == false) && (isInitialResponse == true)){
							    connection = (HttpURLConnection)new URL(url).openConnection();
								connection.setConnectTimeout(timeout);
								connection.setRequestProperty("connection", "Keep-Alive");
						  }
						  
						  //first time in the loop, delay the thread to fade out the old visible query result before showing the network connecting animation
						  if(isInitialResponse == true){
						      // The first pass waits 900 ms when fading is on, so the connecting
						      // animation appears only after the old results have faded.
						      if (app.isWAQueryOptionHideQueryResultFadingKey() == false) Thread.sleep(delay_thread_sleep_time); //to delay the network connecting anim till the query result fade out
						      UIhandler.post(runnable_connecting);       
						  }
						  					
						  connection.connect();
						  
					      // A 200 response marks the ping as received. The first pass goes to
					      // initial_response, later passes go to after_response.
					      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					    	isPingRecieved = true;
					    	if(isInitialResponse == true) initial_response();
					    	else after_response();
					    	}
					      
					    }
						catch (SocketTimeoutException e) { 
							// A connect timeout on the first pass still counts as a first
							// response. On later passes it flags a timeout so after_response shows
							// communicating.
							if(isInitialResponse == true) initial_response();
							else {
								isPingRecieved = false;				
								isPingRecieved_After_TimeOut = true;
								after_response();
							  }
						}
					   catch (IOException e) {
						   // Any other network failure ends the loop without reposting. It asks
						   // the UI thread to run the done-progress path, which removes the
						   // overlay.
						   if (connection != null) connection.disconnect();
						   UIhandler.post(new Runnable() { public void run() { onProgressUpdate(PROGRESS_QUERYRESULT_DONE); } });  
					   }
					   catch (InterruptedException e) { }
 				}
			}
			
			// Handles the first pass. It ends the loop if the result is already in. Otherwise it
			// clears isInitialResponse, replaces any pending connecting overlay with computing
			// (ping received) or connecting (timed out), and schedules the next pass.
			public void initial_response(){
			    if(isProgress_QueryResult_Done == true){
					ping_thread_handler.removeCallbacks(ping_again);
					stop_Thread_Safe();
					connection.disconnect();
				}
				else {
					isInitialResponse = false; 
				
					UIhandler.removeCallbacks(runnable_connecting);
					
					if(isPingRecieved == true) 
				      UIhandler.post(runnable_computing);
					
					else  
					  UIhandler.post(runnable_connecting);
					
					ping_thread_handler.post(ping_again);
				}
			}	
				
			// Example: an OK ping resets isPingRecieved and posts computing. A timeout sets
			// isPingRecieved_After_TimeOut, which is reset here after posting communicating.
			// Either way the next pass is scheduled.
			public void after_response(){
					if (isPingRecieved == true) {
						isPingRecieved = false;
						if(isPingRecieved_After_TimeOut != true)
						     UIhandler.post(runnable_computing);
						ping_thread_handler.post(ping_again);    
				    }
					else {
						if (isPingRecieved_After_TimeOut == true) {
							isPingRecieved_After_TimeOut = false;
							if(isPingRecieved != true)
							    UIhandler.post(runnable_communicating);
							    ping_thread_handler.post(ping_again);	
						}
					}   
					  
				}	 	
			};
			ping_thread = new Thread(runnable_ping);
	}
		
	/**
	 * Clears the field before interrupting, so a second caller finds null and the same thread is
	 * interrupted at most once.
	 */
	private void stop_Thread_Safe()
	{
			Thread tmpThread = ping_thread;
			ping_thread = null;		
			if (tmpThread != null) {
				tmpThread.interrupt();  
		    } 
	} 
	
	/**
	 * Exposed to the WebView page as script_params. getparams returns the page's sizing and seed
	 * as a JSON string.
	 */
	public class  Script_Params { 
		public String getparams() throws JSONException {
		     JSONObject json = new JSONObject();
		     // Example: a 1080 by 1920 screen at density 3.0 gives wgh 1080 / 33 ≈ 32.7 and hgw
		     // 1920 / 48 = 40.
		     json.put("wgh", app.getScreenDimensions()[0] / (11 * app.getScreenDensity())); 
		     json.put("hgw", app.getScreenDimensions()[1] / (16 * app.getScreenDensity()));
		     json.put("delay", 120);
		     json.put("input_seed", input);
		     return json.toString();
		}
	}
	
	/**
	 * Fills in the request parameters in place on the query. It ends by signing them, so any
	 * parameter set after getMd5Digest would not be covered by the signature.
	 */
	private void query_parameters_set(WAQuery query, WAEngine alphaEngine)
	{
		// Set up async 
		if (!isPodStateChange && app.getAsync() >= 0) {
				// Async mode applies only to full queries, and only when the app's async setting
				// is zero or more.
				query.setAsync(app.getAsync()); 
			}
		
		// Set pod state scan timeout to 5 seconds
		if (isPodStateChange) {
			query.setScanTimeout(5);
		} 

		// Set up display parameters
		final float screenDensity = app.getScreenDensity();
		
		// Example: width 1080 at density 3.0 gives 1080 - 24 - 30 = 1026 for the width and
		// round(1620 - 24) = 1596 for the max width.
		query.setWidth(displayWidth - (int)(8 * screenDensity) - 30);
		query.setMaxWidth((int) Math.round(displayWidth * 1.5 - (8 * screenDensity)));		

		switch (app.getFontsize()) {
		case WolframAlphaApplication.FONTSIZE_100:
			// At the default font size, a density-1.0 screen on a non-large device gets 1.25
			// magnification. Every other device gets its plain density.
			if (app.getScreenDensity() == 1.0f && !app.isLargeDevice()) {
				query.setMagnification(1.25*app.getScreenDensity());
			}
			else
				query.setMagnification(1.00f*app.getScreenDensity());
			break;
		case WolframAlphaApplication.FONTSIZE_150:
			query.setMagnification(1.50*app.getScreenDensity());
			break;
		case WolframAlphaApplication.FONTSIZE_200:
			query.setMagnification(2.00f*app.getScreenDensity());
			break;
		case WolframAlphaApplication.FONTSIZE_250:
			query.setMagnification(2.50*app.getScreenDensity());
			break;
		case WolframAlphaApplication.FONTSIZE_300:
			query.setMagnification(3.00f*app.getScreenDensity());
			break;
		case WolframAlphaApplication.FONTSIZE_350:
			query.setMagnification(3.50*app.getScreenDensity());
			break;
		case WolframAlphaApplication.FONTSIZE_400:
			query.setMagnification(4.00f*app.getScreenDensity());
			break;
		// An unrecognised font size leaves the magnification unset.
		default:
			break;
		}
		
		// The location is sent only when the app has one.
		Location loc = app.getLocation();
		if (loc != null) {
			query.setLatitude(loc.getLatitude());
			query.setLongitude(loc.getLongitude());
		}
		
		String sig = getMd5Digest(query);
		query.setSignature(sig);

	}

	/**
	 * Starts one thread per pod. Each thread fetches the pod's images, then finishes its async
	 * content if the pod has an async URL, and publishes partial progress after each step. A
	 * WAException in one pod is swallowed, so the other pods still complete.
	 */
	private void finishAsyncPod(WAQuery query) {
		WAPod[] pods = queryResult.getPods();

		final List<Thread> runningThreads = new ArrayList<Thread>(pods.length);

		for (int i = 0; i < pods.length; ++i) {
			final WAPod pod = pods[i];

			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						pod.acquireImages();
						if (!isPodStateChange) publishProgress(PROGRESS_IMAGES_PARTIAL);

						if (pod.getAsyncURL() != null) {
							pod.finishAsync();
							publishProgress(PROGRESS_IMAGES_PARTIAL);
						}
					} catch (WAException e) {}
				}
			});
			
			t.start();
			runningThreads.add(t);
		}
		
		// Wait for downloads to complete
		for (Thread t : runningThreads) {
			try {
				t.join();
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Same pattern as finishAsyncPod for the weather banner images. A banner state change
	 * publishes no banner progress, because onPostExecute swaps the banner itself.
	 */
	private void finishAsyncBanner() {
		WABanner [] banners = queryResult.getBanners();
		
		final List<Thread> runningThreads = new ArrayList<Thread>(banners.length);
		
		for (int i = 0; i < banners.length; ++i) {
			final WABanner banner = banners[i];
			
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						banner.acquireWeatherBannerImage();
						if (!isBannerPodStateChange) publishProgress(PROGRESS_BANNER_IMAGE_DONE);
					} catch (WAException e) {}
				}
			});
			
			t.start();
			runningThreads.add(t);
		}
		
		// Wait for downloads to complete
		for (Thread t : runningThreads) {
			try {
				t.join();
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Only in SDK mode. It decides whether the result counts as invalid input, and if so it drops
	 * the result, cancels, flags the popup for the application and closes the activity.
	 */
	private void showDialog_onInvalidInput_CourseApps() {

		    if (!app.is_used_as_sdk_project() || queryResult == null) return;
		
			boolean queryResult_isSplat = false;
		    boolean hasReinterpreted = false;
		    boolean hasRelatedExamplesView = false;
		    boolean hasDidYouMeanView = false;
		    
		    // A splat is a result that is neither a success nor an error.
		    queryResult_isSplat = !queryResult.isSuccess() && !queryResult.isError();

		    for (WAWarning w : queryResult.getWarnings()) {
		    	if (w.getType().equals("reinterpret")) {
		    		hasReinterpreted = true;
		    		break;
		        }
		    }
		    
			// Both of these flags require a splat, so the popup condition below reduces to: a
			// splat, or any warning of type "reinterpret". Example: a successful result with a
			// reinterpret warning still triggers the popup.
			hasRelatedExamplesView = queryResult_isSplat && queryResult.getRelatedExamples().length > 0;
			hasDidYouMeanView = queryResult_isSplat && queryResult.getDidYouMeans().length > 0;
		    
			if (!queryResult_isSplat 
		        && ((queryResult.getWarnings().length <= 0) || !hasReinterpreted)
		        && !hasRelatedExamplesView
		        && !hasDidYouMeanView) {
				app.set_is_query_result_show_courseapps_popup_window(false);
				return;
			}
			else { 
				//show dialog if user input was invalid
			    queryResult = null;
			    wasCancelled = true;
			    app.set_is_query_result_show_courseapps_popup_window(true);
			    waActivity.finish();
			    return;
			}
	}

	// Signs the sorted query parameters (plus appid) with an MD5 digest
	private String getMd5Digest(WAQueryParameters queryParams) {
		// The appid pair is added to this list before sorting, so it is signed along with the
		// other parameters.
		List<String[]> params = queryParams.getParameters();
		String[] appidParam = { "appid", app.getAppid() };
		params.add(appidParam);
		// Sorting is by name only. Collections.sort is stable, so pairs with equal names keep
		// their list order.
		Collections.sort(params, new ParamComparator());

		StringBuilder sb = new StringBuilder(600);
		// The string is a fixed prefix followed by each name and value concatenated with no
		// separators. getBytes uses the platform default charset.
		sb.append("YOUR_SIGNATURE_SALT");
		for (String[] param : params) {
			sb.append(param[0]);
			sb.append(param[1]);
		}

		String md5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(sb.toString().getBytes());
			// The digest is read as a positive number and formatted as 32 uppercase hex digits,
			// zero-padded, so a leading 0x0A byte still shows as "0A". If MD5 is unavailable, the
			// signature stays empty.
			BigInteger hash = new BigInteger(1, digest.digest());
			md5 = String.format("%1$032X", hash);
		} catch (NoSuchAlgorithmException e) {}
		
		return md5;
	}
	
	/**
	 * Orders parameter pairs by their name alone. Values are ignored, so pairs with the same name
	 * compare as equal.
	 */
	public static class ParamComparator implements Comparator<String []> {

		public int compare(String[] p1, String[] p2) {
			return p1[0].compareTo(p2[0]);
		}
		
	}
}
