/*
 * Builds the examples screen by reading the examples asset line by line and inflating one view per
 * section, caption or query. populateExamples is static so another activity can fill its own panel
 * with one category, passing itself as the context; this activity calls it with no category and
 * gets all of them. Query views carry their text as tag, and exampleClickHandler sends that text
 * to the main activity as a new query.
 */
package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Lists example queries by section, from the asset examples.txt. A tap on an example runs it in the
 * main activity.
 *
 * examples.txt holds one entry per line, "key: value", with the keys category, section, caption and
 * query. A category line starts a category; the section, caption and query lines after it, up to
 * the next category line, belong to it. Other lines (blank lines, comments) are skipped.
 */
public class ExamplesActivity extends Activity {
    private static final String EXAMPLES_FILE = "examples.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examples_activity);

        try {
            // Passing null as the first parameter makes this activity both the inflating context
            // and the owner of exampleClickHandler; a null category lists every category.
            populateExamples(null, (LinearLayout) findViewById(R.id.examples_view_panel), this, null);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so the activity fails
            // to start rather than showing an empty panel.
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds to the panel the sections, captions and queries of a category (compared ignoring case
     * and surrounding blanks), or of every category if category is null. An unknown category adds
     * nothing. Each query view is tagged with its query String, and its android:onClick names
     * exampleClickHandler, which the inflating context (wolframAlpha, or else examplesActivity)
     * must provide.
     */
    public static void populateExamples(WolframAlpha wolframAlpha, LinearLayout panel,
            ExamplesActivity examplesActivity, String category) throws IOException {
        Context context = wolframAlpha != null ? wolframAlpha : examplesActivity;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Read as UTF-8; the finally below closes the reader even when inflating throws.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(EXAMPLES_FILE), "UTF-8"));
        try {
            // Starts false, so lines before the first category line are skipped.
            boolean inCategory = false;
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first colon splits, so the line query: 10:30 am gives key query and
                // value 10:30 am; a line with no colon is skipped.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equals("category")) {
                    // Example: asked for " math ", the line category: Math matches after trimming
                    // and ignoring case; the next non-matching category line turns inCategory off
                    // again.
                    inCategory = category == null || value.equalsIgnoreCase(category.trim());
                } else if (!inCategory) {
                    // Outside a wanted category every other key is skipped; unknown keys inside
                    // one fall through all branches and are skipped too.
                    continue;
                } else if (key.equals("section")) {
                    // Inflated with panel as parent but not attached, so the panel's layout params
                    // apply; addView then attaches it.
                    TextView sectionView = (TextView) inflater.inflate(R.layout.example_section_view, panel, false);
                    sectionView.setText(value);
                    panel.addView(sectionView);
                } else if (key.equals("caption")) {
                    TextView captionView = (TextView) inflater.inflate(R.layout.example_caption_view, panel, false);
                    captionView.setText(value);
                    panel.addView(captionView);
                } else if (key.equals("query")) {
                    TextView queryView = (TextView) inflater.inflate(R.layout.example_query_view, panel, false);
                    queryView.setText(value);
                    queryView.setTag(value);
                    panel.addView(queryView);
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Runs the tapped example (the view's String tag) in the main activity.
     */
    public void exampleClickHandler(View v) {
        Intent intent = new Intent(this, WolframAlpha.class);
        intent.setAction(WolframAlpha.DO_QUERY);
        // CLEAR_TOP closes activities above an existing main activity in the task, such as this
        // one, instead of stacking another on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The query type marks this as a new query; the text itself goes in the user_query extra.
        intent.putExtra(SearchResultsActivity.QUERY_TYPE_KEY, SearchResultsActivity.IS_NEW_QUERY);
        intent.putExtra("user_query", (String) v.getTag());
        startActivity(intent);
    }
}
