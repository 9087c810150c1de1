/*
 * Loads postings of category 11 from a SOAP service in pages of fifteen and shows them in a list.
 * Tapping a row opens YoutubeVideoViewActivity with the id cut out of that row's link.
 * onActivityCreated reads the agent and company ids from default shared preferences and runs
 * GetVideosTask once, behind a blocking progress dialog. When that first load yields rows, an
 * EndlessScroll listener starts EndlessVideosTask each time the end of the loaded rows comes into
 * view. Both tasks call getVideos on a background thread; it advances the shared page counter and
 * sets isDataAvailable, while isTaskProgress keeps two scroll loads from overlapping.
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

import com.sydator.smartagent.R;
import com.sydator.smartagent.YoutubeVideoViewActivity;
import com.sydator.smartagent.adapters.VideosAdapter;
import com.sydator.smartagent.model.Video;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VideosFragment extends Fragment {

	private static final String TAG = "SMART AGENT VIDEOS";
	/**
	 * Backing list handed to VideosAdapter; both tasks append to it and never clear it, so list
	 * positions and indexes into this list stay the same.
	 */
	public ArrayList<Video> videos = new ArrayList<Video>();
	private ListView lvVideos;
	private VideosAdapter adapter;
	private TableRow trLoading;
	private TextView tvNoItems;

	private SharedPreferences prefs;
	private String agentId, companyId;

	/**
	 * Count of full pages fetched so far; getVideos raises it only when a response holds exactly
	 * fifteen rows, and both the skip query and the scroll trigger read it.
	 */
	private int page = 0;

	private Util mUtil;

	/**
	 * Stays true until a response is empty, shorter than a page or fails; once false, the scroll
	 * listener is removed after the next EndlessVideosTask.
	 */
	private boolean isDataAvailable = true;

	/**
	 * Set and cleared only by EndlessVideosTask, on the UI thread.
	 */
	private boolean isTaskProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list view with id lv_policies inside fragment_policies hosts the video rows.
		View view = inflater.inflate(R.layout.fragment_policies, null);
		lvVideos = (ListView) view.findViewById(R.id.lv_policies);
		lvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent i = new Intent(getActivity(),YoutubeVideoViewActivity.class);
				// The extra named "video_url" carries the extracted id, not the full link, and is
				// "" when the link matches none of the known forms.
				i.putExtra("video_url", getVideoId(videos.get(position).getUrllink()));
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

		// Runs only once per activity creation; without a network only a toast appears and the
		// list stays empty.
		if (mUtil.isNetworkAvailable(getActivity())) {
			new GetVideosTask().execute(agentId,companyId);
		} else {
			Util.showToast(getActivity(), "No Network available.");
		}
	}
	
	/**
	 * The lookbehind starts the match right after "watch?v=", "/videos/" or "embed/", and the
	 * match stops at the first '#', '&' or '?'. Example: ".../watch?v=abc123&t=5" gives "abc123".
	 * The first match wins; with no match the result is "".
	 */
	private String getVideoId(String url){
		
		String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(url);
        if(matcher.find()) {
        	return matcher.group();
        } 
        else
        	return "";
	}

	private class GetVideosTask extends
			AsyncTask<String, Integer, ArrayList<Video>> {

		/**
		 * Built in the field initializer, so the task must be created while the fragment is
		 * attached and getActivity() is not null.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Loading. Please wait...");
			// Not cancelable, so the user waits until the response or the failure arrives.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected ArrayList<Video> doInBackground(String... params) {

			// page is read here, on the background thread, at the moment the load starts.
			return getVideos(params[0],page,params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<Video> result) {
			super.onPostExecute(result);

			// Dismissed before the attachment check, so the dialog never outlives a detached
			// fragment.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A fragment that has left its activity shows nothing any more.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				videos.addAll(result);
			} else {
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			}
			
			// The adapter and scroll listener are attached only when there is at least one row.
			// With zero rows, including after a failed first load, only the "no items" text shows
			// and scrolling never loads more.
			if(videos.size() > 0){
			adapter = new VideosAdapter(getActivity(), videos);
			lvVideos.setAdapter(adapter);
			// Attached after the adapter exists, because EndlessVideosTask calls
			// adapter.notifyDataSetChanged().
			lvVideos.setOnScrollListener(new EndlessScroll());
			tvNoItems.setVisibility(View.INVISIBLE);
			
			}else{
				tvNoItems.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Builds a paged SELECT, sends it through the ExecSQLs SOAP call and maps each returned row to
	 * a Video. Runs on a background thread and changes page and isDataAvailable as a side effect.
	 * Returns the rows, possibly an empty list, or null when any exception occurs.
	 */
	private ArrayList<Video> getVideos(String agentId, int page, String companyId) {
		ArrayList<Video> loaded = new ArrayList<Video>();
		String METHOD_NAME = "ExecSQLs";
		String SOAP_ACTION = "http://service.example/wserv/smartagent/" + METHOD_NAME;

		// Must equal the literal 15 used in EndlessScroll.onScroll, or the scroll trigger never
		// fires.
		int PAGINATION = 15;

		// Skips the rows already loaded on earlier pages
		String query_skip = "SELECT * FROM (SELECT TOP "
				+ (page * PAGINATION)
				+ " * FROM POST_Posting WHERE idCategory = 11 ORDER BY dateDisplay DESC,post_id DESC) AS NEST_LVL1 WHERE post_id = POST_Posting.post_id";

		// Takes the next fifteen rows in the same order after excluding the first page*15.
		// Example: page = 2 excludes TOP 30, so rows 31 to 45 come back. With page = 0, TOP 0
		// excludes nothing and rows 1 to 15 come back.
		String query = "SELECT TOP " + PAGINATION + " * FROM POST_Posting WHERE  idCategory = 11 AND NOT EXISTS ("
				+ query_skip + ") ORDER BY dateDisplay DESC,post_id DESC";

		System.out.println("QUERY===>> " + query + "   pageno: " + page);
		SoapObject request = new SoapObject("http://service.example/wserv/smartagent",METHOD_NAME);
		request.addProperty("pCompanyID", companyId);
		request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
		request.addProperty("sqlLine", query);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.service.example/wserv/smartagent.asmx");
		envelope.setOutputSoapObject(request);

		try {

			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Property 1 of the response is read as a container; its first child is read as the
			// table, and each child of that table is one row.
			SoapObject response = (SoapObject) envelope.getResponse();

			Log.d(TAG, "Response:" + response);

			SoapObject f = (SoapObject) response.getProperty(1);
			Log.d(TAG, "f :" + f);
			Log.d(TAG, "Count: " + f.getPropertyCount());
			// A container with no children means no rows are left: an empty list returns and
			// paging stops.
			if (f.getPropertyCount() > 0) {

				SoapObject t = (SoapObject) f.getProperty(0);
				Log.d(TAG, "t :" + t);
				Log.d(TAG, "Count: " + t.getPropertyCount());

				// A full page of exactly fifteen rows means more may follow, so page advances.
				// Example: 15 rows on page 0 set page to 1; 9 rows leave page alone and set
				// isDataAvailable to false.
				if(t.getPropertyCount() == PAGINATION){
					this.page = this.page + 1;
					isDataAvailable = true;
				}else{
					isDataAvailable = false;
				}

				for (int i = 0; i < t.getPropertyCount(); i++) {

					SoapObject videoItem = (SoapObject) t.getProperty(i);

					Video video = new Video();
					// Each missing column becomes "", so these six Video fields are never left
					// null by this loop.
					if(videoItem.hasProperty("post_id"))
						video.setPost_id(String.valueOf(videoItem.getProperty("post_id")));
					else
						video.setPost_id("");
					if(videoItem.hasProperty("mainheader"))
						video.setMainheader(String.valueOf(videoItem.getProperty("mainheader")));
					else
						video.setMainheader("");
					if(videoItem.hasProperty("subheader"))
						video.setSubheader(String.valueOf(videoItem.getProperty("subheader")));
					else
						video.setSubheader("");
					if(videoItem.hasProperty("maincontent"))
						video.setMaincontent(String.valueOf(videoItem
								.getProperty("maincontent")));
					else
						video.setMaincontent("");
					if(videoItem.hasProperty("urllink")){
						video.setUrllink(String.valueOf(videoItem.getProperty("urllink")));
						// Derived the same way as in the click handler, through getVideoId.
						video.setVideoId(getVideoId(video.getUrllink()));
					}
					else{
						video.setUrllink("");
						video.setVideoId("");
					}
					if(videoItem.hasProperty("dateDisplay"))
						video.setDateDisplay(String.valueOf(videoItem.getProperty("dateDisplay")));
					else
						video.setDateDisplay("");
					loaded.add(video);

				}
				
				System.out.println("Videos count ===>> "+loaded.size());
			}else{
				isDataAvailable = false;
			}
			return loaded;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether network, a bad cast or a missing property index, stops further
			// paging; the null result makes the caller show a toast.
			isDataAvailable = false;
		}
		return null;
	}
	
	private class EndlessScroll implements AbsListView.OnScrollListener{
		
		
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

			// Fires when no load is running, more data is expected, and the last visible position
			// equals page*15, the number of rows loaded while every page was full. Example: page =
			// 1, first visible 10 plus 5 visible = 15, so a load starts. onScroll repeats often;
			// isTaskProgress, set synchronously in onPreExecute, blocks duplicates.
			if (!isTaskProgress && isDataAvailable && ((page*15) == (firstVisibleItem + visibleItemCount))) {
				System.out
						.println("Inside------------------------------" + (page*15));
				
				if(mUtil.isNetworkAvailable(getActivity())){
					new EndlessVideosTask().execute(agentId,companyId);
				}else{
					// Repeats on every scroll callback that meets the condition while offline.
					Util.showToast(getActivity(), "No Network available.");
				}
			}
		}

	}
	
	private class EndlessVideosTask extends AsyncTask<String, Integer, ArrayList<Video>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The loading footer row stays visible until onPostExecute hides it.
			trLoading.setVisibility(View.VISIBLE);
			// Set on the UI thread before the background work starts, so the next onScroll
			// callback already sees it.
			isTaskProgress = true;
		}
		
		@Override
		protected ArrayList<Video> doInBackground(String... params) {
			
			return getVideos(params[0],page,params[1]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Video> result) {
			super.onPostExecute(result);
			
			// On failure the list keeps its rows, and the toast is skipped when the fragment is
			// detached.
			if (result != null) {
				videos.addAll(result);
			} else if (getActivity() != null) {
				Util.showToast(getActivity(), "Loading failed. Please try again.");
			}
			// The adapter wraps the same videos list, so notifying is enough to show the appended
			// rows.
			adapter.notifyDataSetChanged();
			
			trLoading.setVisibility(View.GONE);
			
			// A failed, short or empty load ends endless loading for good by removing the
			// listener.
			if(!isDataAvailable){
				lvVideos.setOnScrollListener(null);
			}
			
			// Cleared last, after the list and footer are updated, so a scroll during the update
			// cannot start another load.
			isTaskProgress = false;
		}
		
	}
}
