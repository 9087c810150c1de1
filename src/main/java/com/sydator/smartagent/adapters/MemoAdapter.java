/*
 * Shows memos in the same row layout as announcements: the main header plus the formatted display
 * date. The shared layout's icon is hidden on each bind. A ViewHolder in the view tag spares
 * repeated view lookups.
 */
package com.sydator.smartagent.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydator.smartagent.R;
import com.sydator.smartagent.model.Memo;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

public class MemoAdapter extends BaseAdapter {
	private ArrayList<Memo> memos = new ArrayList<Memo>();
	private Activity act;

	public MemoAdapter(Activity act, ArrayList<Memo> memos) {
		this.act = act;
		this.memos = memos;
	}

	@Override
	public int getCount() {
		return memos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Memo at this position. The position must lie between 0 and getCount() - 1.
		return memos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// This reuses row_announce, so the holder also fetches the announcement icon in order
			// to hide it.
			convertView = act.getLayoutInflater().inflate(R.layout.row_announce,
					null);
			holder = new ViewHolder();

			holder.tvMainheader = (TextView) convertView
					.findViewById(R.id.tv_main_header);
			holder.tvDateDisplay = (TextView) convertView
					.findViewById(R.id.tv_date_display);
			holder.imAnnounceIcon = (ImageView) convertView
					.findViewById(R.id.im_announce_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvMainheader.setText(memos.get(position).getMainheader());
		String date = Util.formatDate(memos.get(position).getDateDisplay());
		holder.tvDateDisplay.setText(date);

		// hide
		holder.imAnnounceIcon.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		TextView tvMainheader;
		TextView tvDateDisplay;
		ImageView imAnnounceIcon;
	}
}
