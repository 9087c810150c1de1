/*
 * Shows a paged list of policies for the stored agent, filtered by search values passed in the
 * launching Intent. onCreate reads the filters and stored ids, then starts GetPoliciesTask for the
 * first page. Each task calls getPolicies on a background thread; getPolicies sends a SQL string
 * from generateQuery to a SOAP service, maps each returned row to a Policy and updates the shared
 * page counter and isDataAvailable flag. Once rows exist, EndlessScroll starts EndlessPoliciesTask
 * whenever the user scrolls to the last loaded row. Loading stops after a short page or a failed
 * call.
 */
package com.sydator.smartagent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.sydator.smartagent.adapters.PolicyListAdapter;
import com.sydator.smartagent.model.Policy;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PolicySearchListActivity extends Activity {

	private static final String TAG = "SMART AGENT POLICIES LIST";
	private Util mUtil;
	private SharedPreferences prefs;
	private PolicyListAdapter adapter;
	/**
	 * Single list that the adapter and PolicyDetailsActivity read; tasks only append to it, so
	 * positions stay stable.
	 */
	private ArrayList<Policy> policies = new ArrayList<Policy>();
	private ListView lvPolicies;
	private TableRow trLoading;
	private TextView tvNoItems;
	/**
	 * Count of full pages of 15 rows loaded so far; generateQuery skips page*15 rows and
	 * EndlessScroll compares page*15 with the visible range.
	 */
	private int page = 0;
	/**
	 * Cleared by getPolicies after a short page, an empty result or an exception; once false,
	 * EndlessScroll starts no further loads.
	 */
	private boolean isDataAvailable = true;
	/**
	 * True from a scroll load's onPreExecute until its onPostExecute, so repeated onScroll
	 * callbacks cannot start a second load for the same page.
	 */
	private boolean isTaskProgress = false;
	private String agentId, companyId;
	private String dateFrom, dateTo, id, lifeAssured, plan, receiptNo, policyOwner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);

		// generateQuery calls equals on every filter except dateTo, so the caller must supply each
		// extra; an empty string turns that filter off.
		Intent i = getIntent();
		dateFrom = i.getStringExtra("date_from");
		dateTo = i.getStringExtra("date_to");
		id = i.getStringExtra("id");
		lifeAssured = i.getStringExtra("life_assured");
		plan = i.getStringExtra("plan");
		receiptNo = i.getStringExtra("reciept_no");
		policyOwner = i.getStringExtra("policy_owner");

		lvPolicies = (ListView)findViewById(R.id.lv_policies);
		trLoading = (TableRow)findViewById(R.id.tr_loading);
		tvNoItems = (TextView)findViewById(R.id.tv_no_items);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Both ids fall back to an empty string when they are not stored.
		agentId = prefs.getString("agent_id", "");
		companyId = prefs.getString("company_id", "");
		mUtil = new Util();
		if(mUtil.isNetworkAvailable(this)) {
			new GetPoliciesTask().execute(agentId,companyId);
		} else {
			Util.showToast(this, "No Network available.");
		}
	}

	/**
	 * Runs on a task's background thread and returns one page of rows; the SQL comes from
	 * generateQuery, which reads the activity's fields. It returns an empty list when the result
	 * holds no rows and null when the call or parsing throws, which the tasks report with a toast.
	 */
	private ArrayList<Policy> getPolicies(String agentId,int page,String companyId) {
		ArrayList<Policy> loaded = new ArrayList<Policy>();
		String METHOD_NAME = "ExecSQLs";
		String NAMESPACE = "http://wb.example/wserv/smartagent";
		String SOAP_ACTION = NAMESPACE+"/"+METHOD_NAME;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("pCompanyID", companyId);
		request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
		request.addProperty("sqlLine", generateQuery());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Uses the .NET flavour of SOAP encoding that ksoap2 offers through this flag.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.wb.example/wserv/smartagent.asmx");
		envelope.setOutputSoapObject(request);
		try {
			// Blocking network call; this is why getPolicies runs only inside doInBackground.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			Log.d(TAG,"Response:"+response);
			// Rows are read from the second child of the response, whose first child holds one
			// entry per row.
			SoapObject f = (SoapObject)response.getProperty(1);
			Log.d(TAG,"f :"+f);
			Log.d(TAG, "Count: " + f.getPropertyCount());
			// No child means no rows, so the else branch marks the data as exhausted and an empty
			// list is returned.
			if(f.getPropertyCount()>0) {
				SoapObject t = (SoapObject)f.getProperty(0);
				Log.d(TAG,"t :"+t);
				Log.d(TAG, "Count: " + t.getPropertyCount());
				// A full page means more rows may follow
				if(t.getPropertyCount() == 15) {
					// Only a full page advances the counter. Example: page 0 returns 15 rows, so
					// page becomes 1 and the next query skips 15 rows; a page of 9 rows leaves
					// page unchanged and stops loading.
					this.page ++;
					isDataAvailable = true;
				} else {
					isDataAvailable = false;
				}
				// Each column absent from a row is stored as an empty string, so every field set
				// below is non-null.
				for(int i = 0; i < t.getPropertyCount(); i++) {
					SoapObject s_policy = (SoapObject) t.getProperty(i);
					Policy policy = new Policy();

					if(s_policy.hasProperty("po_prop_no")) {
						policy.setPo_prop_no(String.valueOf(s_policy.getProperty("po_prop_no")));
					} else {
						policy.setPo_prop_no("");
					}

					if(s_policy.hasProperty("po_sub_date")) {
						policy.setPo_sub_date(String.valueOf(s_policy.getProperty("po_sub_date")));
					} else {
						policy.setPo_sub_date("");
					}

					if(s_policy.hasProperty("po_status")) {
						policy.setPo_status(String.valueOf(s_policy.getProperty("po_status")));
					} else {
						policy.setPo_status("");
					}

					if(s_policy.hasProperty("agent_id")) {
						policy.setAgent_id(String.valueOf(s_policy.getProperty("agent_id")));
					} else {
						policy.setAgent_id("");
					}

					if(s_policy.hasProperty("agentext_id")) {
						policy.setAgentext_id(String.valueOf(s_policy.getProperty("agentext_id")));
					} else {
						policy.setAgentext_id("");
					}

					if(s_policy.hasProperty("plan_id")) {
						policy.setPlan_id(String.valueOf(s_policy.getProperty("plan_id")));
					} else {
						policy.setPlan_id("");
					}

					if(s_policy.hasProperty("po_mode")) {
						policy.setPo_mode(String.valueOf(s_policy.getProperty("po_mode")));
					} else {
						policy.setPo_mode("");
					}

					if(s_policy.hasProperty("premium")) {
						policy.setPremium(String.valueOf(s_policy.getProperty("premium")));
					} else {
						policy.setPremium("");
					}

					if(s_policy.hasProperty("annual")) {
						policy.setAnnual(String.valueOf(s_policy.getProperty("annual")));
					} else {
						policy.setAnnual("");
					}

					if(s_policy.hasProperty("po_no")) {
						policy.setPo_no(String.valueOf(s_policy.getProperty("po_no")));
					} else {
						policy.setPo_no("");
					}

					if(s_policy.hasProperty("po_life_insured")) {
						policy.setPo_life_insured(String.valueOf(s_policy.getProperty("po_life_insured")));
					} else {
						policy.setPo_life_insured("");
					}

					if(s_policy.hasProperty("policy_id")) {
						policy.setPolicy_id(String.valueOf(s_policy.getProperty("policy_id")));
					} else {
						policy.setPolicy_id("");
					}

					if(s_policy.hasProperty("plancomm_id")) {
						policy.setPlancomm_id(String.valueOf(s_policy.getProperty("plancomm_id")));
					} else {
						policy.setPlancomm_id("");
					}

					if(s_policy.hasProperty("position_id")) {
						policy.setPosition_id(String.valueOf(s_policy.getProperty("position_id")));
					} else {
						policy.setPosition_id("");
					}

					if(s_policy.hasProperty("pl_name")) {
						policy.setPl_name(String.valueOf(s_policy.getProperty("pl_name")));
					} else {
						policy.setPl_name("");
					}

					if(s_policy.hasProperty("plan_code")) {
						policy.setPlan_code(String.valueOf(s_policy.getProperty("plan_code")));
					} else {
						policy.setPlan_code("");
					}

					if(s_policy.hasProperty("ag_name")) {
						policy.setAg_name(String.valueOf(s_policy.getProperty("ag_name")));
					} else {
						policy.setAg_name("");
					}

					if(s_policy.hasProperty("ag_telMobile")) {
						policy.setAg_telMobile(String.valueOf(s_policy.getProperty("ag_telMobile")));
					} else {
						policy.setAg_telMobile("");
					}

					if(s_policy.hasProperty("ag_email")) {
						policy.setAg_email(String.valueOf(s_policy.getProperty("ag_email")));
					} else {
						policy.setAg_email("");
					}

					if(s_policy.hasProperty("ag_nickname")) {
						policy.setAg_nickname(String.valueOf(s_policy.getProperty("ag_nickname")));
					} else {
						policy.setAg_nickname("");
					}

					if(s_policy.hasProperty("ag_region")) {
						policy.setAg_region(String.valueOf(s_policy.getProperty("ag_region")));
					} else {
						policy.setAg_region("");
					}

					if(s_policy.hasProperty("ag_profilepic")) {
						policy.setAg_profilepic(String.valueOf(s_policy.getProperty("ag_profilepic")));
					} else {
						policy.setAg_profilepic("");
					}

					if(s_policy.hasProperty("rank_num")) {
						policy.setRank_num(String.valueOf(s_policy.getProperty("rank_num")));
					} else {
						policy.setRank_num("");
					}

					if(s_policy.hasProperty("rank_short")) {
						policy.setRank_short(String.valueOf(s_policy.getProperty("rank_short")));
					} else {
						policy.setRank_short("");
					}

					if(s_policy.hasProperty("agentupline_name")) {
						policy.setAgentupline_name(String.valueOf(s_policy.getProperty("agentupline_name")));
					} else {
						policy.setAgentupline_name("");
					}

					if(s_policy.hasProperty("agentupline_nickname")) {
						policy.setAgentupline_nickname(String.valueOf(s_policy.getProperty("agentupline_nickname")));
					} else {
						policy.setAgentupline_nickname("");
					}

					if(s_policy.hasProperty("agentupline_id")) {
						policy.setAgentupline_id(String.valueOf(s_policy.getProperty("agentupline_id")));
					} else {
						policy.setAgentupline_id("");
					}

					if(s_policy.hasProperty("aDirectUM_id")) {
						policy.setaDirectUM_id(String.valueOf(s_policy.getProperty("aDirectUM_id")));
					} else {
						policy.setaDirectUM_id("");
					}

					if(s_policy.hasProperty("aDirectUM_nickname")) {
						policy.setaDirectUM_nickname(String.valueOf(s_policy.getProperty("aDirectUM_nickname")));
					} else {
						policy.setaDirectUM_nickname("");
					}

					if(s_policy.hasProperty("dateCreated")) {
						policy.setDateCreated(String.valueOf(s_policy.getProperty("dateCreated")));
					} else {
						policy.setDateCreated("");
					}

					if(s_policy.hasProperty("dateLastModified")) {
						policy.setDateLastModified(String.valueOf(s_policy.getProperty("dateLastModified")));
					} else {
						policy.setDateLastModified("");
					}

					if(s_policy.hasProperty("sumassured")) {
						policy.setSumassured(String.valueOf(s_policy.getProperty("sumassured")));
					} else {
						policy.setSumassured("");
					}

					if(s_policy.hasProperty("po_owner")) {
						policy.setPo_owner(String.valueOf(s_policy.getProperty("po_owner")));
					} else {
						policy.setPo_owner("");
					}

					if(s_policy.hasProperty("pl_type")) {
						policy.setPl_type(String.valueOf(s_policy.getProperty("pl_type")));
					} else {
						policy.setPl_type("");
					}

					if(s_policy.hasProperty("po_method")) {
						policy.setPo_method(String.valueOf(s_policy.getProperty("po_method")));
					} else {
						policy.setPo_method("");
					}

					if(s_policy.hasProperty("remark")) {
						policy.setRemark(String.valueOf(s_policy.getProperty("remark")));
					} else {
						policy.setRemark("");
					}

					loaded.add(policy);
				}
				System.out.println("Policies count ===>> " + loaded.size());
			} else {
				isDataAvailable = false;
			}
			return loaded;
		} catch (Exception e) {
			e.printStackTrace();
			// Makes the scroll loader stop after a failure; the null return makes the task show a
			// toast.
			isDataAvailable = false;
		}
		return null;
	}

	// Doubles single quotes so a value cannot end its SQL string literal
	private String escapeSqlString(String value) {
		return value.replace("'", "''");
	}

	// Builds a paged query: the next page is the top rows not among the rows of the earlier pages
	private String generateQuery() {
		// Must match the literal 15 in getPolicies and EndlessScroll, which decide when a page was
		// full and when to load the next.
		int pageSize = 15;
		// Selects every row on earlier pages, that is, the first page*15 rows in the same order as
		// the outer query. On the first load page is 0, so this set is empty.
		String innerQuery = "SELECT * FROM (SELECT TOP " + (page*pageSize) + " * FROM VIEW_PolicyMasterFullWPosition WHERE  agent_id = '" + escapeSqlString(agentId) + "'";
		// Outer query takes the next 15 rows that are not in the inner set.
		String query = "SELECT TOP " + pageSize + " * FROM VIEW_PolicyMasterFullWPosition WHERE agent_id = '" + escapeSqlString(agentId) + "'";
		// Each filter goes into both queries, so the rows skipped are drawn from the same filtered
		// set as the rows returned.
		if(!id.equals("")) {
			innerQuery += " AND policy_id = '" + escapeSqlString(id) + "'";
			query += " AND policy_id = '" + escapeSqlString(id) + "'";
		}

		if(!receiptNo.equals("")) {
			// Wrapping the value in % matches it anywhere in the column.
			innerQuery += " AND po_no LIKE '%" + escapeSqlString(receiptNo) + "%'";
			query += " AND po_no LIKE '%" + escapeSqlString(receiptNo) + "%'";
		}

		if(!dateFrom.equals("")) {
			// BETWEEN includes both end dates; dateTo is used only when dateFrom is set.
			innerQuery += " AND po_sub_date BETWEEN '" + escapeSqlString(dateFrom) + "' AND '" + escapeSqlString(String.valueOf(dateTo)) + "'";
			query += " AND po_sub_date BETWEEN '" + escapeSqlString(dateFrom) + "' AND '" + escapeSqlString(String.valueOf(dateTo)) + "'";
		}

		if(!policyOwner.equals("")) {
			innerQuery += " AND po_owner LIKE '%" + escapeSqlString(policyOwner) + "%'";
			query += " AND po_owner LIKE '%" + escapeSqlString(policyOwner) + "%'";
		}

		if(!lifeAssured.equals("")) {
			innerQuery += " AND po_life_insured LIKE '%" + escapeSqlString(lifeAssured) + "%'";
			query += " AND po_life_insured LIKE '%" + escapeSqlString(lifeAssured) + "%'";
		}

		if(!plan.equals("")) {
			innerQuery += " AND plan_id = '" + escapeSqlString(plan) + "'";
			query += " AND plan_id = '" + escapeSqlString(plan) + "'";
		}

		// Correlates the inner rows with the outer view by policy_id, and sorts them the same way
		// as the outer query so TOP picks exactly the earlier pages.
		innerQuery += " ORDER BY po_sub_date DESC,policy_id DESC) AS NEST_LVL1 WHERE policy_id = VIEW_PolicyMasterFullWPosition.policy_id";
		// Example with page 2: the inner TOP 30 holds rows 1 to 30 by newest po_sub_date and then
		// policy_id, and the outer TOP 15 returns rows 31 to 45.
		query += " AND NOT EXISTS (" + innerQuery + ")ORDER BY po_sub_date DESC,policy_id DESC";
		System.out.println("QUERY ===>> " + query);
		return query;
	}

	/**
	 * Loads the first page behind a modal progress dialog and sets up the list the first time rows
	 * arrive.
	 */
	private class GetPoliciesTask extends AsyncTask<String, Integer, ArrayList<Policy>> {
		private ProgressDialog dialog = new ProgressDialog(PolicySearchListActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading. Please wait...");
			// Cannot be dismissed by the user, so the screen stays blocked until onPostExecute
			// closes it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected ArrayList<Policy> doInBackground(String... params) {
			// params order matches execute(agentId, companyId) in onCreate and EndlessScroll.
			return getPolicies(params[0], page, params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<Policy> result) {
			super.onPostExecute(result);
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			if(result != null) {
				policies.addAll(result);
			} else {
				Util.showToast(PolicySearchListActivity.this, "Loading failed. Please try again.");
			}
			// Checks the total list and not the result, so a failed first load with no rows shows
			// the no-items text.
			if(policies.size() > 0) {
				adapter = new PolicyListAdapter(PolicySearchListActivity.this, policies);
				lvPolicies.setAdapter(adapter);
				// The scroll loader is attached only here, after the adapter exists, which
				// EndlessPoliciesTask relies on when it calls notifyDataSetChanged.
				lvPolicies.setOnScrollListener(new EndlessScroll());
				lvPolicies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						Intent i = new Intent(PolicySearchListActivity.this,PolicyDetailsActivity.class);
						// Passes the whole list through a static field and only the index through
						// the Intent; the details screen reads the row at that position.
						PolicyDetailsActivity.policies = policies;
						i.putExtra("position", position);
						startActivity(i);

					}
				});
				tvNoItems.setVisibility(View.INVISIBLE);
			} else {
				tvNoItems.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Loads a further page while showing the in-list loading row instead of a dialog.
	 */
	private class EndlessPoliciesTask extends AsyncTask<String, Integer, ArrayList<Policy>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			trLoading.setVisibility(View.VISIBLE);
			// Set in onPreExecute on the UI thread, before doInBackground starts, so the next
			// onScroll already sees a load in progress.
			isTaskProgress = true;
		}

		@Override
		protected ArrayList<Policy> doInBackground(String... params) {
			return getPolicies(params[0], page, params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<Policy> result) {
			super.onPostExecute(result);
			if(result != null) {
				policies.addAll(result);
			} else {
				Util.showToast(PolicySearchListActivity.this, "Loading failed. Please try again.");
			}
			// The adapter holds the same list, so notifying it is enough to show the appended
			// rows.
			adapter.notifyDataSetChanged();
			trLoading.setVisibility(View.GONE);
			if(!isDataAvailable) {
				// Removing the listener stops all onScroll calls once no more rows are expected.
				lvPolicies.setOnScrollListener(null);
			}
			isTaskProgress = false;
		}
	}

	/**
	 * Decides from each scroll callback whether the next page should be fetched.
	 */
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
			// Load the next page once the last loaded row becomes visible
			if(!isTaskProgress) {
				if(isDataAvailable) {
					// Fires when the last visible position equals the number of rows loaded.
					// Example: page is 1 with 15 rows; first visible 8 and 7 visible give 15, so
					// page two is requested. After a short page, page*15 exceeds the row count and
					// the check no longer matches.
					if(page*15 == firstVisibleItem + visibleItemCount) {
						System.out.println("Inside------------------------------" + page*15);
						if(mUtil.isNetworkAvailable(PolicySearchListActivity.this)) {
							// Uses the stored ids, the same arguments as the first load.
							new EndlessPoliciesTask().execute(agentId,companyId);
						} else {
							Util.showToast(PolicySearchListActivity.this, "No Network available.");
						}
					}
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

}
