/*
 * Drives the home screen's action-bar navigation under Robolectric, starting from entry 0, which
 * `openHome(0)` selects before each test. One test walks all seven entries in order. For each it
 * checks which fragment fills the container and which toolbar controls are visible, then leaves
 * Videos mid-load and opens the policy search. Another compares the dashboard's month and year
 * figures with SQL aggregates over the same view, then inserts a policy and refreshes. The last
 * follows the production link into the web view activity.
 */
package com.sydator.smartagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydator.smartagent.fragments.ActivityFragment;
import com.sydator.smartagent.fragments.AnnouncementsFragment;
import com.sydator.smartagent.fragments.DashBoardFragment;
import com.sydator.smartagent.fragments.MemosFragment;
import com.sydator.smartagent.fragments.PoliciesFragment;
import com.sydator.smartagent.fragments.UpcomingEventsFragment;
import com.sydator.smartagent.fragments.VideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentActivityTest extends StubService {
	/**
	 * Shared FROM/WHERE tail for the dashboard queries: agent AG001, current calendar year. It
	 * filters by year only; the month-to-date query appends its own MONTH condition.
	 */
	private static final String THIS_MONTH = " FROM VIEW_PolicyMasterFullWPosition WHERE agent_id = 'AG001'"
			+ " AND YEAR(po_sub_date) = YEAR(CURRENT_DATE)";

	/**
	 * Rebuilt before each test, so no test sees another's navigation state.
	 */
	private HomeFragmentActivity home;

	@Before
	public void signInAndOpenHome() throws Exception {
		home = openHome(0);
	}

	private String text(int id) {
		// Casts without a check, so the id must name a TextView (or subclass) in the home layout.
		// An id that is not found gives a NullPointerException.
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void everyEntryOpensItsFragmentWithItsControls() throws Exception {
		// Index i is the navigation position: entry i must show fragments[i] and exactly the
		// controls listed in controls[i].
		Class<?>[] fragments = { DashBoardFragment.class, PoliciesFragment.class, AnnouncementsFragment.class,
				MemosFragment.class, VideosFragment.class, UpcomingEventsFragment.class, ActivityFragment.class };
		int[][] controls = { { R.id.im_refresh_dash }, { R.id.btn_search }, {}, {}, {}, { R.id.btn_today },
				{ R.id.btn_calendar, R.id.btn_add, R.id.btn_refresh_activity } };
		// Union of every entry-specific control. Counting the visible ones catches a control left
		// visible by an earlier entry. For example, the count must be 3 on Activity (entry 6) and
		// 0 on Announcements (entry 2).
		int[] all = { R.id.im_refresh_dash, R.id.btn_search, R.id.btn_today, R.id.btn_calendar, R.id.btn_add,
				R.id.btn_refresh_activity };
		for (int i = 0; i < fragments.length; i++) {
			home.getSupportActionBar().setSelectedNavigationItem(i);
			waitForLoading();
			// fl_container holds the current fragment, so its class tells which entry is showing.
			Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
			assertEquals(fragments[i], shown.getClass());
			int visible = 0;
			for (int id : all) {
				visible += home.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			// The count and the per-id check together make the visible set exactly controls[i],
			// not merely a superset of it.
			assertEquals(controls[i].length, visible);
			for (int id : controls[i]) {
				assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
			}
		}
		// Leaving Videos before its list arrives: the list still loads without a crash.
		home.getSupportActionBar().setSelectedNavigationItem(4);
		// Keeps a reference to the Videos loading dialog before switching away, so the wait below
		// watches that dialog and not whichever dialog is latest.
		Dialog videosLoading = ShadowDialog.getLatestDialog();
		home.getSupportActionBar().setSelectedNavigationItem(5);
		// Waits for the abandoned Videos load to end. waitForLoading then settles the Upcoming
		// Events load that the switch started.
		waitUntil(() -> !videosLoading.isShowing());
		waitForLoading();

		home.getSupportActionBar().setSelectedNavigationItem(1);
		home.findViewById(R.id.btn_search).performClick();
		// getNextStartedActivity takes the next start intent that Robolectric recorded; this one
		// must name the search screen.
		assertEquals(PoliciesSearchActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dashboardShowsTheAgentsFiguresAndRefreshes() throws Exception {
		// Expected values are one row each of count, premium sum and annual sum: first for the
		// current month, then for the whole year.
		SoapObject month = sql("SELECT COUNT(*) AS c, SUM(premium) AS f, SUM(annual) AS a" + THIS_MONTH
				+ " AND MONTH(po_sub_date) = MONTH(CURRENT_DATE)").get(0);
		SoapObject year = sql("SELECT COUNT(*) AS c, SUM(premium) AS f, SUM(annual) AS a" + THIS_MONTH).get(0);
		assertEquals("Demo Agent", text(R.id.tv_agent_nick_name));
		assertEquals(month.getProperty("c").toString(), text(R.id.tv_cases_mtd));
		// The screen must show "RM " plus the SUM value's own text form; any reformatting by the
		// app would fail these checks.
		assertEquals("RM " + month.getProperty("f"), text(R.id.tv_fyp_mtd));
		assertEquals("RM " + month.getProperty("a"), text(R.id.tv_afyp_mtd));
		assertEquals(year.getProperty("c").toString(), text(R.id.tv_cases_ytd));
		assertEquals("RM " + year.getProperty("f"), text(R.id.tv_fyp_ytd));
		assertEquals("RM " + year.getProperty("a"), text(R.id.tv_afyp_ytd));
		// The profile picture arrives after the figures, so the test polls until the ImageView has
		// a drawable.
		waitUntil(() -> ((ImageView) home.findViewById(R.id.im_user_pic)).getDrawable() != null);

		// The baseline is read from the screen so the check measures only the refresh. If 4 cases
		// show, a policy dated now for AG001 must make it 5.
		int cases = Integer.parseInt(text(R.id.tv_cases_mtd));
		sql("INSERT INTO VIEW_PolicyMasterFullWPosition (policy_id, agent_id, po_sub_date, premium, annual)"
				+ " VALUES ('P0100', 'AG001', CURRENT_TIMESTAMP, 100.00, 1200.00)");
		home.findViewById(R.id.im_refresh_dash).performClick();
		waitForLoading();
		assertEquals(String.valueOf(cases + 1), text(R.id.tv_cases_mtd));
	}

	@Test
	public void productionLinkOpensTheWebView() {
		home.findViewById(R.id.tvProduction).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SmartAgentWebviewActivity.class.getName(), intent.getComponent().getClassName());

		// Built from the captured intent so the activity receives exactly the extras the home
		// screen sent.
		SmartAgentWebviewActivity web = Robolectric.buildActivity(SmartAgentWebviewActivity.class, intent)
				.setup().get();
		assertEquals("Smart Agent", web.getTitle());
		// Takes the first child of the content frame, which is the WebView when the activity uses
		// it as its whole content view.
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// The loaded address ends with COMPANY, so the link must carry the signed-in company's id.
		assertEquals("https://service.example/link/?app=smartagent&page=production&companyid=" + COMPANY,
				shadowOf(webView).getLastLoadedUrl());
	}
}
