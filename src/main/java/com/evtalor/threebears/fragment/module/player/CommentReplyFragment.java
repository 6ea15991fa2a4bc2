/*
 * Shows one comment with its reply thread: a header with the parent comment, a paged list of
 * replies, and a bar that opens an input dialog to post a reply. onCreateView reads the comment,
 * video id, short-video flag and bbs flag from the arguments. onViewCreated then wires the title,
 * list, header and bar and loads the first page. updateComment switches to another comment and,
 * once a view exists, rebinds and reloads. Reply requests, like requests and posts all pick their
 * endpoint from the bbs and short-video flags, and paging numbers always come from the refresh
 * layout.
 */
package com.evtalor.threebears.fragment.module.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter.PlayCommentAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Comment;
import com.evtalor.threebears.model.request.CategoryTypeRequest;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.CommentDialog;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.simple.eventbus.EventBus;

public class CommentReplyFragment extends BaseFragment {
	private Comment comment;
	private PlayCommentAdapter adapter;
	private ListView listView;
	private AutoLoadRefreshLayout refreshLayout;
	private String videoId;
	private TextView likeView;
	View headerView;
	private CircularImage userPic;
	private TextView replyNumView;
	private TextView publishTimeView;
	private TextView contentView;
	private LabelTextView userNameView;
	private boolean isBbs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_reply_comment, container, false);
		// The parent comment arrives as a Serializable under "comment"; "id" becomes videoId,
		// which only the non-bbs reply-list request uses.
		comment = (Comment) getArguments().getSerializable("comment");
		videoId = getArguments().getString("id");
		isShort = getArguments().getBoolean("isShort");
		// A missing "isBBS" key defaults to false, which selects the video endpoints and closing
		// through the flash host.
		isBbs = getArguments().getBoolean("isBBS",false);
		// Registers this instance on the default EventBus each time a view is created.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleAndActions();
		// viewCreated is set only after each view's first load. Until then updateComment just
		// stores its values, and initTitleAndActions and this load read them later.
		loadComments(true);
		viewCreated = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The removed panel is kept and added again later: the next view makes its own header.
		viewCreated = false;
		headerView = null;
	}

	private boolean viewCreated = false;
	/**
	 * Values are stored first, so a call made before the view exists is picked up later by
	 * onViewCreated. isShort is a Boolean that is unboxed into the field, so passing null throws
	 * NullPointerException.
	 */
	public void updateComment(Comment comment,String id,Boolean isShort){
		this.comment = comment;
		this.videoId = id;
		this.isShort = isShort;
		if (viewCreated) {
			bindHeader();
			// Old rows are handed off and paging is reset before the reload, so the first request
			// for the new comment starts from the layout's reset page count rather than the
			// previous comment's.
			adapter.setItems(null);
			refreshLayout.resetPaging();
			loadComments(true);
		}
	}

	private void initTitleAndActions() {
		TextView titleText = (TextView) rootView.findViewById(R.id.title);
		// An empty reply count is stored back as "0", so both the title here and the comment bar
		// text set later show 0.
		if (TextUtils.isEmpty(comment.reply_num))
			comment.reply_num = "0";
		titleText.setText(comment.reply_num + "条回复");
		if (comment == null || rootView == null)
			return;
		rootView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In bbs mode the panel closes through the activity's back handling;
						// otherwise the context must implement FlashFragmentHost, or the cast
						// throws ClassCastException.
						if(isBbs){
							getActivity().onBackPressed();
						}else {
							((FlashFragmentHost) getContext()).hideFlashFragment();
						}
					}
				});
		// An empty click listener makes the root consume taps, so touches on blank areas do not
		// fall through to views behind the panel.
		rootView.findViewById(R.id.parent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
		// The list must come first because initHeader, reached from initListView, needs listView
		// to attach the header.
		initListView();
		initCommentBar();
	}
	private void initCommentBar() {
		rootView.findViewById(R.id.edit_bg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Logged-out users are sent to the login screen. Logged-in users get the
						// input dialog with edit mode set.
						if(!getSystem(UserManager.class).isLoggedIn()){
							ToastUtils.startActivity(getActivity(), ActivityLogin.class);
						}else {
							isEditMode = true;
							showCommentInput();
						}
					}
				});
		((TextView)rootView.findViewById(R.id.tv_comment)).setText(comment.reply_num);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning to landscape closes any popup the adapter has open, so it does not stay over the
		// rotated layout.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			if (adapter!=null&&adapter.popupWindow!=null){
				adapter.popupWindow.dismiss();
			}
		}
	}
	private boolean isShort;
	private void initListView() {
		listView = (ListView) rootView.findViewById(R.id.listView);
		// The refresh layout is taken as the list's direct parent, so the layout file must nest
		// them that way or the cast fails.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		// An empty reply list shows no text and a transparent image instead of a placeholder.
		refreshLayout.setEmptyText("");
		refreshLayout.setEmptyDrawable(R.color.color_transparency);
		initHeader();
		adapter = new PlayCommentAdapter(getContext(),isShort);
		adapter.setBbsMode(isBbs);
		// Actions finished inside the adapter reopen the input dialog with edit mode cleared.
		// submitComment still sends the text as a reply to the header comment's id.
		adapter.setActionListener(new PlayCommentAdapter.OnActionDoneListener() {
			@Override
			public void onActionDone() {
				isEditMode = false;
				showCommentInput();
			}
		});
		listView.setAdapter(adapter);
		// Both callbacks ignore the page argument; loadComments reads the page count from the
		// layout itself. Refresh replaces the rows, and load-more appends them.
		refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

			@Override
			public void onRefresh() {
				loadComments(true);
			}

			@Override
			public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View targetView,
					int page) {
				loadComments(false);
			}
		});
	}

	/**
	 * With a comment, the header is inflated once per view and then reused, and later changes
	 * only rebind it. Without a comment, any existing header is removed.
	 */
	private void initHeader() {
		if (comment == null) {
			if (headerView != null) {
				listView.removeHeaderView(headerView);
			}
		} else if (headerView == null) {
			// The header is added while initListView has not yet set the adapter, and its view
			// references are looked up once and kept in fields for bindHeader.
			headerView = View.inflate(getContext(),
					R.layout.item_header_video_reply, null);
			// An empty listener lets the header consume its own taps, so they do not reach the
			// list as item clicks.
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			listView.addHeaderView(headerView);
			userPic = (CircularImage) headerView
					.findViewById(R.id.user_pic);
			likeView = (TextView) headerView.findViewById(R.id.dian_zan);
			userNameView = (LabelTextView) headerView.findViewById(R.id.user_name);
			contentView = (TextView) headerView
					.findViewById(R.id.comment);
			publishTimeView = (TextView) headerView
					.findViewById(R.id.publish_time);
			replyNumView = (TextView) headerView.findViewById(R.id.reply_num_text);
			bindHeader();
			// One listener serves three views: the like text sends a like, and the name or avatar
			// opens that user's space with comment.uid.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dian_zan) {
						TextView likeText = (TextView) v;
						likeComment(comment,likeText);
					}else {
						Bundle bundle = new Bundle();
						bundle.putString("userId",comment.uid);
						AppUtils.startActivity(getContext(), ActivityUserSpace.class,bundle);
					}
				}
			};
			userNameView.setOnClickListener(listener);
			userPic.setOnClickListener(listener);
			likeView.setOnClickListener(listener);
		}
	}

	/**
	 * Fills the header views from the current comment. It relies on initHeader having found those
	 * views, which is why updateComment calls it only once viewCreated is true.
	 */
	private void bindHeader() {
		replyNumView.setText(comment.reply_num + "条回复");
		getSystem(ImageLoader.class).loadImage(this, userPic, comment.image, R.drawable.default_img);
		if (!TextUtils.isEmpty(comment.to_user)){
			// The text is built as HTML: the reply prefix string, then "@name:" in a colour span,
			// then the formatted content. Html.fromHtml turns the span into styled text.
			Spanned spanned = Html.fromHtml(getString(R.string.reply)+"<font color='#26a9e1'>@"+comment.to_user+":</font>"+ ToastUtils.formatContent(comment.content));
			contentView.setText(spanned);
		}else {
			contentView.setText(ToastUtils.formatContent(comment.content));
		}
		userNameView.setText(comment.nickname);
		userNameView.setLevel(comment.level);
		userNameView.setTextColor(comment.nickname_color);
		publishTimeView.setText(comment.create_time);
		// The like icon switches between the filled and plain drawable according to top_status,
		// and the count text is set afterwards.
		if (AppUtils.isStatusOn(comment.top_status)) {
			likeView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.play_ic_zan_1, 0, 0, 0);
		} else {
			likeView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.play_ic_zan, 0, 0, 0);
		}
		likeView.setText(comment.top_num);
		userNameView.setLabelImg(comment.approve_title_icon);
		userPic.setSkinUri(comment.approve_icon);
	}

	/**
	 * A comment with top_status 1 only gets a toast and no request. On success the comment is
	 * marked liked and its count is raised by one. The passed TextView is then updated directly
	 * instead of the whole header being rebound.
	 */
	private void likeComment(final Comment comment, final TextView textView) {
		if (comment.top_status == 1) {
			AppUtils.showToast("已点赞");
			return;
		}
		ResultCallback callback=new ResultCallback() {
			@Override
			public void onResult(boolean isSuccess, String msg) {
				// The server message is shown whether the like succeeded or failed.
				AppUtils.showToast(msg);
				if (isSuccess){
					comment.top_status = 1;
					comment.top_num = AppUtils.addToNumber(comment.top_num, 1L);
					textView.setText(comment.top_num);
					textView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.play_ic_zan_1, 0, 0, 0);
				}
			}
		};
		if (isShort){
			ServiceLocator.getInstance().getSystem(UserManager.class).interactShortVideoComment(comment.id,callback);
		}else {
			// Long-video likes pass an empty string as the second argument. Short-video likes use
			// their own call with just the comment id.
			ServiceLocator.getInstance().getSystem(UserManager.class).interactVideoComment(comment.id,"",callback);
		}
	}

	/**
	 *
	 * @param refresh 是否刷新
	 */
	public void loadComments(final boolean refresh) {
		// On success the layout is given the returned page for its paging state. A refresh
		// replaces the adapter items and scrolls back to the top, while load-more appends. An
		// error only ends the loading indicator.
		BaseRequestCallback<List<Comment>> cb=new BaseRequestCallback<List<Comment>>() {

			@Override
			public void onSuccess(List<Comment> data, ResponseError error) {
				super.onSuccess(data, error);
				refreshLayout.setLoadOver(data);
				if (refresh) {
					adapter.setItems(data);
					listView.smoothScrollToPosition(0);
				} else {
					adapter.addItems(data);
				}
			}

			@Override
			public void onError(ResponseError error) {
				super.onError(error);
				refreshLayout.finishLoad();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		};
		CategoryTypeRequest request;
		// Bbs threads use the user-publish list with type "bbs" and no video id. Video threads use
		// the reply list scoped by videoId. Both scope the request by the parent comment id
		// through pid.
		if(isBbs){
			request=new CategoryTypeRequest("Base", "userPublishCommentList");
			request.type="bbs";
		}else{
			request=new CategoryTypeRequest("Base", "videoCommentReplyList");
			request.id = videoId;
		}
		request.pid = comment.id;
		// Page and page size are sent as strings taken from the refresh layout, so resetPaging
		// before a call makes it fetch the first page.
		request.page=""+refreshLayout.getPageCount();
		request.pagesize=""+refreshLayout.getPageSize();
		getSystem(HttpService.class).request(getActivity(),request,cb);
	}


	private boolean isEditMode;
	private CommentDialog commentInputDialog;

	private void showCommentInput() {
		// The dialog and its send listener are created once and reused on later opens.
		if (commentInputDialog == null) {
			commentInputDialog = new CommentDialog();
			commentInputDialog
					.setSendListener(new CommentDialog.OnSendListener() {

						@Override
						public void onSend(View sendView, String msg) {
							if (isEditMode) {
								submitComment(msg);
							} else {
								submitComment(msg);
							}
						}
					});
		}
		// The dialog is shown through the child fragment manager, so it belongs to this fragment
		// rather than the activity.
		commentInputDialog.show(getChildFragmentManager(), "");
	}
	/**
	 * Posting is skipped silently when no comment is set. After a successful post, paging is reset
	 * and page one is reloaded so the new reply appears; on failure the server message is shown.
	 */
	private void submitComment(final String s) {
		if (comment == null)
			return;
		ResultCallback listener=new ResultCallback() {

			@Override
			public void onResult(boolean isSuccess, String errMessage) {
				if (isSuccess) {
					showToast(getString(R.string.conmment_successfully));
					refreshLayout.resetPaging();
					loadComments(true);
				} else {
					showToast(errMessage);
				}
			}
		};

		// Bbs replies go through the user-publish endpoint with type "bbs". Otherwise the
		// short-video flag chooses between the short and long reply calls.
		if(isBbs){
			getSystem(UserManager.class).replyUserPublishComment(comment.id,"bbs",s,listener);
		}else{
			if(isShort){
				getSystem(UserManager.class).replyShortComment(
						comment.id,s,listener);
			}else{
				getSystem(UserManager.class).replyComment(
						comment.id,s,listener);
			}
		}

	}

	

}
