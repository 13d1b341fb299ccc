/*
 * Drives the forum screens of a signed-in MainActivity against the test backend, then checks both
 * what the screens show and which requests the backend recorded. Each test opens the forum from
 * the drawer and works through its tabs: a new-post form, the all-posts list and the my-posts
 * list. Some tests also open a post's own activity, which shows an info fragment and a comment
 * fragment. Robolectric only records the activities the app starts, so each test builds them
 * itself from the intent that nextStarted returns. Titles and comments carry System.nanoTime(), so
 * their rows can be found among the other posts the backend holds.
 */
package com.tortetor.flo.menu.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** New posts, the post lists, and a post's likes and comments. */
public class ForumTest extends AppTestCase {

	/**
	 * Fills the new-post tab's title and details but does not post; the details, "About <title>",
	 * are what the post's info view is later expected to show.
	 */
	private static View newPost(MainActivity main, String title) {
		View form = tab(main, "new_post");
		((TextView) form.findViewById(R.id.editTxtPostTtle)).setText(title);
		((TextView) form.findViewById(R.id.editTxtPostDetails)).setText("About " + title);
		return form;
	}

	/** The last PostNewForum's values of these keys, joined by "/". */
	private static String sent(String... keys) {
		Map<String, String> sent = lastSent("PostNewForum");
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append(b.length() > 0 ? "/" : "").append(sent.get(k));
		return b.toString();
	}

	/**
	 * A public post goes out with IsPrivate false and no members, shows at the top of both lists,
	 * and then counts one like and one comment.
	 */
	@Test
	public void publicPostListedLikedAndCommented() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		// Drawer position 3 brings up the screen holding the post tabs used below.
		shadowOf(main.mDrawerList).performItemClick(3);
		String title = "Public " + System.nanoTime();
		View form = newPost(main, title);
		((Spinner) form.findViewById(R.id.spinnerPostType)).setSelection(1);
		// The spinner's selection callback arrives through the main looper, so the looper is run
		// before the contact button is checked; position 1 hides that button, as a public post
		// needs no contacts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, form.findViewById(R.id.btnAddContact).getVisibility());
		form.findViewById(R.id.btnPost).performClick();
		// The form clearing its title is taken as the sign that the post request has been
		// answered.
		waitFor(() -> text(form, R.id.editTxtPostTtle).isEmpty());
		// Example: a public post sends MembersId "0", which BackendServer.ids drops, so the stored
		// post has no members and its IsPrivate stays false.
		assertEquals(title + "/false/0/" + BINA, sent("Title", "IsPrivate", "MembersId", "MemberShipId"));

		// Newest first in all posts, and in my posts.
		ListView all = (ListView) tab(main, "all_posts").findViewById(R.id.lv_all_post);
		// The list fills asynchronously; BackendServer sorts DiscussionForum rows by date, newest
		// first, and stamps a new post with the current time, so this post must come back as row
		// 0.
		waitFor(() -> rows(all, GroupDetails::getGroupName).contains(title));
		assertEquals(title, rows(all, GroupDetails::getGroupName).get(0));
		// Both tabs use the same list id, so each list is looked up inside its own tab's view.
		ListView mine = (ListView) tab(main, "my_posts").findViewById(R.id.lv_all_post);
		waitFor(() -> rows(mine, GroupDetails::getGroupName).contains(title));

		// The post opens with its comments (none yet).
		mine.performItemClick(null, rows(mine, GroupDetails::getGroupName).indexOf(title), 0);
		// The click only records an intent; the post's activity is built from it here, and its
		// info fragment sits in frame_container.
		GroupDiscussionActivity post = Robolectric.buildActivity(GroupDiscussionActivity.class,
				nextStarted(main, GroupDiscussionActivity.class)).setup().get();
		View info = post.getFragmentManager().findFragmentById(R.id.frame_container).getView();
		assertEquals(title, text(info, R.id.txtTitle));
		assertEquals("About " + title, text(info, R.id.txt_details));
		// The post id travels in the intent's "bundle" extra as groupId; it ties the GetAllComment
		// request to this post.
		String postId = String.valueOf(post.getIntent().getBundleExtra("bundle").getInt("groupId"));
		// Once the progress layout is gone the comments have loaded, so the GetAllComment request
		// must already be recorded.
		waitFor(() -> post.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		assertTrue(backend.received("GetAllComment").stream().anyMatch(q -> postId.equals(q.get("postId"))));
		assertEquals("0 comment", text(info, R.id.txtComments));

		// Like once; a second like is refused without asking again.
		info.findViewById(R.id.btnLike).performClick();
		waitFor(() -> text(info, R.id.txtLikes).equals("1 like"));
		// The LikePost count taken here lets the test check that the second click sends nothing
		// more.
		int likes = backend.received("LikePost").size();
		assertEquals(postId, backend.received("LikePost").get(likes - 1).get("postId"));
		// The app refuses the second like with a toast before any request, so the LikePost count
		// must stay the same.
		info.findViewById(R.id.btnLike).performClick();
		assertEquals("You already liked this post", ShadowToast.getTextOfLatestToast());
		assertEquals(likes, backend.received("LikePost").size());

		// A new comment returns to the post, which lists it.
		info.findViewById(R.id.btnAddComment).performClick();
		// The click swaps the comment form into frame_container; idling the looper commits that
		// transaction so the form's view can be read.
		shadowOf(Looper.getMainLooper()).idle();
		View commentForm = post.getFragmentManager().findFragmentById(R.id.frame_container).getView();
		String comment = "Nice " + System.nanoTime();
		((TextView) commentForm.findViewById(R.id.etComment)).setText(comment);
		commentForm.findViewById(R.id.btnPostComment).performClick();
		// No back press is made: the comment form must close on its own, and the wait holds until
		// the info fragment is back and reads "1 comment".
		waitFor(() -> post.getFragmentManager().findFragmentById(R.id.frame_container) instanceof GroupInfoFragment
				&& text(post.findViewById(R.id.frame_container), R.id.txtComments).equals("1 comment"));
		ListView comments = (ListView) post.findViewById(R.id.lvComments);
		// The post had no comments before, so row 0 is the new one.
		assertEquals(comment, ((CommentDetails) comments.getAdapter().getItem(0)).getComment());
	}

	/** A post of Bina's as DiscussionForum lists it. */
	private static String post(int id, String title, String date) {
		// Shaped like the rows BackendServer.post builds, without UserIDs; the date follows the
		// "dd MMM yyyy hh:mma" pattern of POST_DATE.
		return "{\"ID\":" + id + ",\"Title\":\"" + title + "\",\"Discription\":\"\",\"UserName\":\"Bina Shah\","
				+ "\"UserDesignation\":\"\",\"UserID\":2,\"Date\":\"" + date
				+ "\",\"CommentCount\":0,\"LikeCount\":0,\"IsPrivate\":false}";
	}

	@Test
	public void myPostsNewestFirstInAnyLanguage() {
		// The dates in the answer below use English month names and AM/PM marks, so a French
		// default locale tests that they are still read correctly.
		Locale.setDefault(Locale.FRANCE);
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(3);
		ListView all = (ListView) tab(main, "all_posts").findViewById(R.id.lv_all_post);
		// answerOnce serves the next DiscussionForum request of either tab, so the all-posts fetch
		// is allowed to finish first and the one-off answer goes to the my-posts fetch.
		waitFor(() -> all.getAdapter() != null);
		backend.answerOnce("DiscussionForum",
				"[" + post(8, "Older", "05 Mar 2024 09:00AM") + "," + post(9, "Newer", "05 Mar 2024 02:30PM") + "]");
		ListView mine = (ListView) tab(main, "my_posts").findViewById(R.id.lv_all_post);
		waitFor(() -> mine.getAdapter() != null);
		// Example: both posts fall on the same day, at 09:00AM and 02:30PM (14:30), and the answer
		// lists Older first; "Newer" coming first shows the rows were ordered by their parsed
		// time, not kept in the answer's order.
		assertEquals(Arrays.asList("Newer", "Older"), rows(mine, GroupDetails::getGroupName));
	}

	@Test
	public void brokenRefetchKeepsThePostsShown() {
		signIn(BINA, 1);
		// Built through a controller so the activity can be paused and resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		shadowOf(main.mDrawerList).performItemClick(3);
		ListView all = (ListView) tab(main, "all_posts").findViewById(R.id.lv_all_post);
		waitFor(() -> all.getAdapter() != null);
		String first = rows(all, GroupDetails::getGroupName).get(0);
		all.performItemClick(null, 0, 0);
		// Reading this intent here keeps the nextStarted check at the end on the second click's
		// intent.
		nextStarted(main, GroupDiscussionActivity.class);

		// Back from the post the list is fetched again, and that answer breaks at its second item.
		backend.answerOnce("DiscussionForum", "[" + post(9, "Partial", "05 Mar 2024 09:00AM") + ",{}]");
		// The resume sets off the refetch that takes the one-off answer.
		controller.pause().resume();
		waitFor(() -> main.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		all.performItemClick(null, 0, 0);
		// Had the broken answer replaced the list, row 0 would be "Partial"; the expected name is
		// the first title read before.
		assertEquals(first, nextStarted(main, GroupDiscussionActivity.class).getBundleExtra("bundle").getString("gname"));
	}

	/** Runs the main looper once every request started so far has answered (they run in turn). */
	private static void afterRequests() throws Exception {
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in the order given, so when this
		// empty marker completes, every task queued before it has finished its background work;
		// idling the main looper then delivers their results. If that takes over 10 seconds, get
		// throws TimeoutException and the test fails.
		FutureTask<Void> mark = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(mark);
		mark.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers that arrive after the user has left the comment form, or the whole post, must not
	 * break the activity; apart from the fragment check, the test passes if delivering them throws
	 * nothing.
	 */
	@Test
	public void leavingAPostMidRequest() throws Exception {
		signIn(BINA, 1);
		Bundle bundle = new Bundle();
		bundle.putInt("groupId", 1);
		// Only groupId is supplied; the post screen is opened directly, without going through the
		// lists.
		Intent intent = new Intent(context(), GroupDiscussionActivity.class).putExtra("bundle", bundle);
		ActivityController<GroupDiscussionActivity> controller = Robolectric.buildActivity(GroupDiscussionActivity.class,
				intent);
		GroupDiscussionActivity post = controller.setup().get();
		// Lets the post's opening requests finish first, so the later afterRequests calls wait
		// only on the comment and the like.
		afterRequests();

		// Back from the comment form while the comment is being posted.
		post.findViewById(R.id.btnAddComment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) post.findViewById(R.id.etComment)).setText("Bye " + System.nanoTime());
		// Back is pressed right after the post click, before the comment's answer can reach the
		// main looper; executePendingTransactions then applies the back navigation at once.
		post.findViewById(R.id.btnPostComment).performClick();
		post.onBackPressed();
		post.getFragmentManager().executePendingTransactions();
		afterRequests();
		// With the late comment answer delivered, the info fragment must still be the one shown.
		assertTrue(post.getFragmentManager().findFragmentById(R.id.frame_container) instanceof GroupInfoFragment);

		// Leaving the post while a like is being sent.
		post.findViewById(R.id.btnLike).performClick();
		// The activity is destroyed with the like request still pending; afterRequests then
		// delivers that answer to the destroyed activity.
		controller.pause().stop().destroy();
		afterRequests();
	}

	/**
	 * Without picked contacts the post is refused before any request is sent; with one connection
	 * picked, it goes out as private with that member's id.
	 */
	@Test
	public void privatePostNeedsPickedContacts() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(3);
		String title = "Private " + System.nanoTime();
		// The post type is left as the spinner starts; the required-field error below shows that
		// this type needs contacts.
		View form = newPost(main, title);
		TextView contacts = (TextView) form.findViewById(R.id.editTxtGroupContact);
		// Counted before the click, so the assertion below can show no request went out.
		int posts = backend.received("PostNewForum").size();
		form.findViewById(R.id.btnPost).performClick();
		assertEquals(main.getString(R.string.error_field_required), contacts.getError().toString());
		assertEquals(posts, backend.received("PostNewForum").size());

		// Contacts come from my connections (seed: Asha Rao).
		form.findViewById(R.id.btnAddContact).performClick();
		// The picker appears only after the MyContact answer arrives, hence the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// isAll "0" makes BackendServer list only members connected to the user (contact state 2),
		// not every member.
		assertEquals("0", lastSent("MyContact").get("isAll"));
		ListView names = pick.getListView();
		// Finds the row with that label; asha stays -1 if no row matches, which the assertion then
		// rejects.
		int asha = -1;
		for (int i = 0; i < names.getAdapter().getCount(); i++)
			if ("Asha Rao".equals(names.getAdapter().getItem(i).toString()))
				asha = i;
		assertTrue(asha >= 0);
		// Passing the row's own view lets the list toggle its check as a real tap would.
		names.performItemClick(names.getAdapter().getView(asha, null, names), asha, asha);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each picked name is followed by a comma, even the last.
		assertEquals("Asha Rao,", contacts.getText().toString());
		form.findViewById(R.id.btnPost).performClick();
		waitFor(() -> backend.received("PostNewForum").size() == posts + 1);
		// Example: MembersId "<id>," splits on commas into that id and an empty part, which
		// BackendServer.ids skips, so the stored post's members are that one id.
		assertEquals(title + "/true/" + ASHA + ",", sent("Title", "IsPrivate", "MembersId"));
	}
}
