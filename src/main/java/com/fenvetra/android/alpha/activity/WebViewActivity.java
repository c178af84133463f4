/*
 * Shows a titled page in a WebView, filled from one of three intent extras tried in order: a URL,
 * a raw resource ID, or an HTML string. A WebViewClient keeps link navigation inside the view and
 * shows or hides a progress view as pages start and finish, while a chrome client forwards load
 * progress to the window's progress feature. The Back key steps back through the WebView's history
 * before leaving the activity. WebView timers follow the activity's pause and resume, and the
 * cache and history are cleared on destroy.
 */
package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WebViewActivity extends Activity {
    /**
     * Intent extra keys; when several are given, the URL is used first, then the resource ID, then
     * the HTML data.
     */
    public static final String TITLE_KEY = "com.fenvetra.android.alpha.webview.title";
    public static final String URL_KEY = "com.fenvetra.android.alpha.webview.url";
    public static final String DATA_KEY = "com.fenvetra.android.alpha.webview.data";
    public static final String RES_KEY = "com.fenvetra.android.alpha.webview.res";
    
    private WebView webView;
    private View progressBar;
    private WolframAlphaApplication app = WolframAlphaApplication.getApplication();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this check comes before the
        // layout is set.
        if (app.is_used_as_sdk_project()) {
            this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        } else {
            this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        }
        
        setContentView(R.layout.webview_activity);
        Bundle b = getIntent().getExtras();
        String title = b.getString(TITLE_KEY);
        String url = b.getString(URL_KEY);
        // getInt returns 0 when the extra is absent, which is why 0 below means no resource was
        // given.
        int resID = b.getInt(RES_KEY);
        String html = b.getString(DATA_KEY);


        webView = (WebView) findViewById(R.id.webview);
        webView.setVerticalScrollbarOverlay(true);

        TextView titleView = (TextView)findViewById(R.id.activity_title);
        titleView.setText(title);

        // Both branches assign progressBar, which WAWebViewClient later shows and hides; only the
        // SDK branch hides the frame and line views and sets the window title.
        if (app.is_used_as_sdk_project()) {
            findViewById(R.id.webview_framelayout).setVisibility(View.GONE);
            findViewById(R.id.black_1_px_horizontal_line_webview).setVisibility(View.GONE);
            WolframAlpha.set_window_title(this, title);
            progressBar = findViewById(R.id.webview_progressbar);
        } else {
            // only do this in courseapps version. 
            progressBar = findViewById(R.id.webview_progressbar_orig);
        }
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // JavaScript and zoom controls are enabled; passwords and form data are not saved.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        
        webSettings.setUserAgentString(app.getUserAgent());

        webView.setWebViewClient(new WAWebViewClient());
        final Activity activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
           @Override
           public void onProgressChanged(WebView view, int progress) {
             // Activities and WebViews measure progress with different scales.
             // The progress meter will automatically disappear when we reach 100%
             activity.setProgress(progress * 100);
           }
         });
        


        if (url != null) {
          webView.loadUrl(url);	
        }
        else if (resID != 0) {
            // Read contents of res/raw/<resID> into a string
            BufferedReader rdr = null;
            StringBuilder sb = new StringBuilder();
            try {
              rdr = new BufferedReader(new InputStreamReader(
          			                         getResources().openRawResource(resID)));
              // readLine drops line terminators, so the lines are joined with no newlines:
              // "<p>a</p>" followed by "<p>b</p>" becomes "<p>a</p><p>b</p>".
              while (rdr.ready()) {
          		sb.append(rdr.readLine());
              }
            } catch (IOException e) {
            } finally {
              try {
          		  if (rdr != null) { rdr.close(); } 
          	    } catch (Exception e) {
      	    }
          }
          // Loads the joined resource text as HTML; on a read error, whatever was read before the
          // error is loaded.
          webView.loadData(sb.toString(), "text/html", "UTF-8");
        }
        else if (html != null) {
          webView.loadData(html, "text/html", "utf-8");
        }
        
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// pauseTimers affects every WebView in the process, not only this one, and onResume
    	// resumes them.
    	if (webView != null)
    		webView.pauseTimers();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	if (webView != null)
    		webView.resumeTimers();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also deletes disk-cached files, and clearHistory empties the back list that
        // onKeyDown uses.
        webView.clearCache(true);
        webView.clearHistory(); 
    }
    
    // Goes back to the query screen by finishing this activity.
    public void courseapps_to_home_button_click_handler(View v) {
        // Reports success to the caller if this activity was started for a result.
        setResult(RESULT_OK);
        finish();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back is consumed only while the WebView has history to return to; otherwise default
        // handling applies, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }    

    private class WAWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
        	// Hidden once a page finishes, and shown again by onPageStarted for the next
        	// navigation.
        	progressBar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        	progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
        
    }
}
