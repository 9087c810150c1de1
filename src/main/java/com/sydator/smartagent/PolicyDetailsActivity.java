/*
 * Shows the details of one policy. The record is fetched by SOAP call for the entry at an index
 * into the shared static policies list, and the user can step to neighbouring entries. onCreate
 * reads the starting index from the intent, binds the views and starts a GetPolicyTask if a
 * network is available; the up and down arrows move position, clamped to the list, and start a new
 * task. Each task shows a blocking progress dialog and runs getPolicy off the UI thread to fill
 * the policy field, then on the UI thread either displays it through loadDetails or closes the
 * activity if no policy was ever set.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydator.smartagent.model.Policy;
import com.sydator.smartagent.utils.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PolicyDetailsActivity extends Activity {

	/**
	 * Static, so it outlives this activity. Here it is only read: position picks an entry, and
	 * only that entry's policy_id is used, as the key of the server query.
	 */
	public static ArrayList<Policy> policies = new ArrayList<Policy>();
	/**
	 * Built in onCreate so that premiums always show exactly two decimals with comma grouping.
	 */
	private NumberFormat formatter;

	private static final String TAG = "PolicyDetails";

	private ImageView imUp, imDown;

	private RelativeLayout rlSoftCopies;

	private TextView tvPolicyId, tvSubmissionDate, tvStatus, tvPolicyNo, tvProposalNo, tvLifeInsured, tvPolicyOwner,
			tvPlan, tvPolicyIssueDate, tvModalPremium, tvPaymentMode, tvRemarks;

	/**
	 * Written by getPolicy on the background thread and read on the UI thread by onPostExecute and
	 * loadDetails. It is not cleared before a fetch, so after a call that yields nothing the
	 * earlier record stays and is shown again.
	 */
	private Policy policy;

	private SharedPreferences prefs;

	/**
	 * Index into policies for the record to fetch. It starts from the intent extra "position",
	 * defaulting to 0, and only the arrow handlers change it.
	 */
	private int position;

	private Util mUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_policy_details);

		position = getIntent().getIntExtra("position", 0);

		// Example: 1234.5 formats as "1,234.50", and 7 as "7.00"; extra digits are rounded by
		// DecimalFormat's default half-even mode.
		formatter = new DecimalFormat("###,###,###.##");
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);

		initiateUi();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mUtil = new Util();

		// Without a network no task starts, so the views keep the layout's own text.
		if (mUtil.isNetworkAvailable(this)) {

			new GetPolicyTask().execute();
		} else {

			Util.showToast(this, "No Network available.");
		}
	}

	private void initiateUi() {

		imUp = (ImageView) findViewById(R.id.im_up);
		imDown = (ImageView) findViewById(R.id.im_down);

		tvPolicyId = (TextView) findViewById(R.id.tv_policy_id);
		tvSubmissionDate = (TextView) findViewById(R.id.tv_sub_date);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvPolicyNo = (TextView) findViewById(R.id.tv_policy_no);
		tvProposalNo = (TextView) findViewById(R.id.tv_proposal_no);
		tvLifeInsured = (TextView) findViewById(R.id.tv_life_insured);
		tvPolicyOwner = (TextView) findViewById(R.id.tv_policy_owner);
		tvPlan = (TextView) findViewById(R.id.tv_plan);
		tvPolicyIssueDate = (TextView) findViewById(R.id.tv_policy_issue_date);
		tvModalPremium = (TextView) findViewById(R.id.tv_modal_premium);
		tvPaymentMode = (TextView) findViewById(R.id.tv_payment_mode);
		tvRemarks = (TextView) findViewById(R.id.tv_remarks);

		rlSoftCopies = (RelativeLayout) findViewById(R.id.rl_soft_copies);

		imUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The step clamps at the first entry: from position 3 the fetch is for index 2,
				// while from 0 it stays 0 and the same record is fetched again.
				if (position >= 0) {

					if (position != 0) {
						position = position - 1;
					}

					if (mUtil.isNetworkAvailable(PolicyDetailsActivity.this)) {

						new GetPolicyTask().execute();
					} else {

						Util.showToast(PolicyDetailsActivity.this, "No Network available.");
					}

				}

			}
		});

		imDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println("position in down === >> " + position);

				// From the last index (4 in a list of 5) position stays 4 and the record is
				// refetched. With an empty list 0 < 0 fails, so nothing happens.
				if (position < policies.size()) {

					System.out.println("position in down === >> " + position);

					if (position != policies.size() - 1) {

						position = position + 1;
					}

					if (mUtil.isNetworkAvailable(PolicyDetailsActivity.this)) {

						new GetPolicyTask().execute();
					} else {

						Util.showToast(PolicyDetailsActivity.this, "No Network available.");
					}

				}

			}
		});

		rlSoftCopies.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Passes the id text currently on screen, so before the first load it is whatever
				// the layout holds.
				Intent i = new Intent(PolicyDetailsActivity.this, SoftCopyActivity.class);
				i.putExtra("policy_id", tvPolicyId.getText().toString());
				startActivity(i);
			}
		});
	}

	/**
	 * Needs policy to be non-null; the only caller, onPostExecute, checks that first. Dates go
	 * through Util.formatDate1, and the other fields are shown as received, "" where the reply
	 * lacked them.
	 */
	private void loadDetails() {

		tvPolicyId.setText(policy.getPolicy_id());
		tvSubmissionDate.setText(Util.formatDate1(policy.getPo_sub_date()));
		tvStatus.setText(policy.getPo_status());
		tvPolicyNo.setText(policy.getPo_no());
		tvProposalNo.setText(policy.getPo_prop_no());
		tvLifeInsured.setText(policy.getPo_life_insured());
		tvPolicyOwner.setText(policy.getPo_owner());
		tvPlan.setText(policy.getPlan_code());
		tvPolicyIssueDate.setText(Util.formatDate1(policy.getDateCreated()));

		try {

			// Only the exact string "0" takes this branch and shows "RM 0.0". A value such as
			// "0.00" goes through the formatter and shows "RM 0.00".
			if (policy.getPremium().equals("0")) {

				tvModalPremium.setText("RM 0.0");
			} else {

				// Commas are stripped before parsing because Double.parseDouble rejects grouping:
				// "1,234.5" becomes 1234.5 and then "RM 1,234.50".
				tvModalPremium.setText("RM " + formatter.format(Double.parseDouble(policy.getPremium().replace(",", ""))));
			}

		} catch (Exception e) {

			// A missing or non-numeric premium is shown as it came, as the list rows do, rather
			// than the last record's amount.
			tvModalPremium.setText(policy.getPremium());
			Log.e("Exception:", e.toString());
		}

		tvPaymentMode.setText(policy.getPo_method());
		tvRemarks.setText(policy.getRemark());

		System.out.println("POLICY ===>> " + policy);
	}

	/**
	 * Each arrow tap or onCreate makes a fresh instance, since an AsyncTask can run only once.
	 */
	private class GetPolicyTask extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialog dialog;

		/**
		 * The dialog is built here, on the UI thread where execute is called, because dialogs must
		 * be created and shown on that thread.
		 */
		public GetPolicyTask() {

			dialog = new ProgressDialog(PolicyDetailsActivity.this);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			this.dialog.setMessage("Loading. Please wait...");
			// The modal, non-cancelable dialog keeps the arrows from being tapped until
			// onPostExecute dismisses it, so fetches don't overlap.
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			getPolicy();

			// The returned value is never read; onPostExecute decides by whether policy is set.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean result) {

			super.onPostExecute(result);

			if (dialog.isShowing()) {

				dialog.dismiss();
			}

			// A null policy means no fetch has ever produced a record, so there is nothing to show
			// and the screen closes.
			if (policy != null) {

				loadDetails();
			} else {

				finish();
			}
		}
	}

	/**
	 * Runs on the background thread and writes the policy field. A position outside policies fails
	 * inside the try, like the call itself.
	 */
	private void getPolicy() {

		String NAMESPACE = "http://agency.example/wserv/smartagent";
		String METHOD_NAME = "Record_View";
		// The SOAP action is the namespace plus "/" plus the method name, which is the form .NET
		// web services expect.
		String SOAP_ACTION = "http://agency.example/wserv/smartagent/" + METHOD_NAME;
		String URL = "https://www.agency.example/wserv/smartagent.asmx";

		System.out.println("QUERY===>>    " + "pageno: " + position);

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		try {
			request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
			// Missing preferences are sent as "", so the server gets empty company and token
			// values rather than the call failing here.
			request.addProperty("pCompanyID", prefs.getString("company_id", ""));
			request.addProperty("qModule", "Policy");
			// An index outside the list throws here, before any network traffic, and ends in the
			// catch below.
			request.addProperty("qID", policies.get(position).getPolicy_id());
			request.addProperty("Token", prefs.getString("token", ""));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// The dotNet flag makes ksoap2 encode the request in the way ASP.NET services parse
			// it.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			envelope.setOutputSoapObject(request);

			androidHttpTransport.call(SOAP_ACTION, envelope);
			// getResponse returns the first child of the SOAP body; the casts below assume a
			// nested object shape, and a plain value would throw ClassCastException.
			SoapObject response = (SoapObject) envelope.getResponse();

			Log.d(TAG, "Response:" + response);

			// Child 1 of the response is taken as the data container, and its first child as the
			// list of rows.
			SoapObject root = (SoapObject) response.getProperty(1);

			Log.d(TAG, "f :" + root);
			Log.d(TAG, "Count: " + root.getPropertyCount());

			// An empty container skips the loop and leaves policy unchanged.
			if (root.getPropertyCount() > 0) {

				SoapObject rows = (SoapObject) root.getProperty(0);

				Log.d(TAG, "t :" + rows);
				Log.d(TAG, "Count: " + rows.getPropertyCount());

				// The last record in the result becomes the shown policy
				for (int i = 0; i < rows.getPropertyCount(); i++) {

					SoapObject policyItem = (SoapObject) rows.getProperty(i);

					// A new object per row means fields from an earlier row can't leak into a
					// later one.
					policy = new Policy();

					// Each field absent from the row becomes "" instead of null, so loadDetails
					// can pass every value to setText. Present values go through String.valueOf,
					// so a nested object would appear as its toString text.
					if (policyItem.hasProperty("po_prop_no")) {
						policy.setPo_prop_no(String.valueOf(policyItem.getProperty("po_prop_no")));
					} else {
						policy.setPo_prop_no("");
					}

					if (policyItem.hasProperty("po_sub_date")) {
						policy.setPo_sub_date(String.valueOf(policyItem.getProperty("po_sub_date")));
					} else {
						policy.setPo_sub_date("");
					}

					if (policyItem.hasProperty("po_status")) {
						policy.setPo_status(String.valueOf(policyItem.getProperty("po_status")));
					} else {
						policy.setPo_status("");
					}

					if (policyItem.hasProperty("agent_id")) {
						policy.setAgent_id(String.valueOf(policyItem.getProperty("agent_id")));
					} else {
						policy.setAgent_id("");
					}

					if (policyItem.hasProperty("agentext_id")) {
						policy.setAgentext_id(String.valueOf(policyItem.getProperty("agentext_id")));
					} else {
						policy.setAgentext_id("");
					}

					if (policyItem.hasProperty("plan_id")) {
						policy.setPlan_id(String.valueOf(policyItem.getProperty("plan_id")));
					} else {
						policy.setPlan_id("");
					}

					if (policyItem.hasProperty("po_mode")) {
						policy.setPo_mode(String.valueOf(policyItem.getProperty("po_mode")));
					} else {
						policy.setPo_mode("");
					}

					if (policyItem.hasProperty("premium")) {
						policy.setPremium(String.valueOf(policyItem.getProperty("premium")));
					} else {
						policy.setPremium("");
					}

					if (policyItem.hasProperty("annual")) {
						policy.setAnnual(String.valueOf(policyItem.getProperty("annual")));
					} else {
						policy.setAnnual("");
					}

					if (policyItem.hasProperty("po_no")) {
						policy.setPo_no(String.valueOf(policyItem.getProperty("po_no")));
					} else {
						policy.setPo_no("");
					}

					if (policyItem.hasProperty("po_life_insured")) {
						policy.setPo_life_insured(String.valueOf(policyItem.getProperty("po_life_insured")));
					} else {
						policy.setPo_life_insured("");
					}

					if (policyItem.hasProperty("policy_id")) {
						policy.setPolicy_id(String.valueOf(policyItem.getProperty("policy_id")));
					} else {
						policy.setPolicy_id("");
					}

					if (policyItem.hasProperty("plancomm_id")) {
						policy.setPlancomm_id(String.valueOf(policyItem.getProperty("plancomm_id")));
					} else {
						policy.setPlancomm_id("");
					}

					if (policyItem.hasProperty("position_id")) {
						policy.setPosition_id(String.valueOf(policyItem.getProperty("position_id")));
					} else {
						policy.setPosition_id("");
					}

					if (policyItem.hasProperty("pl_name")) {
						policy.setPl_name(String.valueOf(policyItem.getProperty("pl_name")));
					} else {
						policy.setPl_name("");
					}

					if (policyItem.hasProperty("plan_code")) {
						policy.setPlan_code(String.valueOf(policyItem.getProperty("plan_code")));
					} else {
						policy.setPlan_code("");
					}

					if (policyItem.hasProperty("ag_name")) {
						policy.setAg_name(String.valueOf(policyItem.getProperty("ag_name")));
					} else {
						policy.setAg_name("");
					}

					if (policyItem.hasProperty("ag_telMobile")) {
						policy.setAg_telMobile(String.valueOf(policyItem.getProperty("ag_telMobile")));
					} else {
						policy.setAg_telMobile("");
					}

					if (policyItem.hasProperty("ag_email")) {
						policy.setAg_email(String.valueOf(policyItem.getProperty("ag_email")));
					} else {
						policy.setAg_email("");
					}

					if (policyItem.hasProperty("ag_nickname")) {
						policy.setAg_nickname(String.valueOf(policyItem.getProperty("ag_nickname")));
					} else {
						policy.setAg_nickname("");
					}

					if (policyItem.hasProperty("ag_region")) {
						policy.setAg_region(String.valueOf(policyItem.getProperty("ag_region")));
					} else {
						policy.setAg_region("");
					}

					if (policyItem.hasProperty("ag_profilepic")) {
						policy.setAg_profilepic(String.valueOf(policyItem.getProperty("ag_profilepic")));
					} else {
						policy.setAg_profilepic("");
					}

					if (policyItem.hasProperty("rank_num")) {
						policy.setRank_num(String.valueOf(policyItem.getProperty("rank_num")));
					} else {
						policy.setRank_num("");
					}

					if (policyItem.hasProperty("rank_short")) {
						policy.setRank_short(String.valueOf(policyItem.getProperty("rank_short")));
					} else {
						policy.setRank_short("");
					}

					if (policyItem.hasProperty("agentupline_name")) {
						policy.setAgentupline_name(String.valueOf(policyItem.getProperty("agentupline_name")));
					} else {
						policy.setAgentupline_name("");
					}

					if (policyItem.hasProperty("agentupline_nickname")) {
						policy.setAgentupline_nickname(String.valueOf(policyItem.getProperty("agentupline_nickname")));
					} else {
						policy.setAgentupline_nickname("");
					}

					if (policyItem.hasProperty("agentupline_id")) {
						policy.setAgentupline_id(String.valueOf(policyItem.getProperty("agentupline_id")));
					} else {
						policy.setAgentupline_id("");
					}

					if (policyItem.hasProperty("aDirectUM_id")) {
						policy.setaDirectUM_id(String.valueOf(policyItem.getProperty("aDirectUM_id")));
					} else {
						policy.setaDirectUM_id("");
					}

					if (policyItem.hasProperty("aDirectUM_nickname")) {
						policy.setaDirectUM_nickname(String.valueOf(policyItem.getProperty("aDirectUM_nickname")));
					} else {
						policy.setaDirectUM_nickname("");
					}

					if (policyItem.hasProperty("dateCreated")) {
						policy.setDateCreated(String.valueOf(policyItem.getProperty("dateCreated")));
					} else {
						policy.setDateCreated("");
					}

					if (policyItem.hasProperty("dateLastModified")) {
						policy.setDateLastModified(String.valueOf(policyItem.getProperty("dateLastModified")));
					} else {
						policy.setDateLastModified("");
					}

					if (policyItem.hasProperty("sumassured")) {
						policy.setSumassured(String.valueOf(policyItem.getProperty("sumassured")));
					} else {
						policy.setSumassured("");
					}

					if (policyItem.hasProperty("po_owner")) {
						policy.setPo_owner(String.valueOf(policyItem.getProperty("po_owner")));
					} else {
						policy.setPo_owner("");
					}

					if (policyItem.hasProperty("pl_type")) {
						policy.setPl_type(String.valueOf(policyItem.getProperty("pl_type")));
					} else {
						policy.setPl_type("");
					}

					if (policyItem.hasProperty("po_method")) {
						policy.setPo_method(String.valueOf(policyItem.getProperty("po_method")));
					} else {
						policy.setPo_method("");
					}

					if (policyItem.hasProperty("remark")) {
						policy.setRemark(String.valueOf(policyItem.getProperty("remark")));
					} else {
						policy.setRemark("");
					}
				}
			}
		} catch (Exception e) {
			// Network, cast and index failures all end here, leaving policy as it was before the
			// call.
			e.printStackTrace();
		}
	}
}
