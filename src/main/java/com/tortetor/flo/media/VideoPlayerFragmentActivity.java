/*
 * Plays a video from the URL passed as the "url" intent extra in a VideoView with standard media
 * controls, showing a progress bar until the stream is prepared. When the activity is recreated,
 * onCreate reads the URL and the position saved by onSaveInstanceState, and the prepared listener
 * in init seeks there before starting.
 */
package com.tortetor.flo.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.tortetor.flo.R;

/**
 *  provides feature to play video
 *
 */
public class VideoPlayerFragmentActivity extends Activity{

	private VideoView videoView;
	 ProgressBar progress;
	private String videoURL;
	/**
	 * Position in milliseconds to resume from; 0 means start from the beginning.
	 */
	private int playTime = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_player);
        if (savedInstanceState == null) {
        	videoURL = getIntent().getStringExtra("url");
        } else {
        	videoURL = savedInstanceState.getString("url");
        	playTime = savedInstanceState.getInt("seek", 0);
        }
        init();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", videoURL);
        // The position is read before stopPlayback releases the player, so the saved "seek" value
        // reflects where playback actually was.
        outState.putInt("seek", videoView.getCurrentPosition());
        videoView.stopPlayback();
    }
	
	/**
	 * initialize all view and bind data
	 */
	public void init(){
		progress = (ProgressBar) findViewById(R.id.progressDisplay);
		videoView = (VideoView) findViewById(R.id.videoView1);
		progress.setVisibility(View.VISIBLE);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
		// The URL is handed to the view only here, so calling setVideoURL after init does not
		// change what plays.
		videoView.setVideoURI(Uri.parse(videoURL));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(View.GONE);
				// Seeking happens only for a positive saved position; a fresh start with 0 plays
				// from the beginning.
				if (playTime > 0) videoView.seekTo(playTime);
                videoView.start();
			}
		});
		
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
}
