/*
 * Shows one announcement at a time from the shared static list: its header, its formatted date and
 * its HTML body. Up and down arrows step through the list, and a share button sends the header and
 * the body as plain text. The intent's position picks the first item, and the position field then
 * tracks the item on show, so every handler reads the list at that same index.
 */
package com.sydator.smartagent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydator.smartagent.model.Announcement;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class AnnouncementDetailsActivity extends Activity {
	private TextView tvDateDisplay, tvMainHeader, tvTitle;
	private WebView webviewContent;
	private ImageView imUp, imDown, imShare;
	private int position;

	/**
	 * Shared through a static field, so it lives only as long as the process does.
	 */
	public static ArrayList<Announcement> announcements = new ArrayList<Announcement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_announcement_details);
		position = getIntent().getIntExtra("position", 0);
		// A rebuilt process starts with an empty list: there is nothing to show.
		if (position >= announcements.size()) {
			finish();
			return;
		}
		initiateUi();
		loadDetails(position);
	}

	private void initiateUi() {
		imUp = (ImageView) findViewById(R.id.im_up);
		imDown = (ImageView) findViewById(R.id.im_down);
		imShare = (ImageView) findViewById(R.id.im_share);

		tvDateDisplay = (TextView) findViewById(R.id.tv_display_date);
		tvMainHeader = (TextView) findViewById(R.id.tv_main_header);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		webviewContent = (WebView) findViewById(R.id.web_view_content);

		tvTitle.setText("Announcements");

		imUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stops at the first item; a click there just reloads it.
				if (position > 0) {
					position--;
				}
				loadDetails(position);
			}
		});

		imDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stops at the last item, index size - 1.
				if (position < announcements.size() - 1) {
					position++;
				}
				loadDetails(position);
			}
		});
		imShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Announcement announcement = announcements.get(position);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, announcement.getMainheader());
				// The body is HTML; fromHtml strips the tags so the shared text reads as plain
				// words.
				share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(announcement.getMaincontent()).toString());
				startActivity(Intent.createChooser(share, "Share"));
			}
		});
	}

	/**
	 * Reads every value from the list at pos, so pos must be a valid index.
	 */
	private void loadDetails(int pos) {
		tvMainHeader.setText(announcements.get(pos).getMainheader());
		// formatDate returns the raw text when it is not in the service's date form.
		tvDateDisplay.setText(Util.formatDate(announcements.get(pos).getDateDisplay()));
		webviewContent.getSettings().setJavaScriptEnabled(true);
		// The content is passed as text with empty base and history URLs, not loaded from a link.
		webviewContent.loadDataWithBaseURL("", announcements.get(pos).getMaincontent(),
				"text/html", "UTF-8", "");
		webviewContent.setBackgroundColor(Color.TRANSPARENT);
	}
}
