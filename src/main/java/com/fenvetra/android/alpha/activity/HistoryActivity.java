package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.android.alpha.History;
import com.fenvetra.android.alpha.HistoryRecord;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows the full history, newest first, under a header for each month and each day. Tapping a
 * query runs it again in the WolframAlpha activity; the clear button empties the history after
 * asking.
 */
public class HistoryActivity extends Activity {
    /**
     * The record to run when a DO_QUERY intent with query type IS_HISTORY reaches the WolframAlpha
     * activity. Set by fillIntentToLaunchHistoryItem.
     */
    public static HistoryRecord historyRecordToLaunch;

    private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
    private LinearLayout panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        panel = (LinearLayout) findViewById(R.id.history_view_panel);

        String assumptionsLabel = getResources().getString(R.string.assumptions_label);
        String assumptionsLabelPlural = getResources().getString(R.string.assumptions_plural_label);
        DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
        DateFormat dayFormat = new SimpleDateFormat("EEEE, MMMM d");
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        LayoutInflater inflater = getLayoutInflater();

        // The records come newest first, so a header is added whenever the month or the day
        // differs from the previous record's.
        int lastMonth = -1;
        int lastDay = -1;
        Calendar calendar = Calendar.getInstance();
        for (HistoryRecord record : app.getHistory().getFullHistory()) {
            calendar.setTimeInMillis((long)record.dateInSeconds * 1000);
            Date date = calendar.getTime();
            int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            if (month != lastMonth) {
                TextView monthView = (TextView) inflater.inflate(R.layout.history_month_view, panel, false);
                monthView.setText(monthFormat.format(date));
                panel.addView(monthView);
                lastMonth = month;
            }
            if (day != lastDay) {
                TextView dayView = (TextView) inflater.inflate(R.layout.history_day_view, panel, false);
                dayView.setText(dayFormat.format(date));
                panel.addView(dayView);
                lastDay = day;
            }
            View queryView = inflater.inflate(R.layout.history_query_view, panel, false);
            ((TextView) queryView.findViewById(R.id.query_text)).setText(record.input);
            ((TextView) queryView.findViewById(R.id.query_time)).setText(timeFormat.format(date));
            int numAssumptions = record.assumptions.length;
            if (numAssumptions > 0) {
                LinearLayout assumptionsLayout =
                    (LinearLayout) queryView.findViewById(R.id.history_assumptions_layout);
                TextView assumptionsView = (TextView) inflater.inflate(
                        R.layout.history_query_view_assumptions_textview, assumptionsLayout, false);
                assumptionsView.setText("(" + numAssumptions + " " +
                        (numAssumptions > 1 ? assumptionsLabelPlural : assumptionsLabel) + ")");
                assumptionsLayout.addView(assumptionsView);
            }
            // queryClickHandler reads the record back from the tag.
            queryView.setTag(record);
            panel.addView(queryView);
        }
    }

    /**
     * android:onClick of a query row: runs its record again in the WolframAlpha activity.
     */
    public void queryClickHandler(View queryView) {
        startActivity(fillIntentToLaunchHistoryItem((HistoryRecord) queryView.getTag(), true));
    }

    /**
     * android:onClick of the clear button: asks, then empties the history and the list.
     */
    public void clearHistoryHandler(View button) {
        new AlertDialog.Builder(this)
            .setMessage(R.string.clear_history_dialog_text)
            .setPositiveButton(R.string.clear_history_dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    History history = app.getHistory();
                    history.clear();
                    // clear leaves the today file on disk; writing the emptied day over it keeps
                    // today's queries from coming back in a new app process.
                    history.writeTodaysHistory();
                    panel.removeAllViews();
                }
            })
            .setNegativeButton(R.string.clear_history_dialog_no, null)
            .show();
    }

    /**
     * Stores record in historyRecordToLaunch, which the WolframAlpha activity runs when a DO_QUERY
     * intent with query type IS_HISTORY reaches it.
     * @param makeIntent whether to build that intent; callers that build their own pass false
     * @return the DO_QUERY intent, or null when makeIntent is false
     */
    public static Intent fillIntentToLaunchHistoryItem(HistoryRecord record, boolean makeIntent) {
        historyRecordToLaunch = record;
        if (!makeIntent) {
            return null;
        }
        Intent launchIntent = new Intent(WolframAlpha.DO_QUERY);
        launchIntent.setClassName("com.fenvetra.android.alpha",
                "com.fenvetra.android.alpha.activity.WolframAlpha");
        launchIntent.putExtra(SearchResultsActivity.QUERY_TYPE_KEY, SearchResultsActivity.IS_HISTORY);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return launchIntent;
    }
}
