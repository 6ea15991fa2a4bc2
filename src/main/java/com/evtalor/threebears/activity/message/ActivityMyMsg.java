/*
 * Builds a message center screen. On creation it sends one Mine/noticeList request, and its
 * callback may show a dismissible top notice bar. It then appends one row per category whose show
 * flag passes AppUtils.isShow, in the fixed order activity, contact, announce, service,
 * order_update. getView inflates and fills each row, and the callback then sets its red dot and
 * text colour from RedDotSystem under a per-category node key. Tapping a row records a statistics
 * event and opens that category's screen, some only after login. It then clears the dot on the row
 * and, except for order_update, in RedDotSystem.
 */
package com.evtalor.threebears.activity.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerMyCookie;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.NoticeCategories;
import com.evtalor.threebears.model.NoticesItem;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.RedDotSystem;
import com.evtalor.threebears.system.SpecialMessageStore;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.PointImageView;

public class ActivityMyMsg extends BaseToolBarActivity {
    /**
     * Rows are only ever appended here, never removed, so their order is the order of the category
     * checks in the success callback.
     */
    private LinearLayout messageContainer;
    private TextView topContent;
    /**
     * Parent of tv_top_content, found in initViews; the whole bar is shown, hidden and made
     * clickable through this view.
     */
    private View topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        // initViews must run before loadNotices, because the request callback uses
        // messageContainer, topContent and topBar.
        initViews();
        loadNotices();

    }

    /**
     * 请求消息公告
     */
    private void loadNotices() {
        // 显示遮罩
        AppUtils.showLoading(this);

        // One unpaged request; any of the NoticeCategories entries top, activity, contact,
        // announce, service and order_update may be null, and each null entry is skipped.
        PlainRequest request = new PlainRequest("Mine", "noticeList");
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<NoticeCategories>() {
            @Override
            public void onSuccess(final NoticeCategories categories, ResponseError error) {
                super.onSuccess(categories, error);

                if (categories.top != null) {
                    // The bar is visible only if top.timestamp is non-empty and
                    // SpecialMessageStore.updateTimestamp for message_center_text returns true.
                    // For example, a timestamp of "" leaves isShow false and the bar GONE without
                    // touching the store.
                    boolean isShow = TextUtils.isEmpty(categories.top.timestamp) ?false:true;
                    if (isShow) {
                        // Long.parseLong throws NumberFormatException if the timestamp is not a
                        // plain number.
                        long lastTime = TextUtils.isEmpty(categories.top.timestamp) ? 0 : Long.parseLong(categories.top.timestamp);
                        SpecialMessageStore systemMsgStore = getSystem(SpecialMessageStore.class);
                        isShow = systemMsgStore.updateTimestamp("message_center_text", lastTime);
                        Logger2.debug("debug", "lastTime=" + lastTime + ",isShow=" + isShow);
                    }
                    topBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    topContent.setText(categories.top.content);
                    // Text and listener are bound whether or not the bar is visible; the listener
                    // passes the captured categories.top to LoginNavigator.openNotice.
                    topBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsService statService = getSystem(StatisticsService.class);
                            statService.onEvent("notice_bar", "0", "2");

                            LoginNavigator navigator = getSystem(LoginNavigator.class);
                            navigator.openNotice(ActivityMyMsg.this, categories.top);
                        }
                    });
                }

                // 红点图标
                if (categories.activity != null && AppUtils.isShow
                        (categories.activity.show)) {
                    // 照片 文字
                    View view = getView(categories.activity, messageContainer);
                    // The row is added before its views are looked up; findViewById searches
                    // inside this row only, so each row's dot and text are separate.
                    messageContainer.addView(view);
                    final PointImageView pointImage = (PointImageView) view.findViewById(R.id.item_pim);
                    final TextView contentText = (TextView) view.findViewById(R.id.tv_content);
                    RedDotSystem redSystem = getSystem(RedDotSystem.class);
                    // One isShowPoint result drives both the dot and the text colour, so the two
                    // stay in step; the click handler resets both to the no-dot state.
                    boolean showPoint = redSystem.isShowPoint("node_message_activity");
                    contentText.setTextColor(AppUtils.getMsgTextColor(showPoint));
                    pointImage.setShowPoint(showPoint);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsService statService = getSystem(StatisticsService.class);
                            statService.onEvent("notice", "4", null);

                            // The activity row opens without a login check, unlike the contact,
                            // service and order_update rows.
                            ToastUtils.startActivity(ActivityMyMsg.this, ActivityExplorerMyCookie.class);
                            pointImage.setShowPoint(false);
                            contentText.setTextColor(AppUtils.getMsgTextColor(false));
                            RedDotSystem redSystem = getSystem(RedDotSystem.class);
                            redSystem.clearRedDot("node_message_activity");
                        }
                    });
                }

                // 有红点时显示 remind1，否则显示 remind2
                if (categories.contact != null && AppUtils.isShow(categories.contact.show)) {
                    RedDotSystem redSystem = getSystem(RedDotSystem.class);
                    boolean showPoint = redSystem.isShowPoint("node_message_contact");
                    // content must be chosen before getView, which binds msg.content into
                    // tv_content. For example, with a pending contact dot the row shows remind1,
                    // otherwise remind2.
                    if (showPoint) {
                        categories.contact.content = categories.contact.remind1;
                    } else {
                        categories.contact.content = categories.contact.remind2;
                    }
                    View view = getView(categories.contact, messageContainer);

                    final PointImageView pointImage = (PointImageView) view.findViewById(R.id.item_pim);
                    pointImage.setShowPoint(showPoint);
                    final TextView contentText = (TextView) view.findViewById(R.id.tv_content);
                    contentText.setTextColor(AppUtils.getMsgTextColor(showPoint));
                    messageContainer.addView(view);
                    // 点击跳转到互动消息页面
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A logged-out user is sent to login and the dot is kept, since
                            // clearing happens only in the logged-in branch.
                            if (!ServiceLocator.getInstance().getSystem(UserManager.class)
                                    .isLoggedIn()) {
                                LoginNavigator navigator = getSystem
                                        (LoginNavigator.class);
                                navigator.toLogin(ActivityMyMsg.this);
                            } else {
                                ToastUtils.startActivity(ActivityMyMsg.this, ActivityMsgInteract.class);
                                StatisticsService statService = getSystem(StatisticsService.class);
                                statService.onEvent("notice", "3", null);

                                pointImage.setShowPoint(false);
                                contentText.setTextColor(AppUtils.getMsgTextColor(false));
                                RedDotSystem redSystem = getSystem(RedDotSystem.class);
                                redSystem.clearRedDot("node_message_contact");
                            }
                        }
                    });

                }

                // 系统消息
                if (categories.announce != null && AppUtils.isShow(categories.announce.show)) {
                    View view = getView(categories.announce, messageContainer);
                    messageContainer.addView(view);

                    final PointImageView pointImage = (PointImageView) view.findViewById(R.id.item_pim);
                    RedDotSystem redSystem = getSystem(RedDotSystem.class);
                    // Announce rows open their screen without a login check and clear
                    // node_message_announce on every tap.
                    boolean showPoint = redSystem.isShowPoint("node_message_announce");
                    pointImage.setShowPoint(showPoint);
                    final TextView contentText = (TextView) view.findViewById(R.id.tv_content);
                    contentText.setTextColor(AppUtils.getMsgTextColor(showPoint));
                    // 查看系统消息
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.startActivity(ActivityMyMsg.this, ActivityMsgNotice.class);
                            StatisticsService statService = getSystem(StatisticsService.class);
                            statService.onEvent("notice", "1", null);

                            pointImage.setShowPoint(false);
                            contentText.setTextColor(AppUtils.getMsgTextColor(false));
                            RedDotSystem redSystem = getSystem(RedDotSystem.class);
                            redSystem.clearRedDot("node_message_announce");
                        }
                    });
                }

                // 平台消息
                if (categories.service != null && AppUtils.isShow(categories.service.show)) {
                    View view = getView(categories.service, messageContainer);

                    messageContainer.addView(view);

                    final PointImageView pointImage = (PointImageView) view.findViewById(R.id.item_pim);
                    RedDotSystem redSystem = getSystem(RedDotSystem.class);
                    // Service rows use node_message_service and, like contact, clear it only once
                    // the user is logged in.
                    boolean showPoint = redSystem.isShowPoint("node_message_service");
                    pointImage.setShowPoint(showPoint);
                    final TextView contentText = (TextView) view.findViewById(R.id.tv_content);
                    contentText.setTextColor(AppUtils.getMsgTextColor(showPoint));
                    // 跳到在线客服
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ServiceLocator.getInstance().getSystem(UserManager.class)
                                    .isLoggedIn()) {
                                LoginNavigator navigator = getSystem
                                        (LoginNavigator.class);
                                navigator.toLogin(ActivityMyMsg.this);
                            } else {
                                ToastUtils.startActivity(ActivityMyMsg.this, ActivityChat.class);
                                StatisticsService statService = getSystem(StatisticsService.class);
                                statService.onEvent("notice", "2", null);

                                pointImage.setShowPoint(false);
                                contentText.setTextColor(AppUtils.getMsgTextColor(false));
                                RedDotSystem redSystem = getSystem(RedDotSystem.class);
                                redSystem.clearRedDot("node_message_service");
                            }
                        }
                    });
                }

                // 订单更新
                if (categories.order_update != null && AppUtils.isShow(categories.order_update.show)) {
                    final View view = getView(categories.order_update, messageContainer);
                    messageContainer.addView(view);

                    final PointImageView pointImage = (PointImageView) view.findViewById(R.id.item_pim);
                    // This row never shows a dot; its unread indication comes only from num
                    // through tv_num in getView.
                    pointImage.setShowPoint(false);
                    final TextView contentText = (TextView) view.findViewById(R.id.tv_content);
                    contentText.setTextColor(AppUtils.getMsgTextColor(false));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ServiceLocator.getInstance().getSystem(UserManager.class)
                                    .isLoggedIn()) {
                                LoginNavigator navigator = getSystem
                                        (LoginNavigator.class);
                                navigator.toLogin(ActivityMyMsg.this);
                            } else {
                                ToastUtils.startActivity(ActivityMyMsg.this, ActivityOrderUpdate.class);
                                pointImage.setShowPoint(false);
                                contentText.setTextColor(AppUtils.getMsgTextColor(false));
                                // Zeroing the cached num and hiding tv_num removes the badge on
                                // this row without reloading; no RedDotSystem node is cleared for
                                // order updates.
                                categories.order_update.num = "0";
                                view.findViewById(R.id.tv_num).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(ResponseError responseError) {
                super.onFailure(responseError);
                // On failure only a toast is shown; rows and the bar stay as laid out.
                showToast(responseError.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();

                // 隐藏遮罩
                AppUtils.hideLoading();
            }
        });
    }

    @Override
    public String initToolBar(Toolbar mToolBarView) {
        // The toolbar title comes from the my_msg string resource.
        return getString(R.string.my_msg);
    }




    private void initViews() {
        messageContainer = (LinearLayout) findViewById(R.id.linear_msg);
        topContent = (TextView) findViewById(R.id.tv_top_content);
        // The top bar is taken as the direct parent of tv_top_content, so the layout must keep
        // that nesting.
        topBar = (View) topContent.getParent();
        View viewCancel = findViewById(R.id.view_cancel);
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent of the tapped view_cancel shrinks from its current measured height to
                // 0. It animates over 300 ms with deceleration, setting the layout height and
                // calling requestLayout on each frame.
                final View container = (View) v.getParent();
                ValueAnimator animator = ValueAnimator.ofInt(container.getHeight(), 0);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        container.getLayoutParams().height = value;
                        container.requestLayout();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The bar is hidden and the pending message_center_text entry cleared only
                        // after the shrink ends, so the dismissal is visible first.
                        topBar.setVisibility(View.GONE);
                        getSystem(SpecialMessageStore.class).clearPending("message_center_text");
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Inflates a new item_my_msg row using parent only for layout params (attachToRoot false), so
     * callers add it themselves. It caches the child views in an ItemHolder tag, then binds icon,
     * title, content and last_time. default_img is used for each of the loader's three fallback
     * drawables.
     */
    public View getView(NoticesItem msg, ViewGroup parent) {
        View view = null;
        ItemHolder holder = null;
        if (view == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.item_my_msg, parent, false);
            holder.pointImage = (PointImageView) view.findViewById(R.id.item_pim);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.numView = (TextView) view.findViewById(R.id.tv_num);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
            view = null;
        }

        ImageLoader imageLoader = getSystem(ImageLoader.class);
        imageLoader.displayImage(this, holder.pointImage, msg.icon,
                R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
        holder.titleView.setText(msg.title);
        holder.contentView.setText(msg.content);
        holder.timeView.setText(msg.last_time);
        // Badge rule, for example: num "3" shows tv_num as the plus_sign string followed by 3; num
        // "0", "" or null hides it. A non-integer num makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(msg.num) && Integer.parseInt(msg.num) != 0) {
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(getString(R.string.plus_sign) + msg.num);
        } else {
            holder.numView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds one row's child views; stored as that row's tag.
     */
    class ItemHolder {
        PointImageView pointImage;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView numView;
    }


}
