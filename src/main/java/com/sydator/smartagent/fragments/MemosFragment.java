/*
 * Loads memo posts from a SOAP web service into a list, fifteen at a time, and opens the tapped
 * memo in MemoActivity. onActivityCreated reads the agent and company ids from default preferences
 * and starts GetMemosTask, which resets paging and shows a blocking dialog. Once the first batch
 * is shown, EndlessScroll starts EndlessMemosTask whenever the list is scrolled to the end of the
 * loaded pages. Both tasks call getMemos on a background thread, which builds a paged SQL query,
 * sends it and parses the rows into Memo objects. getMemos also updates the shared page and
 * isDataAvailable fields that EndlessScroll reads to decide whether more can be fetched.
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
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sydator.smartagent.MemoActivity;
import com.sydator.smartagent.R;
import com.sydator.smartagent.adapters.MemoAdapter;
import com.sydator.smartagent.model.Memo;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MemosFragment extends Fragment {

	private static final String TAG = "SMART AGENT MEMOS";

	/**
	 * Backing list for the adapter. Both tasks append to it in onPostExecute, and the click
	 * handler hands it by reference to MemoActivity.
	 */
	public ArrayList<Memo> memos = new ArrayList<Memo>();

	private ListView lvMemos;

	private Util mUtil;
	private MemoAdapter adapter;

	private String agentId;
	private String companyId;

	/**
	 * Index of the next page to fetch. getMemos increments it only after a full page of 15 rows,
	 * and GetMemosTask resets it to 0.
	 */
	private int page;

	/**
	 * Stays true only while the last response was a full page. A short, empty or failed response
	 * clears it, which stops further scroll loading.
	 */
	private boolean isDataAvailable = true;
	/**
	 * Set while an EndlessMemosTask runs, so repeated onScroll calls do not start overlapping
	 * requests.
	 */
	private boolean isTaskProgress = false;

	private TableRow trLoading;
	private TextView tvNoItems;

	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_policies, null);

		lvMemos = (ListView) layout.findViewById(R.id.lv_policies);
		lvMemos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(getActivity(), MemoActivity.class);

				i.putExtra("position", position);

				// The activity reads the list through a static field rather than the intent, so
				// position indexes into this same list.
				MemoActivity.memos = memos;

				startActivity(i);
			}
		});

		trLoading = (TableRow) layout.findViewById(R.id.tr_loading);
		tvNoItems = (TextView) layout.findViewById(R.id.tv_no_items);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		agentId = prefs.getString("agent_id", "");
		companyId = prefs.getString("company_id", "");

		mUtil = new Util();

		if (mUtil.isNetworkAvailable(getActivity())) {
			
			new GetMemosTask().execute(new String[] { agentId, companyId });
			
		} else {
			Util.showToast(getActivity(), "No Network available.");
		}

	}

	/**
	 * Runs on a worker thread. Returns the parsed rows, an empty list when the result table has no
	 * rows, or null when the call or parsing throws. In every case except a full page,
	 * isDataAvailable becomes false.
	 */
	private ArrayList<Memo> getMemos(String agentId, int pageno, String companyId) {

		ArrayList<Memo> loaded = new ArrayList<Memo>();

		final String METHOD_NAME = "ExecSQLs";
		final String SOAP_ACTION = "http://service.example/wserv/smartagent/"
				+ METHOD_NAME;

		int limit = 15;
		// Example: pageno 2 gives offset 30, so the nested query picks the newest 30 posts in the
		// same order and the outer query skips them to return rows 31 to 45. For pageno 0 the
		// nested TOP 0 matches nothing, so the first 15 rows are returned.
		int offset = pageno * limit;

		// Excludes the memos already loaded on previous pages
		String nestedSQL = "SELECT * FROM (SELECT TOP " + offset + " "
				+ "* FROM POST_Posting WHERE idCategory = 22"
				+ " ORDER BY dateDisplay DESC,post_id DESC) AS NEST_LVL1 "
				+ "WHERE post_id = POST_Posting.post_id";

		String query = "SELECT TOP " + limit + " "
				+ "* FROM POST_Posting WHERE  idCategory = 22"
				+ " AND NOT EXISTS (" + nestedSQL + ") "
				+ "ORDER BY dateDisplay DESC,post_id DESC";

		System.out.println("QUERY===>> " + query + "   pageno: " + pageno);

		SoapObject request = new SoapObject("http://service.example/wserv/smartagent",
				METHOD_NAME);

		request.addProperty("pCompanyID", companyId);
		request.addProperty("thePassW", "SERVICE_PASSWORD");
		request.addProperty("sqlLine", query);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Tells ksoap2 to format the envelope the way .NET services such as this ASMX endpoint
		// expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://www.service.example/wserv/smartagent.asmx");
		envelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);

			final SoapObject response = (SoapObject) envelope.getResponse();

			Log.d(TAG, "Response:" + response);

			// The result table sits in the second property of the response, and its first child
			// holds one SoapObject per row.
			SoapObject f = (SoapObject) response.getProperty(1);

			Log.d(TAG, "f :" + f);
			Log.d(TAG, "Count: " + f.getPropertyCount());

			if (f.getPropertyCount() > 0) {

				SoapObject t = (SoapObject) f.getProperty(0);

				Log.d(TAG, "t :" + t);
				Log.d(TAG, "Count: " + t.getPropertyCount());
				
				// A full page means more rows may exist, so the next call asks for the following
				// page. When the last 15 rows fill the page exactly, one further request returns
				// nothing.
				if (t.getPropertyCount() == limit) {
					page++;
					isDataAvailable = true;
				} else {
					isDataAvailable = false;
				}

				for (int i = 0; i < t.getPropertyCount(); i++) {

					SoapObject r = (SoapObject) t.getProperty(i);

					Memo item = new Memo();

					// Each missing column becomes an empty string, so the Memo fields set here are
					// never null.
					if (r.hasProperty("post_id")) {
						item.setPost_id(String.valueOf(r.getProperty("post_id")));
					} else {
						item.setPost_id("");
					}

					if (r.hasProperty("mainheader")) {
						item.setMainheader(String.valueOf(r
								.getProperty("mainheader")));
					} else {
						item.setMainheader("");
					}

					if (r.hasProperty("subheader")) {
						item.setSubheader(String.valueOf(r
								.getProperty("subheader")));
					} else {
						item.setSubheader("");
					}

					if (r.hasProperty("maincontent")) {
						item.setMaincontent(String.valueOf(r
								.getProperty("maincontent")));
					} else {
						item.setMaincontent("");
					}

					if (r.hasProperty("urllink")) {
						item.setUrllink(String.valueOf(r.getProperty("urllink")));
					} else {
						item.setUrllink("");
					}

					if (r.hasProperty("dateDisplay")) {
						item.setDateDisplay(String.valueOf(r
								.getProperty("dateDisplay")));
					} else {
						item.setDateDisplay("");
					}

					loaded.add(item);

				}

				System.out.println("Memos count ===>> " + loaded.size());

			} else {
				isDataAvailable = false;
			}

			return loaded;

		} catch (final Exception e) {
			e.printStackTrace();
			isDataAvailable = false;
		}
		return null;
	}

	private class GetMemosTask extends
			AsyncTask<String, Integer, ArrayList<Memo>> {

		/**
		 * Built from getActivity() when the task object is constructed, before execute is called.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Loading. Please wait...");
			dialog.setCancelable(false);
			dialog.show();

			// A fresh load starts over from the first page. This runs on the UI thread before
			// doInBackground reads page.
			page = 0;
			memos.clear();
		}

		@Override
		protected ArrayList<Memo> doInBackground(String... params) {

			return getMemos(params[0], page, params[1]);
		}

		@Override
		protected void onPostExecute(final ArrayList<Memo> success) {
			super.onPostExecute(success);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A fragment that has left its activity shows nothing any more.
			if (getActivity() == null) {
				return;
			}

			if (success != null) {
				memos.addAll(success);
			} else {
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			}

			// The scroll listener is attached only after the first batch, so endless loading
			// always begins from a populated list.
			if (memos.size() > 0) {

				adapter = new MemoAdapter(getActivity(), memos);
				lvMemos.setAdapter(adapter);

				lvMemos.setOnScrollListener(new EndlessScroll());

				tvNoItems.setVisibility(View.INVISIBLE);

			} else {
				tvNoItems.setVisibility(View.VISIBLE);
			}

		}
	}

	private class EndlessMemosTask extends
			AsyncTask<String, Integer, ArrayList<Memo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			trLoading.setVisibility(View.VISIBLE);
			isTaskProgress = true;
		}

		@Override
		protected ArrayList<Memo> doInBackground(String... params) {

			return getMemos(params[0], page, params[1]);
		}

		@Override
		protected void onPostExecute(final ArrayList<Memo> success) {
			super.onPostExecute(success);

			if (success != null) {
				memos.addAll(success);
			} else if (getActivity() != null) {
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			}

			// Refreshes the list even after a failure. adapter is already set here because this
			// task is started only by the listener that GetMemosTask attaches alongside it.
			adapter.notifyDataSetChanged();

			trLoading.setVisibility(View.GONE);

			// Removing the listener ends endless loading once the server returns anything other
			// than a full page.
			if (!isDataAvailable) {
				lvMemos.setOnScrollListener(null);
			}

			isTaskProgress = false;
		}
	}

	private class EndlessScroll implements AbsListView.OnScrollListener {

		public EndlessScroll() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			System.out
					.println("-------------------------------------");
			System.out.println(firstVisibleItem);
			System.out.println(visibleItemCount);
			System.out.println(totalItemCount);
			System.out
					.println("-------------------------------------");

			// Position just past the last visible row. It equals totalItemCount when the end of
			// the list is on screen.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			//if not in progress & more items
			if (!isTaskProgress && isDataAvailable) {
				
				// Fires when the visible end reaches the loaded count, page * 15. Example: after
				// the first full batch page is 1, so loading starts when row 15 comes into view;
				// after the second batch the trigger is 30.
				if ((page * 15) == lastInScreen) {
					
					System.out.println("Inside------------------------------" + (page * 15));

					// Without a network no task starts, isTaskProgress stays false, and the toast
					// repeats on later scroll events at the same position.
					if (mUtil.isNetworkAvailable(getActivity())) {
						new EndlessMemosTask()
								.execute(new String[] {
										agentId,
										companyId });
					} else {
						Util.showToast(getActivity(), "No Network available.");
					}

				}

			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

}
