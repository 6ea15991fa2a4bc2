/*
 * Lets a logged-in user preview, buy and wear avatar frames, and replace the avatar photo. The
 * main grid lists recommended shop frames, paged by the surrounding refresh layout, under a header
 * grid of frames the user already owns. Loading owned frames with loadRecommend set chains into
 * loading a recommended page once that request finishes. Picking a recommended frame previews it
 * on the avatar and reveals the buy button. Picking an owned frame sends it to the server and
 * clears any recommended preview. The two adapters share the avatar view and reach into each
 * other's selection fields.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.net.HttpUploader;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.AvatarFrameListRequest;
import com.evtalor.threebears.model.request.AvatarFrameRequest;
import com.evtalor.threebears.model.request.GoodsOrderRequest;
import com.evtalor.threebears.model.request.SetAvatarFrameRequest;
import com.evtalor.threebears.model.resp.AvatarFrameItem;
import com.evtalor.threebears.model.resp.ShopItem;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.PhotoPicker;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户头像
 */

public class ActivityUserPendant extends BaseFragmentActivity {

    final private String tag = "ActivityUserPendant"; // 日志标签
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.user_head)
    CircularImage mUserHead;
    @BindView(R.id.bt_buy_pendant)
    Button mBtBuyPendant;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_pendant_info)
    TextView mTvPendantInfo;

    private PhotoPicker avatarPicker; // 头像选择器
    private User user; // 用户信息
    private RecomPendantAdapter recomAdapter; // 推荐头像框适配器
    private MyPendantAdapter myAdapter; // 我的头像框适配器
    private AutoLoadRefreshLayout refreshLayout;
    private int itemSize; // 头像框图片宽度

    /**
     * Without a login this opens the login activity and finishes before any layout is set or views
     * are bound. As a result the bound views stay null, which refreshAvatar checks for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getSystem(UserManager.class).isLoggedIn()) {
            ToastUtils.startActivity(this, ActivityLogin.class);
            finish();
        } else {
            setContentView(R.layout.activity_user_pendant);
            ButterKnife.bind(this);
            // Fits four frames per row. For example, a screen 1080 px wide with 10 px item padding
            // gives 1080 / 4 - 20 = 250 px.
            itemSize = getSystem(LoginNavigator.class).screenWidth / 4 - getResources().getDimensionPixelSize(R.dimen.item_head_padding) * 2;
            setupViews();
        }
    }

    /**
     * The recycler view's parent must be the AutoLoadRefreshLayout, because it is cast from
     * getParent(). Refresh reloads the avatar and the owned frames, which then reloads
     * recommendations. Load-more fetches only the next recommended page.
     */
    private void setupViews() {
        refreshLayout = (AutoLoadRefreshLayout) mRecyclerView.getParent();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        recomAdapter = new RecomPendantAdapter();
        mRecyclerView.setAdapter(recomAdapter);
        addHeaderView();

        loadUserInfo();

        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View footerView, int footerViewHeight) {
                loadRecomPendants();
            }
        });
    }

    /**
     * Owned frames sit in their own four-column grid, inflated as the recommended adapter's header
     * so both lists scroll together. myAdapter must exist before loadUserInfo fills it.
     */
    private void addHeaderView() {
        View headView = inflater.inflate(R.layout.head_view_user_pendant, mRecyclerView, false);
        RecyclerView view = AppUtils.findView(headView, R.id.my_head_recycler_view);
        view.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        myAdapter = new MyPendantAdapter();
        view.setAdapter(myAdapter);
        recomAdapter.addHeader(headView);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Takes the current user from UserManager. MyPendantAdapter draws each owned frame around
        // this user's image.
        user = getSystem(UserManager.class).user;
        getSystem(ImageLoader.class).display(this, mUserHead, user.image, R.drawable.icon_user_default);
        mUserHead.setSkinUri(user.approve_icon);
        loadMyPendants(true);
    }

    /**
     * 加载买到的头像框
     */
    private void loadMyPendants(final boolean loadRecommend) {
        AvatarFrameRequest request = new AvatarFrameRequest();
        // On failure the owned list is emptied. onFinish runs after the response has been handled
        // and only then requests a recommended page, when asked to.
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<AvatarFrameItem>>() {
            @Override
            public void onSuccess(List<AvatarFrameItem> avatarFrameItems, ResponseError error) {
                super.onSuccess(avatarFrameItems, error);
                myAdapter.setItems(avatarFrameItems);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                myAdapter.setItems(null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadRecommend) {
                    loadRecomPendants();
                }
            }
        });
    }

    /**
     * 加载推荐的头像框
     */
    private void loadRecomPendants() {
        AvatarFrameListRequest request = new AvatarFrameListRequest();
        // Page number and size come from the refresh layout, which tracks paging for the
        // recommended list.
        request.page = refreshLayout.getPageCount();
        request.pagesize = refreshLayout.getPageSize();
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<ShopItem>>() {
            @Override
            public void onSuccess(List<ShopItem> shopItems, ResponseError error) {
                super.onSuccess(shopItems, error);
                // A refresh replaces the list, which also drops any selection through setItems,
                // while a load-more appends. setLoadOver gets the returned page to settle the
                // layout's loading state.
                if (refreshLayout.isRefreshMode()) {
                    recomAdapter.setItems(shopItems);
                } else {
                    recomAdapter.addItems(shopItems);
                }
                refreshLayout.setLoadOver(shopItems);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // Failure only ends the loading indicator, and the list keeps its items.
                refreshLayout.finishLoad();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.user_head, R.id.bt_buy_pendant})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.user_head:
                showAvatarPicker();
                break;
            case R.id.bt_buy_pendant:
                // Buying needs a selected recommended frame; selectedPosition is -1 when none is
                // picked.
                if (recomAdapter.selectedPosition >= 0 && recomAdapter.selectedPosition <= recomAdapter.getItemCount()) {
                    final ShopItem shopItem = recomAdapter.getItem(recomAdapter.selectedPosition);
                    if (shopItem != null) {
                        // The confirmation dialog repeats the frame's title, image and price.
                        // Currency "1" shows the cookie icon; any other value shows the wolfskin
                        // icon.
                        View view1 = inflater.inflate(R.layout.dialog_buy_pendant, null);
                        ((TextView)view1.findViewById(R.id.tv_perdant_name)).setText(shopItem.getTitle());
                        ImageView imageView = (ImageView) view1.findViewById(R.id.my_head_view);
                        getSystem(ImageLoader.class).display(this, imageView, shopItem.getImage(), 0);
                        TextView textView = (TextView) view1.findViewById(R.id.tv_perdant_price);
                        textView.setText(shopItem.getPrice());
                        textView.setCompoundDrawablesWithIntrinsicBounds("1".equals(shopItem.getCurrency())? R.drawable.ic_cookie_small :R.drawable.ic_wolfskin_small,
                                0,0,0);
                        // The preview image is forced to a 100dp square, with the height copied
                        // from the width.
                        imageView.getLayoutParams().width = AppUtils.dpToPx(100.0F);
                        imageView.getLayoutParams().height = imageView.getLayoutParams().width;
                        new AlertDialog.Builder(this).setTitle("购买头像框").setView(view1)
                                .setPositiveButton("确认购买", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        buyPendant(shopItem);
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
                break;
        }
    }

    /**
     * 购买头像框
     */
    private void buyPendant(ShopItem shopItem) {
        // Orders one unit of the frame. The loading overlay spans from onStart to onFinish.
        GoodsOrderRequest request = new GoodsOrderRequest();
        request.id = shopItem.getId();
        request.num = "1";
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showLoading(ActivityUserPendant.this);
            }

            @Override
            public void onSuccess(String s, ResponseError error) {
                super.onSuccess(s, error);
                // The server message is shown even on success. Owned frames are then reloaded,
                // chaining a recommended reload, so the bought frame appears in the header grid.
                AppUtils.showError(error.message);
                loadMyPendants(true);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                AppUtils.showError(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * The picker is created on first use and reused afterwards.
     */
    private void showAvatarPicker() {
        if (avatarPicker == null) {
            avatarPicker = new PhotoPicker(this);
        }
        avatarPicker.showChooser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the avatar each time the screen returns to the front.
        refreshAvatar();
    }

    private void refreshAvatar() {
        // mUserHead is null when onCreate redirected to login, so nothing is drawn then.
        // Owned-frame rows also show the user's image, hence the adapter refresh.
        if (mUserHead != null) {
            getSystem(ImageLoader.class).display(this, mUserHead,
                    getSystem(UserManager.class).user.image, 0);
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can reach this instance before it has shown the chooser, so the picker is
        // created here if it is missing.
        if (avatarPicker == null) {
            avatarPicker = new PhotoPicker(this);
        }
        avatarPicker.onActivityResult(this, requestCode, resultCode, data, new PhotoPicker.BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                AppUtils.showLoading(ActivityUserPendant.this);
                // The upload carries a JSON params string with history from SearchHistoryManager,
                // the app version, the platform and an empty data object. The bitmap is added only
                // when one was produced.
                JsonObject uc = new JsonObject();
                uc.addProperty("uc", ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getHistory(3));
                uc.addProperty("version", AppUtils.getVersion(ActivityUserPendant.this));
                uc.addProperty("platform", "android");
                uc.add("data", new JsonObject());
                Map<String, Object> map = new HashMap<>();
                map.put("params", uc.toString());
                if (bitmap != null) {
                    map.put("", bitmap);
                }
                String url = AppUtils.buildUrl("User", "uploadImage");
                new HttpUploader().upload(url, map, new HttpUploader.Callback() {

                    @Override
                    public void onSuccess(String s) {
                        Logger2.debug(tag, s);
                        try {
                            // A success reply must hold message and data.image. The new image URL
                            // is stored on the shared user and redrawn. A missing key throws
                            // JSONException and is reported as a failed upload, the same as a
                            // transport failure.
                            JSONObject object = new JSONObject(s);
                            String message = object.getString("message");
                            String image = object.getJSONObject("data").getString("image");
                            showToast(message);
                            getSystem(UserManager.class).user.image = image;
                            refreshAvatar();
                            AppUtils.dismissLoading();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            AppUtils.dismissLoading();
                            showToast("头像上传失败");
                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        AppUtils.dismissLoading();
                        showToast("头像上传失败");
                    }
                });
            }
        });
    }

    /**
     * 推荐头像框适配器
     */
    class RecomPendantAdapter extends HeadFootRecyclerAdapter<RecomPendantAdapter.PendantViewHolder,ShopItem> {

        PendantViewHolder selectedHolder; // 选中的头像框
        int selectedPosition = -1; // 选中的头像框在列表中的位置

        public RecomPendantAdapter() {
            super(R.layout.item_view_pendant);
        }

        /**
         * A new list clears the selection: the old position may name another frame now.
         */
        @Override
        public void setItems(List<ShopItem> items) {
            // Passing the selected holder makes selectPendant take its toggle-off branch, which
            // clears the preview and hides the buy button. With no selection it does nothing.
            selectPendant(selectedHolder);
            super.setItems(items);
        }

        @Override
        public PendantViewHolder newViewHolder(View itemView, int viewType) {
            return new PendantViewHolder(itemView);
        }

        @Override
        public void bindItemView(PendantViewHolder holder, int position, int viewType) {
            ShopItem shopItem = getItem(position);
            // Recommended rows show the frame image itself. The price icon follows the same
            // currency rule as the buy dialog.
            getService(ImageLoader.class).display(ActivityUserPendant.this, holder.mMyHeadView, shopItem.getImage(), 0);
            holder.mTvPendantName.setText(shopItem.getTitle());

            holder.mTvPendantPrice.setText(shopItem.getPrice());
            holder.mTvPendantPrice.setCompoundDrawablesWithIntrinsicBounds("1".equals(shopItem.getCurrency())? R.drawable.ic_cookie_small :R.drawable.ic_wolfskin_small,
                    0,0, 0);
        }

        /**
         * ItemView的viewHolder
         */
        class PendantViewHolder extends BaseViewHolder {

            /**
             * 我的头像
             */
            @BindView(R.id.my_head_view)
            ImageView mMyHeadView;
            /**
             * 头像框名称
             */
            @BindView(R.id.tv_perdant_name)
            TextView mTvPendantName;
            /**
             * 头像框价格
             */
            @BindView(R.id.tv_perdant_price)
            TextView mTvPendantPrice;

            public PendantViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Frame images are sized to itemSize so four fit in each row.
                ViewGroup.LayoutParams lp = mMyHeadView.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps toggle the selection: tapping the selected row again unselects it.
                        selectPendant(PendantViewHolder.this);
                    }
                });
            }

        }

        /**
         * 选中头像框
         */
        private void selectPendant(PendantViewHolder holder) {
            // A null holder is ignored. The same holder twice clears the selection, hides the buy
            // button and removes the previewed frame from the avatar. Another holder moves the
            // highlight, records its position, shows the buy button and previews that item's frame
            // on the avatar.
            if (holder != null) {
                if (selectedHolder == holder) {
                    selectedPosition = -1;
                    selectedHolder = null;
                    holder.itemView.setSelected(false);
                    setBuyButtonVisibility(View.GONE);

                    mUserHead.setSkinUri(null);
                } else {
                    if (selectedHolder != null) {
                        selectedHolder.itemView.setSelected(false);
                    }
                    holder.itemView.setSelected(true);
                    selectedPosition = holder.getPosition();
                    selectedHolder = holder;
                    setBuyButtonVisibility(View.VISIBLE);

                    ShopItem shopItem = getItem(selectedPosition);
                    mUserHead.setSkinUri(shopItem.getAvatarFrame());
                }
            }
        }


    }

    /**
     * 设置购买按钮显隐
     */
    private void setBuyButtonVisibility(int visibility) {

        // Only a real change animates: Slide on Lollipop and later, and the support library's
        // default transition below that. The buy button and the info text are shown one at a time.
        if (visibility != mBtBuyPendant.getVisibility()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                TransitionManager.beginDelayedTransition((ViewGroup) mBtBuyPendant.getParent(), new Slide());
            }else {
                android.support.transition.TransitionManager.beginDelayedTransition((ViewGroup) mBtBuyPendant.getParent());
            }
            mBtBuyPendant.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                mTvPendantInfo.setVisibility(View.GONE);
            } else {
                mTvPendantInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 我的头像框适配器
     */
    class MyPendantAdapter extends BaseRecyclerAdapter<MyPendantAdapter.ViewHolder, AvatarFrameItem> {

        ViewHolder selectedHolder; // 选中的头像框
        int selectedPosition; // 选中的头像框在列表中的位置

        public MyPendantAdapter() {
            super(R.layout.item_view_head_pendant);
        }

        @Override
        public ViewHolder newViewHolder(View itemView, int viewType) {
            return new ViewHolder(itemView);
        }

        @Override
        public void setItems(List<AvatarFrameItem> items) {
            // Resets the selection so onBindViewHolder can derive it again from the items' in-use
            // flags.
            selectedPosition = -1;
            super.setItems(items);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AvatarFrameItem item = getItem(position);
            // Each owned frame is drawn around the user's own image, with the frame set as the
            // CircularImage skin.
            getService(ImageLoader.class).display(ActivityUserPendant.this, holder.mMyHeadView, user.image, 0);
            holder.mTvPendantName.setText(""+item.getTitle());
            String avatarFrame = item.getAvatarFrame();
            holder.mMyHeadView.setSkinUri(avatarFrame);
            // The item the server marks as in use becomes selected when first bound. Its flag is
            // then set to "0" so later binds keep whatever the user picks instead of jumping back
            // to it.
            if (AppUtils.isUsed(item.getIsUse())) {
                selectedPosition = position;
                item.setIsUse("0");

            }
            // Only the selected row shows the tick and is remembered as selectedHolder, which the
            // click handler compares against.
            if (selectedPosition == position) {
                selectedHolder = holder;
                holder.mIvSelect.setVisibility(View.VISIBLE);
            } else {
                holder.mIvSelect.setVisibility(View.GONE);
            }
        }

        class ViewHolder extends BaseViewHolder {

            @BindView(R.id.my_head_view)
            CircularImage mMyHeadView;
            @BindView(R.id.tv_perdant_name)
            TextView mTvPendantName;
            @BindView(R.id.iv_select)
            ImageView mIvSelect;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                ViewGroup.LayoutParams lp = mMyHeadView.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the frame already worn sends nothing and only clears any
                        // recommended preview.
                        if (selectedHolder == ViewHolder.this) {
                            recomAdapter.selectPendant(recomAdapter.selectedHolder);
                            return;
                        }
                        // Otherwise the tick moves to this row, the frame is sent to the server,
                        // and any recommended selection is cleared so the buy button hides.
                        // setAvatarPendant's success then redraws the avatar with the worn frame.
                        if (selectedHolder != null) {
                            selectedHolder.mIvSelect.setVisibility(View.GONE);
                        }
                        mIvSelect.setVisibility(View.VISIBLE);
                        selectedPosition = getPosition();
                        selectedHolder = ViewHolder.this;
                        setAvatarPendant(myAdapter.getItem(selectedPosition));
                        recomAdapter.selectPendant(recomAdapter.selectedHolder);

                    }
                });
            }

        }
    }

    /**
     * 设置头像框
     */
    private void setAvatarPendant(final AvatarFrameItem item) {
        // A null item sends nothing. On success the avatar shows the frame. The server message is
        // shown either way, and the loading overlay spans the request.
        if (item != null) {
            SetAvatarFrameRequest request = new SetAvatarFrameRequest();
            request.id = item.getId();
            getSystem(HttpService.class).request(this, request, new BaseRequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    AppUtils.showLoading(ActivityUserPendant.this);
                }

                @Override
                public void onSuccess(String s, ResponseError error) {
                    super.onSuccess(s, error);
                    AppUtils.showError(error.message);
                    mUserHead.setSkinUri(item.getAvatarFrame());
                }

                @Override
                public void onFailure(ResponseError error) {
                    super.onFailure(error);
                    AppUtils.showError(error.message);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissLoading();
                }
            });
        }
    }
}
