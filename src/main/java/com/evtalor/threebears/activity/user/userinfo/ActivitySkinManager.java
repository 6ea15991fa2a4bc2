/*
 * Hosts the skin screen. It makes sure the stored skin list holds a default skin, shows a
 * skin-change fragment, and lets the toolbar edit item push a delete fragment on top of it. Both
 * fragments read the same store and default skin through the SkinProvider getters. The back stack
 * listener swaps the title and the edit item's visibility as the delete page is pushed or popped.
 * While the activity is registered, between onCreate and onDestroy, a "change_skin" event recolors
 * the status bar.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.fragment.module.user.FragmentChangeSkin;
import com.evtalor.threebears.fragment.module.user.FragmentSkinDelete;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.resp.RespSkin;
import com.evtalor.threebears.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 皮肤管理
 */

public class ActivitySkinManager extends BaseToolBarActivity implements FragmentChangeSkin.SkinProvider {

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private TextView titleView;
    private MenuItem editMenuItem;
    private String tag = "ActivitySkinManager";
    /**
     * Stored list of skins. Index 0 is treated as the default skin.
     */
    private PrefsStore<List<RespSkin>> skinCache;
    private RespSkin defaultSkin;

    @Override
    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        // Keeps the toolbar title view so the back stack listener can retitle it later.
        titleView = (TextView) toolbar.findViewById(R.id.tool_title);
        return getString(R.string.skin_manager);
    }

    /**
     * Runs on an EventBus post tagged "change_skin". Only a true status recolors the status bar,
     * and the color is read from ColorProvider so it follows the skin just applied.
     */
    @Subscriber(tag = "change_skin")
    private void changeSkin(boolean status) {
        if (status){
            findViewById(R.id.status_bar).setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.status_background));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_manager);
        // Registered here and unregistered in onDestroy. initSkin runs before the fragment is
        // added, so the SkinProvider getters already return the store and default skin when the
        // fragment asks for them.
        EventBus.getDefault().register(this);
        initSkin();
        fragmentManager = getSupportFragmentManager();
        currentFragment = FragmentChangeSkin.newInstance();
        // The first fragment is not put on the back stack, so a back stack count of zero means the
        // change-skin page is showing.
        fragmentManager.beginTransaction().add(R.id.ll_root, currentFragment).commit();

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener can fire before the toolbar title or the menu exist. In that case
                // it does nothing.
                if (titleView == null || editMenuItem == null) {
                    return;
                }
                // An empty stack shows the change-skin title with the edit item. Any pushed page
                // shows the manager title with edit hidden.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    titleView.setText("换肤");
                    editMenuItem.setVisible(true);
                } else {
                    titleView.setText("皮肤管理");
                    editMenuItem.setVisible(false);
                }
                Logger2.debug(tag, "onBackStackChanged: " + fragmentManager.getBackStackEntryCount() + " fragments=" + fragmentManager.getFragments());

            }
        });
    }

    private void initSkin() {
        skinCache = new PrefsStore<>("app_skin", "skin_downed");
        // A stored list with at least one entry supplies the default. Otherwise a built-in white
        // skin with id and image "-1" is created and saved as the only entry, so later loads start
        // from it.
        List<RespSkin> data = skinCache.load();
        if (data != null && data.size() >= 1) {
            defaultSkin = data.get(0);
        } else {
            data = new ArrayList<>();
            RespSkin skin = new RespSkin();
            skin.id = "-1";
            defaultSkin = skin;
            skin.image = "-1";
            skin.title = "官方白";
            skin.size = "";
            skin.content = "飞熊官方默认皮肤，经典白色";
            data.add(skin);
            skinCache.save(data);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        editMenuItem = menu.add(getString(R.string.main_edit_text));
        editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (fragmentManager != null && currentFragment != null) {
                    // Edit acts only on the change-skin page. The delete page opens only when more
                    // skins than the single default are stored. It is pushed on the back stack
                    // over the hidden current fragment, so Back pops it and the listener restores
                    // the title and the edit item.
                    if (fragmentManager.getBackStackEntryCount() <= 0) {
                        List<RespSkin> skins = skinCache.load();
                        if (skins != null && skins.size() > 1) {
                            Fragment skinDelete = FragmentSkinDelete.newInstance();
                            fragmentManager.beginTransaction().add(R.id.ll_root, skinDelete).addToBackStack(FragmentSkinDelete.class.getName())
                                    .hide(currentFragment)
                                    .commit();
                        } else {
                            showToast(R.string.msg_no_downed_skin);
                        }
                    }
                }
                return true;
            }
        });
        editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both getters serve FragmentChangeSkin through SkinProvider, so the fragment shares this
     * activity's store and default skin.
     */
    @Override
    public PrefsStore<List<RespSkin>> getSharedPreUtil() {
        return skinCache;
    }


    @Override
    public RespSkin getDefaultSkin() {
        return defaultSkin;
    }
}
