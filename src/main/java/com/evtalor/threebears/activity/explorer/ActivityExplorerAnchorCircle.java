/*
 * Shows a feed of BBS posts as list rows with avatar, name, time, text, a picture grid and share,
 * reply and like counts, under a toolbar title that opens a three-item dropdown dialog.
 * TopicAdapter binds each item into a recycled row and attaches an ItemClickListener that holds
 * the item and its position. That listener sends share and like requests through UserManager and,
 * on success, updates the item in place. The adapter's item list is the shared state: a successful
 * share and an item returned to onActivityResult both replace the entry at a stored position and
 * refresh the list.
 */
package com.evtalor.threebears.activity.explorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.resp.BBS;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ExplorerDialog;
import com.evtalor.threebears.view.FixGridLayout;
import com.evtalor.threebears.view.ShareDialog;
import com.evtalor.widget.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityExplorerAnchorCircle extends BaseToolBarActivity {

	@Override
	public String initToolBar(Toolbar bar) {
		// Inflates the custom title view with attachToRoot false, so it has to be added to the
		// toolbar explicitly on the next line.
		View actionBarView = getLayoutInflater().inflate(
				R.layout.downlaod_favorites_history_actionbar, bar, false);
		bar.addView(actionBarView);
		bar.findViewById(R.id.anctionbar_center).setVisibility(View.VISIBLE);
		titleText = (TextView) actionBarView.findViewById(R.id.my_title);
		titleText.setText("全部动态");
		arrowIcon = (ImageView) actionBarView.findViewById(R.id.up_down_icon);
		arrowIcon.setVisibility(View.VISIBLE);
		// Each click builds a fresh three-item list, but showMenu only uses the list from its
		// first call, because the dialog is created once and then reused.
		bar.findViewById(R.id.anctionbar_center).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<String> menuItems = new ArrayList<String>();
						menuItems.add("全部动态");
						menuItems.add("订阅主播");
						menuItems.add("官方动态");
						showMenu(menuItems);
					}
				});
		return null;
	}

	private String tag = ActivityExplorerAnchorCircle.class.getSimpleName();

	private void initViews() {
		
	}

	/**
	 * Binds items with the view holder pattern: a row is inflated and its child views cached in
	 * the tag only when convertView is null. Recycled rows reuse the cached holder, so every field
	 * and listener has to be set again on each call.
	 */
	class TopicAdapter extends ListBaseAdapter<BBS> {
		ActivityExplorerAnchorCircle activity;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.item_topic_info_list, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.img);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.contentView = (EmojiconTextView) convertView
						.findViewById(R.id.content);
				holder.picLayout = (FixGridLayout) convertView
						.findViewById(R.id.pic_layout);
				// Grid cells are 110 scaled by the activity's pxTime factor and truncated to int;
				// for example, a factor of 1.5 gives 165-pixel cells.
				holder.picLayout.setmCellHeight((int) (activity.pxTime * 110));
				holder.picLayout.setmCellWidth((int) (activity.pxTime * 110));
				holder.shareNums = (TextView) convertView
						.findViewById(R.id.share_nums);
				holder.postNums = (TextView) convertView
						.findViewById(R.id.post_nums);
				holder.zanNums = (TextView) convertView
						.findViewById(R.id.zan_nums);

				holder.shareLine = convertView.findViewById(R.id.line_share);
				holder.postLine = convertView.findViewById(R.id.line_post);
				holder.zanLine = convertView.findViewById(R.id.line_zan);

				holder.zanIcon = (ImageView) convertView
						.findViewById(R.id.image_zan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BBS bbs = (BBS) getItem(position);
			// The avatar listener captures this row's bbs and is replaced on every bind, so a
			// recycled row never opens the previous item's zone.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putString("anchor_id", bbs.anchor_id);
					args.putString("anchor_name", bbs.name);
					ToastUtils.startActivity(activity, ActivityAnchorZone.class, args);
				}
			});
			holder.nameView.setText(bbs.name);
			holder.timeView.setText(bbs.create_time);
			holder.contentView.setText(bbs.content);
			getService(ImageLoader.class).loadImage(activity, holder.avatar, bbs.image,
					R.drawable.default_img, R.drawable.default_img,
					R.drawable.default_img);
			holder.shareNums.setText(bbs.share_num);
			// Tags the share count view with the position plus a suffix; for example, position 3
			// gives "3shareNum".
			holder.shareNums.setTag(position + "shareNum");
			holder.postNums.setText(bbs.reply_num);
			holder.zanNums.setText(bbs.like_num);
			// 赞
			if ("1".equals(bbs.like_status)) {
				holder.zanIcon.setImageResource(R.drawable.icon_ding1);
			} else {
				holder.zanIcon.setImageResource(R.drawable.icon_ding0);
			}
			// One listener per bind serves both the share and like areas by switching on the
			// clicked view's id. It is created through the activity instance because
			// ItemClickListener is an inner class that uses the activity's adapter and toasts.
			ItemClickListener listener = activity.new ItemClickListener(bbs,
					position);

			holder.shareLine.setOnClickListener(listener);

			holder.zanLine.setOnClickListener(listener);
			// The grid is cleared first because a recycled row may still hold the previous item's
			// pictures; an item with a null or empty image list leaves the grid empty.
			holder.picLayout.removeAllViews();
			if (bbs.images != null&&bbs.images.size()!=0) {
				for (int i = 0; i < bbs.images.size(); i++) {
					ImageView imageView = new ImageView(activity);
					getService(ImageLoader.class).loadImage(activity, imageView,
							bbs.images.get(i), R.drawable.default_img,
							R.drawable.default_img, R.drawable.default_img);

					imageView.setPadding(5, 10, 5, 0);

					// Copies the loop index into a final local so the click listener can capture
					// it; the pager gets the whole URL list plus this index under the key
					// "postion".
					final int imageIndex = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
							args.putStringArrayList("URLs", bbs.images);
							args.putInt("postion", imageIndex);
							ActivityExplorerImagePager
									.launch(activity, v, args);
						}
					});
					holder.picLayout.addView(imageView);
				}
			}
			return convertView;

		}

		class ViewHolder {
			ImageView avatar;
			FixGridLayout picLayout;
			TextView nameView;
			EmojiconTextView contentView;
			TextView shareNums;
			TextView postNums;
			TextView zanNums;
			View shareLine;
			View postLine;
			View zanLine;

			TextView timeView;
			ImageView zanIcon;
		}// end ViewHolder

	}

	/**
	 * Handles share and like taps for one item, keeping the item and its adapter position so that
	 * a successful request can update that exact entry.
	 */
	public class ItemClickListener implements View.OnClickListener {
		private BBS topic;
		private int position;

		public ItemClickListener(BBS topic, int position) {
			this.topic = topic;
			this.position = position;
		}

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.line_share:
				ShareInfo i = new ShareInfo();
				i.title = topic.name;
				// The share link is a fixed page address with the item id appended as the rid
				// query value; for example, id 42 ends in rid=42.
				i.url = "http://www.site.example/h5/topic/recent.html?rid="
						+ topic.id;
				i.content = topic.content;
				i.imageUrl = topic.image;
				getSystem(LoginNavigator.class).share(
						ActivityExplorerAnchorCircle.this, i,
						new ShareDialog.OnShareListener() {
							@Override
							public void onShare(int type) {
								super.onShare(type);
								// The share is reported to the server only after the user picks a
								// share target. On success the count is raised by one locally and
								// the item is written back at its stored position before the list
								// refreshes, with no reload.
								getSystem(UserManager.class).shareAnchorBbs(
										topic.id, new ResultCallback() {

											@Override
											public void onResult(boolean success,
													String msg) {
												showToast(msg);
												if (success) {
													topic.share_num = AppUtils
															.addNumber(topic.share_num,
																	1L);
													adapter.getItems()
															.set(position,
																	topic);
													adapter.notifyDataSetChanged();
												}
											}
										});
							}
						});
				break;
			case R.id.line_zan:
				// A like is sent only when like_status is not "1"; an item already liked gets a
				// toast and sends nothing, so the count cannot be raised twice from this screen.
				if ("1".equals(topic.like_status)) {

					showToast("已赞过，不能重复操作");
				} else {
					getSystem(UserManager.class).likeAnchorBbs(topic.id, 1,
							new ResultCallback() {

								@Override
								public void onResult(boolean success, String msg) {
									showToast(msg);
									if (success) {
										topic.like_status = "1";
										topic.like_num = AppUtils.addNumber(
												topic.like_num, 1L);
										// On success the row is changed directly, by searching the
										// clicked view's subtree for the like icon and count,
										// instead of refreshing the whole adapter.
										ImageView imageView = (ImageView) view
												.findViewById(R.id.image_zan);
										imageView
												.setImageResource(R.drawable.icon_ding1);
										TextView tv = (TextView) view
												.findViewById(R.id.zan_nums);
										tv.setText(topic.like_num);
									}
								}
							});
					break;
				}

			}
		}

	}

	private double pxTime;
	private TextView titleText;
	private ImageView arrowIcon;

	private TopicAdapter adapter;
	/**
	 * Request code that onActivityResult must match before it reads a returned item.
	 */
	private final int requestCode = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer_anchor_circle);
		initViews();
	}

	private void onItemSelected(int position) {

	}

	ExplorerDialog popupMenu;

	/**
	 * Builds the dropdown dialog lazily on the first call and then toggles it: a showing dialog is
	 * dismissed and a hidden one is shown.
	 */
	private void showMenu(final List<String> menuItems) {
		if (popupMenu == null) {
			popupMenu = new ExplorerDialog(this, menuItems,
					new ExplorerDialog.OnItemClickListener() {
						@Override
						public void onItemClick(int position, View v,
								Dialog popupWindow) {
							// Item 1 is applied only for a logged-in user; otherwise the tap does
							// nothing and the title stays unchanged. Items 0 and 2 always update
							// the title.
							if (position == 1) {
								UserManager userManager = getSystem(UserManager.class);
								if (userManager.isLoggedIn()) {
									titleText.setText(menuItems
											.get(position));
									onItemSelected(position);
								}
							} else {
								titleText.setText(menuItems.get(position));
								onItemSelected(position);
							}

						}
					}, 0, 1);
			// The show and dismiss listeners flip the arrow between up and down, so it mirrors
			// whether the dialog is visible.
			popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					arrowIcon.setImageResource(R.drawable.arrow_down);
				}
			});
			popupMenu.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					arrowIcon.setImageResource(R.drawable.arrow_up);
				}
			});

			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = popupMenu.getWindow()
					.getAttributes();
			Point size = new Point();
			display.getSize(size);
			// Pins the dialog to the top of the window and moves it down by 50dp, converted to
			// pixels for this screen's density.
			layoutParams.gravity = Gravity.TOP;
			layoutParams.y += ToastUtils.dip2px(this, 50.0F);
			popupMenu.getWindow().setAttributes(layoutParams);
		}
		if (popupMenu.isShowing()) {
			popupMenu.dismiss();

		} else {
			popupMenu.setHighlightOnClick(true);
			popupMenu.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this screen's request code carries a changed item. It replaces the
		// entry at the returned position only when that position, which defaults to -1, falls
		// within the adapter's range.
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			BBS reply = (BBS) data.getSerializableExtra("BBS");
			int position = data.getIntExtra("position", -1);
			if (reply != null && position >= 0
					&& position < adapter.getCount()) {
				adapter.getItems().set(position, reply);
				adapter.notifyDataSetChanged();
			}
		}
		// Every result, including one already handled above, is also forwarded to the shared
		// ActivityResultHandler.
		getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
	}

	public double getPXtime() {
		return pxTime;
	}

}
