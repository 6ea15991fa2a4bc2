/*
 * Runs the bar under the video player. It shows the video's comment count, opens a comment dialog
 * for text or emoji input, and posts a request to scroll to the comments. The video comes from the
 * arguments in onCreate, onCreateData can replace it, and setCommentNum changes only its count;
 * each of these paths ends in updateCommentCount. The comment dialog is built on first use and
 * then reused. It is dismissed when the screen turns landscape and reset when the view is
 * destroyed.
 */
package com.evtalor.threebears.fragment.module.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.CommentDialog;

import org.simple.eventbus.EventBus;

public class PlayerBottomFragment extends BaseFragment {

	private Video video;

	@BindView(R.id.tv_comment)
	TextView mTvComment;

	private String tag = "PlayerBottomFragment";
	/**
	 * Stays null until the first edit or emoji click creates it, which is why the later uses check
	 * for null.
	 */
	public CommentDialog commentPanel;
	private RewardDialog rewardDialog;

	public static PlayerBottomFragment newInstance(Video video) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_video", video);
		PlayerBottomFragment playerBottomFragment = new PlayerBottomFragment();
		playerBottomFragment.setArguments(bundle);
		return playerBottomFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		video = (Video) getArguments().getSerializable("key_video");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_player_bottom,
				container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateCommentCount();
	}

	/**
	 * Returns early when the view is not bound yet or there is no video, so onCreateData can call
	 * it at any time. A count that AppUtils.toInt turns into 0 hides the label, e.g. "0" gives
	 * GONE and "15" gives VISIBLE showing 15.
	 */
	private void updateCommentCount() {
		if (video == null || mTvComment == null) return;
		if (AppUtils.toInt(video.comment_num) == 0) {
			mTvComment.setVisibility(View.GONE);
		} else {
			mTvComment.setVisibility(View.VISIBLE);
		}
		mTvComment.setText(video.comment_num);
	}

	public void setCommentNum(String comment_num) {
		// video has no null check here, so this must only be called after onCreate has read the
		// arguments.
		video.comment_num = comment_num;
		updateCommentCount();
	}

	@OnClick
	public void onClick(View view) {
		// Both input buttons send logged-out users to the login screen and stop; otherwise the
		// shared dialog opens with show type 0 for the edit area and 1 for emoji.
		switch (view.getId()) {
			case R.id.edit_bg:
				if (!getSystem(UserManager.class).isLoggedIn()) {
					getSystem(LoginNavigator.class).toLogin(getActivity());
					return;
				}
				ensureCommentPanel();
				commentPanel.setShowType(0);
				// Showing only when the dialog is not added or not visible stops a second tap from
				// adding the same dialog again.
				if (!commentPanel.isAdded() || !commentPanel.isVisible()) {
					commentPanel.show(getChildFragmentManager(), "");
				}
				break;
			case R.id.im_emoji:
				if (!getSystem(UserManager.class).isLoggedIn()) {
					getSystem(LoginNavigator.class).toLogin(getActivity());
					return;
				}
				ensureCommentPanel();
				commentPanel.setShowType(1);
				if (!commentPanel.isAdded() || !commentPanel.isVisible()) {
					commentPanel.show(getChildFragmentManager(), "");
				}
				break;
			case R.id.iv_comment:
				EventBus.getDefault().post("", "scroll_comment");
				break;
		}
	}

	private void ensureCommentPanel() {
		if (commentPanel == null) {
			commentPanel = new CommentDialog();
			commentPanel.setSendListener(new CommentDialog.OnSendListener() {

				@Override
				public void onSend(View v, String content) {
					EventBus.getDefault().post(content, "play_comment_success");
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isLand = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		Logger2.log(tag, "onConfigurationChanged: " + isLand);
		// Only the turn to landscape dismisses open dialogs; portrait leaves them as they are.
		if (isLand) {
			if (rewardDialog != null) {
				rewardDialog.dismiss();
			}
			if (commentPanel != null) {
				commentPanel.dismiss();
			}
		}
	}

	@Override
	public void onCreateData(Bundle extras) {
		super.onCreateData(extras);
		video = (Video) extras.getSerializable("key_video");
		updateCommentCount();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog field outlives the view, so the dialog is reset here before its next use.
		if (commentPanel != null)
			commentPanel.reset();
	}
}
