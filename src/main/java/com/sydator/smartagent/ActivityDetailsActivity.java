/*
 * Shows one Activity object passed in the launching intent under the "activity" key, as a list
 * built by ActivityDetailAdapter under a title made from its date and its abbreviated day name.
 */
package com.sydator.smartagent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.sydator.smartagent.adapters.ActivityDetailAdapter;
import com.sydator.smartagent.model.Activity;
import com.sydator.smartagent.utils.Util;

@SuppressLint("ValidFragment")
public class ActivityDetailsActivity extends FragmentActivity {
	private Activity activity;
	private ListView listView;
	private ActivityDetailAdapter adapter;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_activity);

		activity = (Activity) getIntent().getSerializableExtra("activity");

		// Must run before the adapter and title are set, because both use the views it looks up.
		initiateUi();

		adapter = new ActivityDetailAdapter(this, activity);
		listView.setAdapter(adapter);

		// The day name is cut to three characters, so "Monday" shows as "(Mon)" after the date; a
		// name shorter than three characters would throw.
		tvTitle.setText(Util.formatDate(activity.getDateActivity()) + " ("
				+ activity.getaDayName().substring(0, 3) + ")");
	}

	private void initiateUi() {
		listView = (ListView) findViewById(R.id.listView1);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}
}
