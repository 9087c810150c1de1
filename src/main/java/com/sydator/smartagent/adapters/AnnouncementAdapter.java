/*
 * Binds a list of announcements to rows. Each row shows the item's main header and its display
 * date passed through Util.formatDate. Recycled rows reuse a ViewHolder stored in the view tag.
 */
package com.sydator.smartagent.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydator.smartagent.R;
import com.sydator.smartagent.model.Announcement;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

public class AnnouncementAdapter extends BaseAdapter {
	Activity act;
	private ArrayList<Announcement> announcements = new ArrayList<Announcement>();

	public AnnouncementAdapter(Activity act,
			ArrayList<Announcement> announcements) {
		this.act = act;
		// The list is held by reference, so changes to it appear after notifyDataSetChanged.
		this.announcements = announcements;
	}

	@Override
	public int getCount() {
		return announcements.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Announcement itself, so a click handler can cast the item back.
		return announcements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Only a freshly inflated row fills the holder. Recycled views already carry it in
			// their tag, which is set below.
			convertView = act.getLayoutInflater().inflate(R.layout.row_announce,
					null);
			holder = new ViewHolder();

			holder.tvMainheader = (TextView) convertView
					.findViewById(R.id.tv_main_header);
			holder.tvDateDisplay = (TextView) convertView
					.findViewById(R.id.tv_date_display);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvMainheader.setText(announcements.get(position).getMainheader());
		String date = Util.formatDate(announcements.get(position)
				.getDateDisplay());
		holder.tvDateDisplay.setText(date);

		return convertView;
	}

	class ViewHolder {
		TextView tvMainheader;
		TextView tvDateDisplay;
	}
}
