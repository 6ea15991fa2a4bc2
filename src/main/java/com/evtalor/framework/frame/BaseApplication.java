/*
 * Starts the framework for the app. Only when running in the app's main process does it also fetch
 * the startup and screen systems from the SystemManager singleton.
 */
package com.evtalor.framework.frame;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.system.ScreenSystem;
import com.evtalor.framework.system.StartupSystem;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.util.Utils;

public class BaseApplication extends MultiDexApplication {

    @SuppressWarnings("FieldCanBeLocal")
    private final String tag = "FragmentApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs in every process, before the process check, so framework setup does not depend on
        // which process started.
        Framework.init(this, null);

        // Systems are only set up in the main process
        String processName = Utils.getProcessName();
        // A null or empty process name counts as not the main process, so the systems are skipped.
        if (!TextUtils.isEmpty(processName) && processName.equals(getPackageName())) {
            SystemManager.getInstance().getSystem(StartupSystem.class);
            SystemManager.getInstance().getSystem(ScreenSystem.class);
        }

    }

}
