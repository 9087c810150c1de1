/*
 * Shows a month calendar above a list of event subjects for the tapped day, with the events loaded
 * from a SOAP web service. onActivityCreated builds the list adapter and the calendar, reads the
 * agent and company ids from default shared preferences, and starts GetEventsTask if the network
 * is available; the host's today button rebuilds the calendar through initCaldroid and fetches
 * again. GetEventsTask clears the shared lists, runs getEvents on a background thread to fill
 * events, then on the UI thread splits multi-day events into one entry per day and colours those
 * days orange. Tapping a date in the shown month fills the parallel lists eventHeader and
 * selEvents, and tapping a row opens the details activity for that event.
 */
package com.sydator.smartagent.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.sydator.smartagent.HomeFragmentActivity;
import com.sydator.smartagent.R;
import com.sydator.smartagent.UpcomingEventDetailsActivity;
import com.sydator.smartagent.model.Events;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UpcomingEventsFragment extends Fragment {
	private static final String TAG="SMART AGENT EVENTS";
	private ListView lvEvents;
	private ArrayAdapter<String> adapter;
	private CaldroidFragment caldroidFragment;
	private Activity act;
	private Util mUtil;
	/**
	 * All fetched events; after GetEventsTask finishes it is replaced by the per-day list, where
	 * every entry has its eventDay set, and both calendar listeners filter this list.
	 */
	public ArrayList<Events> events = new ArrayList<Events>();
	/**
	 * Each distinct day that was coloured after a fetch, added without duplicates.
	 */
	private ArrayList<Date> dates	= new ArrayList<Date>();
	/**
	 * Backs the adapter directly, so adding to or clearing it and then calling
	 * notifyDataSetChanged is what changes the rows on screen.
	 */
	private ArrayList<String> eventHeader = new ArrayList<String>();
	public ArrayList<Events> selEvents = new ArrayList<Events>();
	private String startDate = "",endDate = "";
	/**
	 * Last tapped date, kept so its blue highlight can be undone on the next tap or month change.
	 */
	private Date previousDate = null;
	/**
	 * Captured when the fragment object is created, not on each tap, and used to put the red
	 * border back on today.
	 */
	private Date dateToday = Calendar.getInstance().getTime();
	/**
	 * One-based month from onChangeMonth; until that is called it is 0, and since Date.getMonth
	 * returns 0 to 11 no tap can match -1.
	 */
	private int currentMonth = 0;

	private SharedPreferences prefs;
	private String agentId;
	private String companyId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the intent, the progress dialog, the toasts and the cast to
		// HomeFragmentActivity below.
		act=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v	=	inflater.inflate(R.layout.fragment_upcoming_events, null);
		
		lvEvents=(ListView) v.findViewById(R.id.lv_events);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// catch button click under the fragment
		((HomeFragmentActivity) act).getTodayButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initCaldroid();
				if (mUtil.isNetworkAvailable(getActivity())) {
					new GetEventsTask().execute(agentId, companyId, startDate, endDate);
				} else {
					Util.showToast(getActivity(), "No Network available.");
				}
			}
		});

		mUtil = new Util();
		// Row positions here match selEvents indexes only while both lists are changed together,
		// as the calendar listeners do.
		adapter	=	new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, eventHeader);
		lvEvents.setAdapter(adapter);
		lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@TargetApi(14)
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i=new Intent(act,UpcomingEventDetailsActivity.class);
				// position indexes selEvents, which stays aligned with eventHeader because both
				// lists are filled and cleared together.
				i.putExtra("event", selEvents.get(position));
				startActivityForResult(i,10);
			}
		});

		// Calendar month is zero-based and the calendar argument one-based, so in March MONTH is 2
		// and month 3 is passed.
		caldroidFragment = new CaldroidFragment();
		Bundle args = new Bundle();

		Calendar cal = Calendar.getInstance();
		args.putInt( "month", cal.get(Calendar.MONTH)+1);
		args.putInt( "year", cal.get(Calendar.YEAR) );
		args.putBoolean( "enableSwipe", true);
		args.putBoolean( "sixWeeksInCalendar", false );
		args.putBoolean( "enableClickOnDisabledDates", false );

		caldroidFragment.setArguments(args);

		// The calendar is nested inside this fragment, so it goes through the child fragment
		// manager into ll_content.
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.ll_content, caldroidFragment);
		t.commit();

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Only dates of the displayed month react: with currentMonth 3, only dates whose
				// getMonth is 2 pass, so spill-over days from the neighbouring months are ignored.
				if (date.getMonth() == (currentMonth-1)) {
					eventHeader.clear();
					selEvents.clear();
					for(int i=0;i<events.size();i++){
						Date date1=events.get(i).getEventDay();
						if (Util.dateCompare(date, date1)) {
							eventHeader.add(events.get(i).getSubject());
							selEvents.add(events.get(i));
						}
					}
					adapter.notifyDataSetChanged();

					// Undo the old highlight first: if the previous tap was today it gets the red
					// border back, otherwise a white background.
					if (previousDate != null) {
						if (Util.dateCompare(dateToday, previousDate)) {
							caldroidFragment.setBackgroundResourceForDate(R.drawable.red_border, dateToday);
						} else {
							caldroidFragment.setBackgroundResourceForDate(R.color.white, previousDate);
						}
					}
					previousDate = date;
					// setBackgroundResourceForDate only records the resource; refreshView is what
					// redraws the grid.
					caldroidFragment.setBackgroundResourceForDate(R.color.blue, previousDate);
					caldroidFragment.refreshView();
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// A month change empties the list and drops the blue highlight, but previousDate
				// keeps the old date.
				eventHeader.clear();
				selEvents.clear();
				adapter.notifyDataSetChanged();
				if (previousDate != null) {
					caldroidFragment.setBackgroundResourceForDate(android.R.color.white, previousDate);
				}
				currentMonth=month;
			}

			@Override
			public void onLongClickDate(Date date, View view) {}

			@Override
			public void onCaldroidViewCreated() {
				caldroidFragment.getLeftArrowButton();
			}

		};
		caldroidFragment.setCaldroidListener(listener);

		// Missing ids come back as empty strings and are still sent to the service.
		prefs =	PreferenceManager.getDefaultSharedPreferences(getActivity());
		agentId	= prefs.getString("agent_id", "");
		companyId = prefs.getString("company_id", "");

		if (mUtil.isNetworkAvailable(getActivity())) {
			new GetEventsTask().execute(agentId, companyId, startDate, endDate);
		} else {
			Util.showToast(getActivity(), "No Network available.");
		}
	}

	/**
	 * Replaces the calendar with a fresh one on the current month and the same listener logic, and
	 * points caldroidFragment at it; the orange days from the last fetch are lost until the next
	 * GetEventsTask colours the new instance.
	 */
	private void initCaldroid() {
		caldroidFragment = new CaldroidFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		args.putInt( "month", cal.get(Calendar.MONTH)+1);
		args.putInt( "year", cal.get(Calendar.YEAR) );
		args.putBoolean( "enableSwipe", true);
		args.putBoolean( "sixWeeksInCalendar", false );
		args.putBoolean( "enableClickOnDisabledDates", false );

		caldroidFragment.setArguments(args);
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.ll_content, caldroidFragment);
		t.commit();

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				if (date.getMonth() == (currentMonth-1)) {
					eventHeader.clear();
					selEvents.clear();
					for(int i=0;i<events.size();i++){
						Date date1=events.get(i).getEventDay();
						if (Util.dateCompare(date, date1)) {
							eventHeader.add(events.get(i).getSubject());
							selEvents.add(events.get(i));
						}
					}
					adapter.notifyDataSetChanged();

					if (previousDate != null) {
						if (Util.dateCompare(dateToday, previousDate)) {
							caldroidFragment.setBackgroundResourceForDate(R.drawable.red_border, dateToday);
						} else {
							caldroidFragment.setBackgroundResourceForDate(android.R.color.white, previousDate);
						}
					}
					previousDate = date;
					caldroidFragment.setBackgroundResourceForDate(R.color.blue, previousDate);
					caldroidFragment.refreshView();
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				eventHeader.clear();
				selEvents.clear();
				adapter.notifyDataSetChanged();
				if (previousDate != null) {
					caldroidFragment.setBackgroundResourceForDate(android.R.color.white, previousDate);
				}
				currentMonth=month;
			}

			@Override
			public void onLongClickDate(Date date, View view) {}

			@Override
			public void onCaldroidViewCreated() {
				caldroidFragment.getLeftArrowButton();
			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}

	/**
	 * Builds an unpadded year-month-day string for the first or last day of a month given
	 * zero-based; for a last day with month 1 in a leap year the text ends in -2-29.
	 */
	public String getFirstOrLastDate(boolean first, int day, int month, int year) {
		final Calendar cal = new GregorianCalendar();
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);

		if (first) {
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DATE));
		}
		else {
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
		}
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-"+ cal.get(Calendar.DATE);
	}

	/**
	 * Runs on the background thread and appends parsed rows to the shared events field. Returns
	 * true once the call and parsing finish, even with no rows, and false on any exception, in
	 * which case rows parsed before it stay in events.
	 */
	private boolean getEvents(String agentId, String companyId, String startDate, String endDate) {
		String METHOD_NAME = "Record_List";
		String SOAP_ACTION = "http://svc.example/wserv/smartagent/" + METHOD_NAME;

		// The request carries the company id, the CALENDAR module, page 0, the agent id as search
		// key and the stored token.
		SoapObject request = new SoapObject("http://svc.example/wserv/smartagent", METHOD_NAME);
		request.addProperty("pCompanyID", companyId);
		request.addProperty("qModule", "CALENDAR");
		request.addProperty("qPage",0);
		request.addProperty("qSearchKey", agentId);
		request.addProperty("Token",prefs.getString("token", ""));

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Set for .NET-style ASMX services so ksoap2 writes and reads elements in the form such
		// services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.svc.example/wserv/smartagent.asmx");
		envelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response	= (SoapObject)envelope.getResponse();
			Log.d(TAG, "Response:"	+	response);

			// The code expects the rows container at property 1 of the result and the row list as
			// its first child; a row count of zero skips parsing.
			SoapObject root =(SoapObject)response.getProperty(1);
			Log.d(TAG, "f :" + root);
			Log.d(TAG, "Count: " + root.getPropertyCount());

			if (root.getPropertyCount() > 0) {
				SoapObject rows =(SoapObject)root.getProperty(0);
				Log.d(TAG, "t :" + rows);
				Log.d(TAG, "Count: " + rows.getPropertyCount());

				for (int i=0; i < rows.getPropertyCount(); i++) {
					SoapObject eventItem = (SoapObject) rows.getProperty(i);

					Events event = new Events();
					if (eventItem.hasProperty("UniqueID")) {
						event.setUniqueID(String.valueOf(eventItem.getProperty("UniqueID")));
					} else {
						event.setUniqueID("");
					}
					if (eventItem.hasProperty("Type")) {
						event.setType(String.valueOf(eventItem.getProperty("Type")));
					} else {
						event.setType("");
					}
					if (eventItem.hasProperty("StartDate")) {
						event.setStartDate(String.valueOf(eventItem.getProperty("StartDate")));
					} else {
						event.setStartDate("");
					}
					if (eventItem.hasProperty("EndDate")) {
						event.setEndDate(String.valueOf(eventItem.getProperty("EndDate")));
					} else {
						event.setEndDate("");
					}
					if (eventItem.hasProperty("AllDay")) {
						// Boolean.valueOf yields true only for the text true in any letter case;
						// anything else, including an empty element, gives false.
						event.setAllDay(Boolean.valueOf(String.valueOf(eventItem.getProperty("AllDay"))));
					} else {
						event.setAllDay(false);
					}
					// ksoap2 turns an empty element into the text anyType{}, so such values are
					// stored as empty strings rather than shown.
					if (eventItem.hasProperty("Subject") && !"anyType{}".equals(String.valueOf(eventItem.getProperty("Subject")))) {
						event.setSubject(String.valueOf(eventItem.getProperty("Subject")));
					} else {
						event.setSubject("");
					}
					if (eventItem.hasProperty("Location") && !"anyType{}".equals(String.valueOf(eventItem.getProperty("Location")))) {
						event.setLocation(String.valueOf(eventItem.getProperty("Location")));
					} else {
						event.setLocation("");
					}
					if (eventItem.hasProperty("Status")) {
						event.setStatus(String.valueOf(eventItem.getProperty("Status")));
					} else {
						event.setStatus("");
					}
					if (eventItem.hasProperty("Label") && !"anyType{}".equals(String.valueOf(eventItem.getProperty("Label")))) {
						event.setLabel(String.valueOf(eventItem.getProperty("Label")));
					} else {
						event.setLabel("");
					}
					if (eventItem.hasProperty("ReminderInfo")) {
						event.setReminders(String.valueOf(eventItem.getProperty("ReminderInfo")));
					} else {
						event.setReminders("");
					}
					if (eventItem.hasProperty("Description") && !"anyType{}".equals(String.valueOf(eventItem.getProperty("Description")))) {
						event.setDescription(String.valueOf(eventItem.getProperty("Description")));
					} else {
						event.setDescription("");
					}

					// Duplicates by Events.equals are skipped; because onPreExecute clears events,
					// this only matters within one response.
					if (!events.contains(event)) {
						events.add(event);
					}
				}

				System.out.println("Videos count ===>> " + events.size());
			} 
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	} 

	/**
	 * Integer division truncates toward zero, so 36 hours gives 1 and an end 10 hours before the
	 * start gives 0.
	 */
	public int daysBetween(Date d1, Date d2){
		return (int)((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * The dialog is built when the task object is created, so the task must be created on the UI
	 * thread while act is set.
	 */
	private class GetEventsTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog dialog = new ProgressDialog(act);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading. Please wait...");
			dialog.setCancelable(false);
			dialog.show();

			// Clearing before the fetch keeps a refetch from mixing new rows with old ones.
			events.clear();
			eventHeader.clear();
			selEvents.clear();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The work is passed on through the events field; the result tells whether the call
			// succeeded.
			return getEvents(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Processing continues after a failure, so any rows parsed before the error are still
			// shown.
			if (!result) {
				Util.showToast(act, "Loading failed. Please try again.");
			}

			ArrayList<Events> myEvents = new ArrayList<Events>();
			for (Events event : events) {
				Date date1 = Util.getDate(event.getStartDate());
				Date date2 = Util.getDate(event.getEndDate());
				// Whole days from the start day's midnight to the end, with the remainder dropped,
				// so each calendar day the event reaches counts. For 10 Mar 22:00 to 11 Mar 08:00
				// that is 32 h, so 1; for 10 Mar 09:00 to 12 Mar 10:00 it is 58 h, so 2; if the end
				// is earlier than the start no extra days are added.
				Calendar startDay = Calendar.getInstance();
				startDay.setTime(date1);
				startDay.set(Calendar.HOUR_OF_DAY, 0);
				startDay.set(Calendar.MINUTE, 0);
				startDay.set(Calendar.SECOND, 0);
				startDay.set(Calendar.MILLISECOND, 0);
				int days = daysBetween(startDay.getTime(), date2);
				// The original event stands for its start day.
				event.setEventDay(date1);
				myEvents.add(event);

				// Each copy keeps the start's time of day moved forward i+1 days. The last copy is
				// added only if the end hour is above zero: from day 10 at 09:00 to day 12 at
				// 00:30 is 48.5 hours from day 10's midnight, so days is 2; day 11 is added, day
				// 12 is skipped because its hour is 0.
				for (int i = 0; i < days; i++) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date1);
					cal.add(Calendar.DATE, i + 1); //minus number would decrement the days

					Events mEvent =	new Events(event.getUniqueID(), event.getType(), event.getStartDate(),
							event.getEndDate(), event.isAllDay(), event.getSubject(),
							event.getLocation(), event.getStatus(), event.getLabel(),
							event.getReminders(), cal.getTime(), event.getDescription());

					if (i == (days-1)) {
						if (date2.getHours() > 0) {
							myEvents.add(mEvent);
						}
					} else {
						myEvents.add(mEvent);
					}
				}
			}
			// From here each per-day copy is found under its own date when a day is tapped.
			events = myEvents;

			// Exceptions for single events are swallowed so one bad date does not stop the others
			// being coloured; refreshView then redraws once for all of them.
			for(int i=0;i<events.size();i++){
				try{
					if(caldroidFragment != null){
						Date date = events.get(i).getEventDay();
						System.out.println("Date --->> " + date);

						caldroidFragment.setTextColorForDate(R.color.orange, date);  
						if(!dates.contains(date)) dates.add(date);
					}
				}catch(Exception e){}
			}
			caldroidFragment.refreshView();
		}
	}
}
