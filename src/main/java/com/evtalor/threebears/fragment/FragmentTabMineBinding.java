/*
 * Wires the mine tab's views to its fragment: three views are cast into target fields and also get
 * click handlers, while nine more get click handlers only. Each view is also kept in a private
 * field, so unbind can detach its listener. Clicks on the night switch and the download, history,
 * mall, game, setting and help entries go to target.onClick. Scan, message, collection, password
 * and center go to target.onLoginClick. Every handler is ButterKnife's debouncing listener, which
 * ignores further clicks until it re-enables itself on the main thread.
 */
package com.evtalor.threebears.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.PointImageView;

public class FragmentTabMineBinding<T extends FragmentTabMine> implements Unbinder {
    protected T target;
    /**
     * Each view field holds the exact view that got a listener, so unbind can remove that listener
     * even though it clears the target's own fields for the first three views first.
     */
    private View switchNightView;
    private View ivScanView;
    private View ivMsgView;
    private View downloadView;
    private View historyView;
    private View mallView;
    private View gameView;
    private View settingView;
    private View helpView;
    private View collectionView;
    private View passwordView;
    private View centerView;

    /**
     * findRequiredView throws if an id is missing from source, so the layout must contain all
     * twelve ids; the description string only feeds that error message.
     */
    public FragmentTabMineBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // The switch is looked up once as a plain View and then cast, so the same instance serves
        // both the mSwitchNight field and the click listener.
        View switchView = finder.findRequiredView(source, R.id.switch_night, "field 'mSwitchNight' and method 'onClick'");
        target.mSwitchNight = finder.castView(switchView, R.id.switch_night, "field 'mSwitchNight'", SwitchCompat.class);
        switchNightView = switchView;
        switchView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // target is a final parameter so the anonymous listener can capture it; each
                // listener keeps the fragment reachable until unbind removes it.
                target.onClick(view);
            }
        });
        View scanView = finder.findRequiredView(source, R.id.iv_scan, "field 'mIvScan' and method 'onLoginClick'");
        // mIvScan is typed PointImageView, so castView throws if the view at iv_scan has another
        // class.
        target.mIvScan = finder.castView(scanView, R.id.iv_scan, "field 'mIvScan'", PointImageView.class);
        ivScanView = scanView;
        scanView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLoginClick(view);
            }
        });
        View msgView = finder.findRequiredView(source, R.id.iv_msg, "field 'mIvMsg' and method 'onLoginClick'");
        target.mIvMsg = finder.castView(msgView, R.id.iv_msg, "field 'mIvMsg'", PointImageView.class);
        ivMsgView = msgView;
        msgView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLoginClick(view);
            }
        });
        // From here on, views get a handler but no target field, so they are reachable only
        // through this binding's own fields.
        downloadView = finder.findRequiredView(source, R.id.tv_download, "method 'onClick'");
        downloadView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        historyView = finder.findRequiredView(source, R.id.tv_history, "method 'onClick'");
        historyView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        mallView = finder.findRequiredView(source, R.id.tv_mall, "method 'onClick'");
        mallView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        gameView = finder.findRequiredView(source, R.id.tv_game, "method 'onClick'");
        gameView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        settingView = finder.findRequiredView(source, R.id.tv_setting, "method 'onClick'");
        settingView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        helpView = finder.findRequiredView(source, R.id.tv_help, "method 'onClick'");
        helpView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // Collection, password and center go to onLoginClick, the same handler as the scan and
        // message icons, not to onClick.
        collectionView = finder.findRequiredView(source, R.id.tv_collection, "method 'onLoginClick'");
        collectionView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLoginClick(view);
            }
        });
        passwordView = finder.findRequiredView(source, R.id.tv_password, "method 'onLoginClick'");
        passwordView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLoginClick(view);
            }
        });
        centerView = finder.findRequiredView(source, R.id.tv_center, "method 'onLoginClick'");
        centerView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLoginClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target into a local lets the null check guard a second call: after the first
        // unbind, this.target is null and the call throws.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSwitchNight = null;
        target.mIvScan = null;
        target.mIvMsg = null;

        // Each anonymous listener holds the fragment, so the listeners are removed from the views
        // before the fields are nulled; nulling the fields alone would leave the views pointing
        // back at the fragment.
        switchNightView.setOnClickListener(null);
        switchNightView = null;
        ivScanView.setOnClickListener(null);
        ivScanView = null;
        ivMsgView.setOnClickListener(null);
        ivMsgView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
        historyView.setOnClickListener(null);
        historyView = null;
        mallView.setOnClickListener(null);
        mallView = null;
        gameView.setOnClickListener(null);
        gameView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        collectionView.setOnClickListener(null);
        collectionView = null;
        passwordView.setOnClickListener(null);
        passwordView = null;
        centerView.setOnClickListener(null);
        centerView = null;
        this.target = null;
    }
}
