/*
 * Loads a skin package from a file through a new AssetManager, then answers color, color-list and
 * drawable lookups by mapping each app resource id to the skin resource with the same type and
 * name. getSkinId does this mapping and stores every result in skinIdCache, misses included as 0;
 * the cache is emptied whenever the skin changes. applySkin sets skinResources, skinPackageName
 * and currentSkinPath together, and clearSkin clears them together. A successful switch or reset
 * first saves the path and then tells every registered ThemeUpdateListener.
 */
package com.evtalor.framework.system.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.evtalor.framework.Framework;
import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.skin.callback.SkinSwitchCallback;
import com.evtalor.framework.system.skin.listener.SkinLoaderListener;
import com.evtalor.framework.system.theme.listener.ThemeUpdateListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤系统：按当前皮肤提供颜色和图片。
 * 皮肤文件(.skin)是只含资源的apk包，加载后按资源的类型和名字在皮肤包中查找，皮肤包中没有的资源取应用自己的。
 * 当前皮肤的路径保存在SharedPreferences中，下次启动时恢复。
 */
public class ColorProvider extends FrameworkComponent {
    private static final String TAG = "ColorProvider";
    private static final String PREFS_NAME = "framework_skin";
    private static final String KEY_SKIN_PATH = "skin_path";
    /**
     * 夜间模式皮肤的文件名，当前皮肤是这个文件时即为夜间模式
     */
    private static final String NIGHT_SKIN_NAME = "skin_night.skin";

    /**
     * Listeners are told in registration order; register keeps out null and duplicates.
     */
    private final List<ThemeUpdateListener> listeners = new ArrayList<>();

    // All three are null while the default skin is in use.
    private Resources skinResources;
    private String skinPackageName;
    private String currentSkinPath;
    // App resource id -> skin resource id, 0 when the skin lacks the resource.
    private final SparseIntArray skinIdCache = new SparseIntArray();

    @Override
    protected void onInit() {
        super.onInit();
        // Restores the skin saved by the last switch; a skin file that is gone or broken falls
        // back to the default skin.
        String savedPath = getPreferences().getString(KEY_SKIN_PATH, null);
        // The saved path is erased only when applying it fails, so a later start does not try a
        // missing file again.
        if (!TextUtils.isEmpty(savedPath) && !applySkin(savedPath)) {
            saveSkinPath(null);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Unlike resetSkin, releasing leaves the saved path in place, so the same skin comes back
        // on the next onInit.
        listeners.clear();
        clearSkin();
    }

    /**
     * 注册换肤监听，同一个对象只注册一次
     */
    public void register(ThemeUpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ThemeUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 当前皮肤中的颜色
     */
    public int getColor(int resId) {
        // A skin id of 0 means the default skin or no matching resource. A skin resource that
        // still fails to load also falls through to the app's own value.
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            try {
                return ResourcesCompat.getColor(skinResources, skinId, null);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "getColor: " + e.getMessage());
            }
        }
        return ContextCompat.getColor(getContext(), resId);
    }

    /**
     * 当前皮肤中的颜色列表(selector)，普通颜色得到单色的列表
     */
    public ColorStateList getColorStateList(int resId) {
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            try {
                return ResourcesCompat.getColorStateList(skinResources, skinId, null);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "getColorStateList: " + e.getMessage());
            }
        }
        return ContextCompat.getColorStateList(getContext(), resId);
    }

    /**
     * 当前皮肤中的图片
     */
    public Drawable getDrawable(int resId) {
        int skinId = getSkinId(resId);
        if (skinId != 0) {
            try {
                return ResourcesCompat.getDrawable(skinResources, skinId, null);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "getDrawable: " + e.getMessage());
            }
        }
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /**
     * 当前皮肤中的颜色，格式为#RRGGBB，可用于html的font color
     */
    public String getColorString(int resId) {
        // Masking with 0xFFFFFF drops the alpha byte and %06X zero-pads it, so 0x80FF0000 gives
        // #FF0000 and 0xFF0000FF gives #0000FF.
        return String.format("#%06X", 0xFFFFFF & getColor(resId));
    }

    /**
     * 当前皮肤文件的路径，默认皮肤为null
     */
    public String getCurrentSkinPath() {
        return currentSkinPath;
    }

    /**
     * 是否正在使用默认皮肤
     */
    public boolean isDefaultSkin() {
        // skinResources marks a loaded skin, because applySkin and clearSkin always set it
        // together with the path.
        return skinResources == null;
    }

    public boolean isNightMode() {
        // Only the file name is compared, so a skin_night.skin in any directory counts as night
        // mode.
        return currentSkinPath != null && NIGHT_SKIN_NAME.equals(new File(currentSkinPath).getName());
    }

    /**
     * 是否深色界面，即夜间模式
     */
    public boolean isDark() {
        return isNightMode();
    }

    /**
     * 夜间模式为1，否则为0，用作h5页面的isNight参数
     */
    public int getNightMode() {
        return isNightMode() ? 1 : 0;
    }

    /**
     * 加载皮肤文件并应用，结果回调到listener
     */
    public void loadSkin(String skinPath, SkinLoaderListener listener) {
        // The path is saved and listeners are told only after the skin is in place. On failure
        // nothing is saved and the previous skin stays.
        if (applySkin(skinPath)) {
            saveSkinPath(skinPath);
            notifyThemeUpdate();
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * 切换到皮肤文件，过程回调到callback
     */
    public void switchSkin(String skinPath, SkinSwitchCallback callback) {
        if (callback != null) {
            // onStart is sent before the file is even checked, so a non-null callback always gets
            // onStart and then exactly one of onSuccess or onFailure.
            callback.onStart();
        }
        if (applySkin(skinPath)) {
            saveSkinPath(skinPath);
            notifyThemeUpdate();
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * 恢复默认皮肤，完成后回调listener.onSuccess
     */
    public void restoreDefaultSkin(SkinLoaderListener listener) {
        // Theme listeners are told through resetSkin before the loader listener hears success;
        // this path never reports failure.
        resetSkin();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * 恢复默认皮肤
     */
    public void resetSkin() {
        // The preference is rewritten and listeners are told even when the default skin is already
        // current.
        clearSkin();
        saveSkinPath(null);
        notifyThemeUpdate();
    }

    /**
     * Opens the skin package at skinPath and makes it current. On any failure the current skin is
     * kept and false is returned.
     */
    private boolean applySkin(String skinPath) {
        // A bad path fails here, before any reflection, and leaves the current skin untouched.
        if (TextUtils.isEmpty(skinPath) || !new File(skinPath).isFile()) {
            Log.w(TAG, "applySkin: no skin file " + skinPath);
            return false;
        }
        Context context = getContext();
        try {
            // The skin gets a new AssetManager, separate from the app's, and its file is added
            // through addAssetPath, which is invoked by reflection.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            Object cookie = addAssetPath.invoke(assetManager, skinPath);
            // addAssetPath returns an Integer cookie, and 0 means the path could not be added. A
            // result that is not an Integer is also treated as failure.
            if (!(cookie instanceof Integer) || (Integer) cookie == 0) {
                Log.w(TAG, "applySkin: cannot open " + skinPath);
                return false;
            }
            Resources appResources = context.getResources();
            // Display metrics and configuration come from the app's Resources, so density and
            // configuration qualifiers pick variants in the skin the same way as in the app.
            Resources resources = new Resources(assetManager, appResources.getDisplayMetrics(),
                    appResources.getConfiguration());
            // Fields change only after every step above has succeeded, so any failure keeps the
            // old skin whole. The id cache is cleared because its entries belong to the previous
            // skin.
            skinPackageName = getSkinPackageName(context, skinPath);
            skinResources = resources;
            currentSkinPath = skinPath;
            skinIdCache.clear();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "applySkin: " + skinPath, e);
            return false;
        }
    }

    /**
     * The package name in the skin's manifest; the app's own when it cannot be read.
     */
    private String getSkinPackageName(Context context, String skinPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(skinPath, 0);
            // If the archive cannot be read as a package, the app's package name is returned
            // instead, and getIdentifier then searches the skin under that name.
            if (info != null && !TextUtils.isEmpty(info.packageName)) {
                return info.packageName;
            }
        } catch (Exception e) {
            Log.w(TAG, "getSkinPackageName: " + e.getMessage());
        }
        return context.getPackageName();
    }

    private void clearSkin() {
        skinResources = null;
        skinPackageName = null;
        currentSkinPath = null;
        skinIdCache.clear();
    }

    /**
     * The id in the skin package of the resource with the same type and name as resId, or 0.
     */
    private int getSkinId(int resId) {
        if (skinResources == null) {
            return 0;
        }
        // Misses are cached as 0 as well, so a resource the skin lacks is looked up by name only
        // once per skin, even when the lookup threw.
        int index = skinIdCache.indexOfKey(resId);
        if (index >= 0) {
            return skinIdCache.valueAt(index);
        }
        int skinId = 0;
        try {
            Resources appResources = getContext().getResources();
            // The entry name and type come from the app. For example, an app color named title
            // maps to the skin's color named title. An id the app does not know leaves skinId at
            // 0.
            String name = appResources.getResourceEntryName(resId);
            String type = appResources.getResourceTypeName(resId);
            skinId = skinResources.getIdentifier(name, type, skinPackageName);
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "getSkinId: " + e.getMessage());
        }
        skinIdCache.put(resId, skinId);
        return skinId;
    }

    private void notifyThemeUpdate() {
        // A copy, so listeners may unregister while being told.
        for (ThemeUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onThemeUpdate();
        }
    }

    private void saveSkinPath(String skinPath) {
        // apply writes in the background. A null path removes the key, which onInit then reads as
        // no saved skin.
        getPreferences().edit().putString(KEY_SKIN_PATH, skinPath).apply();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Context getContext() {
        // context is the field inherited from FrameworkComponent; while it is null,
        // Framework.appContext is used.
        return context != null ? context : Framework.appContext;
    }
}
