package com.sydator.smartagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.smartagent.fragments.UpcomingEventsFragment;
import com.sydator.smartagent.model.Events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpcomingEventsTest extends StubService {
	private static final int ORANGE = 0xFFF57C00;
	private HomeFragmentActivity home;

	@Before
	public void openEvents() throws Exception {
		// calendar() casts the fragment in fl_container to UpcomingEventsFragment, so entry 5 has
		// to be that screen; openHome returns only after the latest dialog has closed, before the
		// first assertions read the cells.
		home = openHome(5);
	}

	private View calendar() {
		UpcomingEventsFragment events = (UpcomingEventsFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.fl_container);
		return events.getChildFragmentManager().findFragmentById(R.id.ll_content).getView();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text, or null. Button
	 * extends TextView, so the month arrows are found by "<" and ">" as well; a day that is not in
	 * the grid gives null, and the caller's performClick then throws NullPointerException.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Reads lv_events straight after the click with no wait, so the assertions see only what the
	 * click sets at once; String.valueOf turns each item into the text that the subject lists
	 * compare against.
	 */
	private List<String> tapDay(int day) {
		find(calendar(), String.valueOf(day)).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_events);
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			subjects.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return subjects;
	}

	@Test
	public void calendarColoursEventDaysAndListsATappedDaysEvents() throws Exception {
		for (int day : new int[] { 3, 10, 11, 12, 20 }) {
			assertEquals("day " + day, ORANGE, find(calendar(), String.valueOf(day)).getCurrentTextColor());
		}
		assertNotEquals(ORANGE, find(calendar(), "5").getCurrentTextColor());

		assertEquals(List.of("Team meeting"), tapDay(3));
		assertEquals("the other agent's event is not there", List.of("Sales conference"), tapDay(10));
		assertEquals(List.of("Sales conference"), tapDay(11));
		assertEquals("ends at 10:00 on the 12th", List.of("Sales conference"), tapDay(12));
		assertEquals(List.of("Product launch"), tapDay(20));
		assertEquals("an all-day event ends at midnight", List.of(), tapDay(21));

		// Selecting the 3rd first fills the list, so the zero count after ">" shows that moving a
		// month empties it, not merely that a day has no events.
		tapDay(3);
		find(calendar(), ">").performClick();
		assertEquals(0, ((ListView) home.findViewById(R.id.lv_events)).getAdapter().getCount());

		// A timed event for the demo agent, placed relative to the start of the current month so
		// the test holds in any month: 598 h = 24 days 22 h, the 25th at 22:00, and 608 h = 25
		// days 8 h, the 26th at 08:00.
		sql("INSERT INTO CALENDAR_Event (UniqueID, agent_id, Type, StartDate, EndDate, AllDay, Subject, Status)"
				+ " VALUES ('E004', 'AG001', 0, DATEADD(HOUR, 598, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)),"
				+ " DATEADD(HOUR, 608, CAST(DATE_TRUNC(MONTH, CURRENT_DATE) AS TIMESTAMP)), FALSE, 'Night shift', 0)");
		// The next assertions expect Today and the wait to bring in the new row; the 11th is read
		// again to show the older events stay.
		home.findViewById(R.id.btn_today).performClick();
		waitForLoading();
		assertEquals(List.of("Sales conference"), tapDay(11));
		assertEquals("from the 25th 22:00 to the 26th 08:00", List.of("Night shift"), tapDay(26));
	}

	@Test
	public void eventDetailsShowTheEventAndAddItToACalendar() throws Exception {
		tapDay(10);
		ListView list = (ListView) home.findViewById(R.id.lv_events);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric records started activities without running them, so the details screen is
		// built from the recorded intent.
		Intent intent = shadowOf(home).getNextStartedActivity();
		UpcomingEventDetailsActivity details = Robolectric.buildActivity(UpcomingEventDetailsActivity.class, intent)
				.setup().get();

		SimpleDateFormat service = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// Expected times are the stored E002 row, read back in the service's text format, so the
		// check does not depend on which dates the data holds.
		Date start = service.parse(sql("SELECT StartDate FROM CALENDAR_Event WHERE UniqueID = 'E002'").get(0)
				.getProperty("StartDate").toString());
		Date end = service.parse(sql("SELECT EndDate FROM CALENDAR_Event WHERE UniqueID = 'E002'").get(0)
				.getProperty("EndDate").toString());
		SimpleDateFormat shown = new SimpleDateFormat("hh:mm a EEE, MMM d, yyyy");
		assertEquals("Sales conference", ((TextView) details.findViewById(R.id.tv_header)).getText().toString());
		assertEquals("Annual sales conference", ((TextView) details.findViewById(R.id.tv_description)).getText().toString());
		assertEquals("Convention centre", ((TextView) details.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("From " + shown.format(start), ((TextView) details.findViewById(R.id.tv_date)).getText().toString());
		assertEquals("To " + shown.format(end), ((TextView) details.findViewById(R.id.tv_time)).getText().toString());

		details.findViewById(R.id.tv_add_calendar).performClick();
		Intent insert = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Sales conference", insert.getStringExtra("title"));
		assertEquals("Convention centre", insert.getStringExtra("eventLocation"));
		assertEquals(start.getTime(), insert.getLongExtra("beginTime", 0));
		assertEquals(end.getTime(), insert.getLongExtra("endTime", 0));

		// A start date that does not parse: the calendar still gets the event.
		Events undated = new Events("E9", "0", "anyType{}", "anyType{}", false, "Undated", "", "0", "", "",
				new Date(), "");
		UpcomingEventDetailsActivity undatedDetails = Robolectric.buildActivity(UpcomingEventDetailsActivity.class,
				new Intent().putExtra("event", undated)).setup().get();
		undatedDetails.findViewById(R.id.tv_add_calendar).performClick();
		assertEquals("Undated", shadowOf(undatedDetails).getNextStartedActivity().getStringExtra("title"));

		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, so the same insert now finds no calendar and the toast is
		// expected.
		shadowOf(details.getApplication()).checkActivities(true);
		details.findViewById(R.id.tv_add_calendar).performClick();
		assertEquals("No calendar application found on your device.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allDayEventShowsAllDay() throws Exception {
		tapDay(20);
		ListView list = (ListView) home.findViewById(R.id.lv_events);
		list.performItemClick(list.getChildAt(0), 0, 0);
		UpcomingEventDetailsActivity details = Robolectric.buildActivity(UpcomingEventDetailsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// tv_time, which holds "To" and the end time for a timed event, reads all-day for this
		// one.
		assertEquals("all-day", ((TextView) details.findViewById(R.id.tv_time)).getText().toString());
	}
}
