/*
 * Collects one day's activity: a date from a picker and fifteen numeric counts whose fields are
 * built at runtime under labels from a string array. Save needs a picked date and then a network
 * connection before it starts SaveActivityTask. That task reads the fields on the UI thread, calls
 * saveActivity on a worker thread, and on success sets result 10 and finishes. The date lives in
 * dateActivity, which SelectDateFragment writes and the request reads when it is built; an empty
 * string there means nothing has been picked yet.
 */
package com.sydator.smartagent;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydator.smartagent.utils.Util;

import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A form for one day's activity: the date and the fifteen counts. Save stores it with the
 * service and returns result 10.
 */
@SuppressLint("ValidFragment")
public class AddSatActivity extends FragmentActivity {
	private static final String TAG = "SMART AGENT ADD ACTIVITY";
	private EditText edDate;
	/**
	 * One field per activity column; its length sets how many labels are read, how many fields are
	 * built and how many columnNN properties are sent.
	 */
	private final EditText[] edCounts = new EditText[15];
	/**
	 * Empty until a date is picked, then in yyyy-MM-dd form; the save button refuses to save while
	 * it is empty.
	 */
	private String dateActivity = "";
	private SharedPreferences prefs;
	private Util mUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sat);
		setTitle("Add Activity");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mUtil = new Util();

		edDate = (EditText) findViewById(R.id.ed_date);
		edDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SelectDateFragment().show(getSupportFragmentManager(), "DatePicker");
			}
		});

		LinearLayout llCounts = (LinearLayout) findViewById(R.id.ll_counts);
		// The array needs at least fifteen names, or names[i] throws below.
		String[] names = getResources().getStringArray(R.array.activity_names);
		for (int i = 0; i < edCounts.length; i++) {
			TextView label = new TextView(this);
			label.setText(names[i]);
			llCounts.addView(label);
			edCounts[i] = new EditText(this);
			edCounts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			// The hint shows 0 but leaves the text empty; SaveActivityTask turns that empty text
			// into "0" before sending.
			edCounts[i].setHint("0");
			llCounts.addView(edCounts[i]);
		}

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateActivity.equals("")) {
					Util.showToast(AddSatActivity.this, "Please select the date.");
				} else if (mUtil.isNetworkAvailable(AddSatActivity.this)) {
					new SaveActivityTask().execute();
				} else {
					Util.showToast(AddSatActivity.this, "No Network available.");
				}
			}
		});
	}

	/**
	 * Sends the date and counts as one Record_Add call, with the company id and token from
	 * preferences. Returns true only when the response's second property has children, and false
	 * on any exception, so a network error and a refusal look the same to the caller. The call
	 * blocks, so it runs on the worker thread.
	 */
	private boolean saveActivity(String[] counts) {
		String METHOD_NAME = "Record_Add";
		String SOAP_ACTION = "http://wb.example/wserv/smartagent/" + METHOD_NAME;

		SoapObject request = new SoapObject("http://wb.example/wserv/smartagent", METHOD_NAME);
		request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
		request.addProperty("pCompanyID", prefs.getString("company_id", ""));
		request.addProperty("qModule", "DailyActivity");
		request.addProperty("Token", prefs.getString("token", ""));
		request.addProperty("dateActivity", dateActivity);
		for (int i = 0; i < counts.length; i++) {
			// Index 0 becomes column01 and index 14 becomes column15.
			request.addProperty(String.format(Locale.US, "column%02d", i + 1), counts[i]);
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.wb.example/wserv/smartagent.asmx");
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			Log.d(TAG, "Response:" + response);
			return ((SoapObject) response.getProperty(1)).getPropertyCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private class SaveActivityTask extends AsyncTask<Void, Integer, Boolean> {
		private ProgressDialog dialog = new ProgressDialog(AddSatActivity.this);
		/**
		 * Filled in onPreExecute on the UI thread, so doInBackground never touches the views.
		 */
		private final String[] counts = new String[edCounts.length];

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Saving. Please wait...");
			dialog.setCancelable(false);
			dialog.show();
			// An empty field counts as none done.
			for (int i = 0; i < counts.length; i++) {
				String count = edCounts[i].getText().toString().trim();
				counts[i] = count.equals("") ? "0" : count;
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return saveActivity(counts);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				// Code 10 tells the opener that a day was stored.
				setResult(10);
				finish();
			} else {
				Util.showToast(AddSatActivity.this, "Unable to save the activity. Please try again.");
			}
		}
	}

	/**
	 * Static so the system can rebuild it on its own; it reaches the form through getActivity, not
	 * through a field.
	 */
	public static class SelectDateFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar calendar = Calendar.getInstance();
			// Opens on today's date.
			return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// The form is the one the picker is shown over now, also after it was rebuilt.
			AddSatActivity form = (AddSatActivity) getActivity();
			// The picker's months start at 0, hence mm + 1: year 2026, month 11, day 1 gives
			// 2026-12-01.
			form.dateActivity = String.format(Locale.US, "%d-%02d-%02d", yy, mm + 1, dd);
			form.edDate.setText(form.dateActivity);
		}
	}
}
