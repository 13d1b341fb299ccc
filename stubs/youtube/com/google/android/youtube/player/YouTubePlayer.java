/*
 * Plain stand-in for the YouTube Android Player API, written for this project from the app's
 * callers. It holds no player: the player service and its renderer are not available here.
 */
package com.google.android.youtube.player;

/**
 * The player handed to OnInitializedListener; only the calls the app makes.
 */
public interface YouTubePlayer {

	/** Loads the video with this id without starting it. */
	void cueVideo(String videoId);

	/** Something that can initialise a player, such as YouTubePlayerView. */
	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	/** Told the outcome of Provider.initialize. */
	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}
}
