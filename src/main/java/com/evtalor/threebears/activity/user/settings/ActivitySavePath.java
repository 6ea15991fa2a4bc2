/*
 * Lets the user store files on the SD card or in internal storage, shown as two radio buttons each
 * labeled with its path. A romSelected flag mirrors the choice applied to PlayerConfig, so the
 * checked-change listener acts only on a real switch and reverts the SD choice if PlayerConfig
 * rejects it. Each time the screen resumes it checks the write-storage permission, prompting or
 * explaining when it is missing, then re-syncs the radios from the saved useSdCard setting. A
 * denied request opens a non-cancelable dialog that leads to the app's settings page.
 */
package com.evtalor.threebears.activity.user.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;

import java.util.Arrays;

public class ActivitySavePath extends BaseToolBarActivity {

    private RadioButton romRadio;
    private RadioButton sdRadio;
    /**
     * True when internal storage is the applied choice; it is set before any programmatic check so
     * the listener sees no change.
     */
    private boolean romSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_path);
        initViews();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.prompt_13);
    }


    private void initViews() {
        romRadio = (RadioButton) findViewById(R.id.mobile_rom);
        sdRadio = (RadioButton) findViewById(R.id.mobile_SD);
        // The array needs at least two entries: index 0 labels the SD card, index 1 internal
        // storage.
        String[] pathSelect = getResources().getStringArray(R.array.path_select);
        String mobileRomPath = ServiceLocator.getInstance().getSystem(PlayerConfig.class).romPath;
        String mobileSdPath = ServiceLocator.getInstance().getSystem(PlayerConfig.class).sdPath;
        if (TextUtils.isEmpty(mobileRomPath)) {
            // An empty path is shown as the text 不可用 under the label.
            mobileRomPath = "不可用";
        }
        // Puts the label on the first line and the path in gray on the second, rendered through
        // Html.fromHtml.
        romRadio.setText(Html.fromHtml(pathSelect[1] + "<br>" + "<font color='" + "#808080" + "'>" + mobileRomPath + "</font>"));
        if (TextUtils.isEmpty(mobileSdPath)) {
            mobileSdPath = "不可用";
        }
        sdRadio.setText(Html.fromHtml(pathSelect[0] + "<br>" + "<font color='" + "#808080" + "'>" + mobileSdPath + "</font>"));

        ((RadioGroup) romRadio.getParent()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The setChecked calls inside this listener fire it again, but romSelected already
                // matches by then, so the nested call does nothing.
                switch (checkedId) {
                    case R.id.mobile_SD:
                        if (romSelected) {
                            // Index 0 selects the SD card; if PlayerConfig refuses, a toast
                            // explains why and the internal option is checked again.
                            if (getSystem(PlayerConfig.class).setStoragePath(0)) {
                                romSelected = false;
                                sdRadio.setChecked(true);
                            } else {
                                showToast(getString(R.string.The_external_memory_card_cannot_be_used));
                                romRadio.setChecked(true);
                            }
                        }
                        break;
                    case R.id.mobile_rom:
                        if (!romSelected) {
                            // Index 1 selects internal storage; romSelected changes only when
                            // PlayerConfig accepts it.
                            if (getSystem(PlayerConfig.class).setStoragePath(1)) {
                                romRadio.setChecked(true);
                                romSelected = true;
                            }
                        }
                        break;
                }
            }
        });

        TextView textView = (TextView) findView(R.id.tv_save_path_explain);
        // Lets the explanation text scroll inside its own view.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }


    @Override
    protected void onResume() {
        super.onResume();

        //判断权限去弹出弹窗
        checkStoragePermission();

        // With useSdCard true, romSelected becomes false first, so checking sdRadio reaches the SD
        // case with romSelected false and setStoragePath is not called.
        if (getSystem(PlayerConfig.class).useSdCard) {
            romSelected = false;
            sdRadio.setChecked(true);
        } else {
            romSelected = true;
            romRadio.setChecked(true);
        }

    }


    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE = 123;
    private String TAG = "ActivitySavaPath";

    //检查存储权限
    private boolean checkStoragePermission() {
        // Returns true only when the permission is missing on API 23 or later and the user was
        // prompted; below API 23 it always returns false.
        boolean asked = false;
        //6.0版本先检查运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                //6.0版本需要弹窗提示设置选项
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // In the rationale case the user has denied the permission before, so the
                    // explanatory dialog is shown instead of the system prompt.
                    showPermissionDialog();
                    Logger2.log(TAG, "checkPermission: 弹窗");
                } else {//6.0版本没设置过权限，或设置不提示再次弹窗
                    // Covers a first request and the "don't ask again" state; in the latter the
                    // system can report a denial without showing any prompt.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
                }
                asked = true;
            }
        }
        return asked;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] pre, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, pre, grantResults);
        Logger2.log(TAG, "onRequestPermissionsResult: " + requestCode + " pre:" +
                Arrays.toString(pre) + " grantResults=" + Arrays.toString(grantResults));
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showToast("存储申请权限成功");
                } else {
                    showToast("存储申请权限失败");
                    // Every denial leads to the settings dialog.
                    showPermissionDialog();
                }
                break;
            }
        }
    }

    /**
     * Built lazily once and reused, so repeated denials show the same dialog.
     */
    AlertDialog permissionDialog;

    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog
                    .Builder(this)
                    .setTitle("权限说明")
                    .setMessage("缺少必要权限 \"存储\"，\n将造成无法播放和下载视频，\n请在 应用信息-权限-存储 开启权限")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system app-details screen for this package, where storage
                            // can be granted; coming back runs onResume and a fresh permission
                            // check.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(settingsIntent);
                        }
                    })

                    .create();
            permissionDialog.setCanceledOnTouchOutside(false);
            // Neither an outside touch nor the back key dismisses it, so the settings button is
            // the way out.
            permissionDialog.setCancelable(false);
            permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DebugLog.log(TAG, "onCancel: ");
                    // If the dialog is cancelled, control passes to
                    // LoginNavigator.handlePermissionDenied.
                    getSystem(LoginNavigator.class).handlePermissionDenied();
                }
            });
        }
        // Avoids calling show on a dialog that is already visible when denials repeat.
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }
}
