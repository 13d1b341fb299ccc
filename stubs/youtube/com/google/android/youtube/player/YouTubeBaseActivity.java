/*
 * Plain stand-in for the YouTube Android Player API, written for this project from the app's
 * callers. It holds no player: the player service and its renderer are not available here.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base activity of the screens that host a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
