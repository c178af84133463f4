/*
 * Plays the video whose URL comes in the intent and resumes it where it was last paused. The
 * playback position and the URL it belongs to are kept in this activity's private preferences.
 * onPause stores the position, and onResume seeks to it and restarts playback, while onCreate
 * resets the stored position to 0 whenever a different URL arrives.
 */
package com.fenvetra.android.alpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends Activity {
	private VideoView videoView;

    /**
     * Intent extra carrying the video URL as a string; without it no video source is set.
     */
    public static final String URL_KEY = "com.fenvetra.android.alpha.video_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		// A finished video goes back to its start, so the next position saved is 0.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView.seekTo(0);
			}
		});
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(URL_KEY);
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
			// The position is stored in milliseconds in this activity's private preferences, with
			// the URL it belongs to; another video starts from 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (!url.equals(prefs.getString("CurrentUrl", null)))
				prefs.edit().putString("CurrentUrl", url).putInt("CurrentPosition", 0).commit();
			// onResume, which runs right after onCreate, seeks to the same stored position and
			// starts playback again.
			videoView.seekTo(prefs.getInt("CurrentPosition", 0));
			videoView.start();
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onResume() {    	
		super.onResume();    	
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Reads the position saved by onPause, or the one reset by onCreate, with 0 when none is
		// stored.
		videoView.seekTo(prefs.getInt("CurrentPosition", 0));
	    videoView.start();
	}   
	    
	@Override
	public void onPause() {    	
		super.onPause();   
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		// Pausing first fixes the position that is read next; commit writes it synchronously
		// before the activity goes to the background.
		videoView.pause();
	    ed.putInt("CurrentPosition", videoView.getCurrentPosition());
	    ed.commit();
	}  
}
