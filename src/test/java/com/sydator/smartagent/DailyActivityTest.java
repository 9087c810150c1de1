/*
 * Drives the activity tab end to end under Robolectric, reading and changing the stub service's
 * data through sql. One test checks paging, the details screen and refresh of the day list. One
 * fills AddSatActivity, checks a refused save and an accepted save against the stored row, and
 * checks that result 10 reloads the list. One opens weekly and monthly reports through the
 * calendar button and compares each row with totals computed in SQL. openActivity runs before each
 * test, so home and list always start on tab 6.
 */
package com.sydator.smartagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest extends StubService {
	private HomeFragmentActivity home;
	private ListView list;

	@Before
	public void openActivity() throws Exception {
		home = openHome(6);
		list = (ListView) home.findViewById(R.id.lv_policies);
	}

	/**
	 * Builds a fresh row view from the adapter and reads one TextView in it, so the check does not
	 * depend on which rows are laid out.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * month is 1-based here and shifted to the picker's 0-based month; the main looper is idled
	 * before, so the dialog exists, and after, so the click's work is done.
	 */
	private static void pickDate(int year, int month, int day) {
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void daysPageOnScrollRefreshAndShowTheirDetails() throws Exception {
		// The first page holds fifteen days, newest first, each shown with its weekday.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("20 Nov 2026", rowText(list, 0, R.id.tv_activity_title));
		assertEquals("Friday", rowText(list, 0, R.id.tv_date_display));
		// Selecting the last row of the first page asks for the next page, which brings five more.
		list.setSelection(14);
		waitUntil(() -> list.getAdapter().getCount() == 20);
		assertEquals("01 Nov 2026", rowText(list, 19, R.id.tv_activity_title));

		// Clicking the first day opens its details, with one line per activity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("20 Nov 2026 (Fri)", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		ListView lines = (ListView) details.findViewById(R.id.listView1);
		assertEquals(15, lines.getAdapter().getCount());
		assertEquals("Calls", rowText(lines, 0, R.id.tv_activity_title));
		assertEquals("16/20", rowText(lines, 0, R.id.tv_column_bmk));
		assertEquals("Training Hours", rowText(lines, 14, R.id.tv_activity_title));

		// A newer day is added; after refresh it heads the list, which is back to a single page.
		sql("INSERT INTO SAT_Activity (agent_id, dateActivity, column01) VALUES ('AG001', '2026-11-30', 1)");
		home.findViewById(R.id.btn_refresh_activity).performClick();
		waitForLoading();
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("30 Nov 2026", rowText(list, 0, R.id.tv_activity_title));

		// Refresh while the next page is on its way: the list holds just the fresh first page.
		list.setSelection(14);
		shadowOf(Looper.getMainLooper()).idle();
		// The loading row shows that the next-page request is in flight when refresh is pressed.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tr_loading).getVisibility());
		home.findViewById(R.id.btn_refresh_activity).performClick();
		waitForLoading();
		// Waits for that paged request to end as well, so a late append would already show in the
		// count.
		waitUntil(() -> home.findViewById(R.id.tr_loading).getVisibility() == View.GONE);
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("30 Nov 2026", rowText(list, 0, R.id.tv_activity_title));

		// 30 days: the third page is empty, and the list asks no more.
		int days = Integer.parseInt(sql("SELECT COUNT(*) AS n FROM SAT_Activity WHERE agent_id = 'AG001'")
				.get(0).getProperty("n").toString());
		// Adds 30 - days empty days from 2 Oct on, so the agent has exactly 30: with 21 stored, X
		// runs 1 to 9 and adds 2 Oct to 10 Oct.
		sql("INSERT INTO SAT_Activity (agent_id, dateActivity) SELECT 'AG001', DATEADD(DAY, X, DATE '2026-10-01')"
				+ " FROM SYSTEM_RANGE(1, " + (30 - days) + ")");
		home.findViewById(R.id.btn_refresh_activity).performClick();
		waitForLoading();
		scrollToEnd(list);
		scrollToEnd(list);
		// Thirty days fill two pages of fifteen; the second scroll meets the empty third page.
		assertEquals(30, list.getAdapter().getCount());
		assertNoMoreLoading(list);
	}

	@Test
	public void aDayAddedThroughTheFormIsStoredAndListed() throws Exception {
		home.findViewById(R.id.btn_add).performClick();
		Intent add = shadowOf(home).getNextStartedActivity();
		AddSatActivity form = Robolectric.buildActivity(AddSatActivity.class, add).setup().get();
		LinearLayout counts = (LinearLayout) form.findViewById(R.id.ll_counts);
		// The layout alternates label and field, so child 2i is label i and child 2i + 1 is its
		// field: child 1 is the first count, child 29 the fifteenth.
		assertEquals("Calls", ((TextView) counts.getChildAt(0)).getText().toString());
		((EditText) counts.getChildAt(1)).setText("7");
		((EditText) counts.getChildAt(29)).setText("3");

		form.findViewById(R.id.btn_save).performClick();
		// With no date yet, the form refuses and stays open.
		assertEquals("Please select the date.", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());

		form.findViewById(R.id.ed_date).performClick();
		pickDate(2026, 12, 1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(form);
		String token = prefs.getString("token", "");
		// A token the service does not know makes it refuse the save; the old token is kept so it
		// can be restored.
		prefs.edit().putString("token", "unknown").commit();
		form.findViewById(R.id.btn_save).performClick();
		waitForLoading();
		assertEquals("a refused save stays", "Unable to save the activity. Please try again.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());

		prefs.edit().putString("token", token).commit();
		form.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> form.isFinishing());
		assertEquals(10, shadowOf(form).getResultCode());
		List<SoapObject> stored = sql("SELECT * FROM SAT_Activity WHERE agent_id = 'AG001'"
				+ " AND dateActivity = '2026-12-01'");
		// Exactly one row is stored for that date.
		assertEquals(1, stored.size());
		assertEquals("7", stored.get(0).getProperty("column01").toString());
		// The untouched second field arrives as 0.
		assertEquals("0", stored.get(0).getProperty("column02").toString());
		assertEquals("3", stored.get(0).getProperty("column15").toString());

		// Handing result 10 back to home reloads the list with the new day on top.
		shadowOf(home).receiveResult(add, 10, null);
		waitForLoading();
		assertEquals("01 Dec 2026", rowText(list, 0, R.id.tv_activity_title));

		// The date picker outlives a rebuilt form and still fills its date.
		ActivityController<AddSatActivity> rebuilt = Robolectric.buildActivity(AddSatActivity.class, add).setup();
		rebuilt.get().findViewById(R.id.ed_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		rebuilt.recreate();
		pickDate(2026, 12, 2);
		assertEquals("2026-12-02", ((EditText) rebuilt.get().findViewById(R.id.ed_date)).getText().toString());
	}

	/** Opens the report of the given type (0 weekly, 1 monthly) and picks the given date in it. */
	private ActivityReportsActivity report(int type, int year, int month, int day) throws Exception {
		return report(type, year, month, day, false);
	}

	/**
	 * With rotate, the reports screen is recreated while its date picker is open, and the date is
	 * picked afterwards.
	 */
	private ActivityReportsActivity report(int type, int year, int month, int day, boolean rotate)
			throws Exception {
		home.findViewById(R.id.btn_calendar).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(type);
		ActivityController<ActivityReportsActivity> reports = Robolectric.buildActivity(ActivityReportsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		reports.get().findViewById(R.id.tv_type).performClick();
		if (rotate) {
			shadowOf(Looper.getMainLooper()).idle();
			reports.recreate();
		}
		pickDate(year, month, day);
		waitForLoading();
		return reports.get();
	}

	/** The report lists, for each activity, its name, the total done and the total benchmark. */
	private static void assertTotals(ActivityReportsActivity reports, String from, String to)
			throws Exception {
		// One query counts the days in range and sums each column, appending parts such as ",
		// SUM(column01) AS c1" up to c15.
		StringBuilder sums = new StringBuilder("SELECT COUNT(*) AS n");
		for (int i = 1; i <= 15; i++) {
			sums.append(String.format(", SUM(column%02d) AS c%d", i, i));
		}
		SoapObject totals = sql(sums + " FROM SAT_Activity WHERE agent_id = 'AG001' AND dateActivity BETWEEN '"
				+ from + "' AND '" + to + "'").get(0);
		List<SoapObject> settings = sql("SELECT name, benchmark FROM ACTIVITY_Setting ORDER BY col_no");
		int days = Integer.parseInt(totals.getProperty("n").toString());
		ListView rows = (ListView) reports.findViewById(R.id.listView1);
		assertEquals(15, rows.getAdapter().getCount());
		for (int i = 0; i < 15; i++) {
			assertEquals(settings.get(i).getProperty("name").toString(), rowText(rows, i, R.id.tv_ratio_name));
			assertEquals(totals.getProperty("c" + (i + 1)).toString(), rowText(rows, i, R.id.tv_ratio_data));
			// The benchmark total scales with the days recorded: 5 days at a per-day benchmark of
			// 3 show 15.
			assertEquals(String.valueOf(days * Integer.parseInt(settings.get(i).getProperty("benchmark").toString())),
					rowText(rows, i, R.id.tv_benchmark));
		}
	}

	@Test
	public void weeklyAndMonthlyReportsTotalTheAgentsDays() throws Exception {
		ActivityReportsActivity weekly = report(0, 2026, 11, 10);
		java.util.Calendar week = java.util.Calendar.getInstance();
		// Calendar months start at 0, so 10 is November; the label expects that date's week of
		// year under the default locale.
		week.set(2026, 10, 10);
		assertEquals(String.format("%02d, 2026", week.get(java.util.Calendar.WEEK_OF_YEAR)),
				((TextView) weekly.findViewById(R.id.tv_type)).getText().toString());
		// 10 Nov 2026 is a Tuesday, so its Sunday-to-Saturday week runs from 8 to 14 Nov.
		assertTotals(weekly, "2026-11-08", "2026-11-14");

		ActivityReportsActivity monthly = report(1, 2026, 11, 15);
		assertEquals("November, 2026", ((TextView) monthly.findViewById(R.id.tv_type)).getText().toString());
		assertTotals(monthly, "2026-11-01", "2026-11-30");

		// A late-December day in the next year's first week, picked after the screen was rebuilt.
		sql("INSERT INTO SAT_Activity (agent_id, dateActivity, column01) VALUES ('AG001', '2025-12-30', 4),"
				+ " ('AG001', '2026-01-02', 5)");
		ActivityReportsActivity newYear = report(0, 2025, 12, 30, true);
		assertEquals("01, 2026", ((TextView) newYear.findViewById(R.id.tv_type)).getText().toString());
		// The Sunday-to-Saturday week holding 30 Dec 2025 runs from 28 Dec to 3 Jan, so both
		// inserted rows count.
		assertTotals(newYear, "2025-12-28", "2026-01-03");
		// Deletes the two rows inserted above, along with any other day before 5 Jan 2026.
		sql("DELETE FROM SAT_Activity WHERE dateActivity < '2026-01-05'");
	}
}
