/*
 * Fills the screen with a single JavaScript-enabled web view built in code rather than from a
 * layout.
 */
package com.sydator.smartagent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page of extra "extra_web_url", titled with extra "extra_title". */
@SuppressLint("SetJavaScriptEnabled")
public class SmartAgentWebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("extra_title"));
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("extra_web_url"));
	}
}
