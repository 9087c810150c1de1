/*
 * Shows a paged list of announcements fetched from a SOAP service and opens a detail screen for a
 * tapped item. onActivityCreated starts GetAnnouncementsTask, which resets the page counter and
 * the shared list, runs getAnnouncements off the UI thread, and binds the result to the list view
 * with an EndlessScroll listener. When scrolling reaches the end of what is loaded, EndlessScroll
 * starts EndlessAnnouncementsTask, which fetches the next page through the same method and appends
 * it. The fields page, isDataAvailable and isTaskProgress are shared by these classes.
 * getAnnouncements advances page and sets isDataAvailable, and the tasks and the scroll listener
 * read them to decide whether another page may be requested.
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

import com.sydator.smartagent.AnnouncementDetailsActivity;
import com.sydator.smartagent.R;
import com.sydator.smartagent.adapters.AnnouncementAdapter;
import com.sydator.smartagent.model.Announcement;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AnnouncementsFragment extends Fragment {

    private static final String TAG = "SMART AGENT ANNOUNCEMENTS";

    private ListView lvAnnouncements;
    private AnnouncementAdapter adapter;
    private TableRow trLoading;
    private String agentId, companyId;
    private SharedPreferences prefs;
    /**
     * Every loaded page is appended here, in the order shown on screen. Because the detail
     * activity is given this same list reference, a tapped position indexes straight into it.
     */
    public ArrayList<Announcement> announcements = new ArrayList<Announcement>();
    /**
     * Number of full pages loaded so far. getAnnouncements skips page*15 rows, and increments this
     * only when a full page of 15 comes back.
     */
    private int page;
    /**
     * isDataAvailable turns false once a page comes back short, empty or failed, which stops
     * further loading. isTaskProgress is true while an append task runs, so scrolling cannot start
     * a second one.
     */
    private boolean isDataAvailable = true, isTaskProgress = false;
    private TextView tvNoItems;
    private Util mUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policies, null);
        lvAnnouncements = (ListView) view.findViewById(R.id.lv_policies);
        lvAnnouncements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent i = new Intent(getActivity(), AnnouncementDetailsActivity.class);
                // The detail activity gets only the tapped index and reads the item from the
                // static list set on the next line, so the position must match that list's order.
                i.putExtra("position", position);
                AnnouncementDetailsActivity.announcements = announcements;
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
        // The agent and company ids come from default shared preferences and fall back to empty
        // strings when nothing is stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        agentId = prefs.getString("agent_id", "");
        companyId = prefs.getString("company_id", "");
        mUtil = new Util();
        // Without a network no task runs, so the list stays empty and no scroll listener is ever
        // attached.
        if (mUtil.isNetworkAvailable(getActivity())) {
            new GetAnnouncementsTask().execute(new String[]{agentId, companyId});
        } else {
            Util.showToast(getActivity(), "No Network available.");
        }
    }

    /**
     * Runs one paged SQL query through the service's ExecSQLs call and maps each returned row to
     * an Announcement. It returns the page's items on success, possibly none, and null on any
     * exception. As side effects it advances this.page and sets isDataAvailable. Both tasks call
     * it from doInBackground, off the UI thread.
     */
    private ArrayList<Announcement> getAnnouncements(String agentId, int page, String companyId) {
        ArrayList<Announcement> loaded = new ArrayList<Announcement>();
        String METHOD_NAME = "ExecSQLs";
        String SOAP_ACTION = "http://service.example/wserv/smartagent/" + METHOD_NAME;
        // This page size must match the literal 15 used in EndlessScroll.onScroll, or the load
        // trigger will never line up with the loaded item count.
        int pageSize = 15;

        // Skips the rows already loaded on earlier pages
        String innerQuery = "SELECT * FROM (SELECT TOP " + page*pageSize + " * FROM POST_Posting WHERE idCategory = 21 ORDER BY dateDisplay DESC,post_id DESC) " +
                "AS NEST_LVL1 WHERE post_id = POST_Posting.post_id";
        // Worked example with pageSize 15: on page 0 the inner TOP 0 excludes nothing, so rows 1
        // to 15 are returned. On page 1 the inner TOP 15 matches the first 15 posts in the same
        // dateDisplay and post_id order, and NOT EXISTS drops them, giving rows 16 to 30. Both
        // queries must keep the same filter and ordering, or pages would overlap or skip rows.
        String query = "SELECT TOP "+pageSize+" * FROM POST_Posting WHERE  idCategory = 21 AND NOT EXISTS (" + innerQuery + ") ORDER BY dateDisplay DESC,post_id DESC";
        System.out.println("QUERY===>> " + query+"   pageno: "+page);

        SoapObject request = new SoapObject("http://service.example/wserv/smartagent", METHOD_NAME);
        request.addProperty("pCompanyID", companyId);
        request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
        request.addProperty("sqlLine", query);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 build the envelope in the form an ASP.NET service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.service.example/wserv/smartagent.asmx");
        envelope.setOutputSoapObject(request);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            Log.d(TAG, "Response:" + response);
            // Property 1 of the response holds the result data, and its first child holds one
            // entry per row. An empty root means no rows, which ends paging.
            SoapObject root = (SoapObject) response.getProperty(1);
            Log.d(TAG, "f :" + root);
            Log.d(TAG, "Count: " + root.getPropertyCount());
            if (root.getPropertyCount() > 0) {
                SoapObject rows = (SoapObject) root.getProperty(0);
                Log.d(TAG, "t :" + rows);
                Log.d(TAG, "Count: " + rows.getPropertyCount());
                // A full page means more rows may follow, so the page counter advances. A short
                // page, for example 9 rows, is the last one: page stays unchanged and further
                // loads are disabled. If the total is an exact multiple of 15, one more request
                // comes back with fewer than 15 rows or none, and paging stops then.
                if(rows.getPropertyCount()==pageSize){
                    this.page++;
                    isDataAvailable = true;
                } else {
                    isDataAvailable = false;
                }

                for (int i = 0; i < rows.getPropertyCount(); i++) {
                    SoapObject announcementItem = (SoapObject) rows.getProperty(i);
                    Announcement announcement = new Announcement();
                    // Each column missing from a row becomes an empty string, so no Announcement
                    // field is left null. Present values go through String.valueOf, which turns a
                    // null property value into the text null.
                    if (announcementItem.hasProperty("post_id")) {
                        announcement.setPost_id(String.valueOf(announcementItem.getProperty("post_id")));
                    } else {
                        announcement.setPost_id("");
                    }
                    if (announcementItem.hasProperty("mainheader")) {
                        announcement.setMainheader(String.valueOf(announcementItem.getProperty("mainheader")));
                    } else {
                        announcement.setMainheader("");
                    }
                    if (announcementItem.hasProperty("subheader")) {
                        announcement.setSubheader(String.valueOf(announcementItem.getProperty("subheader")));
                    } else {
                        announcement.setSubheader("");
                    }
                    if (announcementItem.hasProperty("maincontent")) {
                        announcement.setMaincontent(String.valueOf(announcementItem.getProperty("maincontent")));
                    } else {
                        announcement.setMaincontent("");
                    }
                    if (announcementItem.hasProperty("urllink")) {
                        announcement.setUrllink(String.valueOf(announcementItem.getProperty("urllink")));
                    } else {
                        announcement.setUrllink("");
                    }
                    if (announcementItem.hasProperty("image01")) {
                        announcement.setImage01(String.valueOf(announcementItem.getProperty("image01")));
                    } else {
                        announcement.setImage01("");
                    }
                    if (announcementItem.hasProperty("image02")) {
                        announcement.setImage02(String.valueOf(announcementItem.getProperty("image02")));
                    } else {
                        announcement.setImage02("");
                    }
                    if (announcementItem.hasProperty("image03")) {
                        announcement.setImage03(String.valueOf(announcementItem.getProperty("image03")));
                    } else {
                        announcement.setImage03("");
                    }
                    if (announcementItem.hasProperty("sortorder")) {
                        announcement.setSortorder(String.valueOf(announcementItem.getProperty("sortorder")));
                    } else {
                        announcement.setSortorder("");
                    }
                    if (announcementItem.hasProperty("idCategory")) {
                        announcement.setIdCategory(String.valueOf(announcementItem.getProperty("idCategory")));
                    } else {
                        announcement.setIdCategory("");
                    }
                    if (announcementItem.hasProperty("dateCreated")) {
                        announcement.setDateCreated(String.valueOf(announcementItem.getProperty("dateCreated")));
                    } else {
                        announcement.setDateCreated("");
                    }
                    if (announcementItem.hasProperty("dateDisplay")) {
                        announcement.setDateDisplay(String.valueOf(announcementItem.getProperty("dateDisplay")));
                    } else {
                        announcement.setDateDisplay("");
                    }
                    if (announcementItem.hasProperty("dateModified")) {
                        announcement.setDateModified(String.valueOf(announcementItem.getProperty("dateModified")));
                    } else {
                        announcement.setDateModified("");
                    }
                    if (announcementItem.hasProperty("category")) {
                        announcement.setCategory(String.valueOf(announcementItem.getProperty("category")));
                    } else {
                        announcement.setCategory("");
                    }
                    if (announcementItem.hasProperty("subcategory")) {
                        announcement.setSubcategory(String.valueOf(announcementItem.getProperty("subcategory")));
                    } else {
                        announcement.setSubcategory("");
                    }
                    if (announcementItem.hasProperty("youtube")) {
                        announcement.setYoutube(String.valueOf(announcementItem.getProperty("youtube")));
                    } else {
                        announcement.setYoutube("");
                    }
                    if (announcementItem.hasProperty("weblang")) {
                        announcement.setWeblang(String.valueOf(announcementItem.getProperty("weblang")));
                    } else {
                        announcement.setWeblang("");
                    }
                    if (announcementItem.hasProperty("poststatus")) {
                        announcement.setPoststatus(String.valueOf(announcementItem.getProperty("poststatus")));
                    } else {
                        announcement.setPoststatus("");
                    }
                    if (announcementItem.hasProperty("idCust")) {
                        announcement.setIdCust(String.valueOf(announcementItem.getProperty("idCust")));
                    } else {
                        announcement.setIdCust("");
                    }
                    loaded.add(announcement);
                }
                System.out.println("Policies count ===>> " + loaded.size());
            } else {
                isDataAvailable = false;
            }
            // Success returns the list even when it is empty, so callers can tell an empty page
            // from a failure, which returns null.
            return loaded;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request also clears isDataAvailable, so scrolling will not retry it. Every
            // path through this method sets the flag, so the next initial load recomputes it.
            isDataAvailable = false;
        }
        return null;
    }

    /**
     * Initial load that replaces whatever was loaded with the first page, behind a modal progress
     * dialog.
     */
    private class GetAnnouncementsTask extends AsyncTask<String, Integer, ArrayList<Announcement>> {

        /**
         * The dialog is built when the task object is created, so the task must be constructed
         * while the fragment is attached to an activity.
         */
        private ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading. Please wait...");
            dialog.setCancelable(false);
            dialog.show();
            // Resetting page and clearing the list before the fetch makes a repeated initial load
            // start from the first rows instead of appending duplicates.
            page = 0;
            announcements.clear();
        }

        @Override
        protected ArrayList<Announcement> doInBackground(String... params) {
            // page is read here on the background thread, after onPreExecute has set it to 0.
            return getAnnouncements(params[0], page, params[1]);
        }

        @Override
        protected void onPostExecute(ArrayList<Announcement> result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A fragment that has left its activity shows nothing any more.
            if (getActivity() == null) {
                return;
            }
            // result is null only on failure. An empty success adds nothing and falls through to
            // the no-items text.
            if (result != null) {
                announcements.addAll(result);
            } else {
                Util.showToast(getActivity(), "Loading failed. Please try again.");
            }
            if (announcements.size() > 0) {
                // A new adapter is made on each initial load. The scroll listener is attached only
                // here, after the adapter exists, which EndlessAnnouncementsTask relies on when it
                // calls notifyDataSetChanged.
                adapter = new AnnouncementAdapter(getActivity(), announcements);
                lvAnnouncements.setAdapter(adapter);
                lvAnnouncements.setOnScrollListener(new EndlessScroll());
                tvNoItems.setVisibility(View.INVISIBLE);
            } else {
                tvNoItems.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Appends the next page below the loaded items while a footer loading row is visible. Unlike
     * the initial task, it neither clears the list nor shows a dialog.
     */
    private class EndlessAnnouncementsTask extends AsyncTask<String, Integer, ArrayList<Announcement>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            trLoading.setVisibility(View.VISIBLE);
            // Set on the UI thread before the fetch starts, so further onScroll calls during the
            // request do not queue another task.
            isTaskProgress = true;
        }

        @Override
        protected ArrayList<Announcement> doInBackground(String... params) {
            return getAnnouncements(params[0], page, params[1]);
        }

        @Override
        protected void onPostExecute(ArrayList<Announcement> result) {
            super.onPostExecute(result);
            if (result != null) {
                announcements.addAll(result);
            } else if (getActivity() != null) {
                Util.showToast(getActivity(), "Loading failed. Please try again.");
            }
            // Called on success and failure alike, before the footer row is hidden.
            adapter.notifyDataSetChanged();
            trLoading.setVisibility(View.GONE);
            // Once the last page has arrived or a load failed, the listener is removed so no
            // further scroll events reach EndlessScroll.
            if (!isDataAvailable) {
                lvAnnouncements.setOnScrollListener(null);
            }
            // Cleared last, after the view updates, so the next scroll check sees the new page
            // value and item count.
            isTaskProgress = false;
        }

    }

    /**
     * Triggers the next page load from scroll events; only onScroll does any work.
     */
    private class EndlessScroll implements AbsListView.OnScrollListener {

        public EndlessScroll() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Example: after the first full page, page is 1, so a load starts when
            // firstVisibleItem plus visibleItemCount equals 15, that is, when item 15, the last
            // one loaded, is on screen. The test is an exact match and onScroll fires repeatedly,
            // so isTaskProgress is what keeps it to one request per page.
            if (!isTaskProgress && isDataAvailable) {
                // Load the next page once the last loaded item becomes visible
                if (page * 15 == (firstVisibleItem + visibleItemCount)) {
                    // Without a network only a toast appears; the listener stays attached, so the
                    // next scroll event at the end tries again.
                    if (mUtil.isNetworkAvailable(getActivity())) {
                        new EndlessAnnouncementsTask().execute(new String[]{agentId, companyId});
                    } else {
                        Util.showToast(getActivity(), "No Network available.");
                    }
                }
            }

        }

    }
}
