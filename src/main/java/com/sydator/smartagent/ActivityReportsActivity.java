/*
 * Loads a weekly or monthly summary report from a SOAP web service for a period the user picks,
 * and shows it in a list. The intent's "type" extra picks the mode: 0, also used when the extra is
 * absent, asks for weeks, and 1 asks for months. Picking a date in SelectDateFragment calls
 * populateSetDate, which turns the date into a period key in typeValue and starts GetReportsTask.
 * Its worker thread runs getReport, which rebuilds the shared report field, and the UI thread then
 * binds that report to a new ActivityReportAdapter. The company id and token are read from the
 * default shared preferences.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.smartagent.adapters.ActivityReportAdapter;
import com.sydator.smartagent.model.Report;
import com.sydator.smartagent.utils.Util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Covers SelectDateFragment, a nested fragment that keeps the id of the view it fills.
 */
@SuppressLint("ValidFragment")
public class ActivityReportsActivity extends FragmentActivity {
	private ListView listView;
	private ActivityReportAdapter adapter;
	private TextView tvTitle;
	/**
	 * 0 selects Summary_ByWeek with week keys, and 1 selects Summary_ByMonth with yyyyMM keys.
	 */
	private int type;

	/**
	 * Replaced by each getReport call on the worker thread, and read in onPostExecute after that
	 * call returns.
	 */
	private Report report;
	private SharedPreferences prefs;
	/**
	 * The period key sent as qID; populateSetDate sets it before each task starts, and it is null
	 * until the first date is picked.
	 */
	private String typeValue;
	private Util mUtil;

	private static final String TAG = "Reports activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports_activity);

		initiateUi();

		type = getIntent().getIntExtra("type", 0);

		// Only weekly mode sets the title here; in any other mode the layout's own text stays.
		if (type == 0) {
			tvTitle.setText("Week");
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mUtil = new Util();
	}

	private void initiateUi() {
		listView = (ListView) findViewById(R.id.listView1);

		tvTitle = (TextView) findViewById(R.id.tv_type);
	}

	/**
	 * Fetches the report off the UI thread, then rebinds the list; the Boolean result tells
	 * whether the call succeeded.
	 */
	private class GetReportsTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Built when the task object is constructed, which happens on the UI thread in
		 * populateSetDate.
		 */
		private ProgressDialog dialog = new ProgressDialog(
				ActivityReportsActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading. Please wait...");
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Fills the report field on the worker thread; onPostExecute reads it only after this
			// returns. The result tells whether the call succeeded.
			return getReport("");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The list is rebound even on failure; getReport creates the new Report before calling
			// the service, so the adapter then gets an empty or partly filled report.
			if (!result) {
				Util.showToast(ActivityReportsActivity.this, "Loading failed. Please try again.");
			}

			adapter = new ActivityReportAdapter(ActivityReportsActivity.this,
					report);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Builds a fresh Report and fills its three lists in place while parsing. Returns true when
	 * the call and the parsing finish, and false on any exception. The parameter is not read; the
	 * request uses the type field and typeValue.
	 */
	private boolean getReport(String type) {
		List<String> ratioName = new ArrayList<String>();
		List<String> ratioData = new ArrayList<String>();
		List<String> benchmark = new ArrayList<String>();

		// The lists are attached before they are filled, so entries added below appear in the
		// report without further setter calls.
		report = new Report();
		report.setBenchmark(benchmark);
		report.setRatioData(ratioData);
		report.setRatioName(ratioName);

		String NAMESPACE = "http://service.example/ws/agent";
		String METHOD_NAME = "Record_View";
		String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("thePassW", "SERVICE_PASSWORD");
		request.addProperty("pCompanyID", prefs.getString("company_id", ""));
		// this.type is the activity field, because the parameter of the same name shadows it.
		if (this.type == 0) {
			request.addProperty("qModule", "Summary_ByWeek");
		} else {
			request.addProperty("qModule", "Summary_ByMonth");
		}
		request.addProperty("qID", typeValue);

		request.addProperty("Token", prefs.getString("token", ""));

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Turns on ksoap2's .NET compatibility mode for encoding the request.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://www.service.example/ws/agent.asmx");
		envelope.setOutputSoapObject(request);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Any transport error or unexpected response shape, such as a missing property or a
			// failed cast, is caught below and makes the method return false.
			SoapObject response = (SoapObject) envelope.getResponse();

			Log.d(TAG, "Response:" + response);

			// The rows sit two levels down, as the children of the first child of the response's
			// second property. When that second property has no children, the lists stay empty and
			// the call still counts as a success.
			SoapObject root = (SoapObject) response.getProperty(1);
			Log.d(TAG, "f :" + root);

			Log.d(TAG, "Count: " + root.getPropertyCount());

			if (root.getPropertyCount() > 0) {
				SoapObject rows = (SoapObject) root.getProperty(0);

				Log.d(TAG, "t :" + rows);

				Log.d(TAG, "Count: " + rows.getPropertyCount());

				// Each row adds exactly five entries to each list, with an empty string for a
				// missing field, so row i's values sit at indexes 5i to 5i+4; two rows give ten
				// entries per list.
				for (int i = 0; i < rows.getPropertyCount(); i++) {
					SoapObject reportItem = (SoapObject) rows.getProperty(i);

					if (reportItem.hasProperty("RatioName1"))
						ratioName.add(String.valueOf(reportItem
								.getProperty("RatioName1")));
					else
						ratioName.add("");
					if (reportItem.hasProperty("RatioName2"))
						ratioName.add(String.valueOf(reportItem
								.getProperty("RatioName2")));
					else
						ratioName.add("");
					if (reportItem.hasProperty("RatioName3"))
						ratioName.add(String.valueOf(reportItem
								.getProperty("RatioName3")));
					else
						ratioName.add("");
					if (reportItem.hasProperty("RatioName4"))
						ratioName.add(String.valueOf(reportItem
								.getProperty("RatioName4")));
					else
						ratioName.add("");
					if (reportItem.hasProperty("RatioName5"))
						ratioName.add(String.valueOf(reportItem
								.getProperty("RatioName5")));
					else
						ratioName.add("");

					if (reportItem.hasProperty("RatioData1"))
						ratioData.add(String.valueOf(reportItem
								.getProperty("RatioData1")));
					else
						ratioData.add("");
					if (reportItem.hasProperty("RatioData2"))
						ratioData.add(String.valueOf(reportItem
								.getProperty("RatioData2")));
					else
						ratioData.add("");
					if (reportItem.hasProperty("RatioData3"))
						ratioData.add(String.valueOf(reportItem
								.getProperty("RatioData3")));
					else
						ratioData.add("");
					if (reportItem.hasProperty("RatioData4"))
						ratioData.add(String.valueOf(reportItem
								.getProperty("RatioData4")));
					else
						ratioData.add("");
					if (reportItem.hasProperty("RatioData5"))
						ratioData.add(String.valueOf(reportItem
								.getProperty("RatioData5")));
					else
						ratioData.add("");

					if (reportItem.hasProperty("Benchmark1"))
						benchmark.add(String.valueOf(reportItem.getProperty("Benchmark1")));
					else
						benchmark.add("");
					if (reportItem.hasProperty("Benchmark2"))
						benchmark.add(String.valueOf(reportItem.getProperty("Benchmark2")));
					else
						benchmark.add("");
					if (reportItem.hasProperty("Benchmark3"))
						benchmark.add(String.valueOf(reportItem.getProperty("Benchmark3")));
					else
						benchmark.add("");
					if (reportItem.hasProperty("Benchmark4"))
						benchmark.add(String.valueOf(reportItem.getProperty("Benchmark4")));
					else
						benchmark.add("");
					if (reportItem.hasProperty("Benchmark5"))
						benchmark.add(String.valueOf(reportItem.getProperty("Benchmark5")));
					else
						benchmark.add("");

					// Every row overwrites the year and month, so the report keeps the last row's
					// values, or empty strings if that row lacks them.
					if (reportItem.hasProperty("Year"))
						report.setYear(String.valueOf(reportItem.getProperty("Year")));
					else
						report.setYear("");
					if (reportItem.hasProperty("Month"))
						report.setMonth(String.valueOf(reportItem.getProperty("Month")));
					else
						report.setMonth("");
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Static and given a no-argument constructor so the system can recreate it; the view id stored
	 * in its arguments ties the chosen date back to the activity's view.
	 */
	public static class SelectDateFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		public SelectDateFragment() {
		}

		public SelectDateFragment(View view) {
			// The view is kept by id in the arguments, so a picker that the system rebuilds
			// still fills it.
			Bundle args = new Bundle();
			args.putInt("view", view.getId());
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int yy = c.get(Calendar.YEAR);
			int mm = c.get(Calendar.MONTH);
			int dd = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		/**
		 * Assumes the host is ActivityReportsActivity, and looks the target view up again by the
		 * stored id in the activity's current layout.
		 */
		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// Picker months are zero-based
			((ActivityReportsActivity) getActivity()).populateSetDate(yy, mm + 1, dd,
					getActivity().findViewById(getArguments().getInt("view")));
		}

	}

	/**
	 * v needs an id, because onDateSet finds the view again only through that id.
	 */
	public void dateAction(View v) {
		DialogFragment newFragment = new SelectDateFragment(v);
		newFragment.show(getSupportFragmentManager(), "DatePicker");
	}

	/**
	 * Takes a 1-based month, so 1 gives the first name in the default locale's month list and 12
	 * gives the last.
	 */
	private String getMonth(int month) {
		return new DateFormatSymbols().getMonths()[month - 1];
	}

	@SuppressLint("SimpleDateFormat")
	public void populateSetDate(int year, int month, int day, View v) {

		// For month 3 and day 5 the text is built as "-3-5", which the numeric parse still
		// accepts; formatting with yyyyMM then pads the month, so the key ends in "03".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date firstDate = null;
		try {
			firstDate = sdf.parse(year + "-" + month + "-" + day);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
			typeValue = formatter.format(firstDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Type 1 labels by month name and keeps the yyyyMM key. Every other type replaces the key
		// with the week's year plus a two-digit week. Week 7 gives year followed by "07". Weeks
		// follow the default locale's Calendar rules, so a late-December day can fall in week 1
		// of the next year and an early-January one in the last week of the year before.
		if (type == 1)
			((TextView) v).setText(getMonth(month) + ", " + year);
		else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(firstDate);
			int week = cal.get(Calendar.WEEK_OF_YEAR);
			int weekYear = week == 1 && month == 12 ? year + 1 : week > 50 && month == 1 ? year - 1 : year;
			((TextView) v).setText(String.format("%02d", week) + ", " + weekYear);
			typeValue = weekYear + String.format("%02d", week);
		}

		System.out.println("date_to_public: " + typeValue);

		// The task starts only when a network is available; otherwise a toast appears and the list
		// keeps its previous adapter.
		if (mUtil.isNetworkAvailable(this)) {
			new GetReportsTask().execute();
		} else {
			Util.showToast(this, "No Network available.");
		}

	}
}
