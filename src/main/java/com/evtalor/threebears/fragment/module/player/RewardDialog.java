/*
 * Shows a gift picker for rewarding, with the user's two balances, a quantity field and an
 * expandable description of the selected gift. Construction starts login when the user is logged
 * out. onCreate binds the views with ButterKnife and loads the first page of gifts over HTTP. A
 * tap on a gift in RewardAdapter sets the selection that the dialog shares. pay reads that
 * selection, checks the total against the matching balance, calls the RewardListener and closes
 * the dialog. The info row opens and closes the description with a circular reveal.
 */
package com.evtalor.threebears.fragment.module.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.AppConfig;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.GiftListRequest;
import com.evtalor.threebears.model.resp.GiftItem;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

public class RewardDialog extends Dialog {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_cancel)
    ImageView mViewCancel;
    @BindView(R.id.tv_cookie)
    TextView mTvCookie;
    @BindView(R.id.tv_wolfskin)
    TextView mTvWolfskin;
    @BindView(R.id.tv_go_pay)
    TextView mTvGoPay;
    @BindView(R.id.tv_reward_content)
    TextView mTvRewardContent;
    @BindView(R.id.tv_reward_info)
    TextView mTvRewardInfo;
    @BindView(R.id.ll_reward_content)
    View mLlRewardContent;
    @BindView(R.id.ed_num)
    EditText mEdNum;
    @BindView(R.id.bt_pay_reward)
    Button mBtPayReward;
    /**
     * Grid adapter; its selectedPosition is the gift that pay and the info toggle read.
     */
    private RewardAdapter adapter;

    /**
     * 打赏监听
     */
    public static abstract class RewardListener {
        /**
         * Receives the chosen gift, the quantity, and the total price, which is the unit price
         * times the quantity.
         */
        public abstract void onRewardConfirmed(GiftItem giftItem, int num, int currencyCost);
    }

    private final RewardListener rewardListener;

    /**
     * A logged-out user does not stop construction; the login screen starts from the current
     * Activity and the dialog is still built.
     */
    public RewardDialog(Context context, RewardListener rewardListener) {
        super(context, R.style.reward_theme);
        this.rewardListener = rewardListener;
        if (!ServiceLocator.getInstance().getSystem(UserManager.class).isLoggedIn()) {
            ServiceLocator.getInstance().getSystem(LoginNavigator.class)
                    .startLogin(ServiceLocator.getInstance().getSystem(ActivityProvider.class).getCurrentActivity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound only here, so the @BindView fields stay null until the dialog is
        // created.
        setContentView(R.layout.reward_fragment);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Three gift columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3,
                GridLayoutManager.VERTICAL, false));
        adapter = new RewardAdapter();
        mRecyclerView.setAdapter(adapter);
        mTvReduce.setActivated(false);
        // The top-up link appears only when AppConfig.pawBuy is set.
        mTvGoPay.setVisibility(AppConfig.pawBuy ? View.VISIBLE : View.GONE);
        loadRewardList();
    }

    private void loadRewardList() {
        // Without a user, nothing is shown or requested, and the grid stays empty.
        User user = ServiceLocator.getInstance().getSystem(UserManager.class).user;
        if (user == null) {
            return;
        }
        mTvCookie.setText(user.currency);
        // paw is numeric (pay reads it as a long), so it is turned into text before setText.
        mTvWolfskin.setText(user.paw + "");
        GiftListRequest request = new GiftListRequest();
        // Requests only the first page, with six gifts.
        request.page = "1";
        request.pagesize = "6";
        ServiceLocator.getInstance().getSystem(HttpService.class).request(this, request,
                new BaseRequestCallback<List<GiftItem>>() {
            @Override
            public void onSuccess(List<GiftItem> result, ResponseError e) {
                super.onSuccess(result, e);
                adapter.setItems(result);
                // Describes the first gift, which matches the adapter's default selectedPosition
                // of 0.
                if (result.size() > 0) {
                    showRewardInfo(result.get(0));
                }
            }

            @Override
            public void onFailure(ResponseError e) {
                super.onFailure(e);
                // Clears the grid on failure.
                adapter.setItems((List<GiftItem>) null);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // mEdNum is null if the dialog was never created, because binding happens in onCreate.
        if (mEdNum != null && getContext() != null) {
            AppUtils.hideKeyboard(getContext(), mEdNum);
        }
    }

    @BindView(R.id.tv_reduce)
    TextView mTvReduce;
    @BindView(R.id.tv_add)
    TextView mTvAdd;

    @OnClick({R.id.view_cancel, R.id.tv_reduce, R.id.tv_add,
            R.id.bt_pay_reward, R.id.tv_go_pay, R.id.tv_reward_info})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_cancel: {
                dismiss();
                break;
            }
            case R.id.tv_reduce: {
                // Stops at 0, so this button never takes the field below zero.
                int currentNum = AppUtils.parseInt(mEdNum.getText().toString().trim());
                if (currentNum > 0) {
                    currentNum--;
                    mEdNum.setText(currentNum + "");
                }
                break;
            }
            case R.id.tv_add: {
                // There is no upper limit here; pay checks the total against the balance.
                int currentNum = AppUtils.parseInt(mEdNum.getText().toString().trim());
                currentNum++;
                mEdNum.setText(currentNum + "");
                break;
            }
            case R.id.bt_pay_reward: {
                RewardDialog.this.pay();
                break;
            }
            case R.id.tv_go_pay: {
                Bundle bundle = new Bundle();
                // Opens a web page in ActivityWebView with share_enable set to false.
                bundle.putString("url", "http://api.mall.example/h5/mall/recharge.html");
                bundle.putBoolean("share_enable", false);
                ToastUtils.startActivity(getContext(), ActivityWebView.class, bundle);
                break;
            }
            case R.id.tv_reward_info: {
                // Refreshes the description from the selected gift before showing or hiding it.
                GiftItem item = (GiftItem) adapter.getItem(adapter.selectedPosition);
                if (item != null) {
                    showRewardInfo(item);
                }
                // INVISIBLE keeps the panel measured and laid out, and the reveal needs its width
                // and height.
                if (mLlRewardContent.getVisibility() == View.INVISIBLE) {
                    mLlRewardContent.setVisibility(View.VISIBLE);
                    mTvRewardInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    revealContent(true, null);
                } else {
                    // Hiding waits for the shrinking animation to end before making the panel
                    // invisible; the arrow changes at once.
                    revealContent(false, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            RewardDialog.this.mLlRewardContent.setVisibility(View.INVISIBLE);
                        }
                    });
                    mTvRewardInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            }
        }
    }

    /**
     * Animates a circle centred at the middle of the panel's bottom edge. When showing, it grows
     * from 0 to the larger side; when hiding, it shrinks back. A 600 by 300 panel uses centre
     * (300, 300) and radius 600 for 300 ms. Below Lollipop there is no animation, and the
     * listener's end callback is called directly with null, so a hide still takes effect.
     */
    private void revealContent(boolean show, Animator.AnimatorListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int width = mLlRewardContent.getWidth();
            int height = mLlRewardContent.getHeight();
            Logger2.log("RewardDialog", "onClick: " + width + "*" + height + " endRadius=" + Math.max(width, height));
            int startRadius = show ? 0 : Math.max(width, height);
            int endRadius = show ? Math.max(width, height) : 0;
            Animator anim = ViewAnimationUtils.createCircularReveal(mLlRewardContent, width / 2, height,
                    startRadius, endRadius);
            anim.setDuration(300);
            if (listener != null) {
                anim.addListener(listener);
            }
            anim.start();
        } else {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    /**
     * Requires login, a selected gift and a positive quantity, then compares the total with the
     * balance for the gift's type before confirming.
     */
    private void pay() {
        if (!ServiceLocator.getInstance().getSystem(UserManager.class).isLoggedIn()) {
            // Login is started from the current Activity, as in the constructor.
            ServiceLocator.getInstance().getSystem(LoginNavigator.class)
                    .startLogin(ServiceLocator.getInstance().getSystem(ActivityProvider.class).getCurrentActivity());
            return;
        }
        GiftItem giftItem = (GiftItem) adapter.getItem(adapter.selectedPosition);
        if (giftItem == null) {
            return;
        }
        int giftNum = AppUtils.parseInt(mEdNum.getText().toString().trim());
        // A zero or negative quantity shows a toast and stops.
        if (giftNum <= 0) {
            AppUtils.showToast(R.string.reward_msg_1);
            return;
        }
        User user = ServiceLocator.getInstance().getSystem(UserManager.class).user;
        int price = AppUtils.parseInt(giftItem.getPrice());
        int cookie = AppUtils.parseInt(user.currency);
        long wolfskin = user.paw;
        // Type "1" is checked against currency and type "2" against paw. For example, price 10 and
        // quantity 3 cost 30, which a currency balance of 25 rejects. Other types skip the balance
        // check.
        if ("1".equals(giftItem.getType())) {
            if (price * giftNum > cookie) {
                AppUtils.showToast(R.string.reward_msg_2);
                return;
            }
        } else if ("2".equals(giftItem.getType())) {
            if (price * giftNum > wolfskin) {
                AppUtils.showToast(R.string.reward_msg_3);
                return;
            }
        }
        // The listener receives the total cost; then the dialog closes and the user's info is
        // refreshed with no callback.
        RewardDialog.this.rewardListener.onRewardConfirmed(giftItem, giftNum, price * giftNum);
        RewardDialog.this.dismiss();
        ServiceLocator.getInstance().getSystem(UserManager.class).refreshUserInfo((ResultCallback) null);
    }

    private void showRewardInfo(GiftItem giftItem) {
        // Both texts are HTML so that the charm values show in the same blue; reward_info takes
        // one value, and reward_info_cotennt takes the title and both charm values.
        mTvRewardInfo.setText(Html.fromHtml(getContext().getString(R.string.reward_info,
                String.format("<font color='#26a9e1'>+%s</font>", giftItem.getOppositeCharm()))));
        String oppositeCharmHtml = String.format("<font color='#26a9e1'>+%s</font>",
                giftItem.getOppositeCharm());
        String getYourselfCharm = String.format("<font color='#26a9e1'>+%s</font>",
                giftItem.getYourselfCharm());
        mTvRewardContent.setText(Html.fromHtml(getContext().getString(R.string.reward_info_cotennt,
                giftItem.getTitle(), oppositeCharmHtml, getYourselfCharm)));
    }

    /**
     * selectedPosition starts at 0 and the dialog reads it; selectedView points to the check icon
     * last shown as selected, so a tap can hide that icon without a rebind.
     */
    class RewardAdapter extends BaseRecyclerAdapter<RewardAdapter.ViewHolder, GiftItem> {

        public RewardAdapter() {
            super(R.layout.item_reward_view);
        }

        @Override
        public ViewHolder newViewHolder(View layout, int viewType) {
            return new ViewHolder(layout);
        }

        ImageView selectedView;

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final GiftItem giftItem = (GiftItem) getItem(position);
            ServiceLocator.getInstance().getSystem(ImageLoader.class).loadImage(RewardDialog.this.getContext(),
                    holder.mIvReward, giftItem.getImage(), R.drawable.default_img, 5);
            holder.mTvRewardName.setText(giftItem.getTitle());
            holder.mTvRewardPrice.setText(giftItem.getPrice());
            // Records the icon of the selected row so that a later tap can hide it directly.
            if (selectedPosition == position) {
                holder.mIvSelect.setVisibility(View.VISIBLE);
                selectedView = holder.mIvSelect;
            } else {
                holder.mIvSelect.setVisibility(View.INVISIBLE);
            }
            // The price icon uses the same type codes that pay uses to choose the balance.
            if ("1".equals(giftItem.getType())) {
                holder.mTvRewardPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cookie_big, 0, 0, 0);
            } else if ("2".equals(giftItem.getType())) {
                holder.mTvRewardPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wolfskin_big, 0, 0, 0);
            }
            holder.mIvReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the previous check icon in place, then marks this one and resets the
                    // quantity to 1.
                    if (selectedView != null) {
                        selectedView.setVisibility(View.INVISIBLE);
                    }
                    holder.mIvSelect.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                    selectedView = holder.mIvSelect;
                    mEdNum.setText("1");
                    showRewardInfo(giftItem);
                }
            });
        }

        int selectedPosition = 0;

        class ViewHolder extends BaseViewHolder {

            @BindView(R.id.iv_reward)
            ImageView mIvReward;
            @BindView(R.id.iv_select)
            ImageView mIvSelect;
            @BindView(R.id.tv_reward_name)
            TextView mTvRewardName;
            @BindView(R.id.tv_reward_price)
            TextView mTvRewardPrice;


            public ViewHolder(View itemView) {
                super(itemView);
                // Binds this holder's fields from its item view.
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
