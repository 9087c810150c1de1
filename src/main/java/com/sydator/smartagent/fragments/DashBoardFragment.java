/*
 * Shows the agent's production figures, name and profile picture, fetched from the Record_View
 * call of a SOAP service. onCreateView binds the views and click handlers. onActivityCreated reads
 * the agent id, company id and stored name from shared preferences and calls refreshDash, which a
 * refresh button in the host activity can also trigger. GetDashBoardTask runs getDashBoard off the
 * UI thread. That method fills the shared dashboardObject, and onPostExecute copies its values
 * into the text views and loads the picture through ImageLoader.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sydator.smartagent.R;
import com.sydator.smartagent.SmartAgentWebviewActivity;
import com.sydator.smartagent.utils.ImageLoader;
import com.sydator.smartagent.utils.Util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DashBoardFragment extends Fragment {

    /**
     * agentId and company_id are read in onActivityCreated and reused by every refresh.
     * ag_nickname is the fallback name when the response row has none.
     */
    private String agentId, company_id, ag_nickname;
    private static final String TAG = "SMART AGENT DASHBOARD";
    /**
     * Rebuilt by every getDashBoard call on the background thread and read by onPostExecute. It is
     * fully filled only when getDashBoard returns true.
     */
    private DashBoard dashboardObject;
    private TextView tvAgentNickName, tvFypMtd, tvCasesMtd, tvFypYtd, tvCasesYtd, tvaFypMtd, tvaFypYtd;
    private ImageView imProfilePic;
    private ImageLoader imageLoader;
    private Util mUtil;
    private TextView tvProduction;
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash_board, null);
        // prefs must be set before initiateUi, because the production click handler and
        // onActivityCreated both read from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        initiateUi(view);
        return view;
    }

    /**
     * Starts a new load each time it is called, including from the refresh button. Without a
     * network it only shows a toast, and the values already on screen stay.
     */
    private void refreshDash() {
        mUtil = new Util();
        if (mUtil.isNetworkAvailable(getActivity())) {
            new GetDashBoardTask().execute(new String[]{agentId, company_id});
        } else {
            Util.showToast(getActivity(), "No Network available.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        agentId = prefs.getString("agent_id", "");
        company_id = prefs.getString("company_id", "");
        ag_nickname = prefs.getString("ag_name", "");
        imageLoader = new ImageLoader(getActivity());
        mUtil = new Util();

        refreshDash();

    }

    private void initiateUi(View root) {
        tvAgentNickName = (TextView) root.findViewById(R.id.tv_agent_nick_name);
        tvFypMtd = (TextView) root.findViewById(R.id.tv_fyp_mtd);
        tvaFypMtd = (TextView) root.findViewById(R.id.tv_afyp_mtd);
        tvCasesMtd = (TextView) root.findViewById(R.id.tv_cases_mtd);
        tvFypYtd = (TextView) root.findViewById(R.id.tv_fyp_ytd);
        tvaFypYtd = (TextView) root.findViewById(R.id.tv_afyp_ytd);
        tvCasesYtd = (TextView) root.findViewById(R.id.tv_cases_ytd);
        imProfilePic = (ImageView) root.findViewById(R.id.im_user_pic);
        tvProduction = (TextView) root.findViewById(R.id.tvProduction);
        // The refresh button is looked up in the activity's layout, not the fragment's. The host
        // activity must therefore already contain im_refresh_dash when onCreateView runs;
        // otherwise refresh is null and setting its listener throws.
        View refresh = getActivity().findViewById(R.id.im_refresh_dash);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDash();
            }
        });
        tvProduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SmartAgentWebviewActivity.class);
                // The production page opens in a web view activity, with the current company id
                // from preferences appended as a query parameter.
                i.putExtra("extra_web_url", "https://service.example/link/?app=smartagent&page=production&companyid=" +
                        prefs.getString("company_id", ""));
                i.putExtra("extra_title", "Smart Agent");
                startActivity(i);

            }
        });
    }

    /**
     * Fetches the dashboard row for one agent, sending the token kept in preferences. It returns
     * true only when the response root holds at least one table. An empty root, or any exception
     * thrown while calling or reading, returns false and leaves dashboardObject with all fields
     * null.
     */
    private boolean getDashBoard(String agentId, String companyId) {
        dashboardObject = new DashBoard();
        String METHOD_NAME = "Record_View";
        String SOAP_ACTION = "http://service.example/wserv/smartagent/" + METHOD_NAME;

        SoapObject request = new SoapObject("http://service.example/wserv/smartagent", METHOD_NAME);
        request.addProperty("pCompanyID", companyId);
        request.addProperty("Token", prefs.getString("token", ""));
        request.addProperty("qModule", "Dashboard");
        request.addProperty("qID", agentId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.service.example/wserv/smartagent.asmx");
        envelope.setOutputSoapObject(request);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            Log.d(TAG, "Response:" + response.toString());
            // Property 1 of the response holds the data. Only the first row of its first table is
            // read, so any further rows are ignored.
            SoapObject root = (SoapObject) response.getProperty(1);

            if (root.getPropertyCount() > 0) {
                SoapObject rows = (SoapObject) root.getProperty(0);
                SoapObject row = (SoapObject) rows.getProperty(0);
                // Missing columns get display defaults: counts become "0" and amounts "RM 0.00".
                // Present amounts get the same prefix with no number formatting; for example, a
                // fyp_mtd of 1250.5 becomes "RM 1250.5".
                if (row.hasProperty("case_mtd")) {
                    dashboardObject.setCase_mtd(String.valueOf(row.getProperty("case_mtd")));
                } else {
                    dashboardObject.setCase_mtd("0");
                }
                if (row.hasProperty("fyp_mtd")) {
                    dashboardObject.setFyp_mtd("RM " + String.valueOf(row.getProperty("fyp_mtd")));
                } else {
                    dashboardObject.setFyp_mtd("RM 0.00");
                }
                if (row.hasProperty("afyp_mtd")) {
                    dashboardObject.setAfyp_mtd("RM " + String.valueOf(row.getProperty("afyp_mtd")));
                } else {
                    dashboardObject.setAfyp_mtd("RM 0.00");
                }
                if (row.hasProperty("case_ytd")) {
                    dashboardObject.setCase_ytd(String.valueOf(row.getProperty("case_ytd")));
                } else {
                    dashboardObject.setCase_ytd("0");
                }
                if (row.hasProperty("fyp_ytd")) {
                    dashboardObject.setFyp_ytd("RM " + String.valueOf(row.getProperty("fyp_ytd")));
                } else {
					dashboardObject.setFyp_ytd("RM 0.00");
				}
                if (row.hasProperty("afyp_ytd")) {
					dashboardObject.setAfyp_ytd("RM " + String.valueOf(row.getProperty("afyp_ytd")));
				} else {
					dashboardObject.setAfyp_ytd("RM 0.00");
				}
                if (row.hasProperty("ag_profilepic")) {
                    dashboardObject.setAg_profilepic(String.valueOf(row.getProperty("ag_profilepic")));
                } else {
                    dashboardObject.setAg_profilepic("");
                }
                // Without ag_name in the row, the name kept in preferences is shown instead.
                if (row.hasProperty("ag_name")) {
                    dashboardObject.setAg_nickname(String.valueOf(row.getProperty("ag_name")));
                } else {
                    dashboardObject.setAg_nickname(ag_nickname);
                }

                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One dashboard load behind a modal progress dialog that the back key cannot dismiss.
     */
    private class GetDashBoardTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Created with the task object, so the task must be constructed while the fragment is
         * attached to an activity.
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
        protected Boolean doInBackground(String... params) {
            return getDashBoard(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A true result means every dashboardObject field holds either a response value or a
            // default, so each view gets a non-null string.
            if (result) {
                System.out.println("DASHBOARD == >> " + result);
                tvAgentNickName.setText(dashboardObject.getAg_nickname());
                tvFypMtd.setText(dashboardObject.getFyp_mtd());
                tvCasesMtd.setText(dashboardObject.getCase_mtd());
                tvFypYtd.setText(dashboardObject.getFyp_ytd());
                tvCasesYtd.setText(dashboardObject.getCase_ytd());
                tvaFypMtd.setText(dashboardObject.getAfyp_mtd());
                tvaFypYtd.setText(dashboardObject.getAfyp_ytd());
                tvCasesYtd.setText(dashboardObject.getCase_ytd());
                // ImageLoader receives the profile picture value as stored, which is an empty
                // string when the row had none.
                imageLoader.DisplayImage(dashboardObject.getAg_profilepic(), imProfilePic);
            } else if (getActivity() != null) {
                Util.showToast(getActivity(), "Loading failed. Please try again.");
            }

        }
    }

    /**
     * Holder for the dashboard display strings. Values arrive already formatted, with amounts
     * carrying their RM prefix, so the getters are passed straight to setText.
     */
    public class DashBoard {

        private String case_mtd, case_ytd, fyp_mtd, fyp_ytd, afyp_mtd, afyp_ytd, ag_profilepic, ag_nickname;

        public String getCase_mtd() {
            return case_mtd;
        }

        public void setCase_mtd(String case_mtd) {
            this.case_mtd = case_mtd;
        }

        public String getCase_ytd() {
            return case_ytd;
        }

        public void setCase_ytd(String case_ytd) {
            this.case_ytd = case_ytd;
        }

        public String getFyp_mtd() {
            return fyp_mtd;
        }

        public void setFyp_mtd(String fyp_mtd) {
            this.fyp_mtd = fyp_mtd;
        }

        public String getFyp_ytd() {
            return fyp_ytd;
        }

        public void setFyp_ytd(String fyp_ytd) {
            this.fyp_ytd = fyp_ytd;
        }

        public String getAg_profilepic() {
            return ag_profilepic;
        }

        public void setAg_profilepic(String ag_profilepic) {
            this.ag_profilepic = ag_profilepic;
        }

        public String getAg_nickname() {
            return ag_nickname;
        }

        public void setAg_nickname(String ag_nickname) {
            this.ag_nickname = ag_nickname;
        }

        public String getAfyp_mtd() {
            return afyp_mtd;
        }

        public void setAfyp_mtd(String afyp_mtd) {
            this.afyp_mtd = afyp_mtd;
        }

        public String getAfyp_ytd() {
            return afyp_ytd;
        }

        public void setAfyp_ytd(String afyp_ytd) {
            this.afyp_ytd = afyp_ytd;
        }

    }
}
