/*
 * Lists the related links of the application's current query result as tappable rows, each tagged
 * with a Bundle holding its title and URL. clickHandler reads that Bundle back to open the link in
 * WebViewActivity. If there is no query result, the panel stays empty.
 */
package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;

public class RelatedLinksActivity extends Activity
{
  private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.relatedlinks_activity);
    
    WAQueryResult result = app.getQueryResult();
    if (result != null)
    {
      WARelatedLink[] relatedLinks = result.getRelatedLinks();
      LinearLayout relatedLinksPanel = (LinearLayout)findViewById(R.id.relatedlinks_panel);
      for (int i=0; i<relatedLinks.length; ++i)
      {
        WARelatedLink relatedLink = relatedLinks[i];
        
        String url = relatedLink.getURL();
        String title = relatedLink.getText();
        String source = relatedLink.getSource();
        String excerpt = relatedLink.getExcerpt();
        
        // A link without a URL or a title gets no row and no separator.
        if ( url != null && title != null )
        {
          url = url.replace( "http://en.wikipedia", "http://en.m.wikipedia" ); // Use the mobile Wikipedia site
          
          WAImage image = relatedLink.getImage();
          if (image != null)
          {
            image.acquireImage();
          }
          
          View linkView = getLayoutInflater().inflate(R.layout.relatedlinks_view, null);
          
          TextView titleView = (TextView)linkView.findViewById(R.id.relatedlink_title);
          TextView sourceView = (TextView)linkView.findViewById(R.id.relatedlink_source);
          TextView excerptView = (TextView)linkView.findViewById(R.id.relatedlink_excerpt);
          titleView.setText(title);
          sourceView.setText("(" + source + ")");
          // The excerpt view becomes visible only when an excerpt exists; otherwise it keeps the
          // visibility set in the layout.
          if (excerpt != null)
          {
            excerptView.setText(excerpt);
            excerptView.setVisibility(View.VISIBLE);
          }
          // The plain "title" and "url" keys are used only inside this activity; clickHandler
          // copies them to WebViewActivity's own keys.
          Bundle bundle = new Bundle();
          bundle.putString("title", title);
          bundle.putString("url", url);
          linkView.setTag(bundle);
          
          relatedLinksPanel.addView(linkView);
          
          // A separator follows each shown row unless its index is the last in the array.
          if (i < relatedLinks.length-1)
          {
            View line = getLayoutInflater().inflate(R.layout.black_1_px_horizontal_line, null);
            relatedLinksPanel.addView(line);
          }
          
        }
        
      }
    }
  }
  
  
  /**
   * Expects the clicked view's tag to be the Bundle stored in onCreate and opens its URL with its
   * title in WebViewActivity.
   */
  public void clickHandler(View v)
  {
    Bundle bundle = (Bundle)v.getTag();
    Intent webViewIntent = new Intent(this, WebViewActivity.class);
    webViewIntent.putExtra(WebViewActivity.TITLE_KEY, bundle.getString("title"));
    webViewIntent.putExtra(WebViewActivity.URL_KEY, bundle.getString("url"));
    startActivity(webViewIntent);
  }
  
  
}
