/*
 * Shows a paged list of daily activity records fetched from a SOAP web service, and wires the host
 * screen's calendar, add and refresh buttons. A full load runs GetActivitiesTask, which resets
 * page to 0, calls getActivities on a background thread and replaces the contents of activities.
 * EndlessScroll then watches the list and, when the last loaded row comes into view, starts
 * EndlessActivitiesTask to append the next page. getActivities, both tasks and the scroll listener
 * share page, isDataAvailable and isTaskProgress, so views and prefs must be set by onCreateView
 * and onActivityCreated before any task runs.
 */
package com.sydator.smartagent.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.sydator.smartagent.ActivityDetailsActivity;
import com.sydator.smartagent.ActivityReportsActivity;
import com.sydator.smartagent.AddSatActivity;
import com.sydator.smartagent.HomeFragmentActivity;
import com.sydator.smartagent.R;
import com.sydator.smartagent.adapters.ActivityAdapter;
import com.sydator.smartagent.model.Activity;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ActivityFragment extends Fragment {

	/**
	 * Read in onActivityCreated; besides the ids, getActivities also reads the stored token from
	 * it on each call.
	 */
	private SharedPreferences prefs;
	/**
	 * Agent and company ids are read once from preferences and become empty strings when not
	 * stored.
	 */
	private String agentId;
	private String companyId;
	/**
	 * Footer row that is visible only while EndlessActivitiesTask is fetching a further page.
	 */
	private TableRow trLoading;
	private TextView tvNoItems;
	/**
	 * Zero-based page number sent as qPage; getActivities advances it only after a full 15-row
	 * page, so while more pages remain page * 15 equals the number of rows loaded, e.g. 2 after 30
	 * rows.
	 */
	private int page;
	private ListView lvActivities;
	/**
	 * This list is passed to ActivityAdapter and filled on the UI thread with the rows that
	 * getActivities returns, and item clicks index into it.
	 */
	public ArrayList<Activity> activities = new ArrayList<Activity>();
	private ActivityAdapter adapter;
	private Util mUtil;
	/**
	 * This becomes false once a page returns fewer than 15 rows, or a fetch fails, which stops
	 * endless loading.
	 */
	private boolean isDataAvailable = true;
	/**
	 * True from onPreExecute to onPostExecute of EndlessActivitiesTask, which keeps onScroll from
	 * starting a second page fetch while one is running.
	 */
	private boolean isTaskProgress = false;

	private static final String TAG = "SMART AGENT MEMOS";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters from the XML are not applied;
		// lv_policies is the list that holds the activity rows.
		View view = inflater.inflate(R.layout.fragment_policies,
				null);
		lvActivities = (ListView) view.findViewById(R.id.lv_policies);
		lvActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Intent i = new Intent(getActivity(), ActivityDetailsActivity.class);
				// The position indexes activities directly, which matches the rows because the
				// adapter is built over this same list; the Activity must be Serializable or
				// Parcelable to go into the Intent.
				i.putExtra("activity", activities.get(position));
				startActivity(i);
			}
		});
		trLoading = (TableRow) view.findViewById(R.id.tr_loading);
		tvNoItems = (TextView) view.findViewById(R.id.tv_no_items);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		agentId = prefs.getString("agent_id", "");
		companyId = prefs.getString("company_id", "");
		mUtil = new Util();
		// Without a network the fragment only shows a toast and loads nothing until the refresh
		// button or a result from the add screen starts another load.
		if (mUtil.isNetworkAvailable(getActivity())) {
			new GetActivitiesTask().execute(agentId, companyId);
		} else {
			Util.showToast(getActivity(), "No Network available.");
		}
		// The item order fixes the "type" extra sent to ActivityReportsActivity: index 0 is Weekly
		// and 1 is Monthly. The host must be a HomeFragmentActivity, or the casts below throw
		// ClassCastException.
		final CharSequence[] items = {"Weekly", "Monthly"};
		((HomeFragmentActivity) getActivity()).getCalendarButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getActivity(), ActivityReportsActivity.class);
						// which is the tapped item's index in items, so 0 means Weekly and 1 means
						// Monthly.
						i.putExtra("type", which);
						startActivity(i);
					}
				});
				
				builder.show();
			}
		});
		
		((HomeFragmentActivity) getActivity()).getAddButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddSatActivity.class);
				
				// Request code 12 is the one onActivityResult checks before reloading the list.
				startActivityForResult(i, 12);
			}
		});
		
		((HomeFragmentActivity) getActivity()).getRefreshActivityButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUtil.isNetworkAvailable(getActivity())) {
					new GetActivitiesTask().execute(agentId, companyId);
				} else {
					Util.showToast(getActivity(), "No Network available.");
				}

			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a return from AddSatActivity with result code 10 reloads the list; a cancel or any
		// other result leaves the current rows in place.
		if ((requestCode == 12)&&(resultCode == 10)){
			if (mUtil.isNetworkAvailable(getActivity())) {
				new GetActivitiesTask().execute(agentId, companyId);
			} else {
				Util.showToast(getActivity(), "No Network available.");
			}
		}
	}

	/**
	 * Runs on a background thread. It fetches the page numbered by page and returns its rows, or
	 * null when the call fails; callers add them to activities on the UI thread, and reset page
	 * before a fresh load.
	 */
	private ArrayList<Activity> getActivities() {
		ArrayList<Activity> loaded = new ArrayList<Activity>();
		// The method name appears both in the SOAP action and as the request element, so both must
		// change together.
		String METHOD_NAME = "Record_List";
		String SOAP_ACTION = "http://wb.example/wserv/smartagent/" + METHOD_NAME;

		SoapObject request = new SoapObject("http://wb.example/wserv/smartagent",
				METHOD_NAME);
		request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
		request.addProperty("pCompanyID", companyId);
		request.addProperty("qModule", "DailyActivity");
		// The zero-based page number; a full reload sends 0 and each endless fetch sends the value
		// left by the previous full page.
		request.addProperty("qPage", page);
		request.addProperty("qSearchKey", "");
		request.addProperty("Token", prefs.getString("token", ""));

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// This flag makes ksoap2 serialize the request in the form .NET ASMX services expect,
		// which the transport endpoint below is.
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.wb.example/wserv/smartagent.asmx");
		envelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Any response that does not have the expected shape throws a ClassCastException or an
			// index error, which the catch turns into a null result.
			SoapObject response = (SoapObject) envelope.getResponse();

			Log.d(TAG, "Response:" + response);

			// Property 1 of the response is treated as the data container, and its property 0 as
			// the list of rows.
			SoapObject f = (SoapObject) response.getProperty(1);
			Log.d(TAG, "f :" + f);

			Log.d(TAG, "Count: " + f.getPropertyCount());

			// An empty container adds nothing, leaves page as it was and ends endless loading.
			if (f.getPropertyCount() > 0) {

				SoapObject t = (SoapObject) f.getProperty(0);
				Log.d(TAG, "t :" + t);
				Log.d(TAG, "Count: " + t.getPropertyCount());

				// A full page holds 15 items; fewer means no more data
				if (t.getPropertyCount() == 15) {
					page = page + 1;
					isDataAvailable = true;
				} else {
					isDataAvailable = false;
				}

				// Each row becomes one Activity; any field missing from the row is stored as an
				// empty string rather than null, so readers never see null fields.
				for (int i = 0; i < t.getPropertyCount(); i++) {

					SoapObject b = (SoapObject) t.getProperty(i);
					Activity activity = new Activity();
					// Each of the three lists ends with exactly 15 entries in numeric order, so
					// index i holds field i+1, e.g. column.get(0) is column01 and cn.get(14) is
					// cn15.
					List<String> column = new ArrayList<String>();
					List<String> bmk = new ArrayList<String>();
					List<String> cn = new ArrayList<String>();
					if (b.hasProperty("aDayName")) {
						activity.setaDayName(String.valueOf(b
								.getProperty("aDayName")));
					} else {
						activity.setaDayName("");
					}
					
					if (b.hasProperty("sat_id")) {
						activity.setSat_id(String.valueOf(b
										.getProperty("sat_id")));
					} else {
						activity.setSat_id("");
					}

					if (b.hasProperty("agent_id")) {
						activity.setAgent_id(String.valueOf(b
								.getProperty("agent_id")));
					} else {
						activity.setAgent_id("");
					}

					if (b.hasProperty("dateActivity")) {
						activity.setDateActivity(String.valueOf(b
								.getProperty("dateActivity")));
					} else {
						activity.setDateActivity("");
					}
					
					if (b.hasProperty("dateCreated")) {
						activity.setDateCreated(String.valueOf(b
								.getProperty("dateCreated")));
					} else {
						activity.setDateCreated("");
					}

					if (b.hasProperty("column01")) {
						column.add(String.valueOf(b.getProperty("column01")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column02")) {
						column.add(String.valueOf(b.getProperty("column02")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column03")) {
						column.add(String.valueOf(b.getProperty("column03")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column04")) {
						column.add(String.valueOf(b.getProperty("column04")));
					} else {
						column.add("");
					}

					if (b.hasProperty("column05")) {
						column.add(String.valueOf(b.getProperty("column05")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column06")) {
						column.add(String.valueOf(b.getProperty("column06")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column07")) {
						column.add(String.valueOf(b.getProperty("column07")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column08")) {
						column.add(String.valueOf(b.getProperty("column08")));
					} else {
						column.add("");
					}

					if (b.hasProperty("column09")) {
						column.add(String.valueOf(b.getProperty("column09")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column10")) {
						column.add(String.valueOf(b.getProperty("column10")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column11")) {
						column.add(String.valueOf(b.getProperty("column11")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column12")) {
						column.add(String.valueOf(b.getProperty("column12")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column13")) {
						column.add(String.valueOf(b.getProperty("column13")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column14")) {
						column.add(String.valueOf(b.getProperty("column14")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("column15")) {
						column.add(String.valueOf(b.getProperty("column15")));
					} else {
						column.add("");
					}
					
					if (b.hasProperty("bmk1")) {
						bmk.add(String.valueOf(b.getProperty("bmk1")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk2")) {
						bmk.add(String.valueOf(b.getProperty("bmk2")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk3")) {
						bmk.add(String.valueOf(b.getProperty("bmk3")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk4")) {
						bmk.add(String.valueOf(b.getProperty("bmk4")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk5")) {
						bmk.add(String.valueOf(b.getProperty("bmk5")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk6")) {
						bmk.add(String.valueOf(b.getProperty("bmk6")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk7")) {
						bmk.add(String.valueOf(b.getProperty("bmk7")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk8")) {
						bmk.add(String.valueOf(b.getProperty("bmk8")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk9")) {
						bmk.add(String.valueOf(b.getProperty("bmk9")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk10")) {
						bmk.add(String.valueOf(b.getProperty("bmk10")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk11")) {
						bmk.add(String.valueOf(b.getProperty("bmk11")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk12")) {
						bmk.add(String.valueOf(b.getProperty("bmk12")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk13")) {
						bmk.add(String.valueOf(b.getProperty("bmk13")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk14")) {
						bmk.add(String.valueOf(b.getProperty("bmk14")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("bmk15")) {
						bmk.add(String.valueOf(b.getProperty("bmk15")));
					} else {
						bmk.add("");
					}
					
					if (b.hasProperty("cn1")) {
						cn.add(String.valueOf(b.getProperty("cn1")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn2")) {
						cn.add(String.valueOf(b.getProperty("cn2")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn3")) {
						cn.add(String.valueOf(b.getProperty("cn3")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn4")) {
						cn.add(String.valueOf(b.getProperty("cn4")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn5")) {
						cn.add(String.valueOf(b.getProperty("cn5")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn6")) {
						cn.add(String.valueOf(b.getProperty("cn6")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn7")) {
						cn.add(String.valueOf(b.getProperty("cn7")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn8")) {
						cn.add(String.valueOf(b.getProperty("cn8")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn9")) {
						cn.add(String.valueOf(b.getProperty("cn9")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn10")) {
						cn.add(String.valueOf(b.getProperty("cn10")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn11")) {
						cn.add(String.valueOf(b.getProperty("cn11")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn12")) {
						cn.add(String.valueOf(b.getProperty("cn12")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn13")) {
						cn.add(String.valueOf(b.getProperty("cn13")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn14")) {
						cn.add(String.valueOf(b.getProperty("cn14")));
					} else {
						cn.add("");
					}
					
					if (b.hasProperty("cn15")) {
						cn.add(String.valueOf(b.getProperty("cn15")));
					} else {
						cn.add("");
					}
					// The three lists are handed to the Activity only after all 45 entries are
					// added.
					activity.setBmk(bmk);
					activity.setCn(cn);
					activity.setColumn(column);

					loaded.add(activity);

				}

				System.out.println("Memos count ===>> " + loaded.size());

			} else {
				isDataAvailable = false;
			}
			// An empty list means success with no rows, so GetActivitiesTask shows the no-items
			// text without the failure toast.
			return loaded;
		} catch (Exception exception) {
			// A failed call gives no rows and ends endless loading; the caller tells the user.
			exception.printStackTrace();
			isDataAvailable = false;
		}
		// Reached only through the catch, so null is how both tasks tell a failed call from an
		// empty page.
		return null;
	}

	/**
	 * Full reload: blocks the screen with a non-cancelable progress dialog, then replaces every
	 * row and rebuilds the adapter.
	 */
	private class GetActivitiesTask extends
			AsyncTask<String, Integer, ArrayList<Activity>> {

		private ProgressDialog dialog;

		public GetActivitiesTask() {
			// The dialog needs the host activity, so this task must be constructed while the
			// fragment is attached.
			dialog = new ProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading. Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected ArrayList<Activity> doInBackground(String... params) {
			// Reset here, after any next-page fetch still running, so a refresh loads page 0 and
			// then replaces the list instead of appending to it.
			page = 0;
			return getActivities();
		}

		@Override
		protected void onPostExecute(ArrayList<Activity> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the detached check below, so it never stays on screen
			// after the load finishes.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A fragment that has left its activity shows nothing any more.
			if (getActivity() == null) {
				return;
			}
			// Clearing before adding makes a refresh replace rows; a failed refresh therefore
			// empties the list and shows the no-items text.
			activities.clear();
			if (result != null) {
				activities.addAll(result);
			} else {
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			}
			if (activities.size() > 0) {
				// A new adapter and a fresh EndlessScroll are installed on each non-empty load,
				// which turns paging back on even if an earlier short page had removed the
				// listener.
				adapter = new ActivityAdapter(getActivity(), activities);
				lvActivities.setAdapter(adapter);
				lvActivities.setOnScrollListener(new EndlessScroll());
				tvNoItems.setVisibility(View.INVISIBLE);
			} else {
				// An earlier adapter still shows the list that has just been emptied.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				tvNoItems.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Appends the next page with only the footer row as progress, leaving the loaded rows usable
	 * while it runs.
	 */
	private class EndlessActivitiesTask extends
			AsyncTask<String, Integer, ArrayList<Activity>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			trLoading.setVisibility(View.VISIBLE);
			isTaskProgress = true;
		}

		@Override
		protected ArrayList<Activity> doInBackground(String... params) {
			// Unlike a full load, page is not reset, so this fetches the page number left by the
			// last full page.
			return getActivities();
		}

		@Override
		protected void onPostExecute(ArrayList<Activity> result) {
			super.onPostExecute(result);
			// Rows are appended to activities after the adapter was created from it, so the
			// notify asks the list to redraw.
			if (result != null) {
				activities.addAll(result);
			} else if (getActivity() != null) {
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			}
			// adapter is set here because this task is started only from EndlessScroll, which
			// GetActivitiesTask installs right after creating the adapter.
			adapter.notifyDataSetChanged();
			trLoading.setVisibility(View.GONE);
			if (!isDataAvailable) {
				// A short or empty page means the end was reached, and a failed fetch stops too, so
				// dropping the listener stops further checks.
				lvActivities.setOnScrollListener(null);
			}
			isTaskProgress = false;
		}
	}

	/**
	 * Triggers next-page loads from list scrolling; it is installed only once a load returns rows.
	 */
	private class EndlessScroll implements AbsListView.OnScrollListener {

		public EndlessScroll() {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			System.out.println("-------------------------------------");
			System.out.println(firstVisibleItem);
			System.out.println(visibleItemCount);
			System.out.println(totalItemCount);
			System.out.println("-------------------------------------");

			// Load the next page once the end of the loaded items is reached
			if (!isTaskProgress) {
				if (isDataAvailable) {
					// Fires when the last visible row is the last loaded one: with page 2 and 30
					// rows loaded, firstVisibleItem 22 plus visibleItemCount 8 gives 30, so page 2
					// is fetched.
					if (page * 15 == (firstVisibleItem + visibleItemCount)) {
						System.out.println("Inside------------------------------"
								+ (page * 15));
						// A missing network here shows the toast on every scroll callback at the
						// bottom, since no task starts and both flags stay unchanged.
						if (mUtil.isNetworkAvailable(getActivity())) {
							new EndlessActivitiesTask().execute(agentId,
									companyId);
						} else {
							Util.showToast(getActivity(), "No Network available.");
						}
					}
				}
			}

		}

	}

}
