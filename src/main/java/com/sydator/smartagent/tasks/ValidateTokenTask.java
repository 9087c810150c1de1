/*
 * Checks the stored company id and token with the service in the background and, when the service
 * names an agent, saves that agent's id and name to preferences. onPostExecute then opens the home
 * screen and finishes the calling activity, or shows a toast and leaves it open. It must be
 * executed from the UI thread of a live activity.
 */
package com.sydator.smartagent.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sydator.smartagent.HomeFragmentActivity;
import com.sydator.smartagent.utils.Util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Asks the service whom the stored token belongs to, keeps that agent's id and name, and opens
 * the home screen in place of the login screen.
 */
public class ValidateTokenTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = "SMART AGENT VALIDATE TOKEN";
	private final Activity activity;
	private final SharedPreferences prefs;

	public ValidateTokenTask(Activity activity) {
		this.activity = activity;
		// The default preferences, the same store AddSatActivity reads its token from.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String METHOD_NAME = "ValidateToken";
		String NAMESPACE = "http://agentservice.example/wserv/smartagent";
		String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("pCompanyID", prefs.getString("company_id", ""));
		request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
		request.addProperty("Token", prefs.getString("token", ""));

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"https://www.agentservice.example/wserv/smartagent.asmx");
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			Log.d(TAG, "Response:" + response);
			// Property 1 of the response holds the result rows; no children means the token
			// matched no agent.
			SoapObject root = (SoapObject) response.getProperty(1);
			if (root.getPropertyCount() > 0) {
				// Path: root, then its first table, then that table's first row; only that row is
				// read.
				SoapObject row = (SoapObject) ((SoapObject) root.getProperty(0)).getProperty(0);
				prefs.edit()
						.putString("agent_id", String.valueOf(row.getProperty("agent_id")))
						.putString("ag_name", String.valueOf(row.getProperty("ag_name")))
						.commit();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, including a response of another shape, ends as false.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			activity.startActivity(new Intent(activity, HomeFragmentActivity.class));
			activity.finish();
		} else {
			Util.showToast(activity, "Login Failed! Please try again.");
		}
	}
}
