/*
 * Shows the user's video cache as a two-page ViewPager (in-progress downloads, then finished ones)
 * kept in step with a two-button RadioGroup that initToolBar inflates into the toolbar. It also
 * shows a free-space label and an Edit menu item that switches the finished page into edit mode.
 * The static initDialog builds a per-cache action menu. Its move action copies the cache directory
 * to the other storage root on a TaskExecutor thread. The UI thread then rewrites the cache's
 * paths, saves it and posts the "NativeSpaceChang" EventBus tag, which initRestSpace subscribes to
 * so the free-space label refreshes.
 */
package com.evtalor.threebears.activity.user.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.util.ActivityUtils;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.framework.util.Logger;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.settings.ActivitySavePath;
import com.evtalor.threebears.adapter2.FragmentListPagerAdapter;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.fragment.module.cache.DownloadedFragment;
import com.evtalor.threebears.fragment.module.cache.DownloadingFragment;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.SnackbarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Title:ActivityNewMyCache
 * Description: 我的缓存
 */
public class ActivityNewMyCache extends BaseToolBarActivity {

    /**
     * Inflated by initToolBar. Child 0 pairs with pager page 0 and child 1 with page 1, and both
     * listeners rely on that index match.
     */
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    /**
     * Index 0 holds DownloadingFragment and index 1 DownloadedFragment. The edit menu casts index
     * 1 directly.
     */
    private List<Fragment> fragments;
    /**
     * Stays null until onCreateOptionsMenu runs, so the radio listener null-checks it before
     * toggling visibility.
     */
    private MenuItem editMenuItem;
    private TextView restSpaceView;
    /**
     * True means the next Edit click turns edit mode on. The click handler flips it each time.
     */
    private boolean canEdit = true;
    /**
     * Chooses the tab checked when the menu is created: true picks child 0, false picks child 1.
     * It defaults to true when the intent carries no extras.
     */
    private boolean checkFirst = true;
    public static final String CHECK_FIRST_KEY = "CHECK_FIRST";

    /**
     * The listener is never called from the menu itself. It is only handed to confirmDelete as the
     * positive button of the delete confirmation, so the caller performs the actual deletion.
     */
    public static void initDialog(final Activity activity,
                                  final VideoCache cache,
                                  final DialogInterface.OnClickListener listener) {
        // A null cache shows no dialog at all.
        if (cache == null)
            return;
        String videoInfo = activity.getResources().getString(R.string.dow_video_info);
        String fileInfo = activity.getResources().getString(R.string.dow_file_info);
        String moveTo = activity.getResources().getString(R.string.dow_move_to);
        final String deleteLabel = activity.getResources().getString(R.string.dow_del_vid);
        final String playLabel = activity.getResources().getString(R.string.dow_other_play);
        final List<String> items = new ArrayList<>();
        items.add(videoInfo);
        items.add(fileInfo);
        items.add(moveTo);
        items.add(deleteLabel);
        final String sdPath = ServiceLocator.getInstance().getService(PlayerConfig.class).sdCardPath;
        final String romPath = ServiceLocator.getInstance().getService(PlayerConfig.class).romPath;
        String path = cache.path;
        final String[] pathOptions = activity.getResources().getStringArray(R.array.path_select);
        final boolean toSdCard;
        // The move entry is offered only when both the cache path and romPath are non-empty. The
        // target is the SD root unless the path already contains sdPath. For example, path
        // "/sd/a/v1" with sdPath "/sd" gives toSdCard false, so the label is formatted with
        // pathOptions[1].
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(romPath)) {
            if (!TextUtils.isEmpty(sdPath) && path.contains(sdPath)) { // 存在路径，且在SD卡
                toSdCard = false;
            } else {
                toSdCard = true;
            }
            // Item 2 is a format template; the target storage name is substituted into it.
            items.set(2, String.format(items.get(2), toSdCard ? pathOptions[0] : pathOptions[1]));
        } else {
            // Removing index 2 shifts delete to index 2 and play to index 3. That is why the click
            // handler matches those two by label rather than by position.
            items.remove(2);
            toSdCard = false;
        }
        // The external-play entry is appended last, and only when the status is 100.
        if (cache.getStatus() == 100) {
            items.add(playLabel);
        }
        final String[] menuItems = items.toArray(new String[items.size()]);
        new AlertDialog.Builder(activity).setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Positions 0 and 1 are stable because items are only ever removed at index 2 or
                // appended.
                if (which == 0) { // 视频详情
                    AppUtils.startActivity(activity, ActivityVideoPlay.class,
                            ActivityVideoPlay.getSkipBundle(cache.vid, null, false, null));
                } else if (which == 1) { // 文件详情
                    // The location shown is the cache's current storage, which is the opposite of
                    // the move target.
                    showDetails(activity, cache, toSdCard ? pathOptions[1] : pathOptions[0]);
                } else if (TextUtils.equals(menuItems[which], deleteLabel)) { // 删除
                    confirmDelete(activity, cache, listener);
                } else if (TextUtils.equals(menuItems[which], playLabel)) { // 第三方播放
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(cache.url), "video/*");
                    activity.startActivity(intent);
                } else { // 移动至
                    moveTo(toSdCard ? pathOptions[0] : pathOptions[1]);
                }
            }

            private void moveTo(final String targetName) {
                if (TextUtils.isEmpty(cache.path))
                    return;
                // A cache with status 1 or 3 is refused with a snackbar and is not moved.
                if (cache.getStatus() == 1
                        || cache.getStatus() == 3) {
                    SnackbarUtils.showMessage("请先暂停下载,再移动文件");
                    return;
                }
                final String targetRoot;
                if (toSdCard) {
                    targetRoot = sdPath;
                } else {
                    targetRoot = romPath;
                }

                // The url must also be present, because replaceUrl rewrites it after the move.
                if (TextUtils.isEmpty(targetRoot) || TextUtils.isEmpty(cache.url)) {
                    AppUtils.showToast("目标目录不存在!");
                    return;
                }
                // The spinner cannot be cancelled, which blocks the screen until the UI-thread
                // callback dismisses it. That callback dismisses it on both success and failure.
                final ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setMessage("移动至 " + targetName + " 中……\n请勿进行其它操作!");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                TaskExecutor.getInstance().execute(new BaseTask() {
                    @Override
                    public void run() {
                        // The destination is the root, then the vid, with a trailing separator.
                        // For example, root "/sd" and vid "v1" give "/sd/v1/".
                        String targetPath = targetRoot + File.separator + cache.vid + File.separator;
                        final String newPath = targetPath;
                        final boolean moveSuccess = FileUtils.moveDirectory(cache.path, targetPath);
                        Logger.info("ActivityNewMyCache", "run: moveDirectory=" + cache.path + " newPath=" + newPath + " moveSuccess＝" + moveSuccess);
                        // The cache fields and the snackbar are updated back on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int maxTitleLength = activity.getResources().getInteger(R.integer.cache_max_title_length);
                                String shortTitle;
                                // Prefixing "" keeps a null title from throwing while its length
                                // is measured. With a maximum of 10, a 15-character title is cut
                                // to its first 10 characters.
                                if (("" + cache.title).length() <= maxTitleLength) {
                                    shortTitle = cache.title;
                                } else {
                                    shortTitle = cache.title.substring(0, maxTitleLength);
                                }
                                // Success needs both the move result and the new directory to
                                // exist; otherwise the cache record is left untouched.
                                if (moveSuccess && new File(newPath).exists()) {
                                    Logger.info("ActivityNewMyCache", "run: oldPath=" + cache.path + " new=" + newPath);
                                    // replaceUrl and replacePath must run before cache.path is
                                    // reassigned, because both search for the old path as the
                                    // substring to replace.
                                    replaceUrl(cache, newPath);
                                    replacePath(cache, newPath);
                                    cache.path = newPath;
                                    cache.save();
                                    SnackbarUtils.showMessageWithDuration(shortTitle + " 移动成功!", 0);
                                    // Any registered subscriber for this tag, such as
                                    // initRestSpace, recomputes free space.
                                    EventBus.getDefault().post("", "NativeSpaceChang");
                                } else {
                                    SnackbarUtils.showMessageWithDuration(shortTitle + " 移动失败!", 0);
                                }
                                dialog.dismiss();
                            }

                            // Swaps the old directory prefix in url for the new one. For "m3u8"
                            // and "ffconcat" types it also rewrites the old prefix inside the
                            // playlist file, since that file lists segment paths under the old
                            // directory.
                            private void replaceUrl(VideoCache cache, String newPath) {
                                if (!TextUtils.isEmpty(cache.url)) {
                                    cache.url = cache.url.replace(cache.path, newPath);
                                }
                                Logger.info("ActivityNewMyCache", "replaceUrl: vid=" + cache.vid + " type=" + cache.type);
                                if ("m3u8".equals(cache.type)
                                        || "ffconcat".equals(cache.type)) {
                                    // The file is read from the already-updated url, which means
                                    // the copy inside the new directory.
                                    String content = FileUtils.readFile(cache.url);
                                    if (!TextUtils.isEmpty(content)) {
                                        content = content.replace(cache.path, newPath);
                                    }
                                    FileUtils.writeFile(cache.url, content);
                                }
                            }

                            // Applies the same prefix swap to subPath when it is set.
                            private void replacePath(VideoCache cache, String newPath) {
                                if (!TextUtils.isEmpty(cache.subPath)) {
                                    cache.subPath = cache.subPath.replace(cache.path, newPath);
                                }
                            }
                        });
                    }
                });
            }
        }).show();
    }

    /**
     * Measures the directory size on a TaskExecutor thread, then shows the dialog on the UI
     * thread. The message arguments are the measured size, the recorded size with "MB", the
     * storage name and the path. Nothing is shown when path is empty.
     */
    private static void showDetails(final Activity activity, final VideoCache cache, final String location) {
        if (TextUtils.isEmpty(cache.path))
            return;
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                final String details = activity.getString(R.string.path_1, FileUtils.getFileSize(cache.path, 3) + "", cache.size + "MB", location, cache.path);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity).
                                setTitle(activity.getString(R.string.File_for_details)).
                                setMessage(details).
                                setPositiveButton(activity.getString(R.string.determine), null).
                                show();
                    }
                });
            }
        });
    }

    /**
     * Only asks for confirmation; the deletion happens in the listener attached to the positive
     * button.
     */
    private static void confirmDelete(Activity activity, VideoCache cache, DialogInterface.OnClickListener listener) {
        // Shortens the title with the same rule used after a move.
        int maxTitleLength = activity.getResources().getInteger(R.integer.cache_max_title_length);
        String shortTitle;
        if (("" + cache.title).length() <= maxTitleLength) {
            shortTitle = cache.title;
        } else {
            shortTitle = cache.title.substring(0, maxTitleLength);
        }
        new AlertDialog.Builder(activity).
                setTitle(activity.getString(R.string.Whether_or_not_to_delete_1)).
                setMessage(shortTitle + "… \n" + activity.getString(R.string.Will_delete_local_files_at_the_same_time)).
                setPositiveButton(activity.getString(R.string.determine), listener).
                setNegativeButton(activity.getString(R.string.cancel), null).
                show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read only when extras exist, so checkFirst stays true otherwise.
        if (getIntent().getExtras() != null)
            checkFirst = getIntent().getBooleanExtra(CHECK_FIRST_KEY, true);
        Logger.info("ActivityNewMyCache", "onCreate: CHECK_FIRST?" + checkFirst);
        getSystem(StatisticsService.class).logEvent("inside_view", "0", "7");
        setContentView(R.layout.activity_new_my_cache);
        // Registering here lets the @Subscriber methods receive tagged events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // initViews needs radioGroup, which initToolBar has already assigned.
        initViews();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        View view = getLayoutInflater().inflate(R.layout.view_toolbar_content, toolbar, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.activity_my_cache_rg);
        toolbar.addView(view);
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checking a radio button fires onCheckedChanged, which moves the pager. The checkFirst
        // field itself is left unchanged here.
        boolean mCheckFirst = intent.getBooleanExtra(CHECK_FIRST_KEY, true);
        if (radioGroup != null) {
            ((RadioButton)radioGroup.getChildAt(mCheckFirst ? 0 : 1)).setChecked(true);
        }
        Logger.info("ActivityNewMyCache", "onNewIntent: " + mCheckFirst);
    }

    /**
     * The pager is set up before the radio group because the radio listener calls viewPager. The
     * label is then filled once directly; later refreshes come through the event bus.
     */
    private void initViews() {
        initViewPager();
        initRadioGroup();
        restSpaceView = (TextView) findViewById(R.id.rest_space);
        initRestSpace(null);
        restSpaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(ActivityNewMyCache.this, ActivitySavePath.class);
            }
        });
    }

    /**
     * Swiping checks the matching radio button, which calls setCurrentItem on the page already
     * shown. This keeps the two views in two-way sync.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.activity_my_cache_vp);
        fragments = new ArrayList<>(2);
        fragments.add(new DownloadingFragment());
        fragments.add(new DownloadedFragment());
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) (radioGroup.getChildAt(position))).setChecked(true);
            }
        });
    }

    private void initRadioGroup() {
        ((RadioButton) radioGroup.getChildAt(0)).setText(R.string.The_cache);
        ((RadioButton) radioGroup.getChildAt(1)).setText(R.string.cached);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the downloading button's id selects page 0 and hides Edit. Any other id
                // selects page 1 and shows it.
                if (checkedId == R.id.activity_my_cache_downloading) {
                    viewPager.setCurrentItem(0);
                    if (editMenuItem != null)
                        editMenuItem.setVisible(false);
                } else {
                    viewPager.setCurrentItem(1);
                    if (editMenuItem != null)
                        editMenuItem.setVisible(true);
                }
            }
        });
        Logger.info("ActivityNewMyCache", "initRadioGroup: ");
    }

    @Subscriber(tag = "NativeSpaceChang")
    private void initRestSpace(String msg) {
        // Looks up the view if an event arrives before initViews has assigned it.
        if (restSpaceView == null)
            restSpaceView = (TextView) findViewById(R.id.rest_space);
        String savePath = getSystem(PlayerConfig.class).savePath;
        Logger.info("ActivityNewMyCache", "initRestSpace: " + savePath + " exists?" + new File(savePath).exists());
        String[] strings = getResources().getStringArray(R.array.path_select);
        String result = getSystem(PlayerConfig.class).romSelected ? strings[1] : strings[0];
        restSpaceView.setText(result.concat("(" + FileUtils.getRestSpace(savePath) + ")"));
        Logger.info("ActivityNewMyCache", "initRestSpace: end");
    }

    @Subscriber(tag = "Download_setCurrentItem")
    private void setCurrentItem(int item) {
        if (viewPager != null)
            viewPager.setCurrentItem(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.info("ActivityNewMyCache", "onCreateOptionsMenu: ");
        editMenuItem = menu.add(getString(R.string.edit));
        editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) throws NullPointerException {
                try {
                    ((DownloadedFragment) fragments.get(1)).setEditMode(canEdit);
                    if (canEdit) {
                        canEdit = false;
                        editMenuItem.setTitle(R.string.cancel);
                    } else {
                        canEdit = true;
                        editMenuItem.setTitle(R.string.edit);
                    }
                } catch (RuntimeException unKnow_e) {
                    Logger.error("ActivityNewMyCache", "unKnow_e=" + unKnow_e);
                }
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden at first. The radio check below shows it again when checkFirst selects the
        // downloaded page.
        editMenuItem.setVisible(false);
        if (radioGroup != null) {
            ((RadioButton) radioGroup.getChildAt(checkFirst ? 0 : 1)).setChecked(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown stops posted events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
