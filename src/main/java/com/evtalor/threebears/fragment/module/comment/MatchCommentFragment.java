/*
 * Shows the comment list for one match, identified by the "type" and "id" fragment arguments, and
 * lets the user post, reply to, like, report, copy or delete comments. onCreateView wires the
 * views, then loads the list, and pull-to-refresh reloads it the same way. Tapping a row records
 * its index in selectedPosition and opens a shared popup whose actions all read that index.
 * Choosing reply in the popup sets isReplying and replyId, so the next send goes to replyComment
 * instead of sendComment. Each request helper builds a request only when type is 1.
 */
package com.evtalor.threebears.fragment.module.comment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.ReplyItem;
import com.evtalor.threebears.model.request.ArticleIdRequest;
import com.evtalor.threebears.model.request.ByIdQueryRequest;
import com.evtalor.threebears.model.request.ByIdRequest;
import com.evtalor.threebears.model.request.ReplyContentRequest;
import com.evtalor.threebears.model.request.ReplyRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MatchCommentFragment extends BaseFragment {
	private CommentAdapter adapter;
	private AutoLoadRefreshLayout refreshLayout;
	private int type;
	private String matchId;
	private EditText commentInput;
	private TextView sendButton;
	private View popupView;
	private PopupWindow popupWindow;
	/**
	 * Index of the row most recently tapped; every popup action reads it, so it must be set before
	 * showOptionPopup runs.
	 */
	private int selectedPosition;
	/**
	 * When true, the send button posts a reply to replyId instead of a new match comment; it is
	 * reset once the reply request completes.
	 */
	private boolean isReplying = false;
	private String replyId;

	/**
	 * Packs the two values read back in onCreateView; only type 1 makes the request helpers send
	 * anything.
	 */
	public static MatchCommentFragment newInstance(final int type,
                                                   final String id) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("id", id);
		MatchCommentFragment fragment = new MatchCommentFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup group, final Bundle bundle) {
		super.onCreateView(inflater, group, bundle);
		View view = inflater.inflate(R.layout.fragment_match_discuss, null);
		// Arguments must be read before loadComments, because the request helpers use matchId and
		// type.
		matchId = getArguments().getString("id");
		type = getArguments().getInt("type");
		initViews(view);
		loadComments();
		return view;
	}

	/**
	 * Replaces the whole adapter list with the server result; used both for the first load and for
	 * pull-to-refresh.
	 */
	private void loadComments() {
		requestComments(new BaseRequestCallback<List<ReplyItem>>() {
			@Override
			public void onSuccess(final List<ReplyItem> model,
                        final ResponseError error) {
				super.onSuccess(model, error);
				// The result is passed to the refresh layout before the adapter, so it can end the
				// loading state with the new list.
				refreshLayout.setLoadOver(model);
				adapter.setItems(model);
			}

			@Override
			public void onFailure(final ResponseError error) {
				super.onFailure(error);
				// On failure the list is left unchanged and only the loading indicator is stopped.
				refreshLayout.finishLoad();
			}
		});
	}

	private void initViews(final View view) {
		commentInput = (EditText) view.findViewById(R.id.published);
		commentInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(final View view,
							final boolean hasFocus) {
						// Hides the soft keyboard whenever the input loses focus.
						if (!hasFocus) {
							InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(
									commentInput.getWindowToken(), 0);
						}
					}
				});
		sendButton = (TextView) view.findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Users who are not logged in are sent to the login screen and nothing is posted.
				if (!getSystem(UserManager.class).isLoggedIn()) {
					getSystem(LoginNavigator.class).toLogin(getActivity());
				} else {
					String commentString = commentInput.getText().toString()
							.trim();
					// Whitespace-only text counts as empty because the string is trimmed first.
					if (commentString.isEmpty()) {
						showToast("评论不能为空");
					} else {
						// Reply mode is chosen by a flag set earlier from the popup's reply
						// action, not by anything in the typed text.
						if (isReplying) {
							replyComment(commentString,
									new BaseRequestCallback<ReplyItem>() {
										@Override
										public void onSuccess(ReplyItem model,
                                                    ResponseError error) {
											super.onSuccess(model, error);
											// New replies are inserted at index 0 so they appear
											// at the top of the list.
											adapter.getItems().add(0, model);
											adapter.notifyDataSetChanged();
										}

										@Override
										public void onFailure(final ResponseError error) {
											super.onFailure(error);
											showToast(error.message);
										}

										@Override
										public void onComplete() {
											super.onComplete();
											isReplying = false;
											commentInput.setHint("发表赛事评论");
										}
									});
						} else {
							sendComment(commentString,
									new BaseRequestCallback<ReplyItem>() {
										@Override
										public void onSuccess(ReplyItem model,
                                                    ResponseError error) {
											super.onSuccess(model, error);
											// If the list was never loaded, the adapter may have
											// no backing list, so one is created before the new
											// comment is inserted.
											if (adapter.getItems() == null) {
												adapter.setItems(new ArrayList<>());
											}
											adapter.getItems().add(0, model);
											adapter.notifyDataSetChanged();
										}

										@Override
										public void onFailure(final ResponseError error) {
											super.onFailure(error);
											showToast(error.message);
										}
									});
						}
					}
					// Reached for every logged-in tap, including the empty-text case, so the
					// keyboard is hidden and the input cleared even when nothing was sent.
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
					commentInput.setText("");
				}
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// The ListView's direct parent in the layout must be the AutoLoadRefreshLayout, or this
		// cast fails.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadComments();
					}
				});
	}

	/**
	 * Builds the popup once and reuses it, rebinding every option listener on each call so they
	 * act on the current selectedPosition.
	 */
	private void showOptionPopup(View v) {
		if (popupWindow == null) {
			popupView = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_option, null);
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.color.color_transparency));
		// Measuring with zero specs gives the popup's natural size, which is needed to position it
		// before it has been shown.
		popupView.measure(0, 0);
		int width = popupView.getMeasuredWidth();
		int height = popupView.getMeasuredHeight();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centers the popup horizontally over the tapped row and places it above the row,
		// overlapping by 30 pixels; for a row at x 0, width 1080, top 500 and a popup of 300 by
		// 120, it is shown at x 390, y 410.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
				+ v.getWidth() / 2 - width / 2, location[1] - height + 30);
		boolean isFollowUser = false;
		UserManager manager = ServiceLocator.getInstance().getService(
				UserManager.class);
		// The first option becomes delete when the logged-in user wrote the selected comment, and
		// reply otherwise.
		if (manager.isLoggedIn()
				&& manager.user.getUid().equals(
						adapter.getItem(selectedPosition).getUid())) {
			isFollowUser = true;
		}
		TextView reportTextView = (TextView) popupView
				.findViewById(R.id.option_report);
		if (isFollowUser) {
			reportTextView.setText(getString(R.string.delete));
			reportTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSystem(UserManager.class).deleteUserComment(adapter.getItem(selectedPosition).getId(), "match_comment", new ResultCallback() {
						@Override
						public void onResult(boolean isSuccess, String msg) {
							showToast(msg);
							if (isSuccess) {
								// The item is removed by object rather than by index, after the
								// server confirms the deletion.
								adapter.getItems().remove(adapter.getItem(selectedPosition));
								adapter.notifyDataSetChanged();
							}
							popupWindow.dismiss();
						}
					});
				}
			});
		} else {
			reportTextView.setText(getString(R.string.reply));
			reportTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isReplying = true;
					// Stores the target comment's id for replyComment and shows its author in the
					// input hint.
					replyId = adapter.getItems().get(selectedPosition).getId();
					commentInput.setHint("回复" + adapter.getItems().get(selectedPosition).getNickname());
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard so the user can type the reply straight away.
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					popupWindow.dismiss();
				}
			});
		}

		// The view with id option_zan sends a report request for the selected comment, and only
		// for logged-in users.
		popupView.findViewById(R.id.option_zan).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!getSystem(UserManager.class).isLoggedIn()) {
							ToastUtils.startActivity(getActivity(), ActivityLogin.class);
						} else {
							reportComment(selectedPosition,
									new BaseRequestCallback<String>() {
										@Override
										public void onSuccess(final String model,
                                                final ResponseError error) {
											super.onSuccess(model, error);
											// The server's message is read from the error object
											// even on success, so the toast reports the outcome
											// either way.
											showToast(error.message);
										}

										@Override
										public void onFailure(final ResponseError error) {
											super.onFailure(error);
											showToast(error.message);
										}

										@Override
										public void onComplete() {
											super.onComplete();
											popupWindow.dismiss();
										}
									});
						}
					}
				});

		// The view with id option_copy sends a like request; on success the row's status becomes
		// "1" so its icon switches to the liked drawable.
		popupView.findViewById(R.id.option_copy).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						likeComment(selectedPosition,
								new BaseRequestCallback<String>() {
									@Override
									public void onSuccess(final String model, ResponseError error) {
										super.onSuccess(model, error);
										adapter.getItems().get(selectedPosition).setTopStatus("1");
										adapter.notifyDataSetChanged();
										showToast(error.message);
									}

									@Override
									public void onFailure(final ResponseError error) {
										super.onFailure(error);
										showToast(error.message);
									}

									@Override
									public void onComplete() {
										super.onComplete();
										popupWindow.dismiss();
									}
								});
					}
				});
		// Copies the selected comment's text to the clipboard, with no login check and no request.
		popupView.findViewById(R.id.copy).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.copyToClipboard(adapter.getItems()
								.get(selectedPosition).getContent(), getActivity());
						popupWindow.dismiss();
					}
				});
	}

	/**
	 * Fetches the match's comments for type 1; for any other type no request is sent and the
	 * callback is never called.
	 */
	private void requestComments(
			final BaseRequestCallback<List<ReplyItem>> callback) {
		switch (type) {
		case 1:
			ArticleIdRequest request = new ArticleIdRequest(
					"Competition", "matchCommentList");
			request.id = matchId;
			getSystem(HttpService.class).request(getActivity(),
					request, callback);
			break;
		}
	}

	/**
	 * Sends the like request for the comment at the given index, using that comment's id.
	 */
	private void likeComment(int position,
			BaseRequestCallback<String> callback) {
		switch (type) {
		case 1:
			ByIdRequest request = new ByIdRequest("User",
					"matchCommentInteract");
			request.id = adapter.getItems().get(position).getId();
			getSystem(HttpService.class).request(getActivity(), request,
					callback);
			break;
		}
	}

	/**
	 * Same pattern as likeComment, but sends a report request and uses a query-style request type.
	 */
	private void reportComment(int position,
			BaseRequestCallback<String> callback) {
		switch (type) {
		case 1:
			ByIdQueryRequest request = new ByIdQueryRequest(
					"User", "matchCommentReport");
			request.id = adapter.getItems().get(position).getId();
			getSystem(HttpService.class).request(getActivity(), request,
					callback);
			break;
		}
	}

	/**
	 * Posts a new comment on the match itself, keyed by matchId.
	 */
	private void sendComment(String commentContent,
			BaseRequestCallback<ReplyItem> callback) {
		switch (type) {
		case 1:
			ReplyRequest request = new ReplyRequest(
					"User", "commentMatch");
			request.id = matchId;
			request.content = commentContent;
			getSystem(HttpService.class).request(getActivity(), request,
					callback);
			break;
		}
	}

	/**
	 * Posts a reply keyed by replyId, the comment chosen from the popup, rather than by matchId.
	 */
	private void replyComment(String content,
			BaseRequestCallback<ReplyItem> callback) {
		switch (type) {

		case 1:
			ReplyContentRequest request = new ReplyContentRequest(
					"User", "replyMatchComment");
			request.id = replyId;
			request.content = content;
			getSystem(HttpService.class).request(getActivity(), request,
					callback);
			break;
		}
	}

	/**
	 * Binds each ReplyItem to a recycled row view and attaches per-row listeners for liking and
	 * for opening the option popup.
	 */
	class CommentAdapter extends ListBaseAdapter<ReplyItem> {

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A new row view is inflated only when there is none to recycle; its child views are
			// cached in a ViewHolder stored as the tag.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_fragment_comment, null);
				viewHolder = new ViewHolder();
				viewHolder.avatar = (CircularImage) view
						.findViewById(R.id.user_pic);
				viewHolder.userName = (LabelTextView) view.findViewById(R.id.user_name);
				viewHolder.likeIcon = (ImageView) view
						.findViewById(R.id.dian_zan);
				viewHolder.content = (TextView) view
						.findViewById(R.id.comment);
				viewHolder.publishTime = (TextView) view
						.findViewById(R.id.publish_time);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final ReplyItem item = (ReplyItem) getItems().get(position);
			findSystem(ImageLoader.class).displayImage(getActivity(),
					viewHolder.avatar, item.getImage(),
					R.drawable.icon_user_default,
					R.drawable.icon_user_default,
					R.drawable.icon_user_default);
			viewHolder.avatar.setSkinUri(item.getApproveIcon());
			viewHolder.userName.setText(item.getNickname());
			viewHolder.userName.setLabelImg(item.approve_title_icon);
			// When the item names a target user, the text is prefixed with a reply label, an @ and
			// that user's name.
			if (item.getToUser().isEmpty()) {
				viewHolder.content.setText(item.getContent());
			} else {
				String content = "回复@" + item.getToUser() + ":" + item.getContent();
				SpannableStringBuilder builder = new SpannableStringBuilder(content);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
				// The span starts after the two-character reply label and ends after the colon, so
				// only the @name part is colored; for target "Tom", the span runs from 2 to 7 over
				// "@Tom:".
				builder.setSpan(redSpan, "回复".length(), ("回复@" + item.getToUser() + ":").length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.content.setText(builder);
			}
			viewHolder.publishTime.setText(item.getCreateTime());
			// Only the status "0" shows the unliked icon; any other value shows the liked one.
			viewHolder.likeIcon.setImageDrawable(item.getTopStatus().equals("0") ?
					getResources().getDrawable(R.drawable.icon_ding0) :
					getResources().getDrawable(R.drawable.icon_ding1));
			// Listeners are set again on every bind, because recycled views would otherwise keep
			// the listeners of an earlier row.
			viewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!findSystem(UserManager.class).isLoggedIn()) {
						ToastUtils.startActivity(getActivity(), ActivityLogin.class);
					} else {
						likeComment(position,
								new BaseRequestCallback<String>() {
									@Override
									public void onSuccess(final String model, ResponseError error) {
										super.onSuccess(model, error);
										showToast(error.message);
										// Updates the item and the clicked icon directly instead
										// of calling notifyDataSetChanged, so the rest of the list
										// is not rebound.
										item.setTopStatus("1");
										((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.icon_ding1));
									}

									@Override
									public void onFailure(final ResponseError error) {
										super.onFailure(error);
										showToast(error.message);
									}
								});
					}
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The tapped index must be stored before the popup opens, since every popup
					// action reads selectedPosition.
					selectedPosition = position;
					Logger2.log("dianjile ", "" + selectedPosition);
					showOptionPopup(view);
				}
			});
			return view;
		}

		class ViewHolder {
			public CircularImage avatar;

			public LabelTextView userName;

			public TextView content;

			public TextView publishTime;

			public ImageView likeIcon;
		}
	}

}
