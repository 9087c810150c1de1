/*
 * Lists the entries of a single model Activity. Row i shows the i-th Cn entry as its title and
 * "column/bmk" built from the i-th Column and Bmk entries.
 */
package com.sydator.smartagent.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydator.smartagent.R;

public class ActivityDetailAdapter extends BaseAdapter {
	private com.sydator.smartagent.model.Activity activity;
	private Activity act;

	public ActivityDetailAdapter(Activity act,
			com.sydator.smartagent.model.Activity activity) {
		this.act = act;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Only the Bmk list sets the row count. The Column and Cn lists must hold at least as many
		// entries, or getView throws on a missing index.
		return activity.getBmk().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object, so callers receive an Integer.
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
					R.layout.row_activity_detail, null);
			holder = new ViewHolder();

			holder.tvMainheader = (TextView) convertView
					.findViewById(R.id.tv_activity_title);
			holder.tvColumn = (TextView) convertView
					.findViewById(R.id.tv_column_bmk);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: a column entry of 3 and a bmk entry of 5 show as 3/5.
		holder.tvColumn.setText(activity.getColumn().get(position) + "/"
				+ activity.getBmk().get(position));
		holder.tvMainheader.setText(activity.getCn().get(position));

		return convertView;
	}

	class ViewHolder {
		TextView tvColumn;
		TextView tvMainheader;
	}
}
