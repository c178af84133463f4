/*
 * Shows the sources of the application's current query result as a vertical list of rows, and
 * opens a chosen source in WebViewActivity. onCreate inflates one row per source that has both
 * text and a URL, storing the URL in the row's tag and placing a one-pixel line between rows.
 * clickHandler reads the URL back from the clicked view's tag and launches the web view with it
 * under a fixed title.
 */
package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

public class SourceInformationActivity extends Activity {
    private WolframAlphaApplication app = WolframAlphaApplication.getApplication();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sourceinformation_activity);

        LinearLayout panel
            = (LinearLayout) findViewById(R.id.sourceinfo_panel);

        WAQueryResult queryResult = app.getQueryResult();
        // Without a current query result, the panel is left empty.
        if (queryResult != null){
            WASourceInfo[] sources = queryResult.getSources();
            for (int i = 0; i < sources.length ; i++) {
                WASourceInfo source = sources[i];
                String url = source.getURL();
                String text = source.getText();
                // Sources lacking either a URL or text, null or empty, get no row.
                if (url == null || text == null ||
                        url.equals("") || text.equals(""))
                    continue;
                View sourceView = getLayoutInflater().inflate(R.layout.sourceinfo_view, null);
                TextView textView = (TextView) sourceView.findViewById(R.id.source_text);
                textView.setText(text);
                sourceView.setTag(url);
                // The separator is added only when the panel already has children, so it sits
                // between rows and never above the first one.
                if (panel.getChildCount() > 0) {
                    // horizontal separator between the rows added
                    panel.addView(getLayoutInflater().inflate(R.layout.black_1_px_horizontal_line, null));
                }
                panel.addView(sourceView);
            }
        }
    }

    public void clickHandler (View linkButton) {
        // The tag holds the URL string that onCreate stored on the source row.
        String uri = (String)(linkButton.getTag());
        Intent launchIntent;
        launchIntent = new Intent(this, WebViewActivity.class);
        launchIntent.putExtra(WebViewActivity.TITLE_KEY, getResources().getString(R.string.sourceinformation_activity_label));
        launchIntent.putExtra(WebViewActivity.URL_KEY, uri);
        startActivity(launchIntent);        
    }    

}
