/*
 * Subclasses implement onInitializationSuccess and getYouTubePlayerProvider; this class supplies
 * the failure half of the listener. A recoverable error shows the library's dialog under
 * RECOVERY_DIALOG_REQUEST. When that request's result arrives, the provider is initialised again
 * with this activity as listener, so a second failure runs the same path.
 */
package com.tortetor.flo.media;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.tortetor.flo.CommonUtilities;
import com.tortetor.flo.R;

/**
 * Base of the YouTube screens: handles a failed player initialisation, offering the recovery
 * dialog when the user can fix it and initialising again when that dialog's activity returns.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			Toast.makeText(this, getString(R.string.error_player, errorReason.toString()),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code for this request triggers a new attempt, a cancelled dialog included.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			getYouTubePlayerProvider().initialize(CommonUtilities.API_KEY, this);
		}
	}

	/** The view (or fragment) whose player is initialised again after recovery. */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
