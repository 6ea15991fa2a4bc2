/*
 * Builds the action row under the player: share, report, download, favorite, a play-queue button
 * and an optional notice button, with every click handled in this fragment's onClick. The video
 * comes from the arguments in onCreate, or from the bundle given to onCreateData. refreshButtons
 * sets which buttons show from the short-video flag and the notice settings, then syncs the
 * favorite and download states. The queue and favorite actions first send logged-out users to
 * login through LoginNavigator. Share and report dialogs are kept in fields so a turn to landscape
 * can dismiss them.
 */
package com.evtalor.threebears.fragment.module.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ShareDialog;
import com.evtalor.threebears.view.VideoReportDialog;

public class PlayerActionFragment extends BaseFragment implements View.OnClickListener{
    private String logTag = "PlayerActionFragment";
    private ImageView redBagButton;
    private ImageView collectButton;
    private ImageView shareButton;
    private ImageView downloadButton;
    private ImageView addButton;
    private ImageView reportButton;
    private ImageView albumButton;
    private Video video;
    private ShareDialog shareDialog;
    private VideoReportDialog reportDialog;

    public static PlayerActionFragment newInstance(Video video){
        PlayerActionFragment playerActionFragment=new PlayerActionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_video",video);
        playerActionFragment.setArguments(bundle);
        return playerActionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = (Video) getArguments().getSerializable("key_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_play_action,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        redBagButton = (ImageView) view.findViewById(R.id.image_red_bag);
        addButton = (ImageView) view.findViewById(R.id.image_add);
        collectButton = (ImageView) view.findViewById(R.id.image_collect);
        shareButton = (ImageView) view.findViewById(R.id.image_share);
        downloadButton = (ImageView) view.findViewById(R.id.image_download);
        reportButton = (ImageView) view.findViewById(R.id.image_video_report);
        albumButton = (ImageView) view.findViewById(R.id.image_video_album);
        // The notice button gets its listener in refreshButtons, and only when it is shown.
        downloadButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        refreshButtons();
    }

    private void refreshButtons(){
        // With no video the buttons keep their layout defaults.
        if (video==null) return;
        shareButton.setVisibility(View.VISIBLE);
        // Short videos hide download, favorite and queue; long videos show all three.
        if (video.mIsShortVideo){
            downloadButton.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
            albumButton.setVisibility(View.GONE);
        }else {
            downloadButton.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            albumButton.setVisibility(View.VISIBLE);
        }

        // The notice button shows only when icon_show exists, its notice flag is on, and the
        // notice has a non-empty image. That image is loaded into the button.
        if (video.icon_show!=null&& AppUtils.isFlagOn(video.icon_show.notice) && video.notice!=null && !TextUtils.isEmpty(video.notice.image)){
            redBagButton.setVisibility(View.VISIBLE);
            ServiceLocator.getInstance().getSystem(ImageLoader.class).loadImage(getContext(), redBagButton,video.notice.image,R.drawable.default_img);
            redBagButton.setOnClickListener(this);
        }else {
            redBagButton.setVisibility(View.GONE);
        }

        reportButton.setVisibility(View.VISIBLE);
        updateCollectButton();
        updateDownloadButton();
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        super.onCreateData(savedInstanceState);
        // The video is replaced only when the bundle holds one, so a bundle without it keeps the
        // current video.
        Video video = (Video) savedInstanceState.getSerializable("key_video");
        if (video!=null){
            this.video = video;
            refreshButtons();
        }
    }


    /**
     * 更新下载按钮状态
     */
    private void updateDownloadButton() {
        // The button is enabled only when the video allows downloads. It is activated when
        // DownloadManager2 already reports this id as downloaded.
        downloadButton.setEnabled(AppUtils.isAllowed(video.is_download));
        boolean isD = DownloadManager2.getInstance().isDownloaded(video.id);
        Logger2.debug(logTag,"updateDownIcon: "+isD+" -11");
        downloadButton.setActivated(isD);
        Logger2.debug(logTag,"updateDownIcon: isEnabled="+downloadButton.isEnabled()+" isActivated="+downloadButton.isActivated());
    }

    private void updateCollectButton(){
        // The activated state follows the video's fav_status flag.
        collectButton.setActivated(AppUtils.isFlagOn(video.fav_status));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_red_bag:
                Bundle bundle = new Bundle();
                // Opens the notice page in a web view, passing the notice's share image along with
                // its url.
                bundle.putString("url", video.notice.url);
                bundle.putString("share_img", video.notice.share_image);
                ToastUtils.startActivity(getContext(), ActivityWebView.class, bundle);
                break;

            case R.id.image_video_album:
                // return rather than break stops the click after the login redirect. Once logged
                // in, the host opens PlayQueueFragment.
                if (!ServiceLocator.getInstance().getSystem(UserManager.class).isLoggedIn()) {
                    ServiceLocator.getInstance().getSystem(LoginNavigator.class).toLogin(getActivity());
                    return;
                }
                ((FlashFragmentHost) getContext()).showFlashFragment(PlayQueueFragment.class);
                break;
            case R.id.image_video_report:  // 视频举报
                // A new report dialog is built for each tap, and the field keeps the latest one so
                // rotation can dismiss it.
                if(video!=null) {
                    reportDialog = new VideoReportDialog(getContext(), video.id);
                    reportDialog.show();
                }
                break;

            case R.id.image_collect:
                if (!ServiceLocator.getInstance().getSystem(UserManager.class).isLoggedIn()) {
                    ServiceLocator.getInstance().getSystem(LoginNavigator.class).toLogin(getActivity());
                    return;
                }
                // The server message is shown whether or not the request worked. On success the
                // button state is read again from video.fav_status.
                ServiceLocator.getInstance().getSystem(UserManager.class).collectPublish(getContext(), new ResultCallback() {
                    @Override
                    public void onResult(boolean isOk, String msg) {
                        AppUtils.showToast(msg);
                        if (isOk){
                            updateCollectButton();
                        }
                    }
                },video);
                break;
            case R.id.image_add:
                if (!ServiceLocator.getInstance().getSystem(UserManager.class).isLoggedIn()) {
                    ServiceLocator.getInstance().getSystem(LoginNavigator.class).toLogin(getActivity());
                    return;
                }
                ((FlashFragmentHost) getContext()).showFlashFragment(PlayQueueFragment.class);
                break;
            case R.id.image_share:
                share();
                break;
            case R.id.image_download:
                // Downloads start only when allowed, and the icon state is read again right after
                // the request is handed to LoginNavigator.
                if (AppUtils.isAllowed(video.is_download)){
                    ServiceLocator.getInstance().getSystem(LoginNavigator.class).downloadVideo(getContext(),video,downloadButton);
                    updateDownloadButton();
                }
                break;
        }
    }
    /**
     * Builds the share payload from the video's title and image, a fixed content string and the
     * type-specific url. It keeps the dialog in a field for dismissal on rotation.
     */
    public void share(){
        ShareInfo shareInfo=new ShareInfo();
        shareInfo.title=video.title;
        shareInfo.url=buildShareUrl();
        shareInfo.content=getString(R.string.share_content);
        shareInfo.imageUrl= video.image;
        shareDialog = getSystem(LoginNavigator.class).showShareDialog(getActivity(),shareInfo,new ShareDialog.OnShareListener() {

            @Override
            public void onShare(int dstIndex) {
                super.onShare(dstIndex);
                // When a target is picked, a "video_share" event is logged with the video id, the
                // target index and a type code chosen by the short-video flag. The share is then
                // reported to the server.
                String vid = video.mIsShortVideo?"2":"11";
                ServiceLocator.getInstance().getSystem(StatisticsService.class).logEvent("video_share",
                        "" +video.id, ""+dstIndex,vid);
                toggleFavorite();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE;
        if (landscape&&shareDialog!=null){
            shareDialog.dismiss();
        }
        if (landscape&&reportDialog!=null){
            reportDialog.dismiss();
        }
    }

    private String buildShareUrl(){
        // Short and long videos use different web pages, with the video id substituted into the
        // query.
        return video.mIsShortVideo?String.format("https://api.video-site.example/h5/v/sv.html?svid=%s", video.id):String.format("https://api.video-site.example/h5/v/v3.html?vid=%s", video.id);
    }
    private void toggleFavorite() {
        ResultCallback mListener=new ResultCallback() {

            @Override
            public void onResult(boolean isSuccess, String msg) {
                showToast(msg);
            }
        };
        // Short videos report through shareShortVideo and long ones through shareVideo; the result
        // message is shown as a toast either way.
        if(video.mIsShortVideo){
            getSystem(UserManager.class).shareShortVideo(video.id, mListener);
        }else{
            getSystem(UserManager.class).shareVideo(video.id, mListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to this fragment are forwarded to the shared ActivityResultHandler.
        getSystem(ActivityResultHandler.class)
                .onActivityResult(requestCode, resultCode, data);
    }
}
