/*
 * Binds Video items into list rows showing game, duration, uploader, cover, title and publish
 * time. Each row's child views are cached in a holder kept as the row's tag. A title is activated
 * when HistoryManager has an entry for the video id. Tapping a row activates the title at once and
 * opens ActivityVideoPlay, passing the source string given through setSource. Tapping the uploader
 * name opens ActivityUserSpace for that video's uid.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.util.AppUtils;

public class MyVideoAdapter extends ListBaseAdapter<Video> {

	private Context context;
	private Fragment fragment;
	private LayoutInflater inflater;
	/**
	 * Passed as the last argument of ActivityVideoPlay.getSkipBundle on row taps. It is null until
	 * setSource is called.
	 */
	private String source;


	public MyVideoAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyVideoViewHolder holder;
		// On a row's first use, the layout is inflated and its child views are cached in a holder
		// stored as the tag. Recycled rows then skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_video, parent, false);
			holder = new MyVideoViewHolder();
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
			holder.gameName = (TextView) convertView.findViewById(R.id.tv_game_name);
			holder.gameTime = (TextView) convertView.findViewById(R.id.tv_game_time);
			holder.anchorName = (TextView) convertView.findViewById(R.id.tv_anchor_name);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.lastTime = (TextView) convertView.findViewById(R.id.tv_last_time);
			convertView.setTag(holder);
		} else {
			holder = (MyVideoViewHolder) convertView.getTag();
		}

		// The delete icon is hidden on every bind, so a recycled row never shows it in this list.
		holder.deleteIcon.setVisibility(View.GONE);


		Video video = getItem(position);
		holder.gameName.setText(video.game_title);
		holder.gameTime.setText(video.duration);
		holder.anchorName.setVisibility(View.VISIBLE);
		holder.anchorName.setText(video.nickname);
		// Image loads are tied to the fragment when one is held, and otherwise to the context.
		if (fragment != null) {
			getService(ImageLoader.class).loadImage(fragment, holder.image, video.image, R.drawable.default_img, 5);
		} else {
			getService(ImageLoader.class).loadImage(context, holder.image, video.image, R.drawable.default_img, 5);
		}
		holder.title.setText(AppUtils.formatTitle(video.title));
		holder.lastTime.setText(video.publish_time);

		// Mark titles of videos that are already in the watch history
		if (ServiceLocator.getInstance().getService(HistoryManager.class).getHistory(video.id) != null) {
			// Activated state is set in both branches because a recycled row keeps the state of
			// its previous item.
			holder.title.setActivated(true);
		} else {
			holder.title.setActivated(false);
		}

		// The listeners capture this final holder and the current video. Each rebind replaces them
		// with new ones for the new item.
		final MyVideoViewHolder clickHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is activated on tap, so the row looks watched without waiting for the
				// history check on the next bind.
				clickHolder.title.setActivated(true);
				Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id, null, true, source);
				ToastUtils.startActivity(context, ActivityVideoPlay.class, bundle);
			}
		});

		holder.anchorName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// ActivityUserSpace receives the uploader id under the key userId.
				bundle.putString("userId", video.uid);
				ToastUtils.startActivity(context, ActivityUserSpace.class, bundle);
			}
		});

		return convertView;
	}

	class MyVideoViewHolder {
		private ImageView deleteIcon;
		private TextView gameName;
		private TextView gameTime;
		private ImageView image;
		private TextView title;
		private TextView lastTime;
		private TextView anchorName;
	}

}
