/*
 * Exercises the login screen under Robolectric: local validation, a successful sign-in, a rejected
 * password and one-time push registration. Each test builds its own LoginActivity and fills it
 * through the inherited login helper. It then reads the outcome from the next started intent, the
 * default SharedPreferences, the latest toast and the PUSH_Registration table. Success is
 * recognised by the screen finishing, so the success tests poll isFinishing before checking
 * anything else.
 */
package com.sydator.smartagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubService {

	@Test
	public void loginScreenRefusesBadInputWithoutCallingTheService() {
		// setupActivity takes the activity through create, start and resume, so the action bar
		// title is set.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("SMART AGENT", activity.getSupportActionBar().getTitle());

		// A malformed email, then a blank password: each must put an error on its own field.
		login(activity, "not-an-email", PASSWORD, COMPANY);
		assertNotNull(((EditText) activity.findViewById(R.id.ed_email)).getError());

		login(activity, EMAIL, "", COMPANY);
		assertNotNull(((EditText) activity.findViewById(R.id.ed_password)).getError());

		// The test treats any dialog as a sign that a login began, so none may exist. An empty
		// token shows nothing was stored.
		assertNull("no login was started", ShadowDialog.getLatestDialog());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("token", ""));
	}

	@Test
	public void demoAgentSignsInAndLandsOnTheHomeScreen() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		login(activity, EMAIL, PASSWORD, COMPANY);
		// Everything below is read only after the login has closed this screen.
		waitUntil(() -> activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AGENT, PreferenceManager.getDefaultSharedPreferences(activity).getString("agent_id", ""));
		assertEquals("Demo Agent", PreferenceManager.getDefaultSharedPreferences(activity).getString("ag_name", ""));
		// Only agent_id and ag_name are expected; the password key must be absent.
		assertFalse("the password is not kept", PreferenceManager.getDefaultSharedPreferences(activity).contains("password"));
	}

	@Test
	public void wrongPasswordShowsTheFailureToastAndStays() throws Exception {
		signIn();
		// Advances the main looper two seconds so work posted after the first sign-in runs before
		// the second screen opens.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// A new login screen on the same device, after the earlier sign-in stored its token.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// Upper-casing makes the password wrong, so this passes only if the password check is case
		// sensitive.
		login(activity, EMAIL, PASSWORD.toUpperCase(), COMPANY);
		waitUntil(() -> "Login Failed! Please try again.".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(activity.isFinishing());
		// A failed login leaves the screen open and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void signInRegistersTheDeviceForPushOnce() throws Exception {
		// Empties the table so the row count below counts only this test's registration.
		sql("DELETE FROM PUSH_Registration");
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		login(activity, EMAIL, PASSWORD, COMPANY);
		waitUntil(() -> activity.isFinishing());
		// Lets delayed work after login run, then waits for the success toast before reading the
		// registration.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		waitUntil(() -> "Login Successful.".equals(ShadowToast.getTextOfLatestToast()));

		// The static registrationId must be filled and must match the devicetoken column of the
		// stored row.
		String registrationId = com.sydator.smartagent.utils.Constants.registrationId;
		assertTrue(registrationId.length() > 0);
		List<SoapObject> registrations = sql("SELECT * FROM PUSH_Registration");
		assertEquals(1, registrations.size());
		assertEquals(AGENT, registrations.get(0).getProperty("clientid").toString());
		assertEquals(COMPANY, registrations.get(0).getProperty("companyid").toString());
		assertEquals(registrationId, registrations.get(0).getProperty("devicetoken").toString());

		// A second login on the same device finds the registration and sends none.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		login(again, EMAIL, PASSWORD, COMPANY);
		waitUntil(() -> again.isFinishing());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// After the same wait as the first login, the table must still hold one row; a second
		// registration would make it two.
		assertEquals(1, sql("SELECT * FROM PUSH_Registration").size());
	}
}
