/*
 * Shows an agent's policies in a list that loads more rows as the user scrolls to the bottom. On
 * start it reads the company id, agent id and token from default preferences and runs
 * GetPoliciesTask behind a blocking progress dialog. Both tasks call getPolicies off the UI
 * thread, which makes one SOAP request for block number page and maps each returned row to a
 * Policy. The first result builds the adapter and installs EndlessScroll, and later blocks come
 * from EndlessPoliciesTask and are appended to the same list. The fields page, isDataAvailable and
 * isTaskProgress are shared between these parts and decide when the next request fires and when
 * loading stops.
 */
package com.sydator.smartagent.fragments;

import android.app.ProgressDialog;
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

import com.sydator.smartagent.PolicyDetailsActivity;
import com.sydator.smartagent.R;
import com.sydator.smartagent.adapters.PolicyListAdapter;
import com.sydator.smartagent.model.Policy;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PoliciesFragment extends Fragment {
	private static final String TAG = "SMART AGENT POLICIES";
	/**
	 * Every block loaded is appended here, and the adapter and PolicyDetailsActivity are handed
	 * this same list object, so appending to it is what makes new rows visible to both.
	 */
	private ArrayList<Policy> policies = new ArrayList<Policy>();
	private PolicyListAdapter adapter;
	private TableRow trLoading;
	/**
	 * Number of the next block to request. It starts at 0 and rises by one only after a full block
	 * of 15 rows, so while loading continues, page * 15 equals the number of rows already in the
	 * list.
	 */
	private int page = 0;
	private ListView lvPolicies;
	private SharedPreferences prefs;
	private Util mUtil;
	private String agentId, companyId;
	/**
	 * isDataAvailable becomes false after a short or empty block, or a failed load. isTaskProgress
	 * is true while an endless load runs.
	 */
	private boolean isDataAvailable = true, isTaskProgress = false;
	private TextView tvNoItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_policies, null);
		lvPolicies = (ListView) view.findViewById(R.id.lv_policies);
		trLoading = (TableRow) view.findViewById(R.id.tr_loading);
		tvNoItems = (TextView) view.findViewById(R.id.tv_no_items);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The ids default to an empty string when unset; they are read once here and reused by
		// every later load started from the scroll listener.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		agentId = prefs.getString("agent_id", "");
		companyId = prefs.getString("company_id", "");
		mUtil = new Util();
		// Without a network no task runs here, so the list stays empty, no scroll listener is
		// attached and nothing retries later.
		if (mUtil.isNetworkAvailable(getActivity()))
			new GetPoliciesTask().execute(agentId, companyId);
		else
			Util.showToast(getActivity(), "No Network available.");
	}

	private class GetPoliciesTask extends AsyncTask<String, Integer, ArrayList<Policy>> {
		/**
		 * The dialog is built when the task object is created, so the task must be constructed
		 * while the fragment still has an activity.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading. Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected ArrayList<Policy> doInBackground(String... params) {
			// The block's rows, or null when the load failed.
			return getPolicies(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<Policy> result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			// A fragment that has left its activity shows nothing any more.
			if (getActivity() == null)
				return;
			// Rows are added here, on the UI thread, to the list the adapter shows.
			if (result != null)
				policies.addAll(result);
			else
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			// The adapter, scroll listener and click listener are set up only once at least one
			// row exists. EndlessPoliciesTask relies on the adapter made here, and it can only
			// start through the EndlessScroll installed here.
			if (policies.size() > 0) {
				adapter = new PolicyListAdapter(getActivity(), policies);
				lvPolicies.setAdapter(adapter);
				lvPolicies.setOnScrollListener(new EndlessScroll());
				lvPolicies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(getActivity(),
								PolicyDetailsActivity.class);
						// The details screen receives the list itself through a static field, plus
						// the tapped row's index as the extra "position".
						PolicyDetailsActivity.policies = policies;
						i.putExtra("position", position);
						startActivity(i);
					}
				});
				tvNoItems.setVisibility(View.INVISIBLE);
			} else {
				// Reached when the first load failed or returned no rows; no scroll listener is
				// set, so this screen makes no further request.
				tvNoItems.setVisibility(View.VISIBLE);
			}
		}
	}

	// fetch policies
	private ArrayList<Policy> getPolicies(String agentId, String companyId) {
		// Runs on a background thread. Returns the parsed rows, possibly an empty list, or null
		// only when the call or parsing throws; as side effects it advances page and sets
		// isDataAvailable.
		ArrayList<Policy> loaded = new ArrayList<Policy>();

		String NAMESPACE = "http://service.example/wserv/smartagent";
		String METHOD_NAME = "Record_List";
		String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
		System.out.println("QUERY===>>    pageno: " + page);

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
		request.addProperty("pCompanyID", companyId);
		request.addProperty("qModule", "Policy");
		request.addProperty("qPage", page);
		// The token comes from preferences and is sent as an empty string when none is stored.
		request.addProperty("Token", prefs.getString("token", ""));

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With dotNet set, ksoap2 serializes the request in the form .NET web services expect.
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://www.service.example/wserv/smartagent.asmx");
		androidHttpTransport.debug = true;
		envelope.setOutputSoapObject(request);

		try {

			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			Log.d(TAG, "Response:" + response);
			// The result is read from property 1 of the response, and its first child holds the
			// rows; a child that is not a SoapObject makes the cast throw, which the catch below
			// turns into a failed load.
			SoapObject root = (SoapObject) response.getProperty(1);

			Log.d(TAG, "f :" + root);
			Log.d(TAG, "Count: " + root.getPropertyCount());
			if (root.getPropertyCount() > 0) {
				SoapObject rows = (SoapObject) root.getProperty(0);

				Log.d(TAG, "t :" + rows);
				Log.d(TAG, "Count: " + rows.getPropertyCount());
				// Exactly 15 rows means a full block, so another may follow: page advances, for
				// example from 1 to 2, and the next load then fires when the visible rows reach
				// 30. Any other count, including 0, marks the end of the data.
				if (rows.getPropertyCount() == 15) {
					page++;
					isDataAvailable = true;
				} else
					isDataAvailable = false;
				for (int i = 0; i < rows.getPropertyCount(); i++) {

					SoapObject policyItem = (SoapObject) rows.getProperty(i);

					Policy policy = new Policy();

					// Each field present in the row is copied in its string form, and a missing
					// field becomes an empty string; String.valueOf never yields null, so every
					// setter here gets a non-null string.
					if (policyItem.hasProperty("po_prop_no"))
						policy.setPo_prop_no(String.valueOf(policyItem
								.getProperty("po_prop_no")));
					else
						policy.setPo_prop_no("");

					if (policyItem.hasProperty("po_sub_date"))
						policy.setPo_sub_date(String.valueOf(policyItem
								.getProperty("po_sub_date")));
					else
						policy.setPo_sub_date("");

					if (policyItem.hasProperty("po_status"))
						policy.setPo_status(String.valueOf(policyItem
								.getProperty("po_status")));
					else
						policy.setPo_status("");

					if (policyItem.hasProperty("agent_id"))
						policy.setAgent_id(String.valueOf(policyItem
								.getProperty("agent_id")));
					else
						policy.setAgent_id("");

					if (policyItem.hasProperty("agentext_id"))
						policy.setAgentext_id(String.valueOf(policyItem
								.getProperty("agentext_id")));
					else
						policy.setAgentext_id("");

					if (policyItem.hasProperty("plan_id"))
						policy.setPlan_id(String.valueOf(policyItem
								.getProperty("plan_id")));
					else
						policy.setPlan_id("");

					if (policyItem.hasProperty("po_mode"))
						policy.setPo_mode(String.valueOf(policyItem
								.getProperty("po_mode")));
					else
						policy.setPo_mode("");

					if (policyItem.hasProperty("premium"))
						policy.setPremium(String.valueOf(policyItem
								.getProperty("premium")));
					else
						policy.setPremium("");

					if (policyItem.hasProperty("annual"))
						policy.setAnnual(String.valueOf(policyItem
								.getProperty("annual")));
					else
						policy.setAnnual("");

					if (policyItem.hasProperty("po_no"))
						policy.setPo_no(String.valueOf(policyItem
								.getProperty("po_no")));
					else
						policy.setPo_no("");

					if (policyItem.hasProperty("po_life_insured"))
						policy.setPo_life_insured(String.valueOf(policyItem
								.getProperty("po_life_insured")));
					else
						policy.setPo_life_insured("");

					if (policyItem.hasProperty("policy_id"))
						policy.setPolicy_id(String.valueOf(policyItem
								.getProperty("policy_id")));
					else
						policy.setPolicy_id("");

					if (policyItem.hasProperty("plancomm_id"))
						policy.setPlancomm_id(String.valueOf(policyItem
								.getProperty("plancomm_id")));
					else
						policy.setPlancomm_id("");

					if (policyItem.hasProperty("position_id"))
						policy.setPosition_id(String.valueOf(policyItem
								.getProperty("position_id")));
					else
						policy.setPosition_id("");

					if (policyItem.hasProperty("pl_name"))
						policy.setPl_name(String.valueOf(policyItem
								.getProperty("pl_name")));
					else
						policy.setPl_name("");

					if (policyItem.hasProperty("plan_code"))
						policy.setPlan_code(String.valueOf(policyItem
								.getProperty("plan_code")));
					else
						policy.setPlan_code("");

					if (policyItem.hasProperty("ag_name"))
						policy.setAg_name(String.valueOf(policyItem
								.getProperty("ag_name")));
					else
						policy.setAg_name("");

					if (policyItem.hasProperty("ag_telMobile"))
						policy.setAg_telMobile(String.valueOf(policyItem
								.getProperty("ag_telMobile")));
					else
						policy.setAg_telMobile("");

					if (policyItem.hasProperty("ag_email"))
						policy.setAg_email(String.valueOf(policyItem
								.getProperty("ag_email")));
					else
						policy.setAg_email("");

					if (policyItem.hasProperty("ag_nickname"))
						policy.setAg_nickname(String.valueOf(policyItem
								.getProperty("ag_nickname")));
					else
						policy.setAg_nickname("");

					if (policyItem.hasProperty("ag_region"))
						policy.setAg_region(String.valueOf(policyItem
								.getProperty("ag_region")));
					else
						policy.setAg_region("");

					if (policyItem.hasProperty("ag_profilepic"))
						policy.setAg_profilepic(String.valueOf(policyItem
								.getProperty("ag_profilepic")));
					else
						policy.setAg_profilepic("");

					if (policyItem.hasProperty("rank_num"))
						policy.setRank_num(String.valueOf(policyItem
								.getProperty("rank_num")));
					else
						policy.setRank_num("");

					if (policyItem.hasProperty("rank_short"))
						policy.setRank_short(String.valueOf(policyItem
								.getProperty("rank_short")));
					else
						policy.setRank_short("");

					if (policyItem.hasProperty("agentupline_name"))
						policy.setAgentupline_name(String.valueOf(policyItem
								.getProperty("agentupline_name")));
					else
						policy.setAgentupline_name("");

					if (policyItem.hasProperty("agentupline_nickname"))
						policy
								.setAgentupline_nickname(String
										.valueOf(policyItem
												.getProperty("agentupline_nickname")));
					else
						policy.setAgentupline_nickname("");

					if (policyItem.hasProperty("agentupline_id"))
						policy.setAgentupline_id(String.valueOf(policyItem
								.getProperty("agentupline_id")));
					else
						policy.setAgentupline_id("");

					if (policyItem.hasProperty("aDirectUM_id"))
						policy.setaDirectUM_id(String.valueOf(policyItem
								.getProperty("aDirectUM_id")));
					else
						policy.setaDirectUM_id("");

					if (policyItem.hasProperty("aDirectUM_nickname"))
						policy
								.setaDirectUM_nickname(String
										.valueOf(policyItem
												.getProperty("aDirectUM_nickname")));
					else
						policy.setaDirectUM_nickname("");

					if (policyItem.hasProperty("dateCreated"))
						policy.setDateCreated(String.valueOf(policyItem
								.getProperty("dateCreated")));
					else
						policy.setDateCreated("");

					if (policyItem.hasProperty("dateLastModified"))
						policy.setDateLastModified(String.valueOf(policyItem
								.getProperty("dateLastModified")));
					else
						policy.setDateLastModified("");

					if (policyItem.hasProperty("sumassured"))
						policy.setSumassured(String.valueOf(policyItem
								.getProperty("sumassured")));
					else
						policy.setSumassured("");

					if (policyItem.hasProperty("po_owner"))
						policy.setPo_owner(String.valueOf(policyItem
								.getProperty("po_owner")));
					else
						policy.setPo_owner("");

					if (policyItem.hasProperty("pl_type"))
						policy.setPl_type(String.valueOf(policyItem
								.getProperty("pl_type")));
					else
						policy.setPl_type("");

					if (policyItem.hasProperty("po_method"))
						policy.setPo_method(String.valueOf(policyItem
								.getProperty("po_method")));
					else
						policy.setPo_method("");

					if (policyItem.hasProperty("remark"))
						policy
								.setRemark(String.valueOf(policyItem
										.getProperty("remark")));
					else
						policy.setRemark("");

					loaded.add(policy);
				}
				
				System.out.println("Policies count ===>> "+ loaded.size());
			} else
				isDataAvailable = false;
			return loaded;
		} catch (Exception e) {
			// A network or parsing failure gives no rows and ends endless loading; onPostExecute
			// tells the user.
			e.printStackTrace();
			isDataAvailable = false;
		}
		return null;
	}

	// execute task for load more data
	private class EndlessPoliciesTask extends
			AsyncTask<String, Integer, ArrayList<Policy>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer row shows a load is running, and isTaskProgress keeps onScroll from
			// starting a second load for the same block in the meantime.
			trLoading.setVisibility(View.VISIBLE);
			isTaskProgress = true;
		}

		@Override
		protected ArrayList<Policy> doInBackground(String... params) {
			return getPolicies(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<Policy> result) {
			super.onPostExecute(result);
			// The adapter was built on the list the rows are appended to, so a notify is enough
			// to show the new rows.
			if (result != null)
				policies.addAll(result);
			else if (getActivity() != null)
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			adapter.notifyDataSetChanged();
			trLoading.setVisibility(View.GONE);
			// Once a short or empty block has arrived, or a load failed, the listener is dropped,
			// so no further requests are made.
			if (!isDataAvailable)
				lvPolicies.setOnScrollListener(null);
			// Cleared only after the new rows reach the adapter, so a scroll event during the load
			// cannot queue a duplicate request.
			isTaskProgress = false;
		}
	}

	// list view scroll listener
	private class EndlessScroll implements AbsListView.OnScrollListener {
		public EndlessScroll() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			System.out.println("-------------------------------------");
			System.out.println(firstVisibleItem);
			System.out.println(visibleItemCount);
			System.out.println(totalItemCount);
			System.out.println("-------------------------------------");

			// A load starts only when none is running, more data may exist, and the last visible
			// row is exactly the last row of the full blocks. With page 1, first visible row 9 and
			// 6 rows visible, 9 + 6 = 15 = 1 * 15, so block 1 is requested. The test is an
			// equality, so it fires only when the bottom of the list is reached.
			if (!isTaskProgress
					&& isDataAvailable
					&& (page * 15) == firstVisibleItem + visibleItemCount) {
				System.out.println("Inside------------------------------"
						+ (page * 15));

				// With no network only the toast is shown and no state changes, so each further
				// scroll event at the bottom repeats the check and the toast.
				if (mUtil.isNetworkAvailable(getActivity()))
					new EndlessPoliciesTask().execute(agentId, companyId);
				else
					Util.showToast(getActivity(), "No Network available.");

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

}
