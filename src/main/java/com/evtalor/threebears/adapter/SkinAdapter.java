/*
 * Feeds a list of RespSkin entries into RecyclerView rows, each showing the skin's image, name,
 * info and size, with a SkinStatusButton that reports download, use and delete actions back to the
 * holder. A download saves the .skin file into the skin directory through a single shared
 * FileDownloader and records the skin in the list kept by the host activity's PrefsStore. Use
 * switches or resets the skin through ColorProvider. Delete removes the skin from that store and
 * from disk. Use and delete both post a boolean on the EventBus tag "change_skin". release() stops
 * the downloader and drops every host reference.
 */
package com.evtalor.threebears.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.Framework;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.skin.callback.SkinSwitchCallback;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.fragment.module.user.FragmentChangeSkin;
import com.evtalor.threebears.model.resp.RespSkin;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.FileDownloader;
import com.evtalor.threebears.util.PrefsStore;
import com.evtalor.threebears.util.SkinFileUtils;
import com.evtalor.threebears.view.SkinStatusButton;

import java.io.File;
import java.util.List;

import org.simple.eventbus.EventBus;

import static com.evtalor.play.Logger2.ERROR;
import static com.evtalor.play.Logger2.INFO;

public class SkinAdapter extends HeadFootRecyclerAdapter<SkinAdapter.ViewHolder, RespSkin> {

    /**
     * Non-null from construction until release(); bindItemView uses it to choose which host the
     * image request is tied to.
     */
    private Fragment fragment;
    private Activity activity;
    /**
     * Host activity cast to SkinProvider; it supplies the PrefsStore holding the list of
     * downloaded skins.
     */
    private FragmentChangeSkin.SkinProvider skinListener;
    private String logTag = "SkinAdapter";
    /**
     * One downloader serves every row, so only one skin can download at a time; it is null after
     * release().
     */
    private FileDownloader downloader;

    /**
     * The fragment must already be attached: getActivity() is read here. The host activity must
     * implement FragmentChangeSkin.SkinProvider, or the cast throws ClassCastException.
     */
    public SkinAdapter(Fragment fragment) {
        super(R.layout.item_vie_skin_manager);
        this.fragment = fragment;
        activity = fragment.getActivity();
        skinListener = (FragmentChangeSkin.SkinProvider) activity;
        initDownloader();
    }

    private void initDownloader() {
        downloader = new FileDownloader();
        // Sets the downloader's progress interval to 500 ms.
        downloader.progressIntervalMs = 500L;
    }

    @Override
    public ViewHolder newViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    class ViewHolder extends BaseViewHolder {
        @BindView(R.id.image)
        ImageView mImage;
        @BindView(R.id.tv_skin_name)
        TextView mTvSkinName;
        @BindView(R.id.tv_skin_info)
        TextView mTvSkinInfo;
        @BindView(R.id.tv_skin_size)
        TextView mTvSkinSize;
        @BindView(R.id.bt_select)
        SkinStatusButton mBtSelect;

        /**
         * Each holder wires its own button listener once, at creation; the RespSkin passed to each
         * callback comes from the button, set in bindItemView through setRespSkin.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mBtSelect.setStatusClickListener(new SkinStatusButton.OnStatusClickListener() {
                @Override
                public void onDownload(final RespSkin skin) {
                    // Rejects an empty url and any url not ending in ".skin" before the network
                    // and busy checks run.
                    if (TextUtils.isEmpty(skin.url) || !skin.url.endsWith(".skin")) {
                        AppUtils.showToast("皮肤无法下载");
                        Log.e(logTag, "onDownload: Download error=" + skin.url);
                        return;
                    }
                    // 1,判断网络
                    if (!ToastUtils.isNetworkConnected(context)) {
                        AppUtils.showToast("网络无连接");
                        return;
                    }
                    // 2,判断是否正在下载
                    if (downloader == null || downloader.isDownloading()) {
                        AppUtils.showToast("请等待皮肤下载完成");
                        return;
                    }
                    // 3,下载皮肤
                    // 3.1 获取下载地址
                    String filename = skin.url.substring(skin.url.lastIndexOf("/") + 1);
                    skin.fileName = filename;
                    if (TextUtils.isEmpty(filename)) {
                        // Falls back to a timestamp name such as "1700000000000.skin" when the cut
                        // yields nothing.
                        skin.fileName = System.currentTimeMillis() + ".skin";
                    }
                    String skinDir = SkinFileUtils.getSkinDir(Framework.appContext);
                    INFO(logTag, "onDownload: " + skinDir + " FileName=" + skin.fileName);
                    // filePath is stored on the skin before the download finishes; onUse and
                    // onDelete later rely on it.
                    skin.filePath = skinDir + File.separator + skin.fileName;
                    // 3.2 下载皮肤
                    downloader.download(skin.url, skinDir, skin.fileName, new FileDownloader.DownloadCallback() {

                        @Override
                        public void onStart() {
                            INFO(logTag, "start down loading");
                            mBtSelect.setDowningProgress(0);
                        }

                        @Override
                        public void onProgress(final float progress, float currentPos, float totals) {
                            // Progress is pushed onto the button's UI thread with View.post; the
                            // float is truncated, so 42.9 shows as 42.
                            mBtSelect.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBtSelect.setDowningProgress((int) progress);
                                    INFO(logTag, "onProgress progress" + progress + " thread=" + Thread.currentThread());
                                }
                            });
                        }

                        @Override
                        public void onComplete(File outPut) {
                            // Loads the stored skin list and removes any entry equal to this skin
                            // before adding it. The skin therefore ends up once, at the end, under
                            // whatever equality RespSkin defines.
                            PrefsStore<List<RespSkin>> sharedPreUtil = skinListener.getSharedPreUtil();
                            List<RespSkin> skins = sharedPreUtil.load();
                            skins.remove(skin);
                            skins.add(skin);
                            sharedPreUtil.save(skins);
                            mBtSelect.post(new Runnable() {
                                @Override
                                public void run() {
                                    INFO(logTag,"皮肤下载完成 onSuccess"+Thread.currentThread());
                                    mBtSelect.setDowningProgress(100);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception error) {
                            // Only logs the error; the button keeps whatever progress it last
                            // showed.
                            ERROR(logTag,"皮肤下载异常"+error);
                        }
                    });
                }

                @Override
                public void onUse(final RespSkin skin) {
                    INFO(logTag, "onUseed: " + skin);
                    // An id of "-1" marks the built-in default skin: it has no file, so
                    // ColorProvider simply resets.
                    if ("-1".equals(skin.id)) {
                        ((ColorProvider) (getSystem(ColorProvider.class))).resetSkin();
                        ToastUtils.showMessage(skin.title + "换肤成功");
                        // 发送换肤成功消息
                        EventBus.getDefault().post(true, "change_skin");
                    } else {
                        // 1,设置皮肤
                        ((ColorProvider) (getSystem(ColorProvider.class))).switchSkin(skin.filePath, new SkinSwitchCallback() {
                            @Override
                            public void onStart() {
                                AppUtils.showLoading(activity);
                            }

                            @Override
                            public void onSuccess() {
                                AppUtils.hideLoading();
                                ToastUtils.showMessage(skin.title + "换肤成功");
                                // 发送换肤成功消息
                                EventBus.getDefault().post(true, "change_skin");
                            }

                            @Override
                            public void onFailure() {
                                AppUtils.hideLoading();
                                ToastUtils.showMessage(skin.title + "换肤失败");
                                // 发送换肤失败消息
                                EventBus.getDefault().post(false, "change_skin");
                            }
                        });
                    }
                }

                @Override
                public void onDelete(final RespSkin skin) {
                    INFO(logTag, "onDelete: ");
                    final ColorProvider provider = ServiceLocator.getInstance().getService(ColorProvider.class);
                    // The skin counts as in use when its file path equals the provider's current
                    // skin path; TextUtils.equals also treats two nulls as equal.
                    final boolean isUsed = TextUtils.equals(provider.getCurrentSkinPath(), skin.filePath);

                    // The dialog text warns differently for the active skin than for any other,
                    // which is named by its title.
                    String msg = isUsed ? activity.getString(R.string.msg_del_used) : activity.getString(R.string.msg_del_other, skin.title);
                    new android.support.v7.app.AlertDialog.Builder(activity)
                            .setMessage(msg)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after the user confirms. It removes the skin from
                                    // the stored list, deletes the file if one exists, and resets
                                    // to the default skin only when the deleted skin was the
                                    // active one.
                                    PrefsStore<List<RespSkin>> sharedPreUtil = skinListener.getSharedPreUtil();
                                    List<RespSkin> skins = sharedPreUtil.load();
                                    skins.remove(skin);
                                    sharedPreUtil.save(skins);
                                    // 删除皮肤文件
                                    if (!TextUtils.isEmpty(skin.filePath)) {
                                        File skinFile = new File(skin.filePath);
                                        if (skinFile.exists()) {
                                            FileUtils.deleteQuietly(skinFile);
                                        }
                                    }

                                    if (isUsed) {
                                        // 使用中的皮肤,恢复默认的皮肤
                                        provider.resetSkin();
                                    }
                                    // 发送删除皮肤成功消息
                                    EventBus.getDefault().post(true, "change_skin");
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            });
        }
    }


    @Override
    public void bindItemView(ViewHolder holder, int position, int viewType) {
        RespSkin skin = getItem(position);
        holder.mTvSkinName.setText(skin.title);
        holder.mTvSkinInfo.setText(skin.content);
        holder.mTvSkinSize.setText(skin.size);
        holder.mBtSelect.setRespSkin(skin);

        // fragment stays non-null until release(), so the activity branch only runs after
        // release(), when activity is null too.
        if (fragment != null) {
            getService(ImageLoader.class).load(fragment, holder.mImage, skin.image, R.drawable.skin_default_img);
        } else {
            getService(ImageLoader.class).load(activity, holder.mImage, skin.image, R.drawable.skin_default_img);

        }

    }

    @Override
    public void release() {
        super.release();
        // Marks the downloader as not downloading before dropping it. Nulling the host references
        // keeps the released adapter from holding on to the fragment or activity.
        if (downloader != null) {
            downloader.setDownloading(false);
        }
        downloader = null;
        activity = null;
        fragment = null;
        skinListener = null;
    }
}
