/*
 * Base activity that, on create, takes its extras from the saved state or else from the launching
 * intent. It registers itself with the framework systems and then reports resume, pause and
 * destroy to them. The extras are written back into every saved state, so the getStringExtra and
 * getSerializableExtra helpers keep returning the same values after the activity is recreated.
 */
package com.evtalor.framework.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.evtalor.framework.system.ActivityCleanSystem;
import com.evtalor.framework.system.ActivityCreateSystem;
import com.evtalor.framework.system.ActivityPrepareSystem;
import com.evtalor.framework.system.ActivityReleaseSystem;
import com.evtalor.framework.system.ActivityStackSystem;
import com.evtalor.framework.system.PageLifecycleSystem;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.util.Utils;

import java.io.Serializable;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Holds the saved state on recreation, otherwise the intent's extras; it is null when the
     * intent carries none, and the getters then return null.
     */
    protected Bundle savedExtras;
    protected SystemManager systemRegistry;
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content is set, which is why it sits here ahead
        // of any setContentView a subclass makes after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        savedExtras = savedInstanceState;
        if (savedExtras == null) {
            Intent intent = getIntent();
            savedExtras = intent.getExtras();
        }

        inflater = LayoutInflater.from(this);
        systemRegistry = SystemManager.getInstance();
        // The activity is pushed onto the stack system before the create and prepare systems run.
        systemRegistry.getSystem(ActivityStackSystem.class).addActivity(this);
        systemRegistry.getSystem(ActivityCreateSystem.class).onActivityCreate();
        systemRegistry.getSystem(ActivityPrepareSystem.class).prepare();

    }

    @Override
    protected void onResume() {
        super.onResume();
        systemRegistry.getSystem(PageLifecycleSystem.class).onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        systemRegistry.getSystem(PageLifecycleSystem.class).onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inflater = null;
        // Teardown runs clean, then removal from the stack, then release, the reverse of the
        // registration done in onCreate.
        systemRegistry.getSystem(ActivityCleanSystem.class).clean(this, true);
        systemRegistry.getSystem(ActivityStackSystem.class).removeActivity(this);
        systemRegistry.getSystem(ActivityReleaseSystem.class).release(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying the extras into the outgoing bundle is what lets onCreate find them in
        // savedInstanceState after a restart.
        if (savedExtras != null)
            outState.putAll(savedExtras);
    }

    /**
     * 显示消息提示的小气泡
     */
    public void showToast(final String msg) {
        Utils.showToast(this, msg);
    }

    protected String getStringExtra(String key) {
        if (savedExtras == null)
            return null;
        else
            return savedExtras.getString(key);
    }

    protected Serializable getSerializableExtra(String key) {
        if (savedExtras == null)
            return null;
        else
            return savedExtras.getSerializable(key);
    }


    public <T extends BaseSystem> T getSystem(Class<T> clazz){
        return SystemManager.getInstance().getSystem(clazz);
    }

    /**
     * Takes a View so layouts can bind it through android:onClick.
     */
    public void backClick(View view){
        finish();
    }
}
