package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The feedback screen, opened from the results footer. Send posts the fields and the current
 * query's input to the feedback path of the host that the `server` setting names, and shows
 * whether the service accepted them.
 */
public class FeedbackActivity extends Activity {
    public static final String FEEDBACK_PATH = "/api/v2/feedback.jsp";

    private WolframAlphaApplication app = WolframAlphaApplication.getApplication();

    private static final int[] FIELD_IDS = { R.id.user_feedback_text, R.id.user_name, R.id.user_email,
            R.id.user_occupation, R.id.user_organization, R.id.user_country };
    private static final String[] FIELD_NAMES = { "comment", "name", "email", "occupation", "organization", "country" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_activity);
    }

    /**
     * Posts the form off the main thread and shows the message for the service's answer.
     */
    public void sendClickHandler(View sendButton) {
        WAQuery query = app.getQuery();
        StringBuilder form = new StringBuilder("input=").append(encode(query == null ? "" : query.getInput()));
        for (int i = 0; i < FIELD_IDS.length; i++)
            form.append('&').append(FIELD_NAMES[i]).append('=')
                .append(encode(((EditText) findViewById(FIELD_IDS[i])).getText().toString()));
        new SendTask().execute("http://" + app.getServerMachineName() + FEEDBACK_PATH, form.toString());
    }

    /** Empties the fields. */
    public void clearClickHandler(View clearButton) {
        for (int id : FIELD_IDS)
            ((EditText) findViewById(id)).setText("");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return "";
        }
    }

    /**
     * Posts the form (url, form) and returns the id of the message to show: success when the
     * service answers 200 "accepted", error when it can't be reached, unknown for any other answer.
     */
    private class SendTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... urlAndForm) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urlAndForm[0]).openConnection();
                try {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", app.getUserAgent());
                    OutputStream out = connection.getOutputStream();
                    out.write(urlAndForm[1].getBytes("UTF-8"));
                    out.close();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return R.string.feedback_unknown_message;
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String answer = in.readLine();
                    in.close();
                    return "accepted".equals(answer) ? R.string.feedback_success_message : R.string.feedback_unknown_message;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return R.string.feedback_error_message;
            }
        }

        @Override
        protected void onPostExecute(Integer messageId) {
            if (!isFinishing())
                new AlertDialog.Builder(FeedbackActivity.this)
                    .setTitle(R.string.feedback_activity_label)
                    .setMessage(messageId)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
