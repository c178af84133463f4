package com.fenvetra.android.alpha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.fenvetra.android.alpha.DockedPodHeaderAdapter;
import com.fenvetra.android.alpha.QueryResultAdapter;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlpha;

/**
 * Result list with a docked bar that shows the header of the pod at the top; scrollbar size and
 * position are computed in pixels from every row's height.
 */
public class QueryResultView extends ListView{

	WolframAlphaApplication app;
	int totalDrawingHeight = 0;
	public static QueryResultAdapter adapter;
	/**
	 * Row whose header the docked bar shows; the bar's adapter is notified after each scroll pass.
	 */
	public static View pod_view_docked;
	
	public QueryResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		app = WolframAlphaApplication.getApplication();
		setItemsCanFocus(true);
		setScrollingCacheEnabled(false);
		// The context must be a WolframAlpha activity, or this cast throws.
		setAdapter(new QueryResultAdapter((WolframAlpha)context));
		
		setOnScrollListener(new OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{	
				// Nothing can dock until a result exists.
				if (app.getQueryResult() == null)
					return;
				
				adapter = (QueryResultAdapter)getAdapter();
				
				//skip the docking logic if no items are visible
				if (visibleItemCount != 0){
					// Position is read from this view, so the adapter must return the instance
					// laid out in this list; a new unattached view reports top 0.
					View v = adapter.getView(firstVisibleItem, null, null);
					
					if (v != null)
					{
						int height = v.getHeight();
						int top = v.getTop();
						
						// Height 0 means not laid out yet; an unconstrained measure gives its
						// natural height.
						if (height == 0)
						{
							v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); 
							height = v.getMeasuredHeight();
						}

						if (WolframAlpha.pod_docked_title_bar_listview.getVisibility() == View.GONE && //if the docked view is hidden
								(firstVisibleItem == 0 || //and its the first item
								firstVisibleItem != app.getQueryResult().getGeneralizationViewPosition()) && //or is not the generalization view
								(firstVisibleItem + 1 != app.getQueryResult().getGeneralizationViewPosition() || top + height > WolframAlpha.pod_docked_title_bar_listview.getHeight()) //and is not just before the generalizations
								&& (app.isWAQueryOptionHideQueryBarKey() || top < 0)) //and the top x index is off the screen / or generalizationview/facebottom being pod_docked_title_bar_listview 
						{
							// Returning also skips the docked adapter refresh at the end for this
							// pass.
							if (v instanceof PodView)
							{
								WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.VISIBLE); //then show the docked view
								pod_view_docked = v; //set the pod_view_docked to the current one in view
								return;
							}
							else if (v instanceof WeatherBannerView)
							{
								WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.VISIBLE); //then show the docked view
								pod_view_docked = adapter.getView(QueryResultAdapter.weatherBannerPosition, null, null); //set the pod_view_docked to the current one in view
								return;
							}	
						}
						else if (WolframAlpha.pod_docked_title_bar_listview.getVisibility() == View.GONE && firstVisibleItem + 1 == app.getQueryResult().getGeneralizationViewPosition())
						{
							WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.VISIBLE); //then show the docked view
							pod_view_docked = v; //set the pod_view_docked to the current one inview
							// Push offset is bar height minus next row's top: bar 50 and next top
							// 30 scroll the bar up 20 px.
							WolframAlpha.pod_docked_title_bar_listview.scrollTo(0,WolframAlpha.pod_docked_title_bar_listview.getHeight() - adapter.getView(firstVisibleItem+1, null, null).getTop()); //and begin the push
						}

						if (WolframAlpha.pod_docked_title_bar_listview.getVisibility() == View.VISIBLE) //if the docked view is visible 
						{			
							//check to determine if visibility of docked view should be changed
							if (firstVisibleItem == 0 && top == 0 && height == 0)
							{
								WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE); //hide it
							}
							else if (firstVisibleItem != 0 && firstVisibleItem == app.getQueryResult().getGeneralizationViewPosition())
							{
								WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE); //hide it, when the top x index is generalization view / bottom pane
							}
							else if (top + height <= WolframAlpha.pod_docked_title_bar_listview.getHeight()) //if top x index item is still below the docked view
							{
								// The next row still starts below the bar, so the bar is not yet
								// pushed.
								if (adapter.getView(firstVisibleItem + 1, null, null).getTop() > WolframAlpha.pod_docked_title_bar_listview.getHeight()) //and the next top y index is visible
								{
									if (firstVisibleItem + 1 == app.getQueryResult().getGeneralizationViewPosition()) //and the bottom pane is above the top of the docked view
									{
										WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE); //then hide it
										return;
									}
									else if (adapter.positionToPodIndex(firstVisibleItem+1) >= 0) //and the next top y index is a pod
									{
										pod_view_docked = adapter.getView(firstVisibleItem+1, null, null); //change it to be the top x index item (will be so next pass)
									}
									else //the top x index item is not going to be in set pods, so hide the docked view
										WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE); //then hide it
								}
								else if (adapter.positionToPodIndex(firstVisibleItem) < 0 && !(v instanceof WeatherBannerView)) //if the top x index item is not a pod or data banner
									WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE); //then hide the list view
								else
								{
									pod_view_docked = v; //change the pod_view_docked to the top x index item
									WolframAlpha.pod_docked_title_bar_listview.scrollTo(0, WolframAlpha.pod_docked_title_bar_listview.getHeight() - adapter.getView(firstVisibleItem + 1, null, null).getTop()); //and continue the push
								}
							}
							else //otherwise, bottom of top x index item is next and pods	
							{
								if (!app.isWAQueryOptionHideQueryBarKey() && firstVisibleItem == 0) //if the query bar is present, bottom item is the small pictods, the docked view should be hidden
								{
									WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE); //then hide it
								}
								else if (adapter.positionToPodIndex(firstVisibleItem) >= 0) //if the bottom item is a pod set the docked pod
								{
									pod_view_docked = v; //set the pod_view_docked to the current top item
									// Offset 0 shows the docked header fully.
									WolframAlpha.pod_docked_title_bar_listview.scrollTo(0, 0); //and 'launch it'
								}
								else if (v instanceof WeatherBannerView) 
								{	
									pod_view_docked = adapter.getView(QueryResultAdapter.weatherBannerPosition, null, null);
									WolframAlpha.pod_docked_title_bar_listview.scrollTo(0, 0); //and 'launch it'
								}
								else
								{
									WolframAlpha.pod_docked_title_bar_listview.setVisibility(View.GONE); //then hide it
								}
							}
						}
					}
				}
				// Lets the docked bar redraw with the current pod_view_docked.
				if (WolframAlpha.pod_docked_title_bar_listview != null)
					((DockedPodHeaderAdapter)WolframAlpha.pod_docked_title_bar_listview.getAdapter()).notifyDataSetChanged();
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
		});
	}
	
	//override for the scrollbar 'slider' length
	@Override
	protected int computeVerticalScrollExtent() {
		// Extent, offset and range are all in pixels, so the thumb's size is the visible height
		// over the total height.
		return getHeight();
	}

	//override for the scrollbar 'slider' top
	@Override
    protected int computeVerticalScrollOffset() {
        // Offset = heights of rows above the first visible one minus its top: rows 100 and 150
        // with top -30 give 280. A row never laid out adds 0 here.
        Adapter adapter = getAdapter();
        int numViews = adapter.getCount();
        int result = 0;
        if (numViews > 0) {
            int firstVisible = getFirstVisiblePosition();
            for (int i = 0; i < firstVisible; i++) {
                View view = adapter.getView(i, null, null);
                int height = view.getHeight();
                result += height;
            }
            int top = adapter.getView(firstVisible, null, null).getTop();
            result -= top;
        }
        return result;
    }

	//override for the scrollbar total range 
	@Override
    protected int computeVerticalScrollRange() {
        return totalDrawingHeight;
    }
    
    @Override
    protected void layoutChildren() {
    	// The relayout can take focus off the query field, so its focus is noted here and restored
    	// at the end.
    	boolean _queryTextViewHadFocus = false;
		View queryTextView = findViewById(R.id.query_text_view);
		
		if (queryTextView != null)
			if (queryTextView.hasFocus())
				_queryTextViewHadFocus = true;
		
		super.layoutChildren();
		
		// Rebuilt on every layout from all rows, so computeVerticalScrollRange reflects the
		// current result.
		totalDrawingHeight = 0;
		final Adapter adapter = getAdapter();
		final int numViews = adapter.getCount();

		for (int i = 0; i < numViews; i++) 
		{
			final View view = adapter.getView(i, null, null);
			int height = view.getHeight();

			if (height == 0) 
			{
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = view.getMeasuredHeight();
			}
			
			totalDrawingHeight += height;
		}

		// queryTextView is non-null whenever the flag is set.
		if (_queryTextViewHadFocus)
			queryTextView.requestFocus();
    }
}
