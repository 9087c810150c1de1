/*
 * Feeds a list view one row per model Activity, taken from the list given to the constructor. Each
 * row shows the item's date, passed through Util.formatDate, and its day name. Row views are
 * recycled, and a ViewHolder kept in the view's tag caches the two text views.
 */
package com.sydator.smartagent.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydator.smartagent.R;
import com.sydator.smartagent.model.Activity;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter {
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private android.app.Activity act;

	public ActivityAdapter(android.app.Activity act,
			ArrayList<Activity> activities) {
		this.act = act;
		// The caller's list is kept by reference, so items added or removed later appear only
		// after notifyDataSetChanged is called.
		this.activities = activities;
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflation happens only when no recycled row is offered. The holder filled here lets
			// later binds skip findViewById.
			convertView = act.getLayoutInflater().inflate(
					R.layout.row_activity, null);
			holder = new ViewHolder();

			holder.tvMainheader = (TextView) convertView
					.findViewById(R.id.tv_activity_title);
			holder.tvDateDisplay = (TextView) convertView
					.findViewById(R.id.tv_date_display);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvDateDisplay.setText(activities.get(position).getaDayName());

		String date = Util.formatDate(activities.get(position).getDateActivity());
		holder.tvMainheader.setText(date);
		return convertView;
	}

	class ViewHolder {
		TextView tvMainheader;
		TextView tvDateDisplay;

	}
}
