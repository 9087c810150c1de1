/*
 * Signs an agent in through a SOAP call and then registers the device for push messages. The login
 * button checks the network and the three fields, then runs AgentLoginTask, which calls agentLogin
 * off the UI thread; agentLogin stores the email, company id and a returned token in shared
 * preferences. When login succeeds and a non-empty token is stored, the task runs the token
 * validation task and pushnotificationRegistration, which installs the static mHandler. A message
 * with what 1 sent to that handler builds url_for_push and runs PushRegistrationTask, which
 * fetches the URL and sets the login flag. The editPrefs editor is created in agentLogin and
 * reused by every later step, so those steps depend on a successful login having come first.
 */
package com.sydator.smartagent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gcm.GCMRegistrar;
import com.sydator.smartagent.tasks.ValidateTokenTask;
import com.sydator.smartagent.utils.Constants;
import com.sydator.smartagent.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends SherlockActivity {

	private static final String TAG = "SMART AGENT LOGIN";
	private TextView tvForgotPassword;
	private EditText edEmail, edPassword, edCompanyId;
	private Button btnLogin;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editPrefs;

	private ValidateTokenTask validateTokenTask;

	private Util mUtil;

	/**
	 * Public and static, and null until pushnotificationRegistration assigns it.
	 */
	public static Handler mHandler;
	/**
	 * Written only by the handler's case 1 and read by PushRegistrationTask.doInBackground, so it
	 * stays empty until that message has been handled.
	 */
	private String url_for_push = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mUtil = new Util();
		View customHeader = LayoutInflater.from(this).inflate(
				R.layout.login_header, null);
		btnLogin = (Button) customHeader.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three field checks must pass; because && short-circuits, a failed email
				// check skips the other two.
				if (mUtil.isNetworkAvailable(LoginActivity.this)) {
					if (Util.emailValidator(edEmail) && Util.validateEmpty(edPassword)
							&& Util.validateEmpty(edCompanyId)) {
						System.out.println("Validation success");
						// The order of the array matters: doInBackground reads it by index as
						// email, password and company id.
						new AgentLoginTask()
								.execute(new String[] {
										edEmail.getText().toString(),
										edPassword.getText().toString(),
										edCompanyId.getText().toString() });
					}
				} else {
					Util.showToast(LoginActivity.this,"No Network available.");
				}
			}
		});

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		customHeader.setLayoutParams(lp);
		getSupportActionBar().setTitle("SMART AGENT");
		// The inflated header, which carries the login button, is shown as the action bar's custom
		// view and placed on the right.
		getSupportActionBar().setCustomView(customHeader);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		initiateUi();
		
		// Created once per activity instance and executed only from AgentLoginTask.onPostExecute
		// after a successful login.
		validateTokenTask = new ValidateTokenTask(LoginActivity.this);
	}

	private void initiateUi() {
		edEmail = (EditText) findViewById(R.id.ed_email);
		edPassword = (EditText) findViewById(R.id.ed_password);
		edCompanyId = (EditText) findViewById(R.id.ed_company_id);
		tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
		tvForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Blocking SOAP 1.1 call, run from AgentLoginTask.doInBackground. It returns true only when
	 * the response's second property has at least one child. Any exception, including a failed
	 * cast while walking the response, is caught and gives false.
	 */
	public boolean agentLogin(String email, String password, String companyId) {
		String METHOD_NAME = "LoginByEmail";
		String NAMESPACE = "http://agentservice.example/wserv/smartagent";
		String URL = "https://www.agentservice.example/wserv/smartagent.asmx";
		String SOAP_ACTION = "http://agentservice.example/wserv/smartagent/" + METHOD_NAME;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
		request.addProperty("Email", email);
		request.addProperty("Password", password);
		request.addProperty("pCompanyID", companyId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// ksoap2's .NET compatibility mode, matching the .asmx endpoint.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		envelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject responseObj = (SoapObject) envelope.getResponse();

			Log.d(TAG, "Response:" + responseObj);

			// The result is read by position: property 1 of the response, then its first child,
			// then that child's first child, which may carry MyMessage. If f has no properties,
			// nothing is stored and the method returns false.
			SoapObject f = (SoapObject) responseObj.getProperty(1);

			Log.d(TAG, "f :" + f);

			Log.d(TAG, "Count: " + f.getPropertyCount());

			if (f.getPropertyCount() > 0) {
				SoapObject t = (SoapObject) f.getProperty(0);

				Log.d(TAG, "t :" + t);

				SoapObject next = (SoapObject) t.getProperty(0);

				Log.d(TAG, "next :" + next);

				Log.d(TAG, "Count: " + next.getPropertyCount());

				// This editor is kept in the field and reused by pushnotificationRegistration and
				// PushRegistrationTask.
				editPrefs = prefs.edit();
				editPrefs.putString("user_name", email);
				editPrefs.putString("company_id", companyId);

				// Without MyMessage no token is written here, so AgentLoginTask's token check sees
				// whatever value prefs already held.
				if (next.hasProperty("MyMessage")) {
					editPrefs.putString("token",
							String.valueOf(next.getProperty("MyMessage")));
				}
				// commit writes synchronously, so the token is readable by the time onPostExecute
				// checks it.
				editPrefs.commit();
				
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	@SuppressLint("HandlerLeak")
	private void pushnotificationRegistration() {
		GCMRegistrar.checkDevice(LoginActivity.this);
		GCMRegistrar.checkManifest(LoginActivity.this);
		final String regId = GCMRegistrar.getRegistrationId(LoginActivity.this);
		if (regId.equals("")) {
			// Registers the device with GCM.
			Log.e("RegId: ", "not registered...");
			GCMRegistrar.register(LoginActivity.this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM.
			Log.v("RegId: ", "Already registered: " + regId);
			// An already registered device is marked logged in here, without waiting for the push
			// registration request.
			editPrefs.putBoolean("login", true);
			editPrefs.commit();
		}

		// Captured once and reused both in the push URL and in the value stored for logout.
		final String UDID = Settings.System.getString(super.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// Created on the UI thread, so handleMessage and the task it starts run from the UI
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Log.e("RegId: ", ""
							+ GCMRegistrar
									.getRegistrationId(getApplicationContext()));

					String deviceName = Build.MODEL;
					String deviceVersion = Build.VERSION.RELEASE;
					final PackageManager pm = getApplicationContext()
							.getPackageManager();
					ApplicationInfo ai;
					String applicationName = null;
					try {
						ai = pm.getApplicationInfo(getPackageName(), 0);
					} catch (final PackageManager.NameNotFoundException e) {
						ai = null;
					}
					// Falls back to "(unknown)" when the package lookup fails.
					applicationName = (String) (ai != null ? pm
							.getApplicationLabel(ai) : "(unknown)");
					PackageInfo pInfo = null;

					try {
						pInfo = getPackageManager().getPackageInfo(
								getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					String version = pInfo.versionName;
					// agent_id and company_id come from prefs, with an empty string when absent;
					// the device token is Constants.registrationId, not the regId read above.
					url_for_push = "http://agentservice.example/push/apns.aspx?task=register&clientid="
							+ prefs.getString("agent_id", "")
							+ "&appname="
							+ applicationName
							+ "&appversion="
							+ version
							+ "&deviceuid="
							+ UDID
							+ "&devicetoken="
							+ Constants.registrationId
							+ "&devicename="
							+ deviceName
							+ "&companyid="
							+ prefs.getString("company_id", "")
							+ "&devicemodel="
							+ Build.MODEL
							+ "&deviceversion="
							+ deviceVersion
							+ "&pushbadge=-1&pushalert=-1&pushsound=-1&development=0&status=-1";
					// Only spaces are escaped; a model such as "Nexus 5" becomes "Nexus%205", and
					// other characters pass through unchanged.
					url_for_push = url_for_push.replace(" ", "%20");
					System.out.println("url_push " + url_for_push);

					// The version, device id and app name are stored under the _logout keys.
					editPrefs.putString("version_logout", version);
					editPrefs.putString("deviceuid_logout", UDID);
					editPrefs.putString("appname_logout", applicationName);
					editPrefs.commit();

					if (mUtil.isNetworkAvailable(LoginActivity.this)) {
						new PushRegistrationTask(LoginActivity.this).execute();
					} else {
						Util.showToast(LoginActivity.this,
								"No Network available.");
					}

					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Blocking HTTP GET that has to run off the UI thread. It returns the body as a string, or
	 * null after any encoding, protocol or I/O error, which is only printed.
	 */
	public String getXmlFromUrl(String url) {
		String response = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			response = EntityUtils.toString(httpEntity);

			System.out.println(response);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("parsing response: " + response);
		return response;
	}

	/**
	 * Fetches url_for_push in the background behind a non-cancelable progress dialog, then reports
	 * success.
	 */
	public class PushRegistrationTask extends AsyncTask<Void, Void, Void> {

		private Activity activity;
		String response;
		private ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

		public PushRegistrationTask(Activity act) {
			activity = act;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the field when the task runs, so it sends the URL built just before execute.
			response = getXmlFromUrl(url_for_push);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Skipping the dialog while the activity is finishing avoids showing a window for an
			// activity that is going away.
			if (!isFinishing()) {
				dialog.setMessage("Please wait...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);
			// The toast and the login flag follow whatever the response was, including null.
			if (!isFinishing()) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			System.out.println("response: " + response);
			Util.showToast(LoginActivity.this, "Login Successful.");
			editPrefs.putBoolean("login", true);
			editPrefs.commit();
		}

	}
	
	/**
	 * Runs agentLogin behind a non-cancelable progress dialog and, on success, starts token
	 * validation and push registration.
	 */
	private class AgentLoginTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog dialog = new ProgressDialog(
				LoginActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Logging in. Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			return agentLogin(param[0], param[1], param[2]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Both the boolean result and a non-empty stored token are required; token validation
			// starts before the push registration setup.
			if (result && prefs.getString("token", "") != null
					&& !"".equals(prefs.getString("token", ""))) {
				validateTokenTask.execute();
				pushnotificationRegistration();
					
			} else {
				Util.showToast(LoginActivity.this, "Login Failed! Please try again.");
			}
		}
	}
}
