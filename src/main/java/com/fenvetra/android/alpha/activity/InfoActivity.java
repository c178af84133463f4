/*
 * Builds a screen of info boxes for one pod of the application's current query result, picked by
 * the pod title passed in the launching intent. The info-type extra chooses the layout and decides
 * whether definitions and notes go into their own panels or are appended to the general info
 * panel. onCreate sorts each pod info into an image-and-buttons box, a units box or one shared box
 * of plain links. storeButtonData tags each link button, and infoLinkClickHandler reads that tag
 * back when the button is pressed to open a map view or a web view.
 */
package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.WANote;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.view.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This activity shows infos in special box named "info boxes".
 */
public class InfoActivity extends Activity
{
	/**
	 * Intent extra key whose value is compared with the definitions and notes label strings, both
	 * to pick the layout and to decide where the definitions and notes boxes are placed.
	 */
	public static final String INFOTYPE_KEY = "com.fenvetra.android.alpha.infotype";
	/**
	 * Intent extra key holding the title of the pod to show; onCreate compares it with the titles
	 * of the pods in the current query result.
	 */
	public static final String PODTITLE_KEY = "com.fenvetra.android.alpha.podtitle";
	
	/**
	 * Shared application object that holds the last query result and reports whether the app runs
	 * as an SDK project.
	 */
	private WolframAlphaApplication app = WolframAlphaApplication.getApplication();
	Logger logger = Logger.getLogger("com.fenvetra.android.alpha.activity.InfoActivity");

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    
    // In SDK-project mode a custom window title replaces the title view inside the layout.
    if (app.is_used_as_sdk_project())
    {
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //Must be called before setContentView!
    }
    
    // The layout depends on the info type: the definitions label selects the definitions panel,
    // the notes label selects the notes panel, and any other value selects the general info
    // layout. The placement steps further down repeat the same comparisons, so the panel they look
    // up with findViewById belongs to the layout chosen here.
    if ( getIntent().getStringExtra(INFOTYPE_KEY).equals( getBaseContext().getResources().getString( R.string.definitions_view_label ) ) ) {
    	setContentView(R.layout.definitions_views_panel);
    } else if ( getIntent().getStringExtra(INFOTYPE_KEY).equals( getBaseContext().getResources().getString( R.string.notes_view_label ) ) ) {
    	setContentView(R.layout.notes_views_panel);
    } else {
    	setContentView(R.layout.info_activity);
    }

    // The layout's own title and separator line are hidden and the title goes to the custom window
    // title instead; the null checks cover layouts that lack these views.
    if (app.is_used_as_sdk_project())
    {
      if (findViewById(R.id.info_activity_title) != null) findViewById(R.id.info_activity_title).setVisibility(View.GONE);
      if (findViewById(R.id.black_1_px_horizontal_line_infoview) != null) findViewById(R.id.black_1_px_horizontal_line_infoview).setVisibility(View.GONE);
      WolframAlpha.set_window_title(this, getResources().getString(R.string.info_activity_label));
    }

    
    String podTitle = getIntent().getStringExtra(PODTITLE_KEY);
    WAQueryResult result = app.getQueryResult();
    WAPod pod = null;
    if (result != null)
    {
      // The first pod whose title equals the requested one is used; if none matches, nothing is
      // added to the screen.
      for (WAPod p : result.getPods())
      {
        if (podTitle.equals(p.getTitle()))
        {
          pod = p;
          break;
        }
      }
      
      if (pod != null)
      {
        LinearLayout infoViewsPanel = (LinearLayout)findViewById(R.id.info_views_panel);
        // Shared parameters for every box in the general panel: full width, wrapped height and a
        // 20-pixel bottom margin that separates stacked boxes.
        LayoutParams paramsToSeparateInfoViews = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        paramsToSeparateInfoViews.bottomMargin = 20;
        
        // If several text-less infos hold units, each one found replaces the last, so only the
        // final one is shown, in a single box placed after the definitions and notes.
        WAUnits unitsToShow = null;
        
        List<WAInfo> simpleLinks = new ArrayList<WAInfo>();
        WAInfo[] podInfos = pod.getInfos();
        for (WAInfo info : podInfos)
        {
          // An info with empty text is either a units info (its contents hold a WAUnits) or a
          // plain link collected for one shared box at the end. An info with text gets its own box
          // at once, so those boxes come first in the panel.
          if (info.getText().equals(""))
          {
            boolean isUnits = false;
            for (Visitable o : info.getContents())
            {
              if (o instanceof WAUnits)
              {
                isUnits = true;
                unitsToShow = (WAUnits)o;
                break;
              }
            }
            if (!isUnits)
            {
              simpleLinks.add(info);
            }
          }
          else
          {
            LinearLayout infoView = (LinearLayout)getLayoutInflater().inflate(R.layout.info_view, null);
            ImageView imageView = (ImageView)infoView.findViewById(R.id.info_image);
            FlowLayout buttonPanel = (FlowLayout)infoView.findViewById(R.id.info_buttons_panel);
            for (Visitable o : info.getContents())
            {
              if (o instanceof WAImage)
              {
                WAImage image = (WAImage)o;
                // acquireImage runs before getFile; if there is no file or decoding fails, the
                // image view keeps its layout default.
                image.acquireImage();
                File file = image.getFile();
                if (file != null)
                {
                  Bitmap bmp = WolframAlphaApplication.createBitmapFromFile(file);
                  if (bmp != null)
                  {
                    imageView.setImageBitmap(bmp);
                  }
                }
              }
              else if (o instanceof WALink)
              {
                WALink link = (WALink)o;
                Button button = (Button)getLayoutInflater().inflate(R.layout.info_link_button, null);
                button.setText(link.getText());
                // The tag set here decides what infoLinkClickHandler opens when this button is
                // pressed.
                storeButtonData(button, link);
                buttonPanel.addView(button);
              }
            }
            infoViewsPanel.addView(infoView, paramsToSeparateInfoViews);
          }
        }  
        
        boolean is_word_definitions = false;
        WADefinition[] wordToDefinitionsToShow = null;
        boolean is_word_notes = false;
        WANote[] wordToNotesToShow = null;
        // When the pod has definitions, the whole definitions array is kept for display.
        for (WADefinition o : pod.getDefinitions())
        {
          if (o instanceof WADefinition)
          {
            is_word_definitions = true;
            wordToDefinitionsToShow = pod.getDefinitions();
            break;
          }
        }
        
        for (WANote o : pod.getNotes())
        {
          if (o instanceof WANote)
          {
            is_word_notes = true;
            wordToNotesToShow = pod.getNotes();
            break;
          }
        }
        
        // Each definition adds two text views to one box, the word and then its description; for
        // example, two definitions give four children in the order word1, description1, word2,
        // description2.
        if (is_word_definitions)
        {
          LinearLayout definitionsView = (LinearLayout)getLayoutInflater().inflate(R.layout.info_definitions_view, null);
          for (WADefinition wordToDefinition : wordToDefinitionsToShow)
          {
  	        TextView word_definitionView = (TextView)getLayoutInflater().inflate(R.layout.word_definition, null);
  	        word_definitionView.setText(wordToDefinition.getWord());
  	        definitionsView.addView(word_definitionView);
	        
  	        TextView description_definitionView = (TextView)getLayoutInflater().inflate(R.layout.description_definition, null);
  	        description_definitionView.setText(wordToDefinition.getDescription());
  	        definitionsView.addView(description_definitionView);
          }
          
          // With the definitions info type the box goes into the dedicated definitions panel; with
          // the notes type it is left out; with any other type it is appended to the general info
          // panel.
          if ( getIntent().getStringExtra(INFOTYPE_KEY).equals( getBaseContext().getResources().getString( R.string.definitions_view_label ) ) ) {
        	  LinearLayout definitionsViewsPanel = (LinearLayout) findViewById(R.id.definitions_views_panel);
        	  LayoutParams paramsToSeparateDefinitionsViews = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	  paramsToSeparateDefinitionsViews.bottomMargin = 20;
        	  definitionsViewsPanel.addView(definitionsView, paramsToSeparateDefinitionsViews);
          } else if ( getIntent().getStringExtra(INFOTYPE_KEY).equals( getBaseContext().getResources().getString( R.string.notes_view_label ) ) ) {
        	  // Do nothing, only the notes are shown for this infotype
          } else {
        	  infoViewsPanel.addView(definitionsView, paramsToSeparateInfoViews);
          }
        }
        
        // One text view per note, placed by the same info-type rule as the definitions but with
        // the roles of the two labels swapped.
        if (is_word_notes)
        {
          LinearLayout notesView = (LinearLayout)getLayoutInflater().inflate(R.layout.info_notes_view, null);
          for (WANote wordToNote : wordToNotesToShow)
          {
  	        TextView text_noteView = (TextView)getLayoutInflater().inflate(R.layout.text_note, null);
  	        text_noteView.setText(wordToNote.getNoteText());
  	        notesView.addView(text_noteView);
          }
          
          
          if ( getIntent().getStringExtra(INFOTYPE_KEY).equals( getBaseContext().getResources().getString( R.string.notes_view_label ) ) ) {
        	  LinearLayout notesViewsPanel = (LinearLayout) findViewById(R.id.notes_views_panel);
        	  LayoutParams paramsToSeparateNotesViews = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	  paramsToSeparateNotesViews.bottomMargin = 20;
        	  notesViewsPanel.addView(notesView, paramsToSeparateNotesViews);
          } else if ( getIntent().getStringExtra(INFOTYPE_KEY).equals( getBaseContext().getResources().getString( R.string.definitions_view_label ) ) ) {
        	  // Do nothing, only the definitions are shown for this infotype
          } else {
        	  infoViewsPanel.addView(notesView, paramsToSeparateInfoViews);
          }
        }
        
        // The units image is acquired and decoded the same way as an info image; the box is added
        // even if no bitmap could be made.
        if (unitsToShow != null)
        {
          LinearLayout unitsView = (LinearLayout)getLayoutInflater().inflate(R.layout.info_units_view, null);
          ImageView unitsImageView = (ImageView)unitsView.findViewById(R.id.units_image);
          unitsToShow.getImage().acquireImage();
          File file = unitsToShow.getImage().getFile();
          if (file != null)
          {
            Bitmap bmp = WolframAlphaApplication.createBitmapFromFile(file);
            if (bmp != null)
            {
              unitsImageView.setImageBitmap(bmp);
            }
          }
          
          infoViewsPanel.addView(unitsView, paramsToSeparateInfoViews);
        }
        
        // This box reuses the info_view layout with the image hidden and the header text shown.
        // Buttons from all collected text-less infos go into one flow panel in pod order, and only
        // WALink contents become buttons.
        if (simpleLinks.size() > 0)
        {
          LinearLayout infoView = (LinearLayout)getLayoutInflater().inflate(R.layout.info_view, null);
          ImageView imageView = (ImageView)infoView.findViewById(R.id.info_image);
          TextView headerText = (TextView)infoView.findViewById(R.id.info_links_text);
          FlowLayout buttonPanel = (FlowLayout)infoView.findViewById(R.id.info_buttons_panel);
          headerText.setVisibility(View.VISIBLE);
          imageView.setVisibility(View.GONE);
          for (WAInfo simpleLink : simpleLinks)
          {
          	for (Object o : simpleLink.getContents())
          	{
              if (o instanceof WALink)
              {
                WALink link = (WALink)o;
                Button button = (Button)getLayoutInflater().inflate(R.layout.info_link_button, null);
                button.setText(link.getText());
                storeButtonData(button, link);
                buttonPanel.addView(button);
              }
          	}
          }
          
          infoViewsPanel.addView(infoView, paramsToSeparateInfoViews);
        }
      }
    }
    else
    {
      Log.w("Wolfram|Alpha", "query result is null");
    }
  }
  
  
  /**
   * Closes this screen and returns RESULT_OK to the activity that started it.
   */
  public void courseapps_to_home_button_click_handler(View v)
  {
	  setResult( RESULT_OK );
	  finish();
  }
  
  
  /**
   * Acts on the tag of the pressed view. Map data whose URL contains the external maps path opens
   * with ACTION_VIEW in whatever app handles that URL; other map data opens MapActivity. Any other
   * tag is cast to a Bundle and passed as extras to WebViewActivity, so the view must carry one of
   * the two tag types that storeButtonData sets.
   */
  public void infoLinkClickHandler(View v)
  {
    Object tag = v.getTag();
    
    Intent intent;
    
    if (tag instanceof MapActivity.MapData)
    {
      MapActivity.MapData mapData = (MapActivity.MapData)tag;
      if ( mapData.url.contains("bing.com/maps/") )
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapData.url)); //Show Microsoft Bing Maps interface
      else
        intent = MapActivity.createMapActivityIntent(this, mapData);
    }
    else
    {
      intent = new Intent(this, WebViewActivity.class);
      intent.putExtras((Bundle)tag);
    }
    startActivity(intent);
  }
  
  
  /**
   * Only a link whose text is exactly "Satellite image" (case-sensitive) gets map data; every
   * other link gets a Bundle with WebViewActivity's title and URL keys.
   */
  private static void storeButtonData(Button b, WALink link)
  {
    if ("Satellite image".equals(link.getText()))
    {
      MapActivity.MapData mapData = MapActivity.createMapData(link.getText(), link.getURL());
      b.setTag(mapData);
    }
    else
    {
      Bundle bundle = new Bundle();
      bundle.putString(WebViewActivity.TITLE_KEY, link.getText());
      bundle.putString(WebViewActivity.URL_KEY, link.getURL());
      b.setTag(bundle);
    }
  }
  
  
}
