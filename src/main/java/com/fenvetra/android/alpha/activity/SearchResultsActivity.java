/*
 * Searches the saved favorites and history records for a query and lists the matches. Selecting a
 * match, or picking a suggestion from the search dropdown, launches the main query activity for
 * that record. handleIntent dispatches on the intent action: ACTION_SEARCH runs doSearch and
 * installs either SearchResultsAdapter or the one-row EmptySearchResultsAdapter, while the
 * suggestion action decodes either a URI or a type-prefixed byte string into a launch. Each row's
 * view tag carries its FavoritesRecord or HistoryRecord, which onItemClick reads back to build the
 * launch intent. doSearch merges favorites first and history second, keeps one record per key, and
 * sorts by match strength.
 */
package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.Favorites;
import com.fenvetra.android.alpha.FavoritesRecord;
import com.fenvetra.android.alpha.History;
import com.fenvetra.android.alpha.HistoryRecord;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SearchResultsActivity extends Activity implements AdapterView.OnItemClickListener {
    LayoutInflater inflater;
    /**
     * Extra key set on every launch intent this class builds; its value is one of the three
     * constants below, telling the target whether the query is new, a favorite or a history item.
     */
    static public final String QUERY_TYPE_KEY = "com.fenvetra.android.alpha.searchresults.querytype";
    static public final String IS_FAVORITES = "favorites";
    static public final String IS_HISTORY = "history";
    static public final String IS_NEW_QUERY = "new";
    
    /**
     * Obtained once when the class loads; the static doSearch reads favorites and history through
     * it.
     */
    private static WolframAlphaApplication app = WolframAlphaApplication.getApplication();
    /**
     * Both labels are read in onCreate and used by SearchResultsAdapter to pick the singular or
     * plural suffix of a row.
     */
    String assumptionsLabel;
    String assumptionsLabelPlural;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchresults_activity);
        
        assumptionsLabel = getResources().getString(R.string.assumptions_label);
        assumptionsLabelPlural = getResources().getString(R.string.assumptions_plural_label);
        // Shared by both adapters' getView methods to inflate rows.
        inflater = LayoutInflater.from(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls see this search rather than the
        // one that first created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    // bit of a misnomer...
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // doSearch returns an empty array, not null, when nothing matches, so the length test
            // below is enough.
            SearchMatchHolder [] holders = doSearch(query);
            ListView view =
                (android.widget.ListView)findViewById(R.id.searchresults_scroll_view);
            // With no matches, a one-row message adapter is used and an earlier search's click
            // listener is removed.
            if (holders.length == 0) {
                String baseText = getResources().getString(R.string.no_search_results);
                view.setAdapter(new EmptySearchResultsAdapter(baseText, query));
                view.setOnItemClickListener(null);
            } else {
                view.setAdapter(new SearchResultsAdapter(holders));
                view.setOnItemClickListener(this);
            }
        } else if ("com.fenvetra.android.alpha.intent.action.DO_QUERY_SUGGESTION".equals(intent.getAction())) {
            Intent launchIntent = new Intent();

            // Need to know whether this is coming from the search bar (a URI)
            // or a click on the suggestion list (an encoded series of bytes).
            Uri data = intent.getData();
            boolean error = false;
            // Go from a search
            if (data != null) {
                String query = data.toString();
                launchIntent.putExtra(QUERY_TYPE_KEY, IS_NEW_QUERY);
                launchIntent.putExtra("user_query", query);
            } else {
                // ... or, we're coming from a click in the dropdown.
                String bytesAsString = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
                // The first char selects the record kind: 'F' decodes a FavoritesRecord, and any
                // other value decodes a HistoryRecord.
                int type = bytesAsString.charAt(0);
                // one char a byte (ISO-8859-1), so any record byte reads back as written
                byte [] bytes = bytesAsString.getBytes(StandardCharsets.ISO_8859_1);
                // Starts at offset 1 so the stream skips the type char and begins at the
                // serialized record.
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes,1,bytes.length - 1);
                DataInputStream dis = new DataInputStream(bais);
                if (type == 'F') {
                    FavoritesRecord frec = FavoritesRecord.createFromStream(dis);
                    if (frec == null) {
                        error = true;
                    } else {
                        FavoritesActivity.fillIntentToLaunchFavorite(frec, launchIntent);
                        launchIntent.putExtra(QUERY_TYPE_KEY, IS_FAVORITES);
                    }
                } else {
                    HistoryRecord hrec = HistoryRecord.createFromStream(dis);
                    if (hrec == null) {
                        error = true;
                    } else {
                        HistoryActivity.fillIntentToLaunchHistoryItem(hrec,false);
                        launchIntent.putExtra(QUERY_TYPE_KEY, IS_HISTORY);
                    }
                }
                // Closes the stream after decoding; a failure to close is ignored and does not
                // stop the launch.
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
            // The target activity is named by string, and the same target, action and flag are set
            // again in onItemClick.
            launchIntent.setClassName(this,
                    "com.fenvetra.android.alpha.activity.WolframAlpha");
            launchIntent.setAction(
                    "com.fenvetra.android.alpha.activity.WolframAlpha.DO_QUERY");
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are finished and it receives this intent.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // When a record fails to decode, nothing is launched and this list stays on screen.
            if (!error) {
                startActivity(launchIntent);
            }
        }
    }
 
    /////////////////////
    /////////
    /////////  Code for dealing with appearance of list (basically Views etc.)
    ///////////////////

    // Class to hold information to be displayed in an AA row
    public static class SearchMatchHolder {
        /**
         * input is shown as the row title, and numAssumptions drives the second line.
         */
        public String input;
        public int numAssumptions;
        /**
         * Holds the HistoryRecord or FavoritesRecord that the row launches; it becomes the row's
         * view tag.
         */
        public Object favOrHistoryRecord;
        /**
         * Ranking used by SearchMatchComparator: exact favorite 4, exact history 3, partial
         * favorite 2, partial history 1, so an exact match always outranks a partial one.
         */
        public int matchStrength;
        private static final int MATCH_PARTIAL_HISTORY = 1;
        private static final int MATCH_PARTIAL_FAVORITE = 2;
        private static final int MATCH_EXACT_HISTORY = 3;
        private static final int MATCH_EXACT_FAVORITE = 4;

        /**
         * A history record whose input equals the query gets strength 3; one that merely contains
         * it gets 1.
         */
        SearchMatchHolder(HistoryRecord rec, String query) {
            this.favOrHistoryRecord = rec;
            this.input = rec.input;
            this.numAssumptions = rec.assumptions.length;
            // exact match is higher priority than partial
            this.matchStrength = rec.input.equals(query) ? MATCH_EXACT_HISTORY : MATCH_PARTIAL_HISTORY;
        }
        
        SearchMatchHolder(FavoritesRecord rec, String query) {
            this.favOrHistoryRecord = rec;
            this.input = rec.input;
            this.numAssumptions = rec.assumptions.length;
            // exact match is higher priority than partial
            this.matchStrength = this.input.equals(query) ? MATCH_EXACT_FAVORITE : MATCH_PARTIAL_FAVORITE;
        }
    }
    
    /**
     * Serves a fixed array of holders, one row per holder, in the array's sorted order.
     */
    private class SearchResultsAdapter extends BaseAdapter {
        /* @override */
        public int getCount() {
            return holders.length;
        }
        
        /* @override */
        public Object getItem(int position) {
            return holders[position];
        }

        /* @override */
        public long getItemId(int position) {
            // The position doubles as the id; that id is stable because the array never changes
            // for the life of an adapter instance.
            return position;
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /* @override */
        public View getView(int position, View convertView, ViewGroup parent) {
                SearchMatchHolder holder =
                    (SearchMatchHolder)getItem(position);
                int numAssumptions = holder.numAssumptions;
                RelativeLayout itemView;
                // A recycled row is reused as is, so both branches below reset gravity and
                // visibility; otherwise a row could keep the state of a previous holder.
                if (convertView != null) {
                    itemView = (RelativeLayout)convertView;
                } else {
                    itemView = (RelativeLayout)inflater.inflate(R.layout.two_line_list_item, null);
                    itemView.setLongClickable(false);
                }
                TextView aaTextTitle =
                    (TextView)itemView.findViewById(R.id.list_item_line_1);
                TextView aaTextAssumptions =
                    (TextView)itemView.findViewById(R.id.list_item_line_2);

                aaTextTitle.setText(holder.input);
                // With no assumptions, the second line is hidden and the title is centered
                // vertically.
                if (numAssumptions == 0) {
                    itemView.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    aaTextAssumptions.setVisibility(View.GONE);
                } else {
                    itemView.setGravity(Gravity.NO_GRAVITY);
                    aaTextAssumptions.setVisibility(View.VISIBLE);
                    // For 3 assumptions the text is "(3 " + plural label + ")"; exactly 1 uses the
                    // singular label.
                    aaTextAssumptions.setText("(" + String.valueOf(numAssumptions) + " " +
                            (numAssumptions > 1 ? assumptionsLabelPlural :
                            assumptionsLabel) + ")");
                }
                // set tag so that later when click handler is invoked, the tag gives the record to launch.
                itemView.setTag(holder.favOrHistoryRecord);
                
                return itemView;
        }
        
        private SearchMatchHolder [] holders;
        
        SearchResultsAdapter(SearchMatchHolder [] holders) {
            this.holders = holders;
        }
        
    }
    
    // Special "adapter" to display if there are no results.
    private class EmptySearchResultsAdapter extends SearchResultsAdapter {

        /**
         * Always shows exactly one row, the no-results message.
         */
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // No item backs the message row; handleIntent removes the click listener whenever this
            // adapter is used.
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The text is set only when the view is first inflated, so a recycled view keeps its
            // earlier message.
            if (convertView == null) {
                TextView view =
                    (TextView)inflater.inflate(R.layout.empty_search_results_view, null);
                // baseText is a format string that takes the query as its argument.
                view.setText(String.format(baseText, query));
                convertView = view;
            }
            return convertView;
        }
        
        private String baseText;
        private String query;
        
        EmptySearchResultsAdapter(String baseText, String query) {
            // Passes a null holder array; this subclass overrides getCount, getItem and getView,
            // so the array is never read.
            super(null);
            this.baseText = baseText;
            this.query = query;
        }
    }
    
    /////////////////////
    /////////
    /////////  Code for action when a particular item in the list is clicked.
    /////////
    ///////////////////
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the same kind of launch intent as the suggestion path in handleIntent, but from
        // the tapped row's tag.
        Intent launchIntent = new Intent();
        // Based on how the tag for this view was set up above, this gets the
        // FavoritesRecord or HistoryRecord entry for this particular item in
        // the favorites/history list. 
        Object historyOrFavObj = view.getTag();
        // Any tag that is not a FavoritesRecord is cast as a HistoryRecord; SearchResultsAdapter
        // only sets one of these two types.
        if (historyOrFavObj instanceof FavoritesRecord) {
            FavoritesRecord favRecord = (FavoritesRecord)historyOrFavObj;
            FavoritesActivity.fillIntentToLaunchFavorite(favRecord, launchIntent); 
            launchIntent.putExtra(QUERY_TYPE_KEY, IS_FAVORITES);
        } else {
            HistoryRecord historyRecord = (HistoryRecord)historyOrFavObj;
            HistoryActivity.fillIntentToLaunchHistoryItem(historyRecord, false);
            launchIntent.putExtra(QUERY_TYPE_KEY, IS_HISTORY);
        }
        launchIntent.setClassName(this, "com.fenvetra.android.alpha.activity.WolframAlpha");
        launchIntent.setAction("com.fenvetra.android.alpha.activity.WolframAlpha.DO_QUERY");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);    
    }

    /////////////////////
    /////////
    /////////  Code for populating the list with search results when the search button is pressed
    /////////
    ///////////////////
    
    /*
     * Do the search over the set of all History and Favorites records.
     */
    public static SearchMatchHolder [] doSearch(String query) {
        // Keyed by input.hashCode() plus 37 times the assumption count, computed in int and then
        // widened to long. Records with the same input and assumption count share a key, and the
        // first one stored wins. Because favorites are scanned first, a favorite beats a history
        // entry with the same key.
        Map<Long, SearchMatchHolder> matches = new HashMap<Long, SearchMatchHolder>();
        Favorites favorites = app.getFavorites();
        int numFavs = favorites.numFavorites();
        for (int i = 0; i < numFavs; i++) {
            FavoritesRecord rec = favorites.get(i);
            String favRecInput = rec.input;
            // contains already covers equality, so any record whose input contains the query
            // matches; an empty query matches every record.
            if (favRecInput.equals(query) || favRecInput.contains(query)) {
                long hash = favRecInput.hashCode() + rec.assumptions.length*37;
                if (!matches.containsKey(hash)) {
                    matches.put(hash, new SearchMatchHolder(rec, query));
                }
            }
        }
        History history = app.getHistory();
        // History is scanned in the order getFullHistory returns, and only records whose key is
        // not yet present are added.
        HistoryRecord [] full_history = history.getFullHistory();
        for (int i = 0; i < full_history.length; i++) {
            HistoryRecord rec = full_history[i];
            String recInput = rec.input;
            if (recInput.equals(query) || recInput.contains(query)) {
                long hash = recInput.hashCode() + rec.assumptions.length*37;
                if (!matches.containsKey(hash)) {
                    matches.put(hash, new SearchMatchHolder(rec, query));
                }
            }
        }
        // HashMap iteration order is unspecified. The sort orders rows by strength only, and ties
        // keep that iteration order because Arrays.sort on objects is stable.
        SearchMatchHolder [] matchesArray = matches.values().toArray(new SearchMatchHolder[matches.size()]);
        if (matchesArray.length > 0) {
            Arrays.sort(matchesArray, new SearchMatchComparator());
        }
        return matchesArray;
    }
    
    // sort based on match strength (exact, partial), with exact coming first.
    private static class SearchMatchComparator implements Comparator<SearchMatchHolder> {
        @Override
        public int compare(SearchMatchHolder a, SearchMatchHolder b) {
            // Sorts by descending strength: for a=4 and b=1 it returns -1, so the exact favorite
            // comes before the partial history entry.
            return (a.matchStrength <  b.matchStrength) ? 1 : (a.matchStrength > b.matchStrength) ? -1 : 0;
        }
    }
}
