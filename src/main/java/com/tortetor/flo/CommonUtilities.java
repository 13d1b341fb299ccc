package com.tortetor.flo;

/**
 * Constants shared by the media screens.
 */
public final class CommonUtilities {

	// YouTube player key; a placeholder, the player in this build is a stand-in
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
}
