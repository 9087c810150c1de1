/*
 * Shows a Report as rows built from three parallel lists: ratio name, ratio data and benchmark,
 * all read at the same index. Row views are recycled, and a ViewHolder in the view tag saves
 * repeated lookups.
 */
package com.sydator.smartagent.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydator.smartagent.R;
import com.sydator.smartagent.model.Report;

public class ActivityReportAdapter extends BaseAdapter {
	private Activity act;
	private Report report;

	public ActivityReportAdapter(Activity act, Report report) {
		this.act = act;
		this.report = report;
	}

	@Override
	public int getCount() {
		// The ratio data list sets the row count. The ratio name and benchmark lists must be at
		// least as long, or binding throws IndexOutOfBoundsException.
		return report.getRatioData().size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position, not a report entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(
					R.layout.row_activity_report, null);
			holder = new ViewHolder();

			holder.tvRatioName = (TextView) convertView
					.findViewById(R.id.tv_ratio_name);
			holder.tvRatioData = (TextView) convertView
					.findViewById(R.id.tv_ratio_data);
			holder.tvBenchmark = (TextView) convertView
					.findViewById(R.id.tv_benchmark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All three fields are set on every bind, so a recycled row never keeps text from the row
		// it showed before.
		holder.tvRatioName.setText(report.getRatioName().get(position));
		holder.tvRatioData.setText(report.getRatioData().get(position));
		holder.tvBenchmark.setText(report.getBenchmark().get(position));

		return convertView;
	}

	class ViewHolder {
		TextView tvRatioName;
		TextView tvRatioData;
		TextView tvBenchmark;
	}
}
