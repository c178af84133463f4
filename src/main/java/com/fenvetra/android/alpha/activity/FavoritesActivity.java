package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetra.android.alpha.Favorites;
import com.fenvetra.android.alpha.FavoritesRecord;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

/**
 * Lists the favorites. Tapping one runs it in the WolframAlpha activity; its context menu opens
 * or deletes it.
 */
public class FavoritesActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Extras of the DO_QUERY intent with query type IS_FAVORITES: the input (String) and the
     * assumptions (String[]) to run.
     */
    public static final String INPUT_KEY = "com.fenvetra.android.alpha.favorites.input";
    public static final String ASSUMPTIONS_KEY = "com.fenvetra.android.alpha.favorites.assumptions";

    private static final int MENU_OPEN = 0;
    private static final int MENU_DELETE = 1;

    private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
    private FavoritesAdapter adapter;
    String assumptionsLabel;
    String assumptionsLabelPlural;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);

        assumptionsLabel = getResources().getString(R.string.assumptions_label);
        assumptionsLabelPlural = getResources().getString(R.string.assumptions_plural_label);
        ListView list = (ListView) findViewById(R.id.favorites_list);
        adapter = new FavoritesAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        registerForContextMenu(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        launchFavorite(position);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, MENU_OPEN, Menu.NONE, R.string.open_favorite_menu_label);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete_favorite_menu_label);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        if (item.getItemId() == MENU_OPEN) {
            launchFavorite(position);
        } else {
            app.getFavorites().delete(position);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    private void launchFavorite(int position) {
        Intent launchIntent = new Intent();
        fillIntentToLaunchFavorite(app.getFavorites().get(position), launchIntent);
        launchIntent.putExtra(SearchResultsActivity.QUERY_TYPE_KEY, SearchResultsActivity.IS_FAVORITES);
        launchIntent.setClassName(this, "com.fenvetra.android.alpha.activity.WolframAlpha");
        launchIntent.setAction(WolframAlpha.DO_QUERY);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    /**
     * Puts the favorite's input and assumptions into launchIntent under INPUT_KEY and
     * ASSUMPTIONS_KEY.
     */
    public static void fillIntentToLaunchFavorite(FavoritesRecord record, Intent launchIntent) {
        launchIntent.putExtra(INPUT_KEY, record.input);
        launchIntent.putExtra(ASSUMPTIONS_KEY, record.assumptions);
    }

    /**
     * Shows the app's favorites in their stored order; an item's id is its position.
     */
    private class FavoritesAdapter extends BaseAdapter {
        private Favorites favorites = app.getFavorites();

        @Override
        public int getCount() {
            return favorites.numFavorites();
        }

        @Override
        public Object getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.favorites_item_view, parent, false);
            }
            FavoritesRecord record = favorites.get(position);
            ((TextView) convertView.findViewById(R.id.favs_line_1)).setText(record.input);
            TextView assumptionsView = (TextView) convertView.findViewById(R.id.favs_line_2);
            int numAssumptions = record.assumptions.length;
            // A recycled row keeps its old visibility, so both branches set it.
            if (numAssumptions == 0) {
                assumptionsView.setVisibility(View.GONE);
            } else {
                assumptionsView.setVisibility(View.VISIBLE);
                assumptionsView.setText("(" + numAssumptions + " " +
                        (numAssumptions > 1 ? assumptionsLabelPlural : assumptionsLabel) + ")");
            }
            return convertView;
        }
    }
}
