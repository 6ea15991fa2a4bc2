/*
 * Shows an anchor's message board: a paged list of messages, a bottom input with an emoji panel
 * for posting, and a long-press popup for replying to or deleting a message. Each network call
 * goes through HttpService with a BaseRequestCallback. Results are written straight into
 * messageAdapter's list: loadMessages replaces it on refresh and appends otherwise, while
 * sendMessage and sendReply put the returned item at index 0. selectedPosition, set on long press,
 * is the shared link between the popup, the delete call and the reply request. The reply dialog
 * and the popup are each built once and reused.
 */
package com.evtalor.threebears.fragment.module.anchor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.ContentIdRequest;
import com.evtalor.threebears.model.request.ContentRequest;
import com.evtalor.threebears.model.request.PagedIdRequest;
import com.evtalor.threebears.model.resp.Message;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.MyEditText;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;
import com.evtalor.widget.emojicon.EmojiPanelFragment;
import com.evtalor.widget.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播留言Fragment
 */
public class AnchorMessageFragment extends BaseFragment {
    /**
     * Taken from the "id" argument. It identifies the board for listing and posting messages.
     */
    private String anchorId;
    private AutoLoadRefreshLayout refreshLayout;
    private AnchorMessageAdapter messageAdapter;
    private LinearLayout emojiLayout;
    public EmojiconEditText messageEditText;
    private TextView sendButton;
    /**
     * Holds the list position of the last long-pressed row. The popup's delete, copy and reply
     * actions all read the message at this index, so it has to stay valid until those actions
     * finish.
     */
    private int selectedPosition;
    /**
     * Created lazily on the first toggle and added once as a child fragment inside emojiLayout.
     */
    private EmojiPanelFragment emojiFragment;
    private String logTag = "FragmentAnchorSpaceMes";
    private InputMethodManager inputMethodManager;
    /**
     * Built on the first long press and reused afterwards. Its action listeners are replaced on
     * every show so they act on the newly selected message.
     */
    private PopupWindow optionPopup;
    private View optionView;
    private Dialog replyDialog;
    /**
     * Set in createReplyDialog; the handler and the dismiss listener rely on it being non-null.
     */
    private MyEditText replyEditText;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message 10 is posted 100 ms after the reply dialog is shown. When it arrives, the
            // handler moves focus into the reply box and forces the keyboard open, because the
            // dialog's window has to be up before the input can take focus.
            if (msg.what == 10) {
                replyEditText.setFocusable(true);
                replyEditText.setFocusableInTouchMode(true);
                replyEditText.requestFocus();
                replyEditText.requestFocusFromTouch();
                //强制显示键盘
                inputMethodManager.showSoftInput(replyEditText, 0);
            }
        }
    };

    /***************************************************************************
     * 外部接口 各种入口
     **************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_anchor_message, container, false);

        anchorId = getArguments().getString("id");
        // This must be set before initViews and before any visibility change, because
        // setUserVisibleHint and sendMessage's completion both use it to hide the keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        initViews();
        // The first load uses the append path and shows a progress dialog; later pulls and scrolls
        // go through the listener in initListView without a dialog.
        loadMessages(false, true);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        // A false hint (the fragment is not visible to the user) hides the soft keyboard. The null
        // check covers calls that arrive before onCreateView has run.
        if (!hidden) {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
            }
        }
    }

    private void initViews() {
        hideUnusedViews();

        rootView.findViewById(R.id.cancel_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This removes the fragment with an exit animation, but hideUnusedViews sets this
                // same button to GONE during setup.
                getSystem(FragmentManagerHelper.class).removeFragment(getActivity(),
                        AnchorMessageFragment.class, R.anim.fragment_out);
            }
        });

        // 拦截点击，不向下层传递
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        initListView();
        initCommentViews();
    }

    private void hideUnusedViews() {
        rootView.findViewById(R.id.text_message).setVisibility(View.GONE);
        rootView.findViewById(R.id.cancel_fragment).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_under_newmessage).setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化评论相关接口
     */
    private void initCommentViews() {
        emojiLayout = (LinearLayout) rootView.findViewById(R.id.line_emoji);
        messageEditText = (EmojiconEditText) rootView.findViewById(R.id.fragment_play_page_comment_et_msg);
        sendButton = (TextView) rootView.findViewById(R.id.fragment_play_page_comment_btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login instead of posting, but the code still falls
                // through to clear the input and toggle the panel.
                if (getSystem(UserManager.class).isLoggedIn()) {
                    String msg = messageEditText.getText().toString();
                    // A message that is empty or only whitespace shows a notice and returns early,
                    // so the text and the panel are left as they are.
                    if (msg.trim().equals("")) {
                        ToastUtils.show(getString(R.string.notice_input_message));
                        return;
                    }
                    // The raw text is passed through ToastUtils.encode before sending; the adapter
                    // applies ToastUtils.decode when it displays content.
                    sendMessage(ToastUtils.encode(msg));
                } else {
                    getSystem(LoginNavigator.class).startLogin(getActivity());
                }
                messageEditText.setText("");
                // Forcing the layout to VISIBLE first makes the toggle always take its hide-panel
                // branch, so after a send the emoji panel closes and the keyboard is requested.
                emojiLayout.setVisibility(View.VISIBLE);
                toggleEmojiPanel();
            }
        });

        rootView.findViewById(R.id.im_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();

            }
        });
    }

    /**
     * This switches between the emoji panel and the soft keyboard so that only one of them is up
     * at a time. Example: with the panel visible, a tap hides the panel and shows the keyboard;
     * with it hidden, the tap hides the keyboard and shows the panel.
     */
    private void toggleEmojiPanel() {
        if (emojiFragment == null) {
            emojiFragment = new EmojiPanelFragment();
            // The panel fragment is added only once; later toggles just change emojiLayout's
            // visibility.
            getChildFragmentManager().beginTransaction()
                    .add(emojiLayout.getId(), emojiFragment)
                    .show(emojiFragment)
                    .commit();
        }

        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
            AppUtils.showSoftInput(getActivity(), messageEditText);
        } else {
            AppUtils.hideSoftInput(getActivity());
            emojiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发布一条主播留言
     */
    private void sendMessage(String content) {
        ContentIdRequest request = new ContentIdRequest("Anchor", "messageAdd");
        request.id = anchorId;
        request.content = content;
        getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<com.evtalor.threebears.model.resp.Message>() {

            @Override
            public void onSuccess(Message item, ResponseError error) {
                super.onSuccess(item, error);
                showToast(error.msg);
                // A null item means nothing is added, though the server message is still shown as
                // a toast.
                if (item != null) {
                    // The list is created if it is still null, so the first posted message can be
                    // added to an empty board.
                    if (messageAdapter.getItems() == null) {
                        messageAdapter.setItems(new ArrayList<Message>());
                    }
                    // The new message is put at the top instead of reloading, so the paging
                    // position is not disturbed.
                    messageAdapter.getItems().add(0, item);
                    messageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppUtils.dismissProgressDialog();
                // The keyboard is hidden on completion, so it closes whether the send succeeded or
                // failed.
                inputMethodManager.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
            }
        });
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The refresh layout is the ListView's direct parent, so the layout file must keep that
        // nesting.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_message);
        refreshLayout.setEmptyText(getString(R.string.anchor_no_message));

        messageAdapter = new AnchorMessageAdapter(null);
        listView.setAdapter(messageAdapter);

        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View view, int i) {
                // Scrolling to the end appends the next page.
                loadMessages(false, false);
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh replaces the adapter's items with the result.
                loadMessages(true, false);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // The position is stored before the popup opens, because the popup's listeners
                // read it later instead of capturing it.
                selectedPosition = position;
                try {
                    showOptionPopup(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * 显示主播留言选项菜单
     */
    private void showOptionPopup(View view) {
        if (optionPopup == null) {
            optionView = View.inflate(getActivity(), R.layout.pop_option, null);
            optionPopup = new PopupWindow(optionView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            optionPopup.setFocusable(true);
            optionPopup.setOutsideTouchable(true);
            optionPopup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.color_transparency));
        }

        // Measuring with a zero spec (unspecified) gives the popup's natural wrap-content size
        // before it has been shown.
        optionView.measure(0, 0);
        int left = optionView.getMeasuredWidth();
        int height = optionView.getMeasuredHeight();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is centred horizontally over the pressed row and sits above its top edge,
        // offset 30 px down. Example: a row at x=100, y=500 that is 400 wide, with a popup 200
        // wide and 80 high, gives x = 100 + 200 - 100 = 200 and y = 500 - 80 + 30 = 450.
        optionPopup.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0] + view.getWidth() / 2 - left / 2,
                location[1] - height + 30);

        UserManager userManager = ServiceLocator.getInstance().lookup(UserManager.class);
        boolean isMe = false;
        TextView reportView = (TextView) optionView.findViewById(R.id.option_report);
        // The message counts as the user's own only when a user is logged in and their uid equals
        // the message's uid; the one option button then reads "delete" instead of "reply".
        if (userManager.isLoggedIn() && userManager.user.getUid().equals(((Message) messageAdapter.getItem(selectedPosition)).uid))
            isMe = true;
        if (isMe) {
            reportView.setText(getString(R.string.delete));
            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion uses the message id with the "anchor_message" type. The result
                    // toast appears whether or not the delete succeeds.
                    getSystem(UserManager.class).deleteUserComment(
                            ((Message) messageAdapter.getItem(selectedPosition)).id, "anchor_message", new ResultCallback() {
                                @Override
                                public void onResult(boolean success, String message) {
                                    showToast(message);
                                    if (success) {
                                        // The message is removed by object, the one at
                                        // selectedPosition, so the position must still point to
                                        // the same message when the callback runs.
                                        messageAdapter.getItems().remove(messageAdapter.getItem(selectedPosition));
                                        messageAdapter.notifyDataSetChanged();
                                    }
                                    optionPopup.dismiss();
                                }
                            });

                }
            });
        } else {
            reportView.setText(getString(R.string.reply));
            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out user only gets a notice; in both cases the popup closes.
                    if (!getSystem(UserManager.class).isLoggedIn()) {
                        showToast(getString(R.string.notice_no_login));
                    } else {
                        showReplyDialog();
                    }
                    optionPopup.dismiss();
                }
            });
        }
        // The like and copy-option rows and their dividers are hidden, so the popup shows only the
        // delete/reply action.
        optionView.findViewById(R.id.line1).setVisibility(View.GONE);
        optionView.findViewById(R.id.line2).setVisibility(View.GONE);
        optionView.findViewById(R.id.option_zan).setVisibility(View.GONE);
        optionView.findViewById(R.id.option_copy).setVisibility(View.GONE);
        optionView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = "";
                // The copy action decodes the stored content. If reading or decoding throws, the
                // failure is logged and content keeps whatever value it had before the exception.
                try {
                    content = ((Message) messageAdapter.getItem(selectedPosition)).content;
                    content = ToastUtils.decode(content);
                } catch (Exception e) {
                    Logger2.d(logTag, "copy_e=" + e);
                }
                AppUtils.copyToClipboard(content, getActivity());
                optionPopup.dismiss();

            }
        });
    }

    /**
     * 显示回复dialog
     */
    private void showReplyDialog() {
        // The existing dialog is reused and focus is requested again after 100 ms; only the first
        // call builds it.
        if (replyDialog != null) {
            replyDialog.show();
            handler.sendEmptyMessageDelayed(10, 100);
        } else {
            createReplyDialog();
        }
    }

    /**
     * 创建回复dialog
     */
    private void createReplyDialog() {
        replyDialog = new Dialog(getActivity(), R.style.my_pop_dialog);
        replyDialog.setContentView(R.layout.pop_comment);
        Window window = replyDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The dialog height is a fixed 200 px, and its width fills the screen because the window
        // is pinned to the bottom.
        params.height = (int) (200);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        replyEditText = (MyEditText) replyDialog.findViewById(R.id.fragment_play_page_comment_et_msg);
        // The edit text is given its dialog, likely so it can act on it; what MyEditText does with
        // the dialog is not visible here.
        replyEditText.setDialog(replyDialog);
        Button sendButton = (Button) replyDialog.findViewById(R.id.comment_btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getSystem(UserManager.class).isLoggedIn()) {
                    showToast(getString(R.string.notice_no_login));
                } else {
                    // An empty reply shows a notice and returns while keeping the dialog open.
                    String reply = replyEditText.getText().toString();
                    if (TextUtils.isEmpty(reply)) {
                        showToast(getString(R.string.notice_comment_can_not_be_empty));
                        return;
                    } else if (reply.contains("\\")) {
                        showToast(getString(R.string.notice_illegall_value));
                        replyEditText.setText("");
                        return;
                    }
                    sendReply(ToastUtils.encode(reply));
                }
                // After a send, or after the logged-out notice, the box is cleared and the dialog
                // is dismissed.
                replyEditText.setText("");
                replyDialog.dismiss();
            }
        });

        // Dismissing the dialog any other way also clears the draft, so reopening it always starts
        // empty.
        replyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (replyEditText != null) {
                    replyEditText.setText("");
                }
            }
        });

        replyDialog.show();
        handler.sendEmptyMessageDelayed(10, 100);
    }

    /**
     * 发布回复
     */
    private void sendReply(String content) {
        // A progress dialog is shown here and closed in onComplete, so it ends whatever the
        // result.
        AppUtils.showProgressDialog(getActivity());
        ContentRequest contentRequest = new ContentRequest("User", "anchorMessageReply");
        // The reply targets the message at selectedPosition, so the position has to be unchanged
        // since the long press.
        contentRequest.id = ((Message) messageAdapter.getItem(selectedPosition)).id;
        contentRequest.content = content;
        getSystem(HttpService.class).sendRequest(getActivity(), contentRequest, new BaseRequestCallback<com.evtalor.threebears.model.resp.Message>() {

            @Override
            public void onSuccess(Message item, ResponseError error) {
                super.onSuccess(item, error);
                showToast(error.msg);
                if (item != null) {
                    // The returned reply is placed at the top of the list, like a newly posted
                    // message.
                    messageAdapter.getItems().add(0, item);
                    messageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                try {
                    showToast(error.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppUtils.dismissProgressDialog();
            }


        });
    }

    /**
     * 获取主播留言列表
     */
    private void loadMessages(final boolean refresh, boolean showProgress) {
        // The progress dialog is optional, but onComplete always tries to dismiss it.
        if (showProgress) {
            AppUtils.showProgressDialog(getActivity());
        }

        PagedIdRequest pagedRequest = new PagedIdRequest("Anchor", "messageList");
        pagedRequest.id = anchorId;
        // The page number and page size come from the refresh layout's own counters and are sent
        // as strings.
        pagedRequest.page = "" + refreshLayout.getPageCount();
        pagedRequest.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).sendRequest(getActivity(), pagedRequest,
                new BaseRequestCallback<List<com.evtalor.threebears.model.resp.Message>>() {
                    @Override
                    public void onSuccess(List<Message> items, ResponseError error) {
                        super.onSuccess(items, error);
                        // The raw list goes to setLoadOver before the adapter is updated, and
                        // onFailure calls loadFailed, so the paging state is updated on both
                        // paths.
                        refreshLayout.setLoadOver(items);
                        // refresh is final because the anonymous callback reads it; true replaces
                        // the items, false appends the page.
                        if (refresh) {
                            messageAdapter.setItems(items);
                        } else {
                            messageAdapter.addItems(items);
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        showToast(error.msg);
                        refreshLayout.loadFailed();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    class AnchorMessageAdapter extends ListBaseAdapter<com.evtalor.threebears.model.resp.Message> {

        public AnchorMessageAdapter(List<Message> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_message, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (CircularImage) convertView
                        .findViewById(R.id.photo);
                viewHolder.nameView = (LabelTextView) convertView
                        .findViewById(R.id.name);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.time);
                viewHolder.contentView = (TextView) convertView
                        .findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // getItem returns Object, so each row casts it back to Message.
            Message comment = (Message) getItem(position);

            // 当前用户自己的留言使用当前用户的头像
            if (getService(UserManager.class).isLoggedIn()
                    && comment.nickname.equals(getService(UserManager.class).user.nickname)) {
                // The comparison is by nickname, not uid, and it overwrites the model's image
                // field, so the change stays on the item after this bind.
                comment.image = getService(UserManager.class).user.image;
            }

            // The avatar is reloaded only when its view tag is missing or differs from
            // comment.image, so a recycled row already showing that image is not loaded again.
            if (viewHolder.avatar.getTag() == null || !viewHolder.avatar.getTag().toString().equals(comment.image)) {
                getService(ImageLoader.class).loadImage(AnchorMessageFragment.this, viewHolder.avatar, comment.image,
                        R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            }
            viewHolder.nameView.setText(comment.nickname);
            viewHolder.timeView.setText(comment.create_time);
            // A message with a to_user is drawn as a reply: the reply label and the decoded text
            // use the theme's default text colour, and the @name part uses a fixed colour.
            if (!TextUtils.isEmpty(comment.to_user)) {
                Spanned contentStr = Html.fromHtml("<font color='" + getService(ColorProvider.class).getColorString(R.color.text_color_default) + "'>" + getString(R.string.reply) + "</font>"
                        + "<font color='#26a9e1'>@" + comment.to_user + ":</font>" + "<font color='"
                        + getService(ColorProvider.class).getColorString(R.color.text_color_default) + "'>" + ToastUtils.decode(comment.content) + "</font>");
                viewHolder.contentView.setText(contentStr);
            } else {
                viewHolder.contentView.setText(ToastUtils.decode(comment.content));
            }

            // A new listener is created on every bind, so a recycled row always opens the space of
            // the user in its current message.
            UserSpaceClickListener userSpaceClickListener = new UserSpaceClickListener(comment.uid);
            viewHolder.avatar.setOnClickListener(userSpaceClickListener);
            viewHolder.nameView.setOnClickListener(userSpaceClickListener);

            // The approval icons, level and nickname colour are set on every bind, so recycled
            // rows never keep the previous message's badges.
            viewHolder.avatar.setSkinUri(comment.approve_icon);
            viewHolder.nameView.setLabelImg(comment.approve_title_icon);
            viewHolder.nameView.setLevel(comment.level);
            viewHolder.nameView.setTextColor(comment.nickname_color);

            return convertView;
        }

        class ViewHolder {
            CircularImage avatar; //头像
            LabelTextView nameView; //名字
            TextView timeView; //时间
            TextView contentView; //内容
        }

        /**
         * This opens the user space screen for the stored uid, with skipType "5" in the bundle.
         */
        class UserSpaceClickListener implements View.OnClickListener {
            private String userId;

            public UserSpaceClickListener(String userId) {
                this.userId = userId;
            }

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("skipType", "5");
                ToastUtils.openActivity(getActivity(), ActivityUserSpace.class, bundle);
            }
        }
    }
}
