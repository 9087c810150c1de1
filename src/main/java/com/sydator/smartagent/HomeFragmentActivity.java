/*
 * Hosts the main screen: a tab bar of seven tabs whose order in TITLES matches the fragments that
 * newFragment builds. Selecting a tab swaps a new fragment into the container and shows only the
 * header controls that tab uses: refresh on the dashboard, search on policies, today on events,
 * and calendar, add and refresh on the activity tab. Only the search button is wired here; the
 * getters expose the other header views to outside code.
 */
package com.sydator.smartagent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sydator.smartagent.fragments.ActivityFragment;
import com.sydator.smartagent.fragments.AnnouncementsFragment;
import com.sydator.smartagent.fragments.DashBoardFragment;
import com.sydator.smartagent.fragments.MemosFragment;
import com.sydator.smartagent.fragments.PoliciesFragment;
import com.sydator.smartagent.fragments.UpcomingEventsFragment;
import com.sydator.smartagent.fragments.VideosFragment;

/**
 * The main screen after login: one tab for each of the seven fragments, and the header controls
 * that the shown fragment uses.
 */
public class HomeFragmentActivity extends SherlockFragmentActivity implements ActionBar.TabListener {
	/**
	 * Index i is tab position i; newFragment and onTabSelected both depend on this order.
	 */
	private static final String[] TITLES = { "Dashboard", "Policies", "Announcements", "Memos",
			"Videos", "Events", "Activity" };
	private View imRefreshDash, btnSearch, btnToday, btnCalendar, btnAdd, btnRefreshActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		imRefreshDash = findViewById(R.id.im_refresh_dash);
		btnSearch = findViewById(R.id.btn_search);
		btnToday = findViewById(R.id.btn_today);
		btnCalendar = findViewById(R.id.btn_calendar);
		btnAdd = findViewById(R.id.btn_add);
		btnRefreshActivity = findViewById(R.id.btn_refresh_activity);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeFragmentActivity.this, PoliciesSearchActivity.class));
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String title : TITLES) {
			// Adding the first tab selects it, so onTabSelected already runs here for the
			// dashboard.
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	public View getCalendarButton() {
		return btnCalendar;
	}

	public View getAddButton() {
		return btnAdd;
	}

	public View getRefreshActivityButton() {
		return btnRefreshActivity;
	}

	public View getTodayButton() {
		return btnToday;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int position = tab.getPosition();
		show(imRefreshDash, position == 0);
		show(btnSearch, position == 1);
		show(btnToday, position == 5);
		show(btnCalendar, position == 6);
		show(btnAdd, position == 6);
		show(btnRefreshActivity, position == 6);
		// The tab bar commits ft after this returns, so it must not be committed here.
		ft.replace(R.id.fl_container, newFragment(position));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private static void show(View view, boolean shown) {
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * Positions 0 to 5 map one to one; 6 or any other value gives ActivityFragment.
	 */
	private static Fragment newFragment(int position) {
		switch (position) {
		case 0:
			return new DashBoardFragment();
		case 1:
			return new PoliciesFragment();
		case 2:
			return new AnnouncementsFragment();
		case 3:
			return new MemosFragment();
		case 4:
			return new VideosFragment();
		case 5:
			return new UpcomingEventsFragment();
		default:
			return new ActivityFragment();
		}
	}
}
