/*
 * Shows one album: a header with owner, title, counts, cover and blurred backdrop, above a paged
 * list of its videos. onCreate resolves playId from the intent or from the jump parameters,
 * registers for EventBus events, builds the views and then asks AlbumPresenter for the album and
 * the first video page. The presenter answers through the AlbumInfoView callbacks implemented
 * here. isOwner, set when album info arrives, picks between the edit button and the favourite
 * button and gates long-press deletion. clickedPosition carries the pressed row from the long
 * click through the confirm dialog to updateVideos.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.contract.AlbumInfoView;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.presenter.AlbumPresenter;
import com.evtalor.threebears.fragment.module.player.RewardDialog;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.RewardGiftRequest;
import com.evtalor.threebears.model.resp.GiftItem;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ConfirmDialog;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityPlayAlbumInfo extends BaseFragmentActivity implements
        View.OnClickListener, AlbumInfoView {
    private TextView titleText, userNameText, videoNumsText, visitNumsText,
            favNumsText;
    private ImageView coverImage, favButton, bgImage;
    private CircularImage userImage;
    private String logoUrl, playId, userId, cateTitle;
    private VideoListAdapter2 videoAdapter;
    private AutoLoadRefreshLayout refreshLayout;
    private AlbumPresenter presenter;
    /**
     * True until the first updateFavStatus call after an album load. That call only sets the icon,
     * so the server's collect_num stays as shown; later calls come from toggling and also rewrite
     * the count.
     */
    private boolean firstFavUpdate = true;
    /**
     * Stays false until updatePlayListInfo runs, so long presses do nothing before the album has
     * loaded.
     */
    private boolean isOwner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_play_list);
        // playId must be known before initViews, because initListView hands it to the adapter and
        // every presenter call uses it.
        playId = getIntent().getStringExtra("play_id");
        // 没有传入 play_id 时从跳转参数中读取
        if (TextUtils.isEmpty(playId)) {
            // When the jump parameters lack a usable "id" or fail to parse, a toast is shown and
            // finish() is requested, but the rest of onCreate still runs.
            loadPlayIdFromJump();
        }

        // Registration is undone in onDestroy; until then the edit-success and login events reach
        // this instance.
        EventBus.getDefault().register(this);
        // Views come first because loadAlbumData reads refreshLayout.getPageCount(), and
        // refreshLayout is assigned in initListView.
        initViews();
        loadAlbumData();
    }

    private void loadPlayIdFromJump() {
        // Jump parameters are read only when no play_id extra was passed; if they are null, playId
        // stays empty.
        JSONObject jumpParams = getSystem(LoginNavigator.class).getJumpParams(this);
        if (jumpParams != null) {
            try {
                String id = jumpParams.getString("id");
                if (!TextUtils.isEmpty(id))
                    playId = id;
                else {
                    showToast(getString(R.string.inner_jump_failed));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.inner_jump_failed));
                finish();
            }
        }
    }

    private void loadAlbumData() {
        // A new presenter is bound to this view; album info and videos are requested as two
        // separate calls whose results arrive through different callbacks.
        presenter = new AlbumPresenter(this);
        presenter.loadAlbum(this, playId);
        presenter.loadVideos(this, refreshLayout.getPageCount(), playId);
    }

    private void initViews() {
        bindHeaderViews();
        initListView();
    }

    private void initListView() {
        ListView list = (ListView) findViewById(R.id.listView);
        list.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_bg));
        // The layout must place the ListView directly inside an AutoLoadRefreshLayout, or this
        // cast fails at startup.
        refreshLayout = (AutoLoadRefreshLayout) list.getParent();
        refreshLayout.setEnabled(false);
        // Text and icon the layout shows when the album has no videos.
        refreshLayout.setEmptyText(getString(R.string.anchor_no_video_up));
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_up);
        videoAdapter = new VideoListAdapter2(this);
        videoAdapter.setShowItemClick(false);
        videoAdapter.setShowDownload(false);
        videoAdapter.setItems(null);
        // Uses playId, which onCreate resolved before calling initViews.
        videoAdapter.setSkipTag(playId);
        list.setAdapter(videoAdapter);

        refreshLayout
                .setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                    @Override
                    public void onRefresh() {
                        presenter
                                .loadVideos(ActivityPlayAlbumInfo.this,
                                        refreshLayout.getPageCount(), playId);
                    }

                    @Override
                    public void onLoadMore(AutoLoadRefreshLayout container, View itemView,
                                           int position) {
                        presenter
                                .loadVideos(ActivityPlayAlbumInfo.this,
                                        refreshLayout.getPageCount(), playId);
                    }
                });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Only the album owner may delete. Returning true consumes every long press, so a
                // long press never also fires the item click.
                if (isOwner) {
                    // Saved for the confirm dialog and for updateVideos, which removes this same
                    // index once the server confirms.
                    clickedPosition = position;
                    initDialog(getString(R.string.notice_delte_video_or_not));
                }
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((TextView) view.findViewById(R.id.title)).setActivated(true);
                // Opens the player at the tapped video within this album. "111" is the fixed code
                // for a tap here, while play-all passes "113".
                Bundle bundle = ActivityVideoPlay.getSkipBundle(videoAdapter
                        .getItem(position).id, playId, false, "111");
                ToastUtils.startActivity(ActivityPlayAlbumInfo.this,
                        ActivityVideoPlay.class, bundle);
            }
        });
    }

    /**
     * Index of the row last long-pressed by the owner; read when deletion is confirmed and again
     * in updateVideos.
     */
    private int clickedPosition;

    /**
     * The first listener confirms: it reads the video id at clickedPosition and asks the presenter
     * to delete it from this album. The second listener only closes the dialog.
     */
    public void initDialog(String msg) {
        getSystem(LoginNavigator.class).showConfirmDialog(this, getString(R.string.prompt),
                msg, new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, View v, String text) {
                        // The id is read when the user confirms, not when the row was pressed, so
                        // it reflects the adapter contents at that moment.
                        String id = videoAdapter.getItem(clickedPosition).id;
                        presenter.removeVideo(ActivityPlayAlbumInfo.this, id, playId);
                        dialog.dismiss();
                    }
                }, new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, View v, String text) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 初始化顶部
     */
    private void bindHeaderViews() {
        favButton = (ImageView) findViewById(R.id.fav_play_list);
        userImage = (CircularImage) findViewById(R.id.user_image);
        coverImage = (ImageView) findViewById(R.id.image_play_cover);
        bgImage = (ImageView) findViewById(R.id.paly_list_bg);

        userNameText = (TextView) findViewById(R.id.user_name);
        titleText = (TextView) findViewById(R.id.play_list_title);
        videoNumsText = (TextView) findViewById(R.id.video_nums);
        visitNumsText = (TextView) findViewById(R.id.visit_nums);
        favNumsText = (TextView) findViewById(R.id.fav_nums);

        // Back, edit, favourite and both user views all go through onClick.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
        favButton.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
    }

    public void firstGuide() {
    }

    /**
     * 显示数据
     */
    @SuppressWarnings("deprecation")
    @Override
    public void updatePlayListInfo(boolean isSuc, PlaySingleEntity model,
                                   boolean isOwner) {
        // Stored before checking isSuc, so later long presses follow the latest value the
        // presenter reported.
        this.isOwner = isOwner;
        if (isSuc) {
            userNameText.setText(model.getNickname());
            AppUtils.setNicknameColor(userNameText, model.nickname_color);
            titleText.setText(ToastUtils.formatTitle(model
                    .getPlayTitle()));
            videoNumsText.setText(model.getVideoCount());
            visitNumsText.setText(model.visit_num);
            favNumsText.setText(model.collect_num);
            TextView autoPlay = (TextView) findViewById(R.id.auto_play);
            // The play-all entry appears only for a non-empty, non-"0" count. For a count of "12"
            // its label is play_all_video, "(", common, "12", piece and ")" joined in that order.
            if (!TextUtils.isEmpty(model.getVideoCount())
                    && !"0".equals(model.getVideoCount())) {
                autoPlay.setVisibility(View.VISIBLE);
                autoPlay.setText(getString(R.string.play_all_video) + "("
                        + getString(R.string.common) + model.getVideoCount()
                        + getString(R.string.piece) + ")");
                autoPlay.setOnClickListener(this);
            }
            // Visitors get the favourite button and its current state; the owner gets the edit
            // button instead.
            if (!isOwner) {
                firstGuide();
                findViewById(R.id.edit).setVisibility(View.GONE);
                favButton.setVisibility(View.VISIBLE);

                // collect_status "1" marks the album as favourited. On the first load this call
                // sets only the icon, because firstFavUpdate is still true.
                updateFavStatus("1".equals(model.collect_status));
            } else {
                findViewById(R.id.edit).setVisibility(View.VISIBLE);
                favButton.setVisibility(View.GONE);
            }

            // Kept for later: userId opens the user space, and logoUrl and cateTitle are passed to
            // the album editor.
            logoUrl = model.getCoverUrl();
            userId = model.getUserId();
            cateTitle = model.cate_title;
            getSystem(ImageLoader.class).load(this, coverImage, model.getCoverUrl(),
                    R.drawable.play_single_cover,
                    R.drawable.play_single_cover, R.drawable.play_single_cover);
            getSystem(ImageLoader.class).load(this, userImage, model.getUserImage(),
                    R.drawable.default_img, R.drawable.default_img,
                    R.drawable.default_img);
            userImage.setSkinUri(model.getSkinUri());

            // The cover is fetched again as a Bitmap and blurred with radius 50 for the backdrop.
            // If loading fails, the bundled cover placeholder is blurred instead, so the backdrop
            // still gets an image.
            Glide.with(this).load(model.getCoverUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap bitmap = AppUtils.blurBitmap(ActivityPlayAlbumInfo.this, resource, 50);

                    bgImage.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.play_single_cover);

                    Bitmap bitmap = AppUtils.blurBitmap(ActivityPlayAlbumInfo.this, icon, 50);

                    bgImage.setImageBitmap(bitmap);
                }
            });
        } else {
            // On failure the empty view is shown, and its back_activity button closes the screen
            // through onClick.
            findViewById(R.id.enpty_view).setVisibility(View.VISIBLE);
            findViewById(R.id.back_activity).setOnClickListener(this);
        }
    }

    /**
     * 更新列表数据
     */
    @Override
    public void updateListData(List<Video> list) {
        // On the first page, including after a reset, the adapter's rows are replaced; on later
        // pages they are appended.
        refreshLayout.setLoadOver(list);
        if (refreshLayout.isFirstPage()) {
            videoAdapter.setItems(list);
        } else {
            videoAdapter.addItems(list);
        }
    }

    @Override
    public void stopLoad() {
        refreshLayout.finishLoad();
    }

    @Override
    public void updateFavStatus(boolean favStatus) {
        // Each branch sets the icon. After the first call, it also asks the presenter to format
        // the count with a step of 1 in the new direction, instead of re-reading collect_num.
        if (favStatus) {
            favButton.setImageResource(R.drawable.icon_faved);
            if (!firstFavUpdate)
                favNumsText.setText(presenter.formatFavCount(true, 1L));
            else
                firstFavUpdate = false;
        } else {
            favButton.setImageResource(R.drawable.icon_fav);
            if (!firstFavUpdate)
                favNumsText.setText(presenter.formatFavCount(false, 1L));
            else
                firstFavUpdate = false;
        }
    }

    @Override
    public void updateVideos() {
        // Runs after the presenter reports a successful delete. It removes the row at
        // clickedPosition from the adapter's item list and redraws, so no list reload is needed.
        videoNumsText.setText(presenter.formatVideoCount());
        videoAdapter.getItems().remove(clickedPosition);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void showViewDialog() {
        AppUtils.showLoading(this);
    }

    @Override
    public void dimissViewDialog() {
        AppUtils.dismissLoading();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.back_activity:
                finish();
                break;
            case R.id.user_name:
            // Both the nickname and the avatar open the user space, with skipType "2". userId is
            // null until album info has loaded.
            case R.id.user_image:
                Bundle param = new Bundle();
                param.putString("userId", userId);
                param.putString("skipType", "2");
                ToastUtils.startActivity(this, ActivityUserSpace.class, param);
                break;
            case R.id.edit:
                // The edit tap is tracked before the editor opens.
                getSystem(StatisticsService.class).trackEvent("record", "album_oprate", playId, "2", "2");
                gotoEditAlbum();
                break;
            case R.id.fav_play_list:
                // Guests are sent to login. The "loginCallBack" event then reloads the album and
                // the list, so the favourite state matches the new user.
                if (getSystem(UserManager.class).isLoggedIn()) {
                    presenter.toggleFavorite(this);
                } else
                    ToastUtils.startActivity(this, ActivityLogin.class);
                break;
            case R.id.shang_play_list:
                showRewardDialog();
                break;
            case R.id.auto_play:
                // Play-all starts the player at the first loaded video with code "113". If no
                // video is loaded yet, getItem(0) throws; the exception is caught and printed, and
                // nothing opens.
                try {
                    ToastUtils.startActivity(this, ActivityVideoPlay.class,
                            ActivityVideoPlay.getSkipBundle(videoAdapter.getItem(0).id,
                                    playId, false, "113"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void showRewardDialog() {
        // The request names this album by playId with type "2" and the chosen gift and count. Both
        // outcomes only toast the message from the ResponseError.
        getSystem(LoginNavigator.class).showRewardDialog(this, new RewardDialog.RewardListener() {
            @Override
            public void onRewardConfirmed(GiftItem item, int number, int currentTickets) {
                RewardGiftRequest rewardRequest = new RewardGiftRequest();
                rewardRequest.id = playId;
                rewardRequest.gift_id = item.getId();
                rewardRequest.num = number;
                rewardRequest.type = "2";
                getSystem(HttpService.class).request(
                        ActivityPlayAlbumInfo.this, rewardRequest,
                        new BaseRequestCallback<String>() {
                            @Override
                            public void onFailure(ResponseError error) {
                                super.onFailure(error);
                                showToast(error.message);
                            }

                            @Override
                            public void onSuccess(String result, ResponseError error) {
                                super.onSuccess(result, error);
                                showToast(error.message);
                            }
                        });
            }
        });
    }

    private void gotoEditAlbum() {
        // The presenter is told before the editor opens. The current title text, logo URL and
        // category title are passed along, so the editor starts from the values on screen.
        presenter.prepareEdit();
        Bundle b = new Bundle();
        b.putString("id", playId);
        b.putString("title", "" + titleText.getText());
        b.putString("logo", logoUrl);
        b.putString("cateTitle", cateTitle);
        AppUtils.startActivity(this, ActivityEditSingle.class, b);
    }


    /**
     * Posted when the editor saves. Only the header is reloaded; the video list is left as it is.
     */
    @Subscriber(tag = "edit_play_album_is_success")
    public void whileEditSuccess(Boolean is) {
        presenter.loadAlbum(this, playId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * After a login, the album is reloaded as if for the first time. firstFavUpdate is set back so
     * the new collect_status only sets the icon, and paging is reset so the next updateListData
     * replaces the rows.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        firstFavUpdate = true;
        presenter.loadAlbum(this, playId);
        refreshLayout.resetPaging();
        presenter.loadVideos(this, refreshLayout.getPageCount(), playId);
    }
}
