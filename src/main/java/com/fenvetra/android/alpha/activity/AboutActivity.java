package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.view.CustomDialog;

import java.text.DecimalFormat;

/**
 * 
 * This is a list style activity that hosts the About homepage
 * It has buttons that offer the following functionality:
 *   - About Wolfram|Alpha
 *   - Video overview
 *   - Tips for good results
 *   - Recommend this app
 *   - Terms of Use
 *   - App version 
 *   - Location
 */
public class AboutActivity extends Activity implements AdapterView.OnItemClickListener {


    /**
     * These values are stored as tags on the row views. onItemClick dispatches on the tag rather
     * than the position, comparing the boxed Integers with equals.
     */
    private static final Integer ABOUT_BUTTON = 0;
    private static final Integer VIDEO_BUTTON = 1;
    private static final Integer TIPS_BUTTON = 2;
    private static final Integer RECOMMEND_ANDROID_MARKET_BUTTON = 3;
    private static final Integer RECOMMEND_EMAIL_BUTTON = 4;
    private static final Integer TERMS_BUTTON = 5;
    private static final Integer ABOUTAPP_BUTTON = 6;
    private WolframAlphaApplication app = WolframAlphaApplication.getApplication();


    /**
     * onCreate
     * 
     * Sets up the content view and the list of About items
     * 
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.about_activity);

        ListView listView = (ListView) findViewById(R.id.about_list);

        listView.setAdapter(new AboutAdapter());
        listView.setOnItemClickListener(this);
    }

  
    /**
     * onItemClick
     * This method will be called when an item in the list is selected.
     * Depending on the item selected, it triggers the appropriate activity
     *   or opens up the application required
     * 
     * @param parent The list
     * @param view The selected item from the list
     * @param position The index of the selected view in the list
     * @param id The id of the row of the list item selected
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only rows 0-5 carry a tag. isEnabled keeps rows 6-8 from being clicked, so the tag seen
        // here is never null.
        Integer itemType = (Integer)view.getTag();
        if(itemType.equals(ABOUT_BUTTON)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // Rows 0-5 are single TextViews, so the page title is taken from the row's own label.
            intent.putExtra(WebViewActivity.TITLE_KEY, ((TextView)view).getText());
            intent.putExtra(WebViewActivity.URL_KEY,
                    new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                            getResources().getConfiguration()).getString(R.string.about_url));
            startActivity(intent);
        }
        else if(itemType.equals(VIDEO_BUTTON)) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra(VideoActivity.URL_KEY,
                    new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                            getResources().getConfiguration()).getString(R.string.video_url));
            startActivity(intent);
        }
        else if(itemType.equals(TIPS_BUTTON)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.TITLE_KEY, ((TextView)view).getText());
            // The tips page is passed a raw resource id under a separate key instead of a URL.
            intent.putExtra(WebViewActivity.RES_KEY, R.raw.splat_tips);
            startActivity(intent);
        } else if(itemType.equals(RECOMMEND_ANDROID_MARKET_BUTTON)) {    	
            // The store link is opened only when online. Otherwise a dialog asks the user to
            // connect.
            if (app.isOnline()) {
                Intent i = null;

                if (app.is_android_market_build_type()) {
                    i = new Intent(Intent.ACTION_VIEW, 
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.fenvetra.android.alpha"));
                }
                else if (app.is_amazon_market_build_type()) {
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + "com.fenvetra.android.alpha"));
                }
                else if (app.is_barnesandnoble_market_build_type()) {
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://my.barnesandnoble.com/communityportal/WriteReview.aspx?ean=2940043859778"));				
                }

                startActivity(i);
            }
            else {
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(this)
                        .setMessage("Please connect to internet and try again.")
                            .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(R.string.no_internet_connection);

                Dialog customDialog = customBuilder.create();
                customDialog.show();	
            }
        } else if(itemType.equals(RECOMMEND_EMAIL_BUTTON)) {

            // The chooser lets the user pick any sending app. The body lists all three store links
            // whatever the build type.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);

            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out the Wolfram|Alpha App");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "I'm using the Wolfram|Alpha App for Android right now, and it's great!\n\n" +
                    "Check it out on\n\n" +
                    "Google Play: \n" +
                    Html.fromHtml(new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                            getResources().getConfiguration()).getString(R.string.recommend_this_app_email_link_android)) + "\n\n" +
                    "Amazon Appstore for Android: \n" +
                    Html.fromHtml(new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                            getResources().getConfiguration()).getString(R.string.recommend_this_app_email_link_amazon)) + "\n\n" +
                    "NOOK Store: \n" +
                    Html.fromHtml(new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                            getResources().getConfiguration()).getString(R.string.recommend_this_app_email_link_bandn)));

            startActivity(i);	

        } else if(itemType.equals(TERMS_BUTTON)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.TITLE_KEY, ((TextView)view).getText());
            intent.putExtra(WebViewActivity.URL_KEY,
                    new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                            getResources().getConfiguration()).getString(R.string.terms_of_use_url));
            startActivity(intent);
        } else if(itemType.equals(ABOUTAPP_BUTTON)) {
            // NOOP	
        }
    }

    /**
     * AboutAdapter
     * 
     * This class extends BaseAdapter, and is responsible for creating the list
     *   for the About Page window.
     * It builds each item view once, by position, and caches it for later calls
     * 
     */
    private class AboutAdapter extends BaseAdapter
    {
        /**
         * The row order is fixed. These positions, getCount, and the size of the views array must
         * all stay in step at 9 rows.
         */
        private static final int POSITION_ABOUT = 0;
        private static final int POSITION_VIDEO = 1;
        private static final int POSITION_TIPS = 2;
        private static final int POSITION_RECOMMEND_ANDROIDMARKET = 3;
        private static final int POSITION_RECOMMEND_EMAIL = 4;
        private static final int POSITION_TERMS = 5;
        private static final int POSITION_ABOUTAPP = 6;
        private static final int POSITION_APPVERSION = 7;
        private static final int POSITION_LOCATION = 8;

        /**
         * Each row is inflated once and reused for as long as this adapter lives. Because of this,
         * the location row shows the value read when it was first built and is not refreshed.
         */
        private View[] views = new View[9];
        
        /**
         * getCount
         * 
         * This method returns the number of items in the whole list
         * 
         * @return The number of items in the list
         */
        public int getCount() {    	
            return 9;
        }

        /**
         * getItem
         * 
         * No data item is associated with the list entries
         * 
         * @param position The numeric position of the selected item in the list
         * @return null
         */
        public Object getItem(int position) {
            return null;
        }

        /**
         * getItemId
         * 
         * This method returns the item id given the position of the item in the list
         * 
         * @param position The numeric position of the selected item in the list
         * @return The position of the item
         */
        public long getItemId(int position) {
            // The position serves as the id. It is stable because rows never move.
            return position;
        }

        /**
         * hasStableIds
         * (Inherited method)
         * 
         * @return True
         */
        public boolean hasStableIds() {
            return true;
        }

        /**
         * getItemViewType
         * 
         * This method returns the type of view shown for the item in the list, given its position
         * 
         * @param position The numeric position of the selected item in the list
         * @return -1 for every item
         */
        public int getItemViewType (int position) {
            // The list does not recycle these rows. This fits the per-position cache, which hands
            // back the same view objects.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        /**
         * areAllItemsEnabled
         * 
         * Not all items in the list are enabled
         * 
         * @return False
         */
        public boolean areAllItemsEnabled () {
            // Returning false makes the list consult isEnabled for each row.
            return false;
        }

        /**
         * isEnabled
         * 
         * This method returns whether the item in question is enabled based on its position in the list
         * 
         * @param position The numeric position of the selected item in the list
         * @return True if the position of the item is less than POSITION_ABOUTAPP, False otherwise
         */
        public boolean isEnabled (int position) {

            // Only the six action rows respond to clicks. The section header, version and location
            // rows are display only.
            return position < POSITION_ABOUTAPP;
        }

        /**
         * getView
         * 
         * This method returns the view of the list item at the given position,
         *   creating and caching it on first use
         * 
         * @param position The numeric position of the item in the list
         * @param view The view to convert (unused)
         * @param parent The list itself
         * @return The view for the item at the given position
         */
        public View getView(int position, View view, ViewGroup parent) {
            // convertView is ignored, and a row comes only from the cache or a fresh inflate.
            View aboutItem = views[position];

            if (aboutItem == null) {
                LayoutInflater inflater = LayoutInflater.from(AboutActivity.this);
                switch (position) {
                case POSITION_ABOUT:
                {
                    TextView itemView = (TextView) inflater.inflate(R.layout.about_item_view, null);
                    itemView.setText(R.string.about_wa_label);
                    itemView.setTag(ABOUT_BUTTON);
                    aboutItem = itemView;
                }
                break;
                case POSITION_VIDEO:
                {
                    TextView itemView = (TextView) inflater.inflate(R.layout.about_item_view, null);
                    itemView.setText(R.string.video_overview_label);
                    itemView.setTag(VIDEO_BUTTON);
                    aboutItem = itemView;
                }
                break;
                case POSITION_TIPS:
                {
                    TextView itemView = (TextView) inflater.inflate(R.layout.about_item_view, null);
                    itemView.setText(R.string.tips_for_good_results_label);
                    itemView.setTag(TIPS_BUTTON);
                    aboutItem = itemView;
                }
                break; 		
                case POSITION_RECOMMEND_ANDROIDMARKET:
                {
                    TextView itemView = (TextView) inflater.inflate(R.layout.about_item_view, null);

                    if (app.is_android_market_build_type()) {
                        itemView.setText(R.string.recommend_this_app_androidmarket);
                    }
                    else if (app.is_amazon_market_build_type()) {
                        itemView.setText(R.string.recommend_this_app_amazonmarket);
                    }
                    else if (app.is_barnesandnoble_market_build_type()) {
                        itemView.setText(R.string.recommend_this_app_bandnmarket);
                    }

                    itemView.setTag(RECOMMEND_ANDROID_MARKET_BUTTON);
                    aboutItem = itemView;
                }
                break;

                case POSITION_RECOMMEND_EMAIL:
                {
                    TextView itemView = (TextView) inflater.inflate(R.layout.about_item_view, null);				
                    itemView.setText(R.string.recommend_this_app_email);
                    itemView.setTag(RECOMMEND_EMAIL_BUTTON);	
                    aboutItem = itemView;
                }
                break;

                case POSITION_TERMS:
                {
                    TextView itemView = (TextView) inflater.inflate(R.layout.about_item_view, null);
                    itemView.setText(R.string.terms_of_use_label);
                    itemView.setTag(TERMS_BUTTON);
                    aboutItem = itemView;
                }
                break;
                case POSITION_ABOUTAPP:
                {
                    // The platform's preference_category layout serves as the section header,
                    // recoloured with the app's category colours.
                    TextView itemView = (TextView) inflater.inflate(android.R.layout.preference_category, null);
                    itemView.setText(R.string.about_this_app_label);
                    itemView.setBackgroundResource(R.color.category_background);
                    itemView.setTextColor(AboutActivity.this.getResources().getColor(R.color.category_text));
                    itemView.setClickable(false);
                    aboutItem = itemView;
                }
                break;			
                case POSITION_APPVERSION:
                {
                    RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.two_line_list_item, null);
                    TextView line1 = (TextView) itemView.findViewById(R.id.list_item_line_1);
                    TextView line2 = (TextView) itemView.findViewById(R.id.list_item_line_2);
                    line1.setText(R.string.appversion_label);
                    line2.setText(app.getVersion());
                    itemView.setClickable(false);
                    aboutItem = itemView;
                }
                break;

                case POSITION_LOCATION:
                {
                    // The row shows one of three things. If location is disabled, it shows the
                    // disabled label. If it is enabled but there is no fix, it shows the
                    // unavailable label. Otherwise it shows the provider and the coordinates.
                    Location loc = app.getLocation();
                    String locationStr;

                    if (!app.isLocationEnabled()) {
                        locationStr = new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                                getResources().getConfiguration()).getString(R.string.location_disabled_label);
                    }
                    else {
                        if (loc == null) {
                            locationStr = new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                                    getResources().getConfiguration()).getString(R.string.location_unavailable_label);
                        }
                        else {
                            String longitudeLbl = new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                                    getResources().getConfiguration()).getString(R.string.longitude_label);
                            String latitudeLbl = new Resources(getResources().getAssets(), getResources().getDisplayMetrics(),
                                    getResources().getConfiguration()).getString(R.string.latitude_label);

                            // Three decimals with at least one integer digit: 40.12345 gives
                            // "40.123", -0.5 gives "-0.500", and 7 gives "7.000".
                            DecimalFormat df = new DecimalFormat("#0.000");
                            String longitude= df.format(loc.getLongitude());
                            String latitude = df.format(loc.getLatitude());

                            // Latitude is placed before longitude, for example "(gps)  <latitude
                            // label> 40.123   <longitude label> -88.243".
                            locationStr = "(" + loc.getProvider() + ")  " + latitudeLbl + " " + latitude +
                                    "   " + longitudeLbl + " " + longitude;
                        }
                    }

                    RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.two_line_list_item, null);
                    TextView line1 = (TextView) itemView.findViewById(R.id.list_item_line_1);
                    TextView line2 = (TextView) itemView.findViewById(R.id.list_item_line_2);
                    line1.setText(R.string.applocation_label);
                    line2.setText(locationStr);
                    itemView.setClickable(false);
                    aboutItem = itemView;
                }
                break;

                } //switch
                // The view is stored before returning, so later calls for this position skip
                // inflation.
                views[position] = aboutItem;
            }
            return aboutItem;
        }
    }
}
