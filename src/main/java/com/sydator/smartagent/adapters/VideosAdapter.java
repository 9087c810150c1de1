/*
 * Binds videos to rows that show a header, a formatted display date and a thumbnail. The thumbnail
 * address is built from each video's id and handed to one ImageLoader shared by all rows, which
 * fills the row's ImageView. The image view is also tagged with the video's post id.
 */
package com.sydator.smartagent.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydator.smartagent.R;
import com.sydator.smartagent.model.Video;
import com.sydator.smartagent.utils.ImageLoader;
import com.sydator.smartagent.utils.Util;

import java.util.ArrayList;

public class VideosAdapter extends BaseAdapter {
	private ArrayList<Video> videos = new ArrayList<Video>();
	private Activity act;
	private ImageLoader imageLoader;

	public VideosAdapter(Activity act, ArrayList<Video> videos) {
		this.act = act;
		this.videos = videos;
		// One loader per adapter, created with the activity, serves every row.
		imageLoader = new ImageLoader(act);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.row_videos,
					null);
			holder = new ViewHolder();

			holder.tvMainheader = (TextView) convertView
					.findViewById(R.id.tv_video_header);
			holder.tvDateDisplay = (TextView) convertView
					.findViewById(R.id.tv_date_display);
			holder.imVideos = (ImageView) convertView
					.findViewById(R.id.im_video_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvMainheader.setText(videos.get(position).getMainheader());
		String date = Util.formatDate(videos.get(position)
				.getDateDisplay());
		holder.tvDateDisplay.setText(date);

		// set images
		String url = "http://img.youtube.com/vi/"
				+ videos.get(position).getVideoId() + "/default.jpg";

		// This is called on every bind, recycled rows included, with the current video's thumbnail
		// address.
		imageLoader.DisplayImage(url, holder.imVideos);
		// The post id goes on the image view's own tag. The row view's tag already holds the
		// ViewHolder, so the two do not clash.
		holder.imVideos.setTag(videos.get(position).getPost_id());

		return convertView;
	}

	class ViewHolder {
		TextView tvMainheader;
		TextView tvDateDisplay;
		ImageView imVideos;
	}
}
