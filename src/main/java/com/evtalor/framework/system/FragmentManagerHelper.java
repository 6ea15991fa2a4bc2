/*
 * Adds, shows, hides and removes fragments in a FragmentActivity, using the fragment's class name
 * as its tag. Lookups go through findFragment, which asks the FragmentManager first and then the
 * per-activity map that keep fills, so showFragment reuses an existing instance instead of
 * creating a second one. Every transaction is committed with commitAllowingStateLoss. The map is
 * created in onInit and cleared in onRelease, and an activity's entry is dropped only by
 * unregister, which ActivityReleaseSystem calls.
 */
package com.evtalor.framework.system;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtalor.framework.frame.BaseSystem;
import com.evtalor.framework.frame.FrameworkFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment管理
 * Fragments are tagged with their class name, so each activity holds at most one fragment of a
 * class through this helper. Every fragment it creates is kept per activity until unregister,
 * so showing a class again after it was removed gives back the same instance.
 * The Context arguments must be FragmentActivity instances.
 */
public class FragmentManagerHelper extends BaseSystem {

    /**
     * The outer key is the activity instance and the inner key is the class-name tag; the entries
     * hold fragment references until unregister is called for that activity.
     */
    private Map<Activity, Map<String, Fragment>> fragments;

    @Override
    protected void onInit() {
        super.onInit();
        fragments = new HashMap<>();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        fragments.clear();
        fragments = null;
    }

    /**
     * 显示Fragment,不存在时创建
     */
    public <F extends Fragment> F showFragment(Context context, int containerId, Class<F> clazz,
                                               boolean addToBackStack, Bundle args) {
        return showFragment(context, containerId, clazz, addToBackStack, args, 0);
    }

    /**
     * 显示Fragment,不存在时创建
     * A fragment that is already added is shown again, and a FrameworkFragment gets the new args
     * through updateData. A new or removed fragment gets args as its arguments and is added to
     * containerId.
     *
     * @param enterAnim 进入动画,0为无动画
     */
    public <F extends Fragment> F showFragment(Context context, int containerId, Class<F> clazz,
                                               boolean addToBackStack, Bundle args, int enterAnim) {
        FragmentActivity activity = (FragmentActivity) context;
        String tag = clazz.getName();
        // Trace: the first call for a class finds nothing and creates a new fragment. A call after
        // removeFragment finds nothing in the manager but gets the kept instance; isAdded is false
        // for it, so it is added again with args.
        Fragment fragment = findFragment(activity, tag);
        if (fragment == null) {
            try {
                // The class needs a public no-argument constructor; a failure is rethrown as an
                // unchecked exception that names the tag.
                fragment = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("cannot create fragment " + tag, e);
            }
            keep(activity, tag, fragment);
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Only the enter animation is set; the exit animation is 0, so fragments leaving in this
        // transaction are not animated.
        transaction.setCustomAnimations(enterAnim, 0);
        if (fragment.isAdded()) {
            // Only a FrameworkFragment receives args once it is added; other fragment types keep
            // their original arguments, and the new args are dropped.
            if (args != null && fragment instanceof FrameworkFragment) {
                ((FrameworkFragment) fragment).updateData(args);
            }
            transaction.show(fragment);
        } else {
            if (args != null) {
                fragment.setArguments(args);
            }
            transaction.add(containerId, fragment, tag);
        }
        if (addToBackStack) {
            // The back stack entry is named after the tag, so popping it reverts this show or add.
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss does not throw after the activity has saved its state, but a
        // change committed then may not be restored.
        transaction.commitAllowingStateLoss();
        return clazz.cast(fragment);
    }

    /**
     * 显示Fragment实例,未添加时添加到containerId
     */
    public void showFragment(Context context, int containerId, Fragment fragment) {
        FragmentActivity activity = (FragmentActivity) context;
        // When the fragment is already added, this overload does not call keep, so the instance is
        // kept only if it was added through this helper earlier.
        if (fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            addFragment(context, containerId, fragment);
        }
    }

    /**
     * 同showFragment
     */
    public <F extends Fragment> F addFragment(Context context, int containerId, Class<F> clazz,
                                              boolean addToBackStack, Bundle args, int enterAnim) {
        return showFragment(context, containerId, clazz, addToBackStack, args, enterAnim);
    }

    /**
     * 添加Fragment实例
     */
    public void addFragment(Context context, int containerId, Fragment fragment) {
        addFragmentAnimated(context, containerId, fragment, 0);
    }

    /**
     * 添加Fragment实例,带进入动画
     */
    public void addFragmentAnimated(Context context, int containerId, Fragment fragment, int enterAnim) {
        FragmentActivity activity = (FragmentActivity) context;
        String tag = fragment.getClass().getName();
        // keep replaces any earlier kept fragment of the same class for this activity.
        keep(activity, tag, fragment);
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, 0)
                .add(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * 用Fragment实例替换containerId中的Fragment
     */
    public void replaceFragment(Context context, int containerId, Fragment fragment) {
        replaceFragmentAnimated(context, containerId, fragment, 0);
    }

    /**
     * 用Fragment实例替换containerId中的Fragment,带进入动画
     */
    public void replaceFragmentAnimated(Context context, int containerId, Fragment fragment, int enterAnim) {
        FragmentActivity activity = (FragmentActivity) context;
        String tag = fragment.getClass().getName();
        // The replaced fragments leave the manager but stay in the kept map, so a later
        // showFragment of their class brings back the same instance.
        keep(activity, tag, fragment);
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, 0)
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * 隐藏Fragment,之后showFragment会再显示它
     *
     * @param exitAnim 退出动画,0为无动画
     */
    public void hideFragment(Context context, Class<? extends Fragment> clazz, int exitAnim) {
        FragmentActivity activity = (FragmentActivity) context;
        // Looks only in the FragmentManager, not the kept map. Hiding leaves the fragment added,
        // so a later showFragment shows it again with a plain show transaction.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(clazz.getName());
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(0, exitAnim)
                    .hide(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 移除Fragment,没有添加时不做处理
     *
     * @param exitAnim 退出动画,0为无动画
     */
    public void removeFragment(Context context, Class<? extends Fragment> clazz, int exitAnim) {
        FragmentActivity activity = (FragmentActivity) context;
        // The kept entry is not touched here; only unregister drops it.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(clazz.getName());
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(0, exitAnim)
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 关闭Fragment自身,同removeFragment
     */
    public void popFragment(Context context, Class<? extends Fragment> clazz, int exitAnim) {
        removeFragment(context, clazz, exitAnim);
    }

    /**
     * 移除Fragment,无动画
     */
    public void closeFragment(Context context, Class<? extends Fragment> clazz) {
        removeFragment(context, clazz, 0);
    }

    /**
     * 释放为Activity保存的Fragment,Activity销毁时调用
     */
    public void unregister(Activity activity) {
        // Drops every fragment kept for the activity; fragments still in its FragmentManager are
        // not affected.
        fragments.remove(activity);
    }

    private Fragment findFragment(FragmentActivity activity, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        // The manager takes precedence over the kept map, so when an added fragment has this tag,
        // that fragment is the one returned.
        if (fragment == null) {
            Map<String, Fragment> kept = fragments.get(activity);
            if (kept != null) {
                fragment = kept.get(tag);
            }
        }
        return fragment;
    }

    private void keep(Activity activity, String tag, Fragment fragment) {
        Map<String, Fragment> kept = fragments.get(activity);
        // The inner map for an activity is created the first time a fragment is kept for it.
        if (kept == null) {
            kept = new HashMap<>();
            fragments.put(activity, kept);
        }
        kept.put(tag, fragment);
    }
}
