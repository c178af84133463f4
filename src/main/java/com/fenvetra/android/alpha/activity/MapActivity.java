package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvetra.android.alpha.R;

/**
 * Shows the page at a map link's URL (InfoActivity's "Satellite image" links) in a WebView.
 */
public class MapActivity extends Activity {
    private static final String URL_KEY = "com.fenvetra.android.alpha.map.url";

    /**
     * A map link's URL. InfoActivity keeps it as the tag of the link's button.
     */
    public static class MapData {
        public String url;
    }

    /**
     * InfoActivity hands over the link's text and URL; only the URL is shown.
     */
    public static MapData createMapData(String text, String url) {
        MapData mapData = new MapData();
        mapData.url = url;
        return mapData;
    }

    public static Intent createMapActivityIntent(Context context, MapData mapData) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(URL_KEY, mapData.url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        WebView mapView = (WebView) findViewById(R.id.map_view);
        mapView.getSettings().setJavaScriptEnabled(true);
        mapView.loadUrl(getIntent().getStringExtra(URL_KEY));
    }
}
