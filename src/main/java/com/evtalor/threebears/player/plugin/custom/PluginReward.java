/*
 * Slide-in panel over the player where the user picks a gift from a two-column grid, sets a count
 * and sends it for the current video. show() reports an event, fills the two balance labels from
 * UserManager and loads up to six gifts when the list holds at most one item. It then slides the
 * panel in from the right by rewardWidth pixels. RewardAdapter keeps the selected index that
 * payReward reads. payReward checks login, the count and the balance that matches the gift type
 * before sendReward posts the request, then hides the panel and reloads the user info.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.GiftListRequest;
import com.evtalor.threebears.model.request.RewardGiftRequest;
import com.evtalor.threebears.model.resp.GiftItem;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;

import java.util.List;

public class PluginReward extends BasePlugin {

    @BindView(R.id.tv_reduce) TextView mTvReduce;
    @BindView(R.id.tv_add) TextView mTvAdd;
    @BindView(R.id.ll_reward_root) LinearLayout mLlRewardRoot;
    @BindView(R.id.ed_num) EditText mEdNum;
    @BindView(R.id.bt_pay_reward) Button mBtPayReward;
    @BindView(R.id.tv_cookie) TextView mTvCookie;
    @BindView(R.id.tv_wolfskin) TextView mTvWolfskin;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * Created in createView and read by refreshData, payReward and onClick, so createView must run
     * before show or any click.
     */
    private RewardAdapter adapter;
    /**
     * Pixel width from R.dimen.play_reward_width, used as the off-screen translationX in both show
     * and hide.
     */
    private int rewardWidth;

    @Override public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_play_reward, null);
        // The panel starts hidden; show makes it visible, and hide sets it GONE only once its
        // slide-out ends.
        view.setVisibility(View.GONE);

        // Binding must come before any use of the @BindView fields below, and it also wires the
        // @OnClick handler.
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));

        Resources resources = context.getResources();
        int color = resources.getColor(R.color.color_line);
        // Both decorations use the same line color and 0.5dp thickness and differ only in their
        // last argument.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(color, AppUtils.dp2px(0.5F), 1));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(color, AppUtils.dp2px(0.5F), 0));

        adapter = new RewardAdapter();
        mRecyclerView.setAdapter(adapter);

        // A tap on the panel outside mLlRewardRoot flips the player controls' visibility and keeps
        // the current orientation.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                player.setShowControlView(!player.isControlsVisible(), player.isLandscape());
            }
        });

        mLlRewardRoot.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //消费点击，避免触发外层布局的点击事件
            }
        });

        rewardWidth = context.getResources().getDimensionPixelSize(R.dimen.play_reward_width);
    }

    @Override public int getPriority() {
        return 0;
    }

    @Override public void show() {
        ServiceLocator.getInstance().get(StatisticsService.class).reportEvent("give", "0", "1");
        view.setVisibility(View.VISIBLE);

        // Balances are refreshed on every show, while the gift list is fetched only when it is
        // nearly empty.
        refreshData();

        ObjectAnimator translationX =
                ObjectAnimator.ofFloat(view, "translationX", rewardWidth, 0f).setDuration(300);
        translationX.setInterpolator(new AccelerateDecelerateInterpolator());
        translationX.start();
    }

    @Override public void hide() {
        ObjectAnimator translationX =
                ObjectAnimator.ofFloat(view, "translationX", 0f, rewardWidth).setDuration(300);
        translationX.setInterpolator(new AccelerateDecelerateInterpolator());
        translationX.start();

        // The listener is added after start(), but the end callback arrives 300 ms later, so the
        // view turns GONE only after the slide-out finishes.
        translationX.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    private void refreshData() {
        User user = ServiceLocator.getInstance().get(UserManager.class).user;
        // With no user, neither the labels nor the gift list are touched.
        if (user != null) {
            mTvCookie.setText(user.currency);
            mTvWolfskin.setText(user.paw + "");
            // Fetches only when the adapter has at most one item, so a loaded list is not
            // requested again on each show. Page 1 with page size 6 fills three rows of the
            // two-column grid.
            if (adapter.getItemCount() <= 1) {
                //只适配6个礼物
                GiftListRequest request = new GiftListRequest();
                request.page = "1";
                request.pagesize = "6";
                ServiceLocator.getInstance()
                        .get(HttpService.class)
                        .request(this, request, new BaseRequestCallback<List<GiftItem>>() {
                            @Override public void onSuccess(List<GiftItem> giftItems, ResponseError error) {
                                super.onSuccess(giftItems, error);
                                // setItems replaces the whole list with the response; on failure
                                // the list is set to null.
                                adapter.setItems(giftItems);
                            }

                            @Override public void onFailure(ResponseError error) {
                                super.onFailure(error);
                                adapter.setItems(null);
                            }
                        });
            }
        }
    }

    @OnClick public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reduce:
                String s = mEdNum.getText().toString().trim();
                int reduce = AppUtils.parseInt(s);
                // Keeps the count at zero or above: 3 becomes 2, while 0 stays 0.
                if (reduce > 0) {
                    mEdNum.setText((reduce - 1) + "");
                }
                break;
            case R.id.tv_add:
                int add = AppUtils.parseInt(mEdNum.getText().toString().trim());
                // The count has no upper bound here; only payReward checks it against the balance.
                mEdNum.setText((add + 1) + "");
                break;
            case R.id.bt_pay_reward:
                payReward();
                break;
        }
    }

    private void payReward() {
        if (!ServiceLocator.getInstance().get(UserManager.class).isLoggedIn()) {
            // The context must be an Activity for this cast, and for the loading dialog in
            // sendReward.
            ServiceLocator.getInstance().get(LoginNavigator.class).startLogin((Activity) context);
            return;
        }

        // selectedPosition starts at 0, so the first gift is sent if the user never tapped one. A
        // null item ends the method without any message.
        GiftItem selected = (GiftItem) adapter.getItem(adapter.selectedPosition);
        if (selected == null) {
            return;
        }
        int num = AppUtils.parseInt(mEdNum.getText().toString().trim());
        if (num <= 0) {
            ToastUtils.show(R.string.reward_msg_1);
            return;
        }

        User user = ServiceLocator.getInstance().get(UserManager.class).user;
        int price = AppUtils.parseInt(selected.getPrice());
        int cookie = AppUtils.parseInt(user.currency);
        long paw = user.paw;
        // Type "1" is checked against user.currency, the value shown in mTvCookie, and type "2"
        // against user.paw. For example, price 10 with count 3 gives 30; with a currency of 25
        // that shows reward_msg_2 and stops. Any other type skips the balance check.
        if ("1".equals(selected.getType())) {
            if (price * num > cookie) {
                ToastUtils.show(R.string.reward_msg_2);
                return;
            }
        } else if ("2".equals(selected.getType())) {
            if (price * num > paw) {
                ToastUtils.show(R.string.reward_msg_3);
                return;
            }
        }
        // sendReward only starts the request; hide and the user-info reload run right away rather
        // than after its response.
        sendReward(selected, num, price * num);
        hide();
        ServiceLocator.getInstance().get(UserManager.class).refreshUserInfo((ResultCallback) null);
    }

    /**
     * Posts a RewardGiftRequest for currentVideo with the gift id and count, and shows the loading
     * dialog from onStart until onFinish.
     */
    private void sendReward(GiftItem selected, int num, int sumPrice) {
        RewardGiftRequest request = new RewardGiftRequest();
        request.id = currentVideo.videoId;
        request.gift_id = selected.getId();
        request.num = num;
        // Live videos are sent with type "4" and all others with "1".
        request.type = currentVideo.isLive ? "4" : "1";
        ServiceLocator.getInstance().get(HttpService.class).request(context, request, new BaseRequestCallback<String>() {
            @Override public void onStart() {
                super.onStart();
                AppUtils.showLoading((Activity) context);
            }

            @Override public void onSuccess(String s, ResponseError error) {
                super.onSuccess(s, error);
                // Both success and failure show the message carried in ResponseError.
                ToastUtils.show(error.msg);
            }

            @Override public void onFailure(ResponseError error) {
                super.onFailure(error);
                ToastUtils.show(error.msg);
            }

            @Override public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * Grid adapter over GiftItem rows inflated from item_play_reward_view; it owns the
     * single-selection state that payReward reads.
     */
    class RewardAdapter extends BaseRecyclerAdapter<RewardAdapter.ViewHolder, GiftItem> {

        /**
         * The check mark that is currently visible, kept so that a tap can hide it without
         * rebinding the list.
         */
        ImageView selectedIcon;
        int selectedPosition = 0;

        RewardAdapter() {
            super(R.layout.item_play_reward_view);
        }

        @Override public ViewHolder newViewHolder(View view, int viewType) {
            return new ViewHolder(view);
        }

        @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
            final GiftItem giftItem = (GiftItem) getItem(position);

            ServiceLocator.getInstance()
                    .get(ImageLoader.class)
                    .display(context, holder.mIvReward, giftItem.getImage(), R.drawable.default_img, 5);

            holder.mTvRewardName.setText(giftItem.getTitle());
            holder.mTvRewardPrice.setText(giftItem.getPrice());

            // Each bind restores the mark from selectedPosition, so a recycled holder shows it
            // only for the selected row and also updates selectedIcon.
            if (selectedPosition == position) {
                holder.mIvSelect.setVisibility(View.VISIBLE);
                selectedIcon = holder.mIvSelect;
            } else {
                holder.mIvSelect.setVisibility(View.INVISIBLE);
            }

            // The price label's left icon follows the gift type: cookie for "1", wolfskin for "2";
            // other types leave the icon as it was.
            if ("1".equals(giftItem.getType())) {
                holder.mTvRewardPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cookie_big, 0, 0, 0);
            } else if ("2".equals(giftItem.getType())) {
                holder.mTvRewardPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wolfskin_big, 0, 0, 0);
            }

            // Tapping the image moves the mark: it hides the old icon, shows this one, stores this
            // bound position and resets the count to 1.
            holder.mIvReward.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (selectedIcon != null) selectedIcon.setVisibility(View.INVISIBLE);
                    holder.mIvSelect.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                    selectedIcon = holder.mIvSelect;

                    mEdNum.setText("1");
                }
            });
        }

        class ViewHolder extends BaseViewHolder {

            @BindView(R.id.iv_reward) ImageView mIvReward;
            @BindView(R.id.tv_reward_name) TextView mTvRewardName;
            @BindView(R.id.tv_reward_price) TextView mTvRewardPrice;
            @BindView(R.id.iv_select) ImageView mIvSelect;

            public ViewHolder(View itemView) {
                super(itemView);
                // Binds the four row views from itemView, so they are set before onBindViewHolder
                // uses them.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
