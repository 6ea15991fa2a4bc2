/*
 * Lists and edits the app's settings rows, and the values are read back each time the screen
 * resumes. onCreate binds the rows and wires the skin entry and the auto-play switch. onResume
 * calls refreshViews, which reads PlayerConfig, the version name and UserManager's login state,
 * and then starts refreshCacheSize on a background task. Clicks open the save-path,
 * download-number and skin screens, clear the cache, run a manual version check or confirm logout.
 * The only state shared with other screens is what PlayerConfig and UserManager hold.
 */
package com.evtalor.threebears.activity.user.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.AppConfig;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivitySkinManager;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.VersionManager;

/**
 * 设置: download folder, number of parallel downloads, auto play on Wi-Fi, skins, cache, version
 * check and logout.
 * <p>
 * The values are re-read on every resume, because the download folder and the download number
 * are changed on their own screens.
 */
public class ActivitySetup extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Rows whose text refreshViews rewrites on every resume; logoutView is also hidden there when
     * nobody is logged in.
     */
    private TextView savePathText;
    private TextView downloadNumText;
    private TextView cacheText;
    private TextView versionText;
    private TextView logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        initViews();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "设置";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, the cache size is recomputed each time the user comes
        // back from a sub-screen.
        refreshViews();
    }

    private void initViews() {
        savePathText = (TextView) findViewById(R.id.tv_save_path);
        downloadNumText = (TextView) findViewById(R.id.tv_download_num);
        cacheText = (TextView) findViewById(R.id.tv_clear_cache);
        versionText = (TextView) findViewById(R.id.tv_version);
        logoutView = (TextView) findViewById(R.id.tv_logout);
        logoutView.setText("退出登录");

        savePathText.setOnClickListener(this);
        downloadNumText.setOnClickListener(this);
        cacheText.setOnClickListener(this);
        versionText.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        // 皮肤入口只在服务端开启皮肤时显示
        TextView skinView = (TextView) findViewById(R.id.tv_skin);
        skinView.setText(R.string.skin_manager);
        // AppConfig.openSkin is read once, at creation, so a change while the screen is open only
        // shows after it is recreated.
        skinView.setVisibility(AppConfig.openSkin ? View.VISIBLE : View.GONE);
        skinView.setOnClickListener(this);

        // Wi-Fi 下自动播放, saved as a string like the other settings in PlayerConfig
        SwitchCompat autoPlaySwitch = (SwitchCompat) findViewById(R.id.switch_auto_play);
        autoPlaySwitch.setText("Wi-Fi下自动播放");
        // The switch takes its start state from PlayerConfig only here; refreshViews does not
        // touch it.
        autoPlaySwitch.setChecked(getSystem(PlayerConfig.class).autoPlay);
        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The in-memory flag is set before saving, so readers of PlayerConfig see the new
                // value at once; it is stored as "true" or "false".
                getSystem(PlayerConfig.class).autoPlay = isChecked;
                getSystem(PlayerConfig.class).saveConfig(PlayerConfig.KEY_AUTO_PLAY, String.valueOf(isChecked));
            }
        });
    }

    private void refreshViews() {
        PlayerConfig config = getSystem(PlayerConfig.class);
        // Index 0 of path_select labels the SD card and index 1 the phone storage, as in
        // ActivityNewMyCache.
        String[] paths = getResources().getStringArray(R.array.path_select);
        // For example, romSelected false with maxDownloadNum 3 gives the prompt_13 label plus four
        // spaces plus paths[0], and on the next row the asyn_dowload label plus "    3".
        savePathText.setText(getString(R.string.prompt_13) + "    " + (config.romSelected ? paths[1] : paths[0]));
        downloadNumText.setText(getString(R.string.asyn_dowload) + "    " + config.maxDownloadNum);
        versionText.setText("检查更新    " + AppUtils.getVersionName(this));
        // A logged-out user never sees the logout row, so confirmLogout is only reachable with a
        // logged-in user.
        logoutView.setVisibility(getSystem(UserManager.class).isLoggedIn() ? View.VISIBLE : View.GONE);
        refreshCacheSize();
    }

    /**
     * The size is worked out on a background thread; only the text goes to the UI thread.
     */
    private void refreshCacheSize() {
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                // If measuring fails, the size stays 0 and the row shows the zero size formatted
                // by FileUtils rather than keeping the old number.
                long size = 0;
                try {
                    size = FileUtils.getDirectorySize(getCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String text = "清除缓存    " + FileUtils.formatSize(size, false);
                // The TextView is only written on the UI thread; the background task only builds
                // the string.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheText.setText(text);
                    }
                });
            }
        });
    }

    /**
     * Empties the app's cache directory (images and other temporary files). Downloaded videos are
     * kept elsewhere and stay.
     */
    private void clearCache() {
        // The loading indicator is shown before the task starts and hidden only in the UI-thread
        // callback, once deletion has returned.
        AppUtils.showLoading(this);
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                // The result of the deletion is not checked; the refreshCacheSize call that
                // follows measures the directory again, so the row shows whatever is left.
                FileUtils.deleteDirectory(getCacheDir().getPath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.hideLoading();
                        showToast("缓存已清除");
                        refreshCacheSize();
                    }
                });
            }
        });
    }

    /**
     * 退出登录: UserManager clears the local user data and posts "action_logout".
     */
    private void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage("确定退出登录?")
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback's message is toasted whether or not logout succeeded; only
                        // a successful logout closes this screen, and a failed one leaves the user
                        // on it.
                        getSystem(UserManager.class).logout(new LoginNavigator.NetworkCheckCallback() {
                            @Override
                            public void onComplete(boolean status, String message) {
                                showToast(message);
                                if (status) {
                                    finish();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Each row is matched by its view id; ids without a case fall through to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_save_path:
                // Sub-screens are opened through ToastUtils.startActivity; their changes are
                // picked up by refreshViews when this screen resumes.
                ToastUtils.startActivity(this, ActivitySavePath.class);
                break;
            case R.id.tv_download_num:
                ToastUtils.startActivity(this, ActivityDownloadNumSetting.class);
                break;
            case R.id.tv_skin:
                ToastUtils.startActivity(this, ActivitySkinManager.class);
                break;
            case R.id.tv_clear_cache:
                clearCache();
                break;
            case R.id.tv_version:
                // 手动检查: forceUpgrade false shows a notice when no update is needed.
                VersionManager.getInstance().init(this, false);
                break;
            case R.id.tv_logout:
                confirmLogout();
                break;
            default:
                break;
        }
    }
}
