/*
 * Binds a list of SocialGround posts into one shared row layout for a RecyclerView. Each row shows
 * the content section that matches its post type. Taps go to a user page, an album page, a video
 * page, the host's OnItemActionListener, or a red packet status request whose reply opens a dialog
 * or a result page. One VideoView and MediaController, passed in at construction, are shared by
 * all rows: a tap on a video cover, or the first completely visible row when scrolling stops,
 * moves the view into that row and gives the controller a new VideoInfo. playingPosition records
 * that row so the scroll listener can take the view out again once the row leaves the visible
 * range. setData, appendData and prependGround each tell the OnDataChangedListener whether the
 * list is non-empty, then refresh every row.
 */
package com.evtalor.threebears.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityRedBagResult;
import com.evtalor.threebears.activity.explorer.ActivityExplorerImagePager;
import com.evtalor.threebears.activity.explorer.ActivityTopicInfo;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.FixGridLayout;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.RedBagDialog;
import com.evtalor.threebears.view.circular.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交广场adapter
 *
 * **/
public class SocialGroundAdapter extends RecyclerView.Adapter<SocialGroundAdapter.SocialGroundViewHolder> {


    /**
     * Called by setData, appendData and prependGround with true when the list holds at least one
     * post, so the host can switch between its list and empty views.
     */
    private OnDataChangedListener emptyCallback;
    private List<SocialGround> groundList;
    private Context context;
    private OnItemActionListener actionListener;

    /**
     * Row whose video cover was last tapped or auto-played; -1 means none. A tap sets it before
     * playback is tried, so it holds the row even when nothing started. onScrolled uses it to drop
     * the shared video view once that row scrolls off.
     */
    private int playingPosition = -1;

    /**
     * Height in pixels of the video cover and its overlay in every row, giving a 16:9 frame at
     * full screen width.
     */
    private int videoHeight;
    /**
     * The scroll listener in onAttachedToRecyclerView is added to this view, not to the one passed
     * to that callback.
     */
    private RecyclerView recyclerView;
    /**
     * One player view reused by every row; it is removed from its current parent before it is
     * added to another, so it has at most one parent at a time.
     */
    private com.evtalor.play.VideoView videoView;
    /**
     * Its video bean's videoId tells which post is loaded; playVideoInline and attachVideoToGroup
     * compare it with join_info.id to decide whether to move the player.
     */
    private MediaController mediaController;

    /**
     * Shown when scrolling stops and hidden when a drag starts; it may stay null.
     */
    private FloatingActionButton fab;
    /**
     * Created on first use and reused for later red packet statuses.
     */
    private RedBagDialog redPacketDialog;
    private boolean redPacketMode;
    private String redPacketSource;

    public SocialGroundAdapter(Context context, RecyclerView recyclerView, VideoView videoView, MediaController
            mediaController) {
        this.context = context;
        // Integer arithmetic truncates the result, e.g. a 1080 px wide screen gives 1080 * 9 / 16
        // = 9720 / 16 = 607 px.
        videoHeight = ToastUtils.getScreenWidth(context) * 9 / 16;
        this.recyclerView = recyclerView;
        // The video view and controller must be non-null here, because the play, scroll and detach
        // paths call them without checks.
        bindVideoView(videoView, mediaController);
    }


    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }


    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    /**
     * mode true: the list is shown in a circle, false: in a topic; the red packet event reports
     * it as "3" or "4", together with source, the circle's or topic's id.
     */
    public void setRedPacketSource(boolean mode, String source) {
        this.redPacketMode = mode;
        this.redPacketSource = source;
    }

    /**
     * Stores the shared player pair; nothing else in this class reassigns them.
     */
    private void bindVideoView(VideoView videoView, MediaController mediaController) {
        this.videoView = videoView;
        this.mediaController = mediaController;
    }

    public void setEmptyCallback(OnDataChangedListener emptyCallback) {
        this.emptyCallback = emptyCallback;
    }

    /**
     * Keeps the given list reference; null gives an item count of zero and reports no data.
     */
    public void setData(List<SocialGround> grounds) {
        this.groundList = grounds;
        if (emptyCallback != null) {
            emptyCallback.onDataChanged(groundList != null && groundList.size() > 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Creates the backing list if none is set yet, then adds to the end and refreshes every row
     * rather than only the new range.
     */
    public void appendData(List<SocialGround> grounds) {
        if (groundList == null) {
            groundList = new ArrayList<SocialGround>();
        }
        groundList.addAll(grounds);
        if (emptyCallback != null) {
            emptyCallback.onDataChanged(groundList != null && groundList.size() > 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserting at index 0 moves every existing post down by one position. The full refresh
     * rebinds each row, so each GroundClickListener gets its new position.
     */
    public void prependGround(SocialGround socialGround) {
        if (groundList == null) {
            groundList = new ArrayList<SocialGround>();
        }
        groundList.add(0, socialGround);

        if (emptyCallback != null) {
            emptyCallback.onDataChanged(groundList != null && groundList.size() > 0);
        }
        notifyDataSetChanged();
    }

    @Override
    public SocialGroundAdapter.SocialGroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One view type only; the viewType argument does not change the layout.
        return inflateHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(SocialGroundAdapter.SocialGroundViewHolder holder, int position) {
        bindGround(holder, position);
    }


    /**
     * Every post type uses the same row layout; bindContent shows or hides the picture, video and
     * type sections per post.
     */
    public SocialGroundViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ground, parent, false);
        SocialGroundViewHolder holder = new SocialGroundViewHolder(view);
        return holder;
    }

    /**
     * Fills the common header and counters, then hands the type-specific part to bindContent.
     * Every field is set on every bind because holders are recycled.
     */
    public void bindGround(SocialGroundViewHolder holder, int position) {
        final SocialGround ground = groundList.get(position);

        //填充数据
        getService(ImageLoader.class).displayImage(context, holder.avatar, ground.image, R.drawable
                .icon_user_default, R.drawable.icon_user_default, R.drawable.icon_user_default);
        holder.nameLabel.setText(ground.nickname);
        holder.nameLabel.setLabelImg(ground.approve_title_icon);
        holder.nameLabel.setLevel(ground.level);
        holder.nameLabel.setTextColor(ground.nickname_color);
        // The "from <category>" suffix is added only when cate_title is non-empty and the host is
        // an ActivityTopicInfo; every other case shows the time alone.
        if (TextUtils.isEmpty(ground.cate_title)) {
            holder.timeText.setText(ground.create_time);
        } else {
            if (context instanceof ActivityTopicInfo) {
                holder.timeText.setText(ground.create_time + context.getString(R.string.from_1) +
                        ground
                                .cate_title);
            } else {
                holder.timeText.setText(ground.create_time);
            }
        }
        // like_status equal to "1" selects the filled like icon; any other value, null included,
        // selects the empty one.
        if ("1".equals(ground.like_status)) {
            holder.zanImage.setImageResource(R.drawable.icon_ding1);
        } else {
            holder.zanImage.setImageResource(R.drawable.icon_ding0);
        }
        // topText is hidden for any is_top value other than "1", so a recycled row never keeps the
        // previous post's marker.
        if ("1".equals(ground.is_top)) {
            holder.topText.setVisibility(View.VISIBLE);
        } else {
            holder.topText.setVisibility(View.GONE);
        }
        holder.avatar.setSkinUri(ground.approve_icon);
        holder.zanNumsText.setText(ground.like_num);
        holder.postNumsText.setText(ground.reply_num);
        holder.shareNumsText.setText(ground.share_num);
        //注册监听
        GroundClickListener listener = new GroundClickListener(ground, position);
        holder.postLine.setOnClickListener(listener);
        holder.zanLine.setOnClickListener(listener);
        holder.shareLine.setOnClickListener(listener);
        holder.avatar.setOnClickListener(listener);
        holder.parentLayout.setOnClickListener(listener);
        holder.videoCover.setOnClickListener(listener);
        holder.nameLabel.setOnClickListener(listener);
        //填充内容
        bindContent(holder, ground);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return groundList == null ? 0 : groundList.size();
    }

    /**
     * Looks up each child view once per inflated row and sets the fixed sizes that do not depend
     * on the post.
     */
    class SocialGroundViewHolder extends RecyclerView.ViewHolder {

        //base
        View parentLayout;

        CircularImage avatar;
        LabelTextView nameLabel;
        TextView timeText;
        TextView shareNumsText;
        TextView postNumsText;
        TextView zanNumsText;
        ImageView zanImage;

        TextView titleText;
        TextView contentText;

        View postLine;
        View zanLine;
        View shareLine;

        //图片类型
        FixGridLayout picLayout;

        //视频类型
        View videoLayout;
        ImageView videoCover;
        TextView videoTitleText;
        ImageView videoFont;
        ImageView playVideoIcon;

        //专辑等类型
        View typeLayout;
        ImageView typeImage;
        TextView typeContentText;
        TextView videoNumsText;

        //标志位
        TextView topText;


        /**
         * videoHeight is already set by the adapter constructor before any holder is made, so both
         * video views get the 16:9 height.
         */
        public SocialGroundViewHolder(View view) {
            super(view);

            parentLayout = view.findViewById(R.id.parent);

            picLayout = (FixGridLayout) view.findViewById(R.id.pic_layout);

            typeLayout = view.findViewById(R.id.type_layout);

            avatar = (CircularImage) view.findViewById(R.id.img);
            videoCover = (ImageView) view.findViewById(R.id.video_cover);
            typeImage = (ImageView) view.findViewById(R.id.type_image);

            nameLabel = (LabelTextView) view.findViewById(R.id.name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            titleText = (TextView) view.findViewById(R.id.title);
            contentText = (TextView) view.findViewById(R.id.content);
            typeContentText = (TextView) view.findViewById(R.id.type_content);
            videoNumsText = (TextView) view.findViewById(R.id.video_nums);
            videoCover.getLayoutParams().height = videoHeight;
            shareNumsText = (TextView) view.findViewById(R.id.share_nums);
            postNumsText = (TextView) view.findViewById(R.id.post_nums);
            zanNumsText = (TextView) view.findViewById(R.id.zan_nums);

            postLine = view.findViewById(R.id.line_post);
            zanLine = view.findViewById(R.id.line_zan);
            shareLine = view.findViewById(R.id.line_share);

            zanImage = (ImageView) view.findViewById(R.id.image_zan);

            videoLayout = view.findViewById(R.id.video_layout);
            playVideoIcon = (ImageView) view.findViewById(R.id.play_video);
            videoFont = (ImageView) view.findViewById(R.id.video_font);

            topText = (TextView) view.findViewById(R.id.is_top);
            videoTitleText = (TextView) view.findViewById(R.id.video_title);

            videoFont.getLayoutParams().height = videoHeight;

            // Picture grid cells are 110 dp square, converted to pixels.
            picLayout.setmCellHeight(ToastUtils.dp2px(110.0F));
            picLayout.setmCellWidth(ToastUtils.dp2px(110.0F));
        }
    }

    /**
     * Resolves shared app services through ServiceLocator by their class.
     */
    private <T extends FrameworkComponent> T getService(Class<T> tClass) {
        return ServiceLocator.getInstance().getService(tClass);
    }

    /**
     * Post, like and share taps are forwarded here with the row's post and position. A plain-post
     * row click also goes to onItemPost.
     */
    public interface OnItemActionListener {
        void onItemShare(View view, SocialGround socialGround, int postion);

        void onItemPost(View view, SocialGround socialGround, int postion);

        void onItemZan(View view, SocialGround socialGround, int postion);
    }

    /**
     * hasData is true when the list has at least one post.
     */
    public interface OnDataChangedListener {
        void onDataChanged(boolean hasData);
    }

    /**
     * Dispatches on the clicked view's id; the post and position are fixed when the row is bound.
     */
    class GroundClickListener implements View.OnClickListener {

        private SocialGround ground;
        private int position;

        public GroundClickListener(SocialGround ground, int position) {
            this.ground = ground;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.video_cover:
                    playingPosition = position;
                    // Any exception thrown while moving the player, such as a ClassCastException
                    // from the cover's parent cast, is printed and swallowed, so the tap only
                    // leaves playingPosition set.
                    try {
                        playVideoInline(v, ground);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.name:
                    // The name and the avatar open the same user space page, keyed by the post's
                    // uid.
                    Bundle data = new Bundle();
                    data.putString("userId", ground.uid);
                    ToastUtils.startActivity(context, ActivityUserSpace.class, data);
                    break;
                case R.id.img:
                    Bundle data2 = new Bundle();
                    data2.putString("userId", ground.uid);
                    ToastUtils.startActivity(context, ActivityUserSpace.class, data2);
                    break;
                case R.id.line_post:
                    if (actionListener != null) {
                        actionListener.onItemPost(v, ground, position);
                    }

                    break;
                case R.id.line_zan:
                    if (actionListener != null) {
                        actionListener.onItemZan(v, ground, position);
                    }

                    break;
                case R.id.line_share:
                    if (actionListener != null) {
                        actionListener.onItemShare(v, ground, position);
                    }
                    break;
                // A row click picks its target by post type. Type "28" acts like the comment
                // button, "36" opens the album page with join_id, and "35" opens the full video
                // page with join_id. Every other type needs a logged-in user before the red packet
                // status is requested.
                case R.id.parent:
                    if ("28".equals(ground.type)) {
                        if (actionListener != null) {
                            actionListener.onItemPost(v, ground, position);
                        }
                    } else if ("36".equals(ground.type)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("play_id", ground.join_id);
                        ToastUtils.startActivity(context, ActivityPlayAlbumInfo.class, bundle);
                    } else if ("35".equals(ground.type)) {
                        Bundle skipBundle = ActivityVideoPlay.getSkipBundle(ground.join_id, null, true, "");
                        AppUtils.launchActivity(v.getContext(), ActivityVideoPlay.class, skipBundle);
                    } else {
                        UserManager instance = getService(UserManager.class);
                        // When no user is logged in, the login screen opens and no request is
                        // sent. This requires the context to be an Activity.
                        if (!instance.isLoggedIn()) {
                            getService(LoginNavigator.class).startLogin((Activity) context);
                            return;
                        }
                        requestRedPacketStatus(ground);
                    }

                    break;


            }
        }
    }

    /**
     * Reports the tap to statistics, shows a loading indicator and asks the server for the red
     * packet status. onFinish dismisses the indicator on both success and failure. A reply without
     * a "status" field throws JSONException, which is printed, so nothing else happens.
     */
    private void requestRedPacketStatus(final SocialGround ground) {
        // The event carries join_id and, through redPacketMode, "3" for a circle or "4" for a
        // topic, plus redPacketSource.
        getService(StatisticsService.class).reportEvent("red_packet_list", ground
                .join_id, redPacketMode ? "3" : "4", redPacketSource);
        final IdOnlyRequest2 request = new IdOnlyRequest2("User", "getRedPacketStatus");
        // The request id is join_info.id, not join_id, so join_info must be non-null for these
        // post types.
        request.id = ground.join_info.id;
        AppUtils.showLoading((Activity) context);
        getService(HttpService.class).sendRequest(this, request, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String result, ResponseError error) {
                super.onSuccess(result, error);
                try {
                    JSONObject data = new JSONObject(result);
                    String status = data.getString("status");
                    handleRedPacketStatus(status, ground);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure the user sees the server's error message as a toast.
                ToastUtils.showToast(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }

        });

    }

    /**
     * Statuses "4219", "4217" and "2000" open the dialog with that status, "4218" opens the result
     * page for join_info.id, and any other status does nothing.
     */
    private void handleRedPacketStatus(String status, SocialGround ground) {
        if ("4219".equals(status)) {
            showRedPacketDialog(status, ground);
        } else if ("4217".equals(status)) {
            showRedPacketDialog(status, ground);
        } else if ("4218".equals(status)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", ground.join_info.id);
            ToastUtils.startActivity(context, (ActivityRedBagResult.class), bundle);
        } else if ("2000".equals(status)) {
            showRedPacketDialog(status, ground);
        }
    }

    /**
     * The context must be an Activity, because the display size is read from its WindowManager.
     * The dialog's window attributes are updated after show on each call, making it as wide as the
     * display, e.g. 1080 px, and centred.
     */
    private void showRedPacketDialog(String status, SocialGround ground) {
        if (redPacketDialog == null) {
            redPacketDialog = new RedBagDialog(context);
        }
        redPacketDialog.show();
        redPacketDialog.bindRedBag(status, ground);
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = redPacketDialog.getWindow().getAttributes();
        Point point = new Point();
        defaultDisplay.getSize(point);
        attributes.width = point.x;
        attributes.gravity = Gravity.CENTER;
        redPacketDialog.getWindow().setAttributes(attributes);
    }

    /**
     * Acts only on type "35" posts. With no video loaded yet, the player moves to this row at
     * once. With a video already loaded, it moves only if the post's id differs and
     * AppUtils.canPlayVideo() allows it. Tapping the row whose video is already loaded changes
     * nothing.
     */
    private void playVideoInline(View view, SocialGround ground) {
        if (ground != null && "35".equals(ground.type)) {
            if (mediaController.getVideoBean() != null) {
                if (!TextUtils.equals(mediaController.getVideoBean()
                        .videoId, ground
                        .join_info.id) && AppUtils.canPlayVideo()) {
                    // The player is taken out of its previous row and the controller reset before
                    // reuse. An addView on a view that still has a parent throws
                    // IllegalStateException.
                    ViewGroup parent = (ViewGroup) videoView.getParent();
                    if (parent != null) {
                        parent.removeView(videoView);
                        mediaController.reset();
                    }
                    // The player is added to the cover's parent, which must be a RelativeLayout.
                    RelativeLayout videoLayout = (RelativeLayout) view.getParent();
                    videoLayout.addView(videoView);
                    startPlayback(ground);
                }
            } else {
                // With no video loaded yet, no canPlayVideo check is made before moving the
                // player.
                ViewGroup parent = (ViewGroup) videoView.getParent();
                if (parent != null) {
                    parent.removeView(videoView);
                    mediaController.reset();
                }
                RelativeLayout videoLayout = (RelativeLayout) view.getParent();
                videoLayout.addView(videoView);
                startPlayback(ground);
            }

        }
    }

    /**
     * 滚动停止时自动播放视频
     *
     * @param container
     * @param socialGround
     */
    private void attachVideoToGroup(ViewGroup container, SocialGround socialGround) {
        // Moves the player here unless this same post is already loaded and its start is still
        // pending. The move also needs PlayerConfig.autoPlay and canPlayVideo.
        if (socialGround != null && "35".equals(socialGround.type)) {
            if (mediaController.getVideoBean() == null || !TextUtils.equals(mediaController
                    .getVideoBean().videoId, socialGround
                    .join_info.id) || !mediaController.isStartPending
                    ()) {
                // The config is read on each call, so a change to autoPlay takes effect at the
                // next stop.
                PlayerConfig config = ServiceLocator.getInstance().getService(PlayerConfig.class);
                if (config.autoPlay && AppUtils.canPlayVideo()) {
                    ViewGroup parent = (ViewGroup) videoView.getParent();
                    if (parent != null) {
                        parent.removeView(videoView);
                        mediaController.reset();
                    }
                    // A null container makes addView throw; the caller catches it.
                    container.addView(videoView);
                    startPlayback(socialGround);
                }
            }
        }
    }

    /**
     * Setting the bean is the only call made here to start playback. Its videoId, the post's
     * join_info.id, is what the next tap or auto-play compares against.
     */
    private void startPlayback(SocialGround ground) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoId = ground.join_info.id;
        videoInfo.title = ground.join_info.title;
        videoInfo.isSingleStream = true;
        videoInfo.isLoaded = true;
        mediaController.setVideoBean(videoInfo);
    }

    /**
     * Gives the host the shared controller, e.g. to forward lifecycle or orientation events.
     */
    public MediaController getMediaController() {
        return mediaController;
    }

    /**
     * Removes the shared video view from whichever row holds it and calls release on the
     * controller, unlike the reset used when moving between rows.
     */
    public void detachVideo() {
        // Safe to call when the player is in no row; only the release then happens.
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeView(videoView);
        }
        mediaController.release();
    }


    /**
     * Handles types "28", "35", "36" and "43", each setting the visibility of every section it
     * shows or hides. A type outside these four changes no section, so the holder keeps what its
     * previous binding set.
     */
    private void bindContent(SocialGroundViewHolder holder, final SocialGround ground) {
        getService(ImageLoader.class);
        if ("28".equals(ground.type)) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.titleText.setText("");
            holder.typeLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.VISIBLE);
            holder.contentText.setText(ToastUtils.formatContent(ground.content));
            // Old image cells are removed before the empty check, so a recycled row never shows
            // another post's pictures.
            holder.picLayout.removeAllViews();
            if (ground.images == null || ground.images.size() == 0) {
                return;
            }
            for (int i = 0; i < ground.images.size(); i++) {
                View itemView = View.inflate(context, R.layout.item_image_view, null);
                // A final copy of the loop index lets each cell's click listener open the pager at
                // its own image.
                final int index = i;
                ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
                loadImage(ground.images.get(i), itemView, cover);
                cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle params = new Bundle();
                        // The pager gets the whole image list plus the tapped index; e.g. tapping
                        // the third of five images passes index 2.
                        params.putStringArrayList("URLs", ground.images);
                        params.putInt("postion", index);
                        ActivityExplorerImagePager.launch(((Activity) context), view, params);
                    }
                });
                holder.picLayout.addView(itemView);
            }
        } else if ("35".equals(ground.type)) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText("");
            holder.titleText.setText(ToastUtils.formatContent(ground.content));
            holder.typeLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.picLayout.setVisibility(View.GONE);
            // join_info must be non-null for type "35"; unlike types "36" and "43", this branch
            // has no try block.
            holder.videoTitleText.setText(ground.join_info.title);
            getService(ImageLoader.class).displayImage(context, holder.videoCover, ground.join_info.image, R.drawable
                    .default_img, R.drawable.default_img, R.drawable.default_img);
        } else if ("36".equals(ground.type)) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.GONE);
            holder.contentText.setText("");
            holder.titleText.setText(ToastUtils.formatContent(ground.content));
            // A null join_info or a missing string is caught here, leaving the type section partly
            // filled.
            try {
                holder.typeContentText.setText(ToastUtils.formatContent(ground.join_info.title));
                getService(ImageLoader.class).displayImage(context, holder.typeImage, ground.join_info.image, R.drawable
                        .play_single_cover, R.drawable.play_single_cover, R.drawable.play_single_cover);
                // The count label joins the localized prefix with join_info.video_num.
                holder.videoNumsText.setText(context.getString(R.string.video_num) + ground.join_info.video_num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("43".equals(ground.type)) {
            // Type "43" shows only the type section; title and content are cleared and the content
            // text is hidden.
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.GONE);
            holder.contentText.setText("");
            holder.contentText.setVisibility(View.GONE);
            holder.titleText.setText("");
            try {
                holder.typeContentText.setText(ToastUtils.formatContent(ground.join_info.title));
                getService(ImageLoader.class).displayImage(context, holder.typeImage, ground.join_info.image, R.drawable
                        .play_single_cover, R.drawable.play_single_cover, R.drawable.play_single_cover);
                holder.videoNumsText.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses the URL's last three characters to choose between the GIF cell and the still image
     * cell. The comparison is case-sensitive, e.g. "a/b.gif" gives "gif" and shows the GIF badge.
     */
    private void loadImage(String url, View itemView, ImageView iv) {
        String t = url.substring(url.length() - 3);
        TextView value = (TextView) itemView.findViewById(R.id.value);
        if ("gif".equals(t)) {
            value.setVisibility(View.VISIBLE);
            value.setBackgroundResource(R.color.touming_light_black_color);
            value.setText(context.getString(R.string.gif_value));
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .centerCrop().thumbnail((float) 0.1)
                    .placeholder(R.drawable.default_img3).error(R.drawable.default_img3)
                    .fallback(R.drawable.default_img3)
                    .into(new GlideDrawableImageViewTarget(iv, 0));

        } else {
            value.setVisibility(View.GONE);
            // Non-GIF URLs are loaded twice: once as a bitmap into LongImageTarget with the cell
            // view, and once as a centre-cropped image with a 10% thumbnail into the cover.
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .asBitmap().into(new LongImageTarget(itemView, context));
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .centerCrop().thumbnail((float) 0.1)
                    .placeholder(R.drawable.default_img3).error(R.drawable.default_img3)
                    .fallback(R.drawable.default_img3)
                    .into(iv);
        }
    }

    /**
     * 注册滚动监听
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager must be a LinearLayoutManager, or this cast throws; the listener
        // below keeps this reference.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: 静止状态
                if (newState == 0) {
                    // States 0 and 1 match RecyclerView.SCROLL_STATE_IDLE and
                    // SCROLL_STATE_DRAGGING. SCROLL_STATE_SETTLING leaves the button as it is.
                    if (fab != null) {
                        fab.show();
                    }
                    // Auto play targets the row at the position from
                    // findFirstCompletelyVisibleItemPosition(); if that row has no laid-out view,
                    // nothing is attached.
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(position);
                    if (view != null) {
                        ViewGroup container = (ViewGroup) view.findViewById(R.id.video_layout);
                        try {
                            attachVideoToGroup(container, groundList.get(position));
                            // playingPosition is updated only if the player really ended up in
                            // this row, e.g. it stays unchanged when autoPlay is off.
                            if (container != null && videoView.getParent() == container) {
                                playingPosition = position;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                // 1: 拖动状态
                } else if (newState == 1) {
                    if (fab != null) {
                        fab.hide();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (videoView != null && layoutManager != null) {
                    // For example, with rows 3 to 6 visible and playingPosition 8, the playing row
                    // is out of range and the player is removed.
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();

                    // -1 means no row was tapped or auto-played, so nothing is removed.
                    if (playingPosition >= 0) {
                        //播放项滑出可见范围时移除视频
                        if (playingPosition < first || playingPosition > last) {
                            // Removal only happens while getOrientation() returns 1. The getParent
                            // check stops repeated reset calls on later scroll events once the
                            // view is already out.
                            if (videoView.getParent() != null && mediaController.getOrientation() == 1) {
                                ((ViewGroup) videoView.getParent()).removeView(videoView);
                                // reset, not release, so the same controller can be reused when
                                // the player is attached again.
                                mediaController.reset();
                            }
                        }
                    }
                }
            }
        });
    }
}
