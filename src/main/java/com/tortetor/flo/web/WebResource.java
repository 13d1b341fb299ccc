/*
 * Holds the server base address, the endpoint and image paths built from it, and the service
 * operation names, all as non-final static strings.
 */
package com.tortetor.flo.web;

public class WebResource {
	
	
	/**
	 * The base is read once, when the class initializes, from the system property flo.server, with
	 * a built-in default; it needs a trailing slash because the paths below are appended to it
	 * directly.
	 */
	public static String url_part = System.getProperty("flo.server", "http://service.example/");
	/**
	 * Derived fields are computed at class initialization, so assigning url_part later does not
	 * change urls, uploadImageUrl or the two image paths.
	 */
	public static String urls = url_part + "appservice/ServiceAndroid.svc";
	public static String uploadImageUrl =url_part+ "Membership/imageupload.aspx";

	public static String gallery_path = url_part + "EventGallery/";
	public static String user_profile_image_path = url_part
			+ "Membership/profile_pics/";
	
	// webservice methods

	public static String login = "GetLogin";
	/**
	 * Plain operation name constants; nothing in this class combines them with urls.
	 */
	public static String register = "RegisterUser";
	public static String getPassword = "GetPassword";
	public static String getChangePassword = "GetChangePassword";
	public static String getProfileInfo = "GetMyProfileInfo";
	public static String getUserContactDetails = "UserContactDetails";
	public static String update_profile_privacy = "UpdateProfilePrivacy";
	public static String update_token_id = "UpdateTokenId";
	public static String myConnect = "MyContact";
	public static String postNewForum = "PostNewForum";
	public static String getAllDisscussion = "DiscussionForum";
	public static String getAllComments = "GetAllComment";
	public static String likePost = "LikePost";
	public static String postNewComment = "PostComment";
	public static String sendRequest = "SendRequest";

	public static String userRequest = "UserRequest";
	public static String acceptRequest = "AcceptRequest";
	public static String eventsGallery = "GetEventGallery";
	public static String event_List = "GetEvent";
	public static String birthday = "GetBirthDay";
	public static String getDirectory="GetDirectory";
	public static String getAdvertisementBanner="GetAdvertisementBanner";
	public static String getChapters="GetChapters";
	public static String sendMail="SendMail";
	public static String sendMessage="SendMessage";
	public static String membershipRequest="MembershipRequest";

}
