/*
 * Feeds the query results list. setQueryResult turns a query result and the application's hide
 * options into row flags and a row count. getView then builds each row on first request and caches
 * it in the views array by position. Rows keep a fixed order: an optional query input row;
 * warnings, assumptions, formula and weather banner rows; then either one row per pod or the splat
 * sections; then progress, timed-out, generalization, related query and footer rows.
 * positionToPodIndex removes the header offset so a position can be mapped to a pod. The append
 * methods run later, as recalculated pods, generalization pods or related queries arrive, and
 * rebuild pods, views and podHashCodes together.
 */
package com.fenvetra.android.alpha;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WAReinterpretWarning;
import com.fenvetra.alpha.WARelatedExample;
import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.android.alpha.activity.ExamplesActivity;
import com.fenvetra.android.alpha.activity.WolframAlpha;
import com.fenvetra.android.alpha.view.AssumptionsView;
import com.fenvetra.android.alpha.view.FlowLayout;
import com.fenvetra.android.alpha.view.PodView;
import com.fenvetra.android.alpha.view.QueryInputView;
import com.fenvetra.android.alpha.view.WeatherBannerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Methods that read or rewrite the row state are synchronized on the adapter instance, but
 * getCount, getItemId and fade_Old_ResultsView are not.
 */
public class QueryResultAdapter extends BaseAdapter {

	/**
	 * Application singleton. It supplies every hide option and holds state shared across calls,
	 * such as whether timed-out results are available and whether a related queries row was shown.
	 */
	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	private WAQueryResult queryResult;
	private WABanner[] banners;
	/**
	 * Null after a null result. Otherwise it holds the pods in display order, and the append
	 * methods replace it with merged arrays.
	 */
	private WAPod[] pods;
	private boolean hasQueryInputView;
	private boolean isSplat;
	/**
	 * When true, progress rows are not counted: recalculate and generalization progress are
	 * skipped, generalization counts as done, and related queries are rebuilt from the saved list.
	 */
	private boolean isRestore;//indicates a restore
	private boolean hasWarningsView;
	private boolean hasAssumptionsView;
	/**
	 * True only for a splat whose first data type is a non-empty string.
	 */
	private boolean hasDataTypesinSplatView;
	private boolean hasFormulaView;
	private boolean hasFooterView;
	private boolean hasSourceInformationView;
	private boolean hasRelatedLinksView;
	private boolean hasFeedback_RecommendView;
	private boolean hasCopyrightView;
	private boolean hasDidYouMeanView;
	private boolean hasRelatedExamplesView;
	private boolean hasLanguageMsgView;
	private boolean hasExamplePageView;
	/**
	 * Hash of each pod when its row was last built, indexed like pods. getView rebuilds a pod row
	 * when the pod's current hashCode no longer matches, which is how swapPod takes effect.
	 */
	private int[] podHashCodes;
	/**
	 * Cache of row views indexed by list position, sized to numItems when allocated. Null entries
	 * are built on demand by getView.
	 */
	private View[] views;
	private int numItems;
	private WolframAlpha wolframAlphaActivity;
	private LayoutInflater inflater;

	/**
	 * Static, so shared by all adapter instances. It is set when the banner row is built and used
	 * by swapBanner to clear that cached row.
	 */
	public static int weatherBannerPosition;
    private boolean hasWeatherBannerView;
	
	/* Recalculate View Variables */
    private boolean hasRecalculateView;
	/**
	 * Zero until getView builds the recalculate progress row. appendPods replaces the view stored
	 * at this position.
	 */
	private int recalculateViewPosition;
	
	private boolean hasGeneralizationView;
	private boolean hasGeneralizationComputationView;
	/**
	 * Read from and written back to the query result, so the position carries over when the same
	 * result is set again.
	 */
	private int generalizationViewPosition;
	private boolean isComputationGeneralizationDone = false;   //true once the generalization results are available
	
	/* Comp Timed out View Variables*/
	private boolean hasComputationView;
	/**
	 * Set by getView to one past the recalculate row. appendPods stores the timed-out view there.
	 */
	private int computationViewPosition;
	
	/* Related queries */
	private boolean hasRelatedQueriesView;
	private int relatedQueriesViewPosition;
	/**
	 * Upper bound on how many related queries getRelatedQueriesView renders.
	 */
	private int No_of_RelatedQueries_to_display =4;

	/*	Position and view type constants */
    private static final int SPLAT_VIEW_NO_DATATYPES = 1;
    private static final int DIDYOUMEAN_VIEW = 2;
    private static final int ASSUMPTIONS_VIEW = 3;
    private static final int SPLAT_VIEW_WITH_DATATYPES = 4;
    private static final int RELATEDEXAMPLES_VIEW = 5;
    private static final int EXAMPLEPAGE_VIEW = 6;
    private static final int FOOTER_VIEW = 7;
    
	/**
	 * Calling setQueryResult(null) allocates views and sets numItems before the list first asks
	 * for a count. That gives one row, or none when the query bar is hidden.
	 */
	public QueryResultAdapter(WolframAlpha c) {
		wolframAlphaActivity = c;
 		inflater = LayoutInflater.from(c);
		setQueryResult(null);		// creates default views
	}

	public synchronized WAQueryResult getQueryResult() {
		return queryResult;
	}

	public synchronized void setQueryResult(WAQueryResult queryResult) {
		setQueryResult(queryResult, false);
	}

	/**
	 * Recomputes every flag, then reallocates the views cache. Only the cached row at index 0 is
	 * carried over, so the query input row is not inflated again.
	 */
	public synchronized void setQueryResult(WAQueryResult queryResult, boolean isRestore) {

		this.queryResult = queryResult;
		this.isRestore = isRestore;

		View oldQueryInputView = null;
		// Read before views is reallocated below. It is reused only when the new result also has a
		// query input row.
		if (numItems > 0) {
			oldQueryInputView = views[0];
		}

		int numPods;
		if (queryResult != null) {
			hasQueryInputView = !app.isWAQueryOptionHideQueryBarKey();
			// A result that is neither a success nor an error is treated as a splat, which shows
			// help sections instead of pods.
			isSplat = (!queryResult.isSuccess() && !queryResult.isError());
			// A single empty-string data type counts as no data types.
			hasDataTypesinSplatView = isSplat && queryResult.getDataTypes().length>0 && !queryResult.getDataTypes()[0].equals("");
			pods = queryResult.getPods();
			banners = queryResult.getBanners();

		     // Only the first banner is ever rendered, so a non-empty banner array is enough.
		     hasWeatherBannerView = (banners !=null && queryResult.getBanners().length > 0) && !app.isWAQueryOptionHideWeatherBannerKey();
		     weatherBannerPosition = 0;
                 		     
			hasFormulaView = false;
			hasAssumptionsView = false;
		    // Assumptions whose type starts with "Formula" go to the formula row and all others go
		    // to the assumptions row. A result can have both rows.
		    for (WAAssumption assumption : queryResult.getAssumptions()) {
		        if (assumption.getType().startsWith("Formula")) {
		        	hasFormulaView = true;
		        } else {
		        	hasAssumptionsView = true;
		        }
		    }
			hasFormulaView = hasFormulaView && !app.isWAQueryOptionHideFormulasKey(); 
			hasAssumptionsView = hasAssumptionsView && !app.isWAQueryOptionHideAssumptionsKey(); 
			boolean isReinterpretWarning = false;
            // Only a warning of type "reinterpret" matters here, and only in the splat case below.
            for (WAWarning w : queryResult.getWarnings()) {
                if (w.getType().equals("reinterpret")) {
                	isReinterpretWarning = true;
                	break;
                }
            }
            
			// In a splat, warnings appear only when one of them is a reinterpret warning.
			// Otherwise any warning is enough unless warnings are hidden.
			hasWarningsView = queryResult.getWarnings().length > 0 && (!isSplat || isReinterpretWarning)
					&& !app.isWAQueryOptionHideWarningsKey();

			numPods = pods.length;
			// A splat always gets a footer. A normal result gets one only when it has at least one
			// pod.
			hasFooterView = isSplat || (numPods > 0);
			podHashCodes = new int[numPods];

            hasDidYouMeanView = isSplat && queryResult.getDidYouMeans().length > 0;
            hasRelatedExamplesView = isSplat && queryResult.getRelatedExamples().length > 0;
            // Needs at least two entries, because getViewForSplat reads indexes 0 and 1.
            hasLanguageMsgView = queryResult.getLanguageMessage().length > 1;
            hasExamplePageView = queryResult.getExamplePage() != null;
            
            /* Recalculate View Variables */
            hasRecalculateView =  app.isRecalculate() && (queryResult.getRecalculateURL().length() >0) &&(!isRestore);
            recalculateViewPosition = 0;

            // A generalization row needs a generalization with a description, and is never shown
            // when is_used_as_sdk_project() is true.
            hasGeneralizationView =  !app.is_used_as_sdk_project() && !(queryResult.getGeneralization() == null)
            		&& !(queryResult.getGeneralization().getDescription()==null);
            // The generalization progress row appears only for a fresh query. On restore,
            // isComputationGeneralizationDone starts true, so the finished row is shown at the
            // saved position.
            hasGeneralizationComputationView = hasGeneralizationView && (!isRestore);
            generalizationViewPosition = queryResult.getGeneralizationViewPosition();
            isComputationGeneralizationDone = isRestore;
            
            /* Comp Timed out View Variables*/
            hasComputationView = ((queryResult.getComputationView()) && !app.isWAQueryOptionHideComputationTimedKey()) ;
            computationViewPosition = 0;
            
            /* Related queries view variables */
            hasRelatedQueriesView = ((!isRestore)? (queryResult.getRelatedQueriesURL().length() >0) : app.getRelatedQueriesView()) && !app.isWAQueryOptionHideRelatedQueriesKey();
            relatedQueriesViewPosition = 0;
            
            /*Footer View Varibles*/
    		hasSourceInformationView = !app.isWAQueryOptionHideSourceInformationKey();
    		hasRelatedLinksView = !app.isWAQueryOptionHideRelatedLinksKey();
    		hasCopyrightView = !app.isWAQueryOptionHideCopyrightKey();
    		hasFeedback_RecommendView = !app.isWAQueryOptionHideFeedback_RecommendKey();
			
			
		} else {	// Weve received a null result set. No results will be displayed.
			// Only the query input row can survive a null result. Every other flag is cleared so
			// numItems below comes to 0 or 1.
			hasQueryInputView = !app.isWAQueryOptionHideQueryBarKey();
			numPods = 0;
			isSplat = false;
			hasDataTypesinSplatView=false;
			pods = null;
			podHashCodes = null;
			
			hasWeatherBannerView=false;
			weatherBannerPosition=0;
			hasWarningsView = false;
			hasFormulaView = false;
			hasAssumptionsView = false;
			hasFooterView = false;
            hasDidYouMeanView = false;
            hasRelatedExamplesView = false;
			hasLanguageMsgView=false;
			hasExamplePageView=false;
			
            hasRecalculateView = false;
			recalculateViewPosition = 0;
			
            hasGeneralizationView = false;
			hasGeneralizationComputationView = false;
			generalizationViewPosition = 0;
            
		      
            /* Comp Timed out View Variables*/
            hasComputationView =  false;
            computationViewPosition = 0;
            
            hasRelatedQueriesView = false;
            relatedQueriesViewPosition = 0;
            
			hasSourceInformationView = false;
			hasRelatedLinksView = false;
			hasCopyrightView = false;
			hasFeedback_RecommendView = false;
	    }

		// The constant 1 is the splat body row. Pods, formulas and related queries are not counted
		// here. Example: query input, did-you-mean and footer give 1 + 1 + 1 + 1 = 4 rows.
		if (isSplat) {
			numItems = ((hasQueryInputView ? 1 : 0) + 1 + (hasWeatherBannerView ? 1 : 0) + (hasWarningsView ? 1 : 0) + (hasDidYouMeanView ? 1 : 0)
    			    + (hasAssumptionsView ? 1 : 0) + (hasRelatedExamplesView ? 1 : 0) + (hasExamplePageView ? 1 : 0) + (hasFooterView ? 1: 0) + (hasRecalculateView ? 1: 0)  
    				+ (hasGeneralizationView || hasGeneralizationComputationView ? 1 : 0) + (hasComputationView ? 1: 0)) ;		//with recalulate/computation time out /generalization views
			
		} else {		// not splat
			// Each pod is one row. Example: query input, assumptions, 3 pods and a footer give 1 +
			// 1 + 3 + 1 = 6 rows.
			numItems = ((hasQueryInputView ? 1 : 0) + (hasWeatherBannerView ? 1 : 0) + (hasWarningsView ? 1 : 0) + (hasAssumptionsView ? 1 : 0) + (hasFormulaView ? 1 : 0)
					+ numPods + (hasFooterView ? 1: 0) + (hasRecalculateView ? 1: 0)  + (hasGeneralizationView || hasGeneralizationComputationView ? 1 : 0) + (hasComputationView ? 1: 0) 
					+ (hasRelatedQueriesView ? 1: 0));		//with relatedqueires/recalulate/computation time out /generalization views
			
		}

		// Every cached row is discarded here, so getView rebuilds each row on demand.
		views = new View[numItems];
		if (hasQueryInputView) views[0] = oldQueryInputView;
	}

	/**
	 * Starts at index 1, so row 0 (the query input row when present) is not animated. Rows never
	 * built are null and are skipped.
	 */
	public void fade_Old_ResultsView(Animation FadeOut) {
		for (int i=1; i<views.length; i++) {
			if (views[i]!=null)  
					views[i].startAnimation(FadeOut);
		}
		if (WolframAlpha.pod_docked_title_bar_listview != null
				&& WolframAlpha.pod_docked_title_bar_listview.getVisibility() == View.VISIBLE)
				WolframAlpha.pod_docked_title_bar_listview.startAnimation(FadeOut);
	}
	@Override
	public int getCount() {
		return numItems;
	}

	@Override
	public synchronized Object getItem(int position) {
		int podIndex = positionToPodIndex(position);
		return (podIndex >= 0 && podIndex < pods.length ? pods[podIndex] : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    // Indicates whether the item ids are stable across changes to the underlying data.
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override 
    public int getItemViewType(int position) {
    	// Rows are never handed to the list's recycler, so getView ignores convertView and relies
    	// on its own cache instead.
    	return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	// Gets a View that displays the data at the specified position in the data set.
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// views is empty only when numItems is 0.
		if (views.length != 0 ) 
			view = views[position];
		
		// Whenever a cached row is returned, this posts a task on the calling thread's looper to
		// show the powered-by view 100 ms later. The footer sizes a spacer for that view.
		if ( (!app.isWAQueryOptionHidePoweredByWolframAlphaFooterKey()) 		//Display Powered by WolframAlpha only when the footer is not hidden
				&& (view !=null) && (WolframAlpha.powered_by_wolframalpha_view !=null)) {
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	WolframAlpha.powered_by_wolframalpha_view.setVisibility(View.VISIBLE);
			    }
			}, 100);
			}
		
        if (hasQueryInputView && position == 0) {
            if (view == null) {
            	// With a docked input field, the real input lives in the activity layout. The row
            	// is a hidden placeholder, and that QueryInputView is still bound to it.
            	if(app.useDockedInputField()){
            	    view = new View(wolframAlphaActivity);
            	    view.setVisibility(View.GONE);
            	    views[position]=view;
            	   
            	    QueryInputView qv = (QueryInputView)wolframAlphaActivity.findViewById(R.id.query_text_view);
		    		qv.setWAActivity(wolframAlphaActivity,view);
            	}else{
            	    view = inflater.inflate(R.layout.query_input, null);
            	    QueryInputView qv = (QueryInputView)view.findViewById(R.id.query_text_view);
		    		qv.setWAActivity(wolframAlphaActivity,view);
            	}
                views[position] = view;
            }
           
        } else if (hasWarningsView && (position == 0 || (position == 1 && hasQueryInputView))) {
        	if (view == null) {
				WAWarning[] warnings = queryResult.getWarnings();
                // Only the first warning is checked. When it is a reinterpret warning, this layout
                // shows only that warning.
                if(warnings.length > 0 && warnings[0] instanceof WAReinterpretWarning){
	                final WAReinterpretWarning warning = (WAReinterpretWarning)(warnings[0]);
	                view = inflater.inflate(R.layout.warning_reinterpret_view, null);
					((TextView)view.findViewById(R.id.reinterpret_text)).setText(warning.getText());
	                ((TextView)view.findViewById(R.id.reinterpret_closest)).setText(warning.getNew());
	                String[] alternatives = warning.getAlternatives();
	                // Alternatives become buttons after a label in the flow layout. With none, the
	                // separator and the empty container are hidden.
	                if(alternatives.length > 0){
		                FlowLayout alternativesView = (FlowLayout)view.findViewById(R.id.reinterpret_alternatives);
		                TextView moreInterpretationsLabel =  new TextView(wolframAlphaActivity);
		                moreInterpretationsLabel.setText(R.string.more_interpretations_label);
		                moreInterpretationsLabel.setTextColor(app.getResources().getColor(R.color.assumptions_row_text));
		                moreInterpretationsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		                		wolframAlphaActivity.getResources().getDimension(R.dimen.warningview_textview_more_interpretations_label_textSize));
		                moreInterpretationsLabel.setPadding(0, 5, 6, 0);
		                alternativesView.addView(moreInterpretationsLabel);
		                for(String alt : alternatives){
		                    Button b = (Button) inflater.inflate(R.layout.reinterpret_button, null);
		                    b.setText(alt);
		                	alternativesView.addView(b);
		               }
	                }
	                else{
	                	view.findViewById(R.id.reinterpret_separator).setVisibility(View.GONE);
	                	view.findViewById(R.id.reinterpret_alternatives).setVisibility(View.GONE);
	                }
		        }
		        else{
  			    	// All warning texts are joined with a blank line between them. Example: two
  			    	// warnings "A" and "B" give "A\n\nB".
  			    	view = inflater.inflate(R.layout.warnings_view, null);
  			        TextView textView = (TextView)view.findViewById(R.id.warning_text);
                 	String text = "";
                     for(int i=0 ; i < warnings.length ; i++){
                    	 text += warnings[i].getText();
                    	 if(i < warnings.length - 1 )
                    		 text += "\n\n";
                     }
                     textView.setText(text);
		        }
			views[position] = view;
        	}
			
        } else if (isSplat) {
			if (view == null) {
				view = views[position] = getViewForSplat(position);
        	}
		
        } else if (hasAssumptionsView && (position == 0 || ((position == 1) && (hasQueryInputView || hasWarningsView))
        		|| ((position == 2) && hasQueryInputView && hasWarningsView)) ) {
        	if (view == null) {
        		if(!app.useDockedInputField())
        			view = AssumptionsView.createFromXML(wolframAlphaActivity, queryResult.getAssumptions());
        		else
        			view = AssumptionsView.createFromXML(wolframAlphaActivity, queryResult.getAssumptions());

        		 // When a formula row follows, the bottom padding is halved to tighten the gap
        		 // between the two.
        		 if(hasFormulaView)
                 	view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight() , view.getPaddingBottom()/2);
        		views[position] = view;
        	}
        	
        	
        } else if (hasFormulaView && (position == 0 || ((position == 1) && (hasQueryInputView || hasWarningsView || hasAssumptionsView)) 
        		|| ((position == 2) &&(  ( hasQueryInputView && hasWarningsView)  || (hasWarningsView && hasAssumptionsView) || (hasQueryInputView && hasAssumptionsView) )) || 
        		( (position == 3) && hasQueryInputView && hasWarningsView && hasAssumptionsView))) {
        	if (view == null) {
        		view = inflater.inflate(R.layout.formula_view, null);
        		views[position] = view;
        	}
        	
        } else if (hasWeatherBannerView && (position == 0 || ((position == 1) && (hasQueryInputView || hasWarningsView || hasAssumptionsView || hasFormulaView)) 
        		|| ((position == 2) && ( ( hasQueryInputView && hasWarningsView)  || (hasQueryInputView && hasAssumptionsView) || (hasQueryInputView && hasFormulaView) 
        		    || (hasWarningsView && hasAssumptionsView) || (hasWarningsView && hasFormulaView) || (hasAssumptionsView && hasFormulaView))) || 
        	     ( (position == 3) && ((hasQueryInputView && hasWarningsView && hasAssumptionsView) || (hasQueryInputView &&  hasWarningsView && hasFormulaView) 
        	    	                    || (hasQueryInputView && hasAssumptionsView && hasFormulaView) || (hasWarningsView && hasAssumptionsView && hasFormulaView)))  ||  
        	     ((position == 4) && hasQueryInputView && hasFormulaView && hasWarningsView && hasAssumptionsView) )) {
        	// With no banners the view stays null and the placeholder at the end is returned
        	// uncached.
        	if (view == null && banners.length>0) {
        		final WABanner  banner = banners[0];
                WeatherBannerView bannerView = (WeatherBannerView)inflater.inflate(R.layout.weatherbanner, null);
                bannerView.populate(banner);
                view = bannerView;
                // Remembered so swapBanner can clear this cached row.
                weatherBannerPosition = position;
        		views[weatherBannerPosition] = view;
				}
			
        }else if (hasGeneralizationView && isComputationGeneralizationDone && (position == generalizationViewPosition)) {
        	// Generalization View to be displayed.
        	
        	if (view == null) {
        		view = inflater.inflate(R.layout.generalization_view, null);
        		TextView generalization_header_desc = (TextView)view.findViewById(R.id.generalization_header_desc);
			    generalization_header_desc.setText(queryResult.getGeneralization().getDescription() + "  ");
			    
			    TextView generalization_header_topic = (TextView)view.findViewById(R.id.generalization_header_topic);
				generalization_header_topic.setText(queryResult.getGeneralization().getTopic());
        		views[position] = view;
			}  
        		
        }else {
        	
        	// Trailing rows map to indexes at or past pods.length: pods.length is the first row
        	// after the pods, pods.length + 1 the next, and so on.
        	int podIndex = positionToPodIndex(position);
			if (pods != null && podIndex < pods.length && podIndex>=0) {
				WAPod pod = pods[podIndex];
				int cachedHashCode = podHashCodes[podIndex];
				int newHashCode = pod.hashCode();
				// The row is rebuilt when it was never built or when the pod's hash differs from
				// the one recorded at build time.
				if(view == null || newHashCode != cachedHashCode) {
					// Ends true only when every plain-text content reads "(requires
					// interactivity)". The first other text ends the scan with false, and a pod
					// with no plain text leaves it false.
					boolean all_subpods_require_interactivity = false;
					subpods: for(WASubpod sp : pod.getSubpods()){
						for(Object contents : sp.getContents()){
						  if (contents instanceof WAPlainText) {
							String alt_text = ((WAPlainText)contents).getText();
							if ( alt_text.equals("(requires interactivity)") ) {
								all_subpods_require_interactivity = true;
							}
							else{
								all_subpods_require_interactivity = false;
								break subpods;
							}
						  }
						}
					}
					
					PodView podView = (PodView)inflater.inflate(R.layout.pod, null);
					podView.populate(pod, this, position);
					view = podView;
		    		views[position] = view;
					podHashCodes[podIndex] = newHashCode;
					// Error pods and fully interactive pods keep their row but are collapsed to 1
					// px and hidden, so later positions do not shift.
					if(pod.isError() || all_subpods_require_interactivity){
						view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
						view.setVisibility(View.GONE);
					}
				}
				
			  }else if (hasRecalculateView && (podIndex == pods.length) ) {
				    // Calculation in progress is displayed 
					if (view == null) {
						// The first row after the pods is the recalculate progress row when there
						// is one. Its position is recorded so appendPods can replace it.
						view = inflater.inflate(R.layout.recalculate_view, null);
				        views[position] = view;
				        // The timed-out row, when there is one, follows it.
				        recalculateViewPosition = position;
				        computationViewPosition = position + 1;
					}
		}else if (hasGeneralizationComputationView && ((podIndex == pods.length) | ( (podIndex == pods.length+1) && hasRecalculateView ))) {

				//computation in progess screen for Generalization is also displayed.
				if (view == null) {
					// The generalization progress row follows the pods, or the recalculate row
					// when that exists. Its position is also written to the query result so it can
					// be reused.
					view = inflater.inflate(R.layout.recalculate_view, null);
			        views[position] = view;
			        generalizationViewPosition= position;
			        queryResult.setGeneralizationViewPosition(generalizationViewPosition);
				}
				
		}else if (hasComputationView && app.getComputationTimedOutResultsAvailable() && 
				((podIndex == pods.length)  | ((podIndex == pods.length+1) && hasRecalculateView ))) {

				//TimeOut view is displayed.
				if (view == null) {
					// The layout is chosen from the application's timed-out-results flag at build
					// time: this one when results are available, the no-results layout otherwise.
					view = inflater.inflate(R.layout.timedout_view, null);
			        views[position] = view;
				}
				
		}else if (hasComputationView && !app.getComputationTimedOutResultsAvailable() && hasComputationView && 
				((podIndex == pods.length)  | ((podIndex == pods.length+1) && hasRecalculateView ))) {

				//TimeOut  with no results view is displayed.
				if (view == null) {
					view = inflater.inflate(R.layout.timed_out_noresults, null);
			        views[position] = view;
				}
				
		}else if (hasRelatedQueriesView && ((podIndex == pods.length)  | ( (podIndex == pods.length+1) && (hasRecalculateView || hasComputationView)) | 
				( (podIndex == pods.length+2) && hasRecalculateView && (hasGeneralizationView || hasComputationView)))){
			    //At start, view is set to recalculate view unless restoring.
				//It is later replaced with the relatedquery list once the xml arrives
				if (view == null) {
					if(isRestore)
						view = getRelatedQueriesView(queryResult.getRelatedQueries());
					else
						view = inflater.inflate(R.layout.recalculate_view, null);
			        views[position] = view;
			        // Recorded once built. A zero value lets the next branch show a progress row
			        // one slot later while the related queries are still pending.
			        relatedQueriesViewPosition = position;
				}
		}else if (hasRelatedQueriesView && (podIndex == pods.length+1) && (!isRestore) && (relatedQueriesViewPosition==0)){
		    //Computation is still in progress or recalculate view.
			    //display the calculation view until the related queries xml arrives.
				if (view == null) {
					view = inflater.inflate(R.layout.recalculate_view, null);
			        views[position] = view;
				}
		}else if (view == null) {
				// Any remaining position becomes the footer.
				view = views[position] = getFooterView();
        	}	
     }
	// Only positions whose builder produced nothing reach here, such as a banner row without
	// banners or a splat section that returned null. The blank view is not cached, so the next
	// call tries to build the row again.
	if (view == null) {
		view = new View(wolframAlphaActivity);
    }
	
	return view;
}

	/**
	 * Only the pod is replaced. The cached row stays until getView sees that the pod's hash
	 * differs from podHashCodes.
	 */
	public synchronized void swapPod(int position, WAPod pod) {
		int podIndex = positionToPodIndex(position);
		pods[podIndex] = pod;
	}

	/**
	 * Clears the cached banner row at the last recorded banner position, so getView rebuilds it
	 * from banners[0].
	 */
	public synchronized void swapBanner(WABanner banner){
		 banners[0] = banner;
		 views[weatherBannerPosition] = null;
	}
	
	/**
	 * Merges recalculated pods into place and rebuilds the row arrays. Work happens only once the
	 * recalculate row has a position, or at position 0 when is_used_as_sdk_project() is true.
	 * newNumItems is computed after the merge because the merge lowers numItems for each pod it
	 * replaces.
	 */
	public synchronized void appendPods(WAPod[] recalcPods,boolean isTryAgain) {

		final WAPod[] allPods = mergeRecalculateResultXML(recalcPods);
		int newNumItems = numItems + recalcPods.length;
		int newNumPods = allPods.length;
		if ((recalculateViewPosition > 0) || ((this.app.is_used_as_sdk_project()) && (recalculateViewPosition == 0))) {
				 View view = views[recalculateViewPosition]; //recalculate progress view/(or)timeout view
                 // When no pods exist at all, or the computation row exists and recalculation
                 // brought no pods, the recalculate row becomes the splat view or a timed-out
                 // view.
                 if( (hasComputationView && (recalcPods.length == 0) && !(newNumPods == 0)) 
                		             || (newNumPods==0) ){
                	if (isSplat){
                		views[recalculateViewPosition] = getViewForSplat(recalculateViewPosition);
                	}
                    else{
                        views[recalculateViewPosition] = inflater.inflate(R.layout.timedout_view, null);
                    }
                }else{
                	hasRecalculateView = false;
                	 //recalculate has Timed out scanners.Lets display it to the user
	                if ((queryResult.getTimedoutScanners().length != 0) && hasComputationView){
	                	
	                	   View compView = views[computationViewPosition]; //computation progress view/(or)generalization timeout view

	                	   final WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	                	   // A retry clears the results-available flag, so the no-results layout
	                	   // is used unless this is a restore.
	                	   if(isTryAgain) app.setComputationTimedOutResultsAvailable(false);
	                	   
		 			       queryResult.setComputationView(true);
		 			       hasComputationView = ((queryResult.getComputationView()) && !app.isWAQueryOptionHideComputationTimedKey());
		 			       
		 			       if((isRestore) || (app.getComputationTimedOutResultsAvailable())){
	                           	compView = inflater.inflate(R.layout.timedout_view, null);
	                       }else{
	                       	compView = inflater.inflate(R.layout.timed_out_noresults, null);
	                       }
	                	
	                    
	                    views[computationViewPosition] = compView;
	                    newNumItems--;	// the recalculate row goes
	                }else{
                    // Otherwise the recalculate row becomes a hidden line. When a footer exists,
                    // the total shrinks by one row.
                    View recalcView = inflater.inflate(R.layout.black_1_px_horizontal_line, null);
                    recalcView.setVisibility(View.GONE);
                    if(hasFooterView) newNumItems--;
                    views[recalculateViewPosition] = recalcView;
	                } 
                }
                // Old hashes are copied by index. Entries past the old length stay 0, and those
                // rows are null in the new cache anyway.
                final int[] newPodHashCodes = new int[newNumPods];
				System.arraycopy(podHashCodes, 0, newPodHashCodes, 0, podHashCodes.length);
				
				boolean addedFooter = false;
				// A footer is added when none existed and the row count changed. Its slot is
				// counted again only when a recalculate or computation row remains.
				if (!hasFooterView && (newNumItems != numItems)) {
					hasFooterView = true;				//added footer view dynamically			
					if ((hasRecalculateView)||(hasComputationView)) newNumItems++;
					addedFooter = true;
				}	
                final View[] allViews = new View[newNumItems];
				
                // pods still holds the old array here, so i ends at the first position after the
                // header and old pod rows. Example: query input, assumptions and 3 pods give i =
                // 5. Those cached rows are copied to the front, and any whose pod hash changed is
                // rebuilt by getView.
                int i = 0;
                while (positionToPodIndex(i) < pods.length) i++;		//find position of the first view after pods (i.e. footer view)
				System.arraycopy(views, 0, allViews, 0, i);			
				// The trailing rows are copied from the end of the old cache to the end of the new
				// one, in the same order. Slots in between stay null and are built on demand.
				int numViewsAfterPods = ((hasFooterView && !addedFooter) ? 1 : 0) + ((hasRecalculateView) ? 1 : 0) 
										           + ((hasComputationView) ? 1 : 0) +((hasRelatedQueriesView) ? 1 : 0);
				System.arraycopy(views, views.length - numViewsAfterPods, allViews, allViews.length - numViewsAfterPods, numViewsAfterPods);

				numItems = newNumItems;
				// The new footer slot is left empty so getView builds the footer with the current
				// flags.
				if (addedFooter) allViews[allViews.length-1] = null;	// footer view is created later in getView
				
				pods = allPods;
				views = allViews;
				podHashCodes = newPodHashCodes; 
				// Saves the merged result in the application object as the old query result.
				app.setOldQueryResult(this.queryResult);
		
		}
	}

	
	/**
	 * Places each recalculated pod by its position value. It finds the first pod whose position is
	 * at most the new one where the next pod's is greater, or which is last. Example: old
	 * positions 100, 200, 300. A new pod at 250 is inserted after 200. A new pod at 200 with the
	 * same ID replaces that pod and lowers numItems.
	 */
	private synchronized WAPod[] mergeRecalculateResultXML(WAPod[] recalcPods) {
		// Merges two lists of pods keeping into accounts the position of the recalcpods.
		final WAPod[]  oldPods = pods;
		List<WAPodImpl> allPodsList = new ArrayList<WAPodImpl>();
		
		// Both arrays must hold WAPodImpl instances, or these casts throw ClassCastException.
		for (WAPod oldPod : oldPods){
			allPodsList.add((WAPodImpl)oldPod);
		}
		boolean recalcPodinserted ;
		if(recalcPods.length > 0){  //recalculation pods for question pods.
			    
				for (WAPod recalcPod : recalcPods){
					recalcPodinserted = false;
				    for(int i=0;i < allPodsList.size();i++){
				    	if((allPodsList.get(i).getPosition() <= recalcPod.getPosition()) && ((i < allPodsList.size()-1)
				    			&& allPodsList.get(i+1).getPosition() > recalcPod.getPosition() || i == allPodsList.size()-1)){
				    		if((allPodsList.get(i).getPosition() == recalcPod.getPosition()) && allPodsList.get(i).getID().equals(recalcPod.getID())){
				    			allPodsList.set(i, (WAPodImpl)recalcPod);
				    			numItems--;
				    		}
				    		else{
				    			allPodsList.add(i+1,(WAPodImpl)recalcPod);
				    		}
				    		recalcPodinserted = true;
				    		break;
				       }
				    }
				    // Reached when no slot matched, as with an empty list or a position below the
				    // first pod. The pod is then appended at the end.
				    if(!recalcPodinserted)
				    	allPodsList.add((WAPodImpl)recalcPod);
				}
		}
		int i=0;

		WAPodImpl[] allpods = new WAPodImpl[allPodsList.size()];
		for (i=0;i<allPodsList.size();i++){
			allpods[i]=allPodsList.get(i);
		}
		
			return allpods;
		}
	
	/**
	 * Adds generalization pods after the existing pods and ends the generalization progress state.
	 * The rows before the generalization position keep their cached views.
	 */
	public synchronized void appendgeneralizationPods(WAPod[] genPods) {

		final WAPod[]  allPods = mergeGeneralizationResultXML(genPods);
		this.hasGeneralizationComputationView= false;
		int newNumItems = numItems + genPods.length;
		int newNumPods = allPods.length;
		// Example: query input and 2 pods stop the scan at 3, and a recalculate row moves it to 4.
		if (generalizationViewPosition == 0 && !isSplat) {	// its progress row is not built yet: the row after the pods and the recalculate row
			while (positionToPodIndex(generalizationViewPosition) < pods.length) generalizationViewPosition++;
			if (hasRecalculateView) generalizationViewPosition++;
			queryResult.setGeneralizationViewPosition(generalizationViewPosition);
		}
		if (generalizationViewPosition > 0) {
		     View view = views[generalizationViewPosition]; //generalization progress view/(or)generalization timeout view
             // newNumPods is 0 exactly when genPods is empty, because the merge then returns an
             // empty array even if old pods exist. In that case the row shows the timed-out view
             // and the arrays stay as they were.
             if (newNumPods == 0 ) { 
            	 views[generalizationViewPosition] = inflater.inflate(R.layout.timedout_view, null);
                 this.hasGeneralizationView = false;
                 return;
               }
             isComputationGeneralizationDone = true; //so that generalization view is displayed to the user.
         } 
			final int[] newPodHashCodes = new int[newNumPods];
			System.arraycopy(podHashCodes, 0, newPodHashCodes, 0, podHashCodes.length);
			
			final View[] allViews = new View[newNumItems];
			// Without a generalization row, the last cached row, normally the footer, is kept.
			// With one, every row from the generalization position on is rebuilt.
			int numViewsAfter = (hasGeneralizationView) ? 0 : 1;
			System.arraycopy(views, 0, allViews, 0, generalizationViewPosition);
			System.arraycopy(views, views.length - numViewsAfter, allViews, allViews.length - numViewsAfter, numViewsAfter);

			this.numItems = newNumItems;
			this.pods = allPods;
			this.views = allViews;
			this.podHashCodes = newPodHashCodes;	
		}

	
	
	
	/**
	 * Concatenates old pods and generalization pods in that order, or returns an empty array when
	 * there are no generalization pods.
	 */
	private synchronized WAPod[] mergeGeneralizationResultXML(WAPod[] genPods) {
		final WAPod[]  oldPods = this.pods;
		WAPod[] allPods = new WAPodImpl[0]; // empty when there are no generalization pods
		if(genPods.length > 0){
					allPods = new WAPodImpl[oldPods.length + genPods.length ];
					System.arraycopy(oldPods, 0, allPods, 0, oldPods.length);
					System.arraycopy(genPods, 0, allPods, oldPods.length, genPods.length);
				}
			return allPods;
		}
	
	
	/**
	 * Keeps the row count and swaps one cached row for the related queries view. That is the
	 * second-to-last row when pods exist, keeping the footer last, and the last row otherwise. The
	 * application flag records whether the list was shown so a restore can count the row again.
	 */
	public synchronized void appendRelatedQueries(String[] relatedQueries) {
			int newNumItems = numItems;
			final View[] allViews = new View[newNumItems];
			final View view;
			if (relatedQueries.length > 0){
				view = getRelatedQueriesView(relatedQueries);
				app.setRelatedQueriesView(true);
			}
			else {
			    // With no related queries, the slot gets a hidden line so positions do not shift.
			    view = inflater.inflate(R.layout.black_1_px_horizontal_line, null);
			    view.setVisibility(View.GONE);
			    app.setRelatedQueriesView(false);
			   }
			
			if (this.pods.length != 0) {
				System.arraycopy(views, 0, allViews, 0, views.length - 1);
				allViews[allViews.length - 2] = view;
				allViews[allViews.length - 1] = views[views.length - 1];
			}
			else{
				System.arraycopy(views, 0, allViews, 0, views.length - 1);
				allViews[allViews.length - 1] = view;
			}
			this.numItems = newNumItems;
			this.views = allViews;
		}
	
    /**
     * Renders at most No_of_RelatedQueries_to_display entries, each tagged with its query text.
     * With a docked input field, entries are paired two per table row at weight 0.5 each, and i
     * skips the second of each pair. Example: three queries give a row of the first two, then the
     * third on its own.
     */
    private View getRelatedQueriesView(String[] relatedQueries){
    		
    	View view = inflater.inflate(R.layout.related_queries_view, null);
    	final TableLayout panel = (TableLayout) view.findViewById(R.id.relatedqueries_panel_table);
    
    	
    	for (int i=0;i<Math.min(No_of_RelatedQueries_to_display,relatedQueries.length);i++){
    	    	String relatedQuery = relatedQueries[i];
    			View relatedQueryView = inflater.inflate(R.layout.relatedqueries_button, null);
    			TextView query = (TextView) relatedQueryView.findViewById(R.id.relatedquery);
    			query.setText(relatedQuery);
    			relatedQueryView.setTag(relatedQuery);
    			TableLayout.LayoutParams TLParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
   						TableLayout.LayoutParams.WRAP_CONTENT);
    			TLParams.setMargins(10, 3, 10, 3);
    			 
    			TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
    			trParams.setMargins(10, 3, 10, 3);
    		
    			if(((i+1) < Math.min(No_of_RelatedQueries_to_display,relatedQueries.length)) && app.useDockedInputField()){
    				TableRow tr = new TableRow(panel.getContext());
    				
                    View relatedQueryView_next = inflater.inflate(R.layout.relatedqueries_button, null);
        			TextView query_next = (TextView) relatedQueryView_next.findViewById(R.id.relatedquery);
        			query_next.setText(relatedQueries[i+1]);
        			relatedQueryView_next.setTag(relatedQueries[i+1]);
        			
    				trParams.weight = 0.5f;
        			tr.addView(relatedQueryView,trParams);
        			tr.addView(relatedQueryView_next,trParams);
        			panel.setStretchAllColumns(true);
        			panel.addView(tr);
        			i++;
    			}else{
    				panel.addView(relatedQueryView,TLParams);
    			}
    	}
    	return view;
    }
    
    private  View getViewForSplat(int position) {

        // Maps a splat position to a section type. Start from the position, less one for a
        // warnings row and plus one when there is no query input row, then step past each section
        // that is absent. Example: query input and assumptions only, with no data types, map
        // position 1 to the plain splat view and position 2 to ASSUMPTIONS_VIEW.
        int type = (hasWarningsView ? position - 1 : position) + (hasQueryInputView ? 0 : 1);
        // Exactly one of the two splat body types survives: this skips the plain body when data
        // types exist, and the check four lines down skips the data-types body when they do not.
        if ((type >= SPLAT_VIEW_NO_DATATYPES) && (hasDataTypesinSplatView)) 
    		 type = type + 1;
        if ((type >= DIDYOUMEAN_VIEW) && (!hasDidYouMeanView)) type = type + 1;
        if ((type >= ASSUMPTIONS_VIEW) && (!hasAssumptionsView)) type = type + 1;
        if ((type >= SPLAT_VIEW_WITH_DATATYPES) && (!hasDataTypesinSplatView)) type = type + 1;
        if ((type >= RELATEDEXAMPLES_VIEW) && (!hasRelatedExamplesView)) type = type + 1;
        if ((type >= EXAMPLEPAGE_VIEW) && (!hasExamplePageView)) type = type + 1;
        
        
        View view = null;
        // A type past FOOTER_VIEW matches no case and returns null.
        switch (type) {
            case SPLAT_VIEW_NO_DATATYPES:
            	// A language message takes precedence, then an example page (which has its own
            	// section), which gets only a transparent line here. Otherwise the body lists the
            	// splat tips.
            	if (queryResult.getLanguageMessage().length > 1) {      //language
	                view = inflater.inflate(R.layout.languagemsg_view, null);
	                TextView englishText = (TextView) view.findViewById(R.id.languagemsg_english);
	                TextView foreignText = (TextView) view.findViewById(R.id.languagemsg_foreign);
	                englishText.setText(queryResult.getLanguageMessage()[0]);
	                foreignText.setText(queryResult.getLanguageMessage()[1]);
            	}
                else if (queryResult.getExamplePage() != null) {
                	view = inflater.inflate(R.layout.black_1_px_horizontal_line, null);
                	view.setBackgroundResource(android.R.color.transparent);
                }
            	else {                                              //splat w/o datatypes
	                view = inflater.inflate(R.layout.splat_view, null);
	                LinearLayout tipsColumn = (LinearLayout) view.findViewById(R.id.tips_list);
	                for (String tip : queryResult.getTips()) {
	                    View tipView = inflater.inflate(R.layout.splat_custom_tip_view, null);
	                    TextView tipTextView = (TextView) tipView.findViewById(R.id.splat_tip_text);
	                    tipTextView.setText(tip);
	                    tipsColumn.addView(tipView);
	                }
	            }
            break;

            case DIDYOUMEAN_VIEW:
                view = inflater.inflate(R.layout.didyoumean_view, null);
                TextView textView = (TextView)view.findViewById(R.id.didyoumean_text);
                // Only the first did-you-mean suggestion is shown, and it is also stored as the
                // view's tag.
                textView.setText(queryResult.getDidYouMeans()[0]);
                textView.setTag(queryResult.getDidYouMeans()[0]);
            break;
              
            case ASSUMPTIONS_VIEW:
                view = AssumptionsView.createFromXML(wolframAlphaActivity, queryResult.getAssumptions());
            break;
            
            case SPLAT_VIEW_WITH_DATATYPES:

                // Without a future topic the view stays null, and getView returns an uncached
                // blank view for this row.
                if (queryResult.getFutureTopic() != null) {   //splat prediction/futuretopic
	                view = inflater.inflate(R.layout.futuretopic_view, null);
	                ((TextView)view.findViewById(R.id.futuretopic_topic)).setText(queryResult.getFutureTopic().getTopic());
	                ((TextView)view.findViewById(R.id.futuretopic_msg)).setText(queryResult.getFutureTopic().getMessage());
                
            	}
            	break;
            case RELATEDEXAMPLES_VIEW:
                view = inflater.inflate(R.layout.relatedexamples_view, null);
 	                for (WARelatedExample re : queryResult.getRelatedExamples()) {          //splat related examples
	                    // Related examples without a category are skipped.
	                    if (re.getCategory() != null) {
		                    View reView = inflater.inflate(R.layout.relatedexample_view, null);
		                    TextView titleView = (TextView)reView.findViewById(R.id.relatedexample_title);
		                    TextView linkView = (TextView)reView.findViewById(R.id.relatedexample_link);
		                    TextView descView = (TextView)reView.findViewById(R.id.relatedexample_desc);
	                  	    titleView.setText(re.getCategory() + ":");
		                    linkView.setText(re.getInput());
		                    linkView.setTag(re.getInput());
		                    descView.setText(re.getDescription());
		                    
		                    ImageView thumbView = (ImageView)reView.findViewById(R.id.relatedexample_image);
		    				thumbView.setTag(re.getCategory());
		    				
		    				WAImage image = re.getCategoryThumb();
		    				// If no file is available or the bitmap cannot be decoded, the
		    				// thumbnail stays empty.
		    				image.acquireImage();
		    				File imageFile = image.getFile();
		    				if (imageFile != null) {
		    					Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		    					if (bmp != null) {
		    						thumbView.setImageBitmap(bmp);
		    					}
		    				}
		                    
		                    ((LinearLayout)view).addView(reView);
	                    }
	                }
                break;

            case EXAMPLEPAGE_VIEW:         //splat example page
	                String category = queryResult.getExamplePage().getCategory();
	                view = inflater.inflate(R.layout.examplepage_view, null);
					// A failure is logged, and the example page layout is returned with whatever
					// was added before the exception.
					try {
	                     ExamplesActivity.populateExamples(wolframAlphaActivity, (LinearLayout)view,null , category);
					} catch (Exception e) {
						Log.e("Wolfram|Alpha", "populateExamples", e);
					}
                break;
                
            case FOOTER_VIEW: 
            		view = getFooterView();//footer view
                break;
        }
        return view;
    }
    
    /**
     * Builds the footer from a layout chosen by the docked-input setting. Source information and
     * related link labels are inserted near the top with separators, tagged with the footer type
     * constants used in the activity.
     */
    private View getFooterView(){
    	ViewGroup resultsFooter;
    	if(app.useDockedInputField())
    		 resultsFooter = (ViewGroup) inflater.inflate(R.layout.results_footer_docked_input, null);
    	else
    		 resultsFooter = (ViewGroup) inflater.inflate(R.layout.results_footer, null);
		
        WASourceInfo[] sources = queryResult.getSources();
        if (sources.length > 0 && hasSourceInformationView) {     			//source information footer text
    		TextView sourcesText = (TextView) inflater.inflate(R.layout.results_footer_text, null);
			sourcesText.setText(R.string.sourceinfo_label);
			sourcesText.setTag(R.integer.results_footer_type_key, WolframAlpha.TYPE_SOURCE_INFORMATION);
			// Example with sources shown: children become [first, sources, separator, ...].
			// Related links then go in at 2 and another separator at 2, giving [first, sources,
			// separator, related links, separator, ...].
			resultsFooter.addView(sourcesText, 1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
			params.leftMargin = 10;
			params.rightMargin = 10;
			resultsFooter.addView(inflater.inflate(R.layout.results_footer_separator, null), 2, params);
		      
        }
        
        WARelatedLink[] relatedLinks = queryResult.getRelatedLinks();
        if (relatedLinks.length > 0 && hasRelatedLinksView) {		//related links footer text
    		TextView relatedLinksText = (TextView) inflater.inflate(R.layout.results_footer_text, null);
			relatedLinksText.setText(R.string.related_links_label);
			relatedLinksText.setTag(R.integer.results_footer_type_key, WolframAlpha.TYPE_RELATED_LINKS);
			resultsFooter.addView(relatedLinksText, (sources.length > 0 ? 2 : 1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
			params.leftMargin = 10;
			params.rightMargin = 10;
			resultsFooter.addView(inflater.inflate(R.layout.results_footer_separator, null), 2, params);
		      
        }
        	        
        TextView copyRightLink = (TextView) resultsFooter.findViewById(R.id.copyright_text1_link); 	//first line of copyright
		String link = "www.fenvetra.com/mathematica/";
	    Pattern pattern = Pattern.compile(link);
	    // Links the text in the view that matches the pattern with an http prefix. The movement
	    // method makes the link respond to taps.
	    Linkify.addLinks(copyRightLink, pattern, "http://");
	    copyRightLink.setMovementMethod(LinkMovementMethod.getInstance());        
			
		TextView copyRightLink2 = (TextView) resultsFooter.findViewById(R.id.copyright_text2_link);    //second line of copyright
		copyRightLink2.setText(wolframAlphaActivity.getResources().getString(R.string.copyright_text2).concat(" "+ Calendar.getInstance().get(Calendar.YEAR)) + " " + "Wolfram Alpha LLC");
        
        if(!hasCopyrightView){
           if(app.useDockedInputField()){
	    	    resultsFooter.findViewById(R.id.results_footer_docked_input_copyrightline).setBackgroundColor(app.getResources().getColor(android.R.color.transparent));
	    	    resultsFooter.findViewById(R.id.results_footer_docked_input_copyrightline).setVisibility(View.GONE);
        	}else{
        		resultsFooter.findViewById(R.id.results_footer_input_copyrightline).setBackgroundColor(app.getResources().getColor(android.R.color.transparent));
        		resultsFooter.findViewById(R.id.results_footer_input_copyrightline).setVisibility(View.GONE);
        	}
            copyRightLink.setVisibility(View.GONE);
            copyRightLink2.setVisibility(View.GONE);
        }
        
        TextView give_us_feedback = (TextView) resultsFooter.findViewById(R.id.give_feedback_bottom); // give feedback label text
   		give_us_feedback.setText(R.string.give_feedback_label);
		give_us_feedback.setTag(R.integer.results_footer_type_key, WolframAlpha.TYPE_GIVE_FEEDBACK);
		
        TextView recommend_this_app = (TextView) resultsFooter.findViewById(R.id.recommend_this_app);   // recommend this app label text
        recommend_this_app.setText(R.string.recommend_this_app);
		recommend_this_app.setTag(R.integer.results_footer_type_key, WolframAlpha.TYPE_RECOMMEND_THIS_APP);
		
		// Hiding feedback and recommend hides their container and both labels.
		if(!hasFeedback_RecommendView){
			 	resultsFooter.findViewById(R.id.recommend_footer_layout).setBackgroundColor(app.getResources().getColor(android.R.color.transparent));
		    	resultsFooter.findViewById(R.id.recommend_footer_layout).setVisibility(View.GONE);
		    	give_us_feedback.setVisibility(View.GONE);
		        recommend_this_app.setVisibility(View.GONE);
	    }

        // When the powered-by view exists and is not hidden, that view is measured unconstrained
        // and an invisible spacer is sized to its height to reserve room below the results. The
        // footer itself is made invisible, and the delayed post in getView shows the powered-by
        // view.
        if( !app.isWAQueryOptionHidePoweredByWolframAlphaFooterKey() && (WolframAlpha.powered_by_wolframalpha_view !=null)) { //Display Powered by WolframAlpha only when the footer is not hidden
        	resultsFooter.findViewById(R.id.results_footer_border_view).setVisibility(View.GONE);
        	View view_empty = resultsFooter.findViewById(R.id.emptyview_poweredbywolframalpha);
        	WolframAlpha.powered_by_wolframalpha_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        	view_empty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, WolframAlpha.powered_by_wolframalpha_view.getMeasuredHeight()));
        	view_empty.setVisibility(View.INVISIBLE);
    		resultsFooter.setVisibility(View.INVISIBLE);
        }
        
        return (resultsFooter);
    }

    /**
     * Subtracts one per header row present, and one more for positions after a finished
     * generalization row. Header rows map to negative values. Example: query input, warnings and 2
     * pods map position 2 to 0 and 3 to 1, and position 4 to 2, which equals pods.length, the
     * first trailing row.
     */
    public int positionToPodIndex(int position) {
    	if(hasGeneralizationView && isComputationGeneralizationDone){
    		if( !(this.generalizationViewPosition == 0) && (position > generalizationViewPosition))
    			position--;	
    	}
		if (hasQueryInputView) position--;
		if (hasWarningsView) position--;
		if (hasAssumptionsView) position--;
		if (hasFormulaView) position--;
		if (hasWeatherBannerView) position--;
		return position;
	}
   
}
