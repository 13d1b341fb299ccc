/*
 * Plain stand-in for the YouTube Android Player API, written for this project from the app's
 * callers. It holds no player: the player service and its renderer are not available here.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The player's view. initialize hands the listener a player at once; cueVideo keeps the video
 * id as this view's text.
 */
public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// The real view instead connects to the player service asynchronously and may report
		// failure.
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			@Override
			public void cueVideo(String videoId) {
				setText(videoId);
			}
		}, false);
	}
}
