package com.sydator.smartagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support: starts the stand-in agent service (stubs/server) in its own JVM for each test
 * class, reads its data through its ExecSQLs method, and waits for the app's background work.
 */
public abstract class StubService {
	public static final String EMAIL = "demo@agent.example";
	public static final String PASSWORD = "demo123";
	public static final String COMPANY = "SA01";
	public static final String AGENT = "AG001";

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("stub.classpath"), "stubs.AgentServiceServer",
				System.getProperty("stub.keystore"), System.getProperty("stub.seed"))
				.redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
				.start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
				return;
			} catch (Exception notYet) {
				assertTrue("stand-in service exited, see target/stub-server.log", server.isAlive());
				Thread.sleep(100);
			}
		}
		fail("stand-in service did not start");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/** Fills the login form and taps the header's Login button. */
	public static void login(SherlockActivity activity, String email, String password, String company) {
		((EditText) activity.findViewById(R.id.ed_email)).setText(email);
		((EditText) activity.findViewById(R.id.ed_password)).setText(password);
		((EditText) activity.findViewById(R.id.ed_company_id)).setText(company);
		activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_login).performClick();
	}

	/** Signs the demo agent in through the login screen. */
	public static void signIn() throws InterruptedException {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		login(activity, EMAIL, PASSWORD, COMPANY);
		waitUntil(() -> activity.isFinishing());
		shadowOf(activity).getNextStartedActivity();
	}

	/** Scrolls the list to its last row, as the user would, and waits for what that loads. */
	public static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getAdapter().getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		waitUntil(() -> ((View) list.getParent()).findViewById(R.id.tr_loading).getVisibility() == View.GONE);
	}

	/** Asserts that the list asks for no further page: its loading row stays hidden a while. */
	public static void assertNoMoreLoading(ListView list) throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.tr_loading).getVisibility());
			Thread.sleep(25);
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Signs the demo agent in and opens the home screen on the given entry. */
	public static HomeFragmentActivity openHome(int entry) throws InterruptedException {
		signIn();
		HomeFragmentActivity home = Robolectric.setupActivity(HomeFragmentActivity.class);
		home.getSupportActionBar().setSelectedNavigationItem(entry);
		waitForLoading();
		return home;
	}

	/** Waits until no dialog (the app's "Please wait" ones) is showing. */
	public static void waitForLoading() throws InterruptedException {
		waitUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});
	}

	/** Runs SQL on the stand-in's data through its ExecSQLs method; the rows it gives. */
	public static List<SoapObject> sql(String sql) throws Exception {
		SoapObject request = new SoapObject("http://service.example/wserv/smartagent", "ExecSQLs");
		request.addProperty("pCompanyID", COMPANY);
		request.addProperty("sqlLine", sql);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		new HttpTransportSE("https://www.service.example/wserv/smartagent.asmx").call("ExecSQLs", envelope);
		SoapObject root = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(1);
		List<SoapObject> rows = new ArrayList<SoapObject>();
		if (root.getPropertyCount() > 0) {
			SoapObject table = (SoapObject) root.getProperty(0);
			for (int i = 0; i < table.getPropertyCount(); i++) {
				rows.add((SoapObject) table.getProperty(i));
			}
		}
		return rows;
	}

	/** Runs the main looper and lets background work go on until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}
}
