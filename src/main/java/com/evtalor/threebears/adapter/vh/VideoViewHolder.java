/*
 * Renders a video feed record: the image goes into the mRlVideo container and the title into the
 * emoji-capable text view. For every record type except 6, it also shows a play icon and a byline
 * with nickname, comment count and publish time. A tap on a non-6 record starts ActivityVideoPlay
 * with mRlVideo as the shared view, and a type 6 record is converted to RespAd for LoginNavigator.
 * This holder neither reads nor writes view history.
 */
package com.evtalor.threebears.adapter.vh;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.model.resp.RecordItem;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.model.resp.VideoInfo;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.widget.emojicon.EmojiconTextView;

public class VideoViewHolder extends BaseFeedViewHolder {

	@BindView(R.id.tv_content)
    EmojiconTextView mTvContent;
	@BindView(R.id.iv_player)
	ImageView mIvPlayer;
	@BindView(R.id.rl_video)
	RelativeLayout mRlVideo;
	@BindView(R.id.tv_user_name)
	TextView mTvUserName;

	public VideoViewHolder(View itemView) {
		super(itemView);
        ButterKnife.bind(this, itemView);
    }

	@Override
	public void bind(LayoutInflater inflater, final Context context, final RecordItem item) {
        super.bind(inflater, context, item);
		final VideoInfo videoInfo = item.getInfo();
		ImageLoader imageLoader = ServiceLocator.getInstance()
				.getSystem(ImageLoader.class);
		// The image is loaded into the RelativeLayout container itself rather than into a child
		// ImageView.
		imageLoader.load(context, mRlVideo, videoInfo.image, R.drawable.default_img);
		mTvContent.setText(AppUtils.formatTitle(videoInfo.title));
		// Both branches set visibility because recycled holders keep the previous row's state.
		if (item.getRecordType() != 6) {
			mIvPlayer.setVisibility(View.VISIBLE);
			mTvUserName.setVisibility(View.VISIBLE);
			mTvUserName.setText(context.getString(
					R.string.main_video_holder_text, videoInfo.nickname, videoInfo.comment_num, videoInfo.publish_time));
		}else{
			mIvPlayer.setVisibility(View.GONE);
			mTvUserName.setVisibility(View.GONE);
		}
        itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getRecordType() != 6) {
					// getSkipBundle builds the launch extras from the video id, with its remaining
					// arguments null or false. shareViewLaunch then animates from mRlVideo using
					// the same image and title shown on the card.
					Bundle sharedElBundle = ActivityVideoPlay
							.getSkipBundle(videoInfo.id, null, false, null);
					ActivityVideoPlay.shareViewLaunch(mRlVideo,
							videoInfo.image, videoInfo.title, sharedElBundle);
				}else{
					ServiceLocator.getInstance().getSystem(LoginNavigator.class).navigate(context, AppUtils.convert(videoInfo, RespAd.class));
				}
				}
		});
	}
}
