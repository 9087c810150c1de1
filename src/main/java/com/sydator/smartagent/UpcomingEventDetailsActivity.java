/*
 * Shows one calendar event received in the intent extra "event" and lets the user hand it to a
 * calendar app as a new entry. onCreate reads the extra, then initiateUi sets up the action bar,
 * fills the text views and attaches the add-to-calendar listener. Dates are parsed with
 * Util.getDate. A parse failure leaves that date view empty instead of stopping the screen.
 */
package com.sydator.smartagent;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sydator.smartagent.model.Events;
import com.sydator.smartagent.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UpcomingEventDetailsActivity extends SherlockActivity {


	private TextView tvEventDate, tvEventHeader, tvEventDescription, tvEventLocation, tvEventTime, tvAddEvent;
	private Events event;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upcoming_details);
		
		// There is no null check, and initiateUi dereferences event. Callers must therefore put a
		// Serializable Events object under "event".
		event = (Events)getIntent().getSerializableExtra("event");
		initiateUi();
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up button closes the screen; the super call still supplies the return value.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initiateUi() {
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		setTitle("Event Details");

		tvEventDate = (TextView)findViewById(R.id.tv_date);
		tvEventDescription = (TextView)findViewById(R.id.tv_description);
		tvEventHeader = (TextView)findViewById(R.id.tv_header);
		tvEventLocation = (TextView)findViewById(R.id.tv_location);
		tvEventTime = (TextView)findViewById(R.id.tv_time);
		tvAddEvent = (TextView)findViewById(R.id.tv_add_calendar);
		try{
			Date startDate = Util.getDate(event.getStartDate());
			// The pattern gives a 12-hour time with an AM/PM marker, then the weekday, abbreviated
			// month, day and year.
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a EEE, MMM d, yyyy");
			String startTime = df.format(startDate);
			tvEventDate.setText("From "+startTime);
		}catch(Exception e){
			e.printStackTrace();
		}
		tvEventHeader.setText(event.getSubject());
		tvEventDescription.setText(event.getDescription());
		tvEventLocation.setText(event.getLocation());
		// All-day events show "all-day" and never parse the end date for display.
		if(event.isAllDay()){
			tvEventTime.setText("all-day");
		}
		else{
			try{
				Date endDate = Util.getDate(event.getEndDate());
				SimpleDateFormat df = new SimpleDateFormat("hh:mm a EEE, MMM d, yyyy");
				String endTime = df.format(endDate);
				tvEventTime.setText("To "+endTime);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		tvAddEvent.setOnClickListener(new View.OnClickListener() {
			@TargetApi(14)
			@Override
			public void onClick(View v) {
				// ACTION_INSERT with the event item MIME type opens a calendar's new-event editor.
				// The extra keys below are the ones the platform calendar insert intent reads.
				Intent calIntent = new Intent(Intent.ACTION_INSERT);
				calIntent.setType("vnd.android.cursor.item/event");
				calIntent.putExtra("title", event.getSubject());
				calIntent.putExtra("eventTimezone", TimeZone.getDefault().getID());
				calIntent.putExtra("description", event.getDescription());
				calIntent.putExtra("eventLocation", event.getLocation());
				calIntent.putExtra("allDay", event.isAllDay());

				Calendar beginTime = Calendar.getInstance();
				// An unparseable start date leaves the current time, as the screen above tolerates
				// it too.
				try{
					beginTime.setTime(Util.getDate(event.getStartDate()));
				}catch(Exception e){
					e.printStackTrace();
				}
				calIntent.putExtra("beginTime", beginTime.getTimeInMillis());
				
				try{
					Calendar endTime = Calendar.getInstance();
					endTime.setTime(Util.getDate(event.getEndDate()));
					calIntent.putExtra("endTime", endTime.getTimeInMillis());
				}
				catch(Exception e){
					// When the end date cannot be parsed, the end is set to one hour after the
					// begin time. The begin extra was already stored, so shifting beginTime does
					// not change it.
					beginTime.add(Calendar.HOUR_OF_DAY, 1);
					calIntent.putExtra("endTime", beginTime.getTimeInMillis());
					e.printStackTrace();
				}
				try {
					// ActivityNotFoundException is caught first so the user sees a toast; any
					// other exception is only printed.
					startActivityForResult(calIntent, 11); 
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Util.showToast(UpcomingEventDetailsActivity.this, "No calendar application found on your device.");
					// cannot start activity
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}	
}
