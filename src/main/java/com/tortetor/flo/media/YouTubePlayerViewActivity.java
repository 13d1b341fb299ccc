/*
 * Shows one YouTube video whose id comes from the intent extra named by YOUTUBE_ID. It initializes
 * the player view with the shared API key, passing itself as the listener, and the base class uses
 * getYouTubePlayerProvider to retry with the same view.
 */
package com.tortetor.flo.media;

import android.os.Bundle;

import com.tortetor.flo.CommonUtilities;
import com.tortetor.flo.R;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * provides  feature to view  YouTube video 
 *
 */
public class YouTubePlayerViewActivity extends YouTubeFailureRecoveryActivity {
	
	private String videoId;
	public static String YOUTUBE_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerview_youtube);

		videoId = getIntent().getStringExtra(YOUTUBE_ID);
		YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		 youTubeView.initialize(CommonUtilities.API_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// A restored player keeps its own state, so the video is cued (loaded without autoplay)
		// only on a fresh initialization.
		if (!wasRestored) {
			
			player.cueVideo(videoId);
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
}
