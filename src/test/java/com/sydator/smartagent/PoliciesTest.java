/*
 * Tests the policy screens under Robolectric for a signed-in agent. It covers the paged policy
 * list on the home screen and its failure handling, the details screen's up/down navigation,
 * soft-copy download, and the search form with its date pickers and results. The helpers build
 * activities from intents or static lists and read rows from a ListView's adapter. The search
 * helper also keeps the latest results screen in lastResults so a test can tap a row afterwards.
 * Tests that alter the database restore it in a finally block, so the renamed table returns even
 * when an assertion fails.
 */
package com.sydator.smartagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.smartagent.model.Policy;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoliciesTest extends StubService {

	@Before
	public void signInFirst() throws Exception {
		// Runs before each test so every screen below opens with a signed-in agent.
		signIn();
	}

	/**
	 * Reads ids from the adapter, not from child views, so rows scrolled out of view still count.
	 * Each item must be a Policy.
	 */
	private static List<String> policyIds(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Policy) list.getAdapter().getItem(i)).getPolicy_id());
		}
		return ids;
	}

	/**
	 * The screen gets its list through the static policies field and its index through the
	 * "position" extra, so the field is set before building. The copy keeps the caller's list
	 * apart from the screen's.
	 */
	private PolicyDetailsActivity details(List<Policy> policies, int position) throws Exception {
		PolicyDetailsActivity.policies = new ArrayList<Policy>(policies);
		PolicyDetailsActivity activity = Robolectric.buildActivity(PolicyDetailsActivity.class,
				new Intent().putExtra("position", position)).setup().get();
		waitForLoading();
		return activity;
	}

	@Test
	public void policyListPagesOnScrollAndOpensTheTappedPolicy() throws Exception {
		HomeFragmentActivity home = Robolectric.setupActivity(HomeFragmentActivity.class);
		home.getSupportActionBar().setSelectedNavigationItem(1);
		waitForLoading();
		ListView list = (ListView) home.findViewById(R.id.lv_policies);
		// Newest first: P0020 down to P0001, twenty ids.
		List<String> expected = new ArrayList<String>();
		for (int i = 20; i >= 1; i--) {
			expected.add(String.format("P%04d", i));
		}
		// The first page holds 15 rows, P0020 to P0006, and the no-items text stays hidden.
		assertEquals(expected.subList(0, 15), policyIds(list));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_no_items).getVisibility());

		scrollToEnd(list);
		// The first scroll loads the remaining five, for a total of 20.
		assertEquals(expected, policyIds(list));
		scrollToEnd(list);
		// Page two returned 5 rows, fewer than 15, so a further scroll must not load again.
		assertEquals("a short page ends the list", 20, list.getAdapter().getCount());

		// getChildAt takes an index among visible children, so adapter position 3 is shifted by
		// the first visible position. Position 3 is P0017 in newest-first order.
		list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PolicyDetailsActivity.class.getName(), intent.getComponent().getClassName());
		PolicyDetailsActivity details = Robolectric.buildActivity(PolicyDetailsActivity.class, intent).setup().get();
		waitForLoading();
		assertEquals("P0017", text(details, R.id.tv_policy_id));
	}

	@Test
	public void policyListTellsOfAFailedLoadAndStops() throws Exception {
		// openHome(1) opens on the Policies entry with its first 15 rows loaded.
		HomeFragmentActivity home = openHome(1);
		ListView list = (ListView) home.findViewById(R.id.lv_policies);
		// Renaming the view makes every later query on it fail, while the 15 rows already listed
		// stay.
		sql("ALTER TABLE VIEW_PolicyMasterFullWPosition RENAME TO POLICY_Away");
		try {
			scrollToEnd(list);
			assertEquals("Loading failed. Please try again.", ShadowToast.getTextOfLatestToast());
			// After the failed page the count stays at 15, and the list must stop asking for more.
			assertEquals(15, list.getAdapter().getCount());
			assertNoMoreLoading(list);

			// Leaving and returning rebuilds the Policies entry, so its first load now fails as
			// well. The toast is reset so the check sees a new one.
			home.getSupportActionBar().setSelectedNavigationItem(0);
			waitForLoading();
			ShadowToast.reset();
			home.getSupportActionBar().setSelectedNavigationItem(1);
			waitForLoading();
			assertEquals("Loading failed. Please try again.", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_items).getVisibility());
		} finally {
			// Restores the usual name whatever happened above.
			sql("ALTER TABLE POLICY_Away RENAME TO VIEW_PolicyMasterFullWPosition");
		}
	}

	@Test
	public void policyDetailsMoveUpAndDownAndStopAtTheEnds() throws Exception {
		// Only ids are set; the premium and name checked below must come from the details screen's
		// own load.
		List<Policy> policies = new ArrayList<Policy>();
		for (String id : new String[] { "P0017", "P0016", "P0015" }) {
			Policy policy = new Policy();
			policy.setPolicy_id(id);
			policies.add(policy);
		}
		// Index 1 of P0017, P0016, P0015 is P0016.
		PolicyDetailsActivity activity = details(policies, 1);
		assertEquals("P0016", text(activity, R.id.tv_policy_id));
		assertEquals("RM 2,634.50", text(activity, R.id.tv_modal_premium));
		assertEquals("Tan Ah Kow 16", text(activity, R.id.tv_life_insured));

		// P0017's premium is nulled before moving to it, so the field must be overwritten rather
		// than keep P0016's 2,634.50.
		sql("UPDATE VIEW_PolicyMasterFullWPosition SET premium = NULL WHERE policy_id = 'P0017'");
		activity.findViewById(R.id.im_up).performClick();
		waitForLoading();
		assertEquals("P0017", text(activity, R.id.tv_policy_id));
		assertFalse("no premium, no earlier amount", text(activity, R.id.tv_modal_premium).contains("2,634.50"));
		// At index 0, up has nowhere to go and must keep P0017.
		activity.findViewById(R.id.im_up).performClick();
		waitForLoading();
		assertEquals("stays at the first", "P0017", text(activity, R.id.tv_policy_id));

		// Index 2 is the last entry, so down must keep P0015, and up then moves to P0016.
		activity = details(policies, 2);
		activity.findViewById(R.id.im_down).performClick();
		waitForLoading();
		assertEquals("stays at the last", "P0015", text(activity, R.id.tv_policy_id));
		activity.findViewById(R.id.im_up).performClick();
		waitForLoading();
		assertEquals("P0016", text(activity, R.id.tv_policy_id));

		activity.findViewById(R.id.rl_soft_copies).performClick();
		// The soft-copies row must pass the current policy's id in the "policy_id" extra.
		Intent softCopies = shadowOf(activity).getNextStartedActivity();
		assertEquals(SoftCopyActivity.class.getName(), softCopies.getComponent().getClassName());
		assertEquals("P0016", softCopies.getStringExtra("policy_id"));

		// With an empty list and position 0 there is nothing to show, so the screen must close at
		// once.
		assertTrue("an empty list closes the screen", details(new ArrayList<Policy>(), 0).isFinishing());
	}

	private SoftCopyActivity softCopies(String policyId) throws Exception {
		SoftCopyActivity activity = Robolectric.buildActivity(SoftCopyActivity.class,
				new Intent().putExtra("policy_id", policyId)).setup().get();
		waitForLoading();
		return activity;
	}

	@Test
	public void softCopyDownloadsIntoDownloadsAndOffersAPdfViewer() throws Exception {
		// P0005 has no documents, so the empty text is shown.
		assertEquals(View.VISIBLE, softCopies("P0005").findViewById(R.id.tv_empty_soft_copy).getVisibility());

		SoftCopyActivity activity = softCopies("P0001");
		ListView list = (ListView) activity.findViewById(R.id.lv_soft_copies);
		assertEquals(2, list.getAdapter().getCount());
		// The listed name keeps %20 as stored instead of a space.
		assertEquals("Policy%20Contract%20P0001", list.getAdapter().getItem(0));
		// getView builds a fresh row view for position 0. Clicking it starts the download, and
		// waitForLoading lets it finish.
		list.getAdapter().getView(0, null, list).performClick();
		waitForLoading();

		// The file is expected in the public Downloads directory under the listed name, with %20
		// kept literally.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"Policy%20Contract%20P0001");
		byte[] served;
		// The expected bytes are fetched from the address the query builds for document 1, so the
		// saved file must match it byte for byte.
		try (InputStream in = new URL(sql("SELECT 'https://www.smartagent.example/softcopy/' || doc_id || '.pdf' AS u"
				+ " FROM POLICY_Document WHERE doc_id = 1").get(0).getProperty("u").toString()).openStream()) {
			served = in.readAllBytes();
		}
		// ISO-8859-1 maps each byte to one char, so startsWith checks the raw PDF header.
		assertTrue(new String(served, "ISO-8859-1").startsWith("%PDF"));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// The viewer is offered through a chooser that wraps a view intent for the saved file's
		// path as application/pdf.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Open File", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", view.getType());
		assertEquals(file.getAbsolutePath(), view.getData().getPath());

		// Document 9's name steps into the parent directory. The test taps P0002's row 1 as that
		// document: no viewer may start, and no "escaped" file may appear beside Downloads.
		sql("INSERT INTO POLICY_Document VALUES (9, 'P0002', '../escaped')");
		activity = softCopies("P0002");
		list = (ListView) activity.findViewById(R.id.lv_soft_copies);
		list.getAdapter().getView(1, null, list).performClick();
		waitForLoading();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getParentFile(), "escaped").exists());

		// A copy that is gone by the time it is tapped: nothing is saved or offered.
		sql("INSERT INTO POLICY_Document VALUES (10, 'P0003', 'Gone P0003')");
		activity = softCopies("P0003");
		list = (ListView) activity.findViewById(R.id.lv_soft_copies);
		// Deleted after the list has loaded but before the tap, so the row is still shown while
		// its document is gone.
		sql("DELETE FROM POLICY_Document WHERE doc_id = 10");
		list.getAdapter().getView(0, null, list).performClick();
		waitForLoading();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Unable to download this file.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"Gone%20P0003").exists());
	}

	/**
	 * month is 1-based, but DatePickerDialog counts from 0, hence month - 1: March passes 2.
	 * Idling the looper shows the dialog and then delivers its set callback.
	 */
	private static void pickDate(PoliciesSearchActivity activity, int field, int year, int month, int day) {
		activity.findViewById(field).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the results screen from the intent the search button started. When no adapter is set,
	 * an empty list is returned.
	 */
	private List<String> search(PoliciesSearchActivity activity) throws Exception {
		activity.findViewById(R.id.btn_search).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PolicySearchListActivity results = Robolectric.buildActivity(PolicySearchListActivity.class, intent)
				.setup().get();
		waitForLoading();
		lastResults = results;
		ListView list = (ListView) results.findViewById(R.id.lv_policies);
		return list.getAdapter() == null ? new ArrayList<String>() : policyIds(list);
	}

	/**
	 * Latest results screen from search, kept so a test can tap its rows.
	 */
	private PolicySearchListActivity lastResults;

	@Test
	public void searchValidatesItsFieldsAndListsOnlyTheAgentsMatches() throws Exception {
		PoliciesSearchActivity activity = Robolectric.setupActivity(PoliciesSearchActivity.class);
		activity.findViewById(R.id.btn_search).performClick();
		// An empty form is refused with a toast before anything starts.
		assertEquals("All fields are empty.", ShadowToast.getTextOfLatestToast());
		pickDate(activity, R.id.ed_date_from, 2025, 3, 1);
		activity.findViewById(R.id.btn_search).performClick();
		// A from date alone is refused, and no results screen starts.
		assertEquals("Date to field cannot be left blank.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The picker outlives a rebuilt screen and still fills its field.
		ActivityController<PoliciesSearchActivity> rebuilt = Robolectric.buildActivity(PoliciesSearchActivity.class)
				.setup();
		rebuilt.get().findViewById(R.id.ed_date_to).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// recreate replaces the activity instance while the picker dialog stays open. Its answer
		// must still reach the new instance's field.
		rebuilt.recreate();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 2 counting from 0 is March, so the field reads 2025-3-31, with the month unpadded.
		picker.updateDate(2025, 2, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// rebuilt.get() now returns the recreated instance, not the one clicked above.
		PoliciesSearchActivity onlyTo = rebuilt.get();
		assertEquals("2025-3-31", text(onlyTo, R.id.ed_date_to));
		onlyTo.findViewById(R.id.btn_search).performClick();
		assertEquals("Date from field cannot be left blank.", ShadowToast.getTextOfLatestToast());

		// Back on the first form, which still holds its from date of 2025-3-1.
		pickDate(activity, R.id.ed_date_to, 2025, 4, 5);
		assertEquals("2025-3-1", text(activity, R.id.ed_date_from));
		List<String> byDate = search(activity);
		// Results come newest first.
		assertEquals("March 2025 to 5 April 2025 inclusive", List.of("P0004", "P0003"), byDate);

		PoliciesSearchActivity byName = Robolectric.setupActivity(PoliciesSearchActivity.class);
		((TextView) byName.findViewById(R.id.ed_life_assured)).setText("lim mei ling");
		assertEquals(List.of("P0017", "P0013", "P0009", "P0005", "P0001"), search(byName));

		ListView list = (ListView) lastResults.findViewById(R.id.lv_policies);
		// Uses child index 2 directly, which holds because the list has just loaded at the top.
		// Position 2 is P0009.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent intent = shadowOf(lastResults).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("position", -1));
		PolicyDetailsActivity details = Robolectric.buildActivity(PolicyDetailsActivity.class, intent).setup().get();
		waitForLoading();
		assertEquals("P0009", text(details, R.id.tv_policy_id));
	}
}
