/*
 * Checks the signed-in member's profile screen and the update form, which mails its changes
 * through the backend's SendMail call. The test reads the seeded profile and opens the form. It
 * then walks the form's rules in order: an empty submit only alerts, today's date as a birthday is
 * refused, a past date is formatted, and a full submit mails a body holding each field and returns
 * to the profile. pickDob drives the form's date picker the way a user would.
 */
package com.tortetor.flo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tortetor.flo.AppTestCase;
import com.tortetor.flo.MainActivity;
import com.tortetor.flo.R;
import com.tortetor.flo.profile.UpdateProfileFragment;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in member's profile and the update form. */
public class ProfileTest extends AppTestCase {

	/**
	 * Clicking the DOB field opens a DatePickerDialog, and the date is set on it and confirmed
	 * with the positive button. The main looper is then idled so that the form's date callback,
	 * and any toast it raises, run before the caller asserts.
	 */
	private static void pickDob(View form, Calendar c) {
		form.findViewById(R.id.etDOB).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsProfileAndMailsTheUpdateForm() {
		signIn(BINA, 1);
		MainActivity main = startMain();
		shadowOf(main.mDrawerList).performItemClick(1);
		ProfileFragment profile = (ProfileFragment) shown(main);
		View v = profile.getView();
		// The profile fills in after a backend reply, so the test waits for the name before it
		// reads the other fields.
		waitFor(() -> text(v, R.id.tv_profile_member).equals("Bina Shah"));
		assertEquals("Shah Foods", text(v, R.id.tv_profile_person_cmp));
		assertEquals("Managing Partner", text(v, R.id.tv_profile_degination));

		v.findViewById(R.id.btn_update_profile).performClick();
		View form = shown(main).getView();
		assertTrue(shown(main) instanceof UpdateProfileFragment);

		// An empty form only alerts.
		int mails = backend.received("SendMail").size();
		form.findViewById(R.id.button_submit).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.please_fill_the_details_), shadowOf(alert).getMessage().toString());
		alert.dismiss();
		assertEquals(mails, backend.received("SendMail").size());

		// The birthday must lie before today.
		EditText dob = (EditText) form.findViewById(R.id.etDOB);
		// Today itself is refused, so the rule is strictly before today, and the field is left
		// empty.
		pickDob(form, Calendar.getInstance());
		assertEquals("Birthday Should Be Less Than Current Date.", ShadowToast.getTextOfLatestToast());
		assertEquals("", dob.getText().toString());
		Calendar past = Calendar.getInstance();
		past.set(1990, Calendar.MARCH, 5);
		pickDob(form, past);
		// The day has no padding, the month is its short name and the year has four digits, so 5
		// March 1990 shows as 5-Mar-1990; the mail body carries the same text.
		assertEquals("5-Mar-1990", dob.getText().toString());

		((EditText) form.findViewById(R.id.etName)).setText("Bina R Shah");
		((EditText) form.findViewById(R.id.etMobile)).setText("9800012345");
		((EditText) form.findViewById(R.id.etCompany)).setText("Shah Foods LLP");
		form.findViewById(R.id.button_submit).performClick();
		// The form goes back to ProfileFragment once the mail has been sent, so its return is the
		// signal to read the backend.
		waitFor(() -> shown(main) instanceof ProfileFragment);
		assertEquals(mails + 1, backend.received("SendMail").size());
		Map<String, String> sent = backend.received("SendMail").get(mails);
		assertEquals("Update Profile Request", sent.get("mailHeader"));
		assertEquals("office@mail.example", sent.get("bcc"));
		// The body is checked by substrings, so neither field order nor extra lines matter; the
		// body is passed as the failure message.
		String body = sent.get("message");
		assertTrue(body, body.contains("Full Name: Bina R Shah") && body.contains("Mobile: 9800012345")
				&& body.contains("DOB: 5-Mar-1990") && body.contains("Company Name: Shah Foods LLP"));
		assertEquals("Update Information sent successfully", ShadowToast.getTextOfLatestToast());
	}
}
