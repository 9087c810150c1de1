/*
 * Shows one memo at a time from the shared static list in a WebView, starting at the index in the
 * intent extra position, which defaults to 0. The up and down icons move that index within the
 * list's bounds and reload the view; the date and header views are hidden and the share icon is
 * shrunk to nothing.
 */
package com.sydator.smartagent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydator.smartagent.model.Memo;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class MemoActivity extends Activity {
	private TextView tvDateDisplay, tvMainHeader, tvTitle;
	private WebView webviewContent;
	private ImageView imUp, imDown, imShare;
	private int position;

	/**
	 * Public and static and not filled in this class; the up and down buttons use its indexes as
	 * positions.
	 */
	public static ArrayList<Memo> memos = new ArrayList<Memo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_announcement_details);
		position = getIntent().getIntExtra("position", 0);
		// A rebuilt process starts with an empty list: there is nothing to show.
		if (position >= memos.size()) {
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

		tvDateDisplay.setVisibility(View.GONE);
		tvMainHeader.setVisibility(View.GONE);
		tvTitle.setText("Memos");

		imUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// At index 0 the same memo is reloaded; otherwise the index drops by one, so 3
				// becomes 2.
				if (position >= 0) {
					if(position==0){
						
					}
					else{
						position--;
					}
					loadDetails(position);
				}
			}
		});

		imDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				System.out.println("position in down === >> " + position);
				// At the last index the same memo is reloaded; with 5 memos, position 4 stays 4.
				if (position < memos.size()) {
					System.out.println("position in down === >> " + position);
					if(position==memos.size()-1){
						
					}
					else{
						position++;
					}
					loadDetails(position);
				}
			}
		});
		// Zero width and height hide the share icon while it stays in the layout.
		imShare.getLayoutParams().width = 0;
		imShare.getLayoutParams().height = 0;
	}

	/**
	 * Header and date are still set although their views are hidden. The content is loaded as HTML
	 * with JavaScript on and an empty base URL.
	 */
	private void loadDetails(int pos) {
		tvMainHeader.setText(memos.get(pos).getMainheader());
		tvDateDisplay.setText(Util.formatDate(memos.get(pos).getDateDisplay()));
		webviewContent.getSettings().setJavaScriptEnabled(true);
		webviewContent.loadDataWithBaseURL("", memos.get(pos).getMaincontent(),
				"text/html", "UTF-8", "");
		webviewContent.setBackgroundColor(Color.TRANSPARENT);
	}
}
