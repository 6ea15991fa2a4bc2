/*
 * Fills a PluginTips target with the views of the tips overlay: the volume, brightness, tips and
 * progress layouts with their seek bars, images and texts, an error background, a loading
 * indicator and a retry button. Every lookup is required, so a missing id fails while the
 * constructor runs. Only the retry button gets a listener. That listener is a debouncing one that
 * forwards to the target's onClick, and its view is kept in tryAgainView so unbind can detach it.
 * unbind nulls each field, removes that listener and clears the target, and it throws if called
 * again.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.VerticalSeekBar;
import com.wang.avi.AVLoadingIndicatorView;

public class PluginTipsBinder<T extends PluginTips> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can clear the click listener that the constructor set.
   */
  private View tryAgainView;

  public PluginTipsBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mVolumeLayout =
        finder.findRequiredViewAsType(source, R.id.media_tips_volume_layout, "field 'mVolumeLayout'", ViewGroup.class);
    target.mBrightLayout =
        finder.findRequiredViewAsType(source, R.id.media_tips_bright_layout, "field 'mBrightLayout'", ViewGroup.class);
    target.mTipsLayout =
        finder.findRequiredViewAsType(source, R.id.media_plugin_tips_tips_layout, "field 'mTipsLayout'", ViewGroup.class);
    target.mProgressLayout =
        finder.findRequiredViewAsType(source, R.id.media_tips_progress_layout, "field 'mProgressLayout'", ViewGroup.class);
    // The volume and brightness bars are bound as the app's VerticalSeekBar, while the progress
    // view is a plain ProgressBar. If the layout puts a view of another class under one of these
    // ids, the cast fails during binding.
    target.mVolumeSeekBar =
        finder.findRequiredViewAsType(source, R.id.media_tips_volume_seek_bar, "field 'mVolumeSeekBar'", VerticalSeekBar.class);
    target.mBrightSeekBar =
        finder.findRequiredViewAsType(source, R.id.media_tips_bright_seek_bar, "field 'mBrightSeekBar'", VerticalSeekBar.class);
    target.mProgressBar =
        finder.findRequiredViewAsType(source, R.id.media_tips_progress_seek_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressImageView =
        finder.findRequiredViewAsType(source, R.id.media_tips_progress_img, "field 'mProgressImageView'", ImageView.class);
    target.mVolumeTextView =
        finder.findRequiredViewAsType(source, R.id.media_tips_volume_percentage, "field 'mVolumeTextView'", TextView.class);
    target.mBrightTextView =
        finder.findRequiredViewAsType(source, R.id.media_tips_bright_percentage, "field 'mBrightTextView'", TextView.class);
    target.mTipsTextView =
        finder.findRequiredViewAsType(source, R.id.media_plugin_tips_tips_txt, "field 'mTipsTextView'", TextView.class);
    target.mProgressTextView =
        finder.findRequiredViewAsType(source, R.id.media_tips_progress_txt, "field 'mProgressTextView'", TextView.class);
    // The description names both the field and the onClick method, so an error from a failed
    // lookup points at both uses of this id.
    view = finder.findRequiredView(source, R.id.bt_try_again, "field 'mTryAgagin' and method 'onClick'");
    target.mTryAgagin = finder.castView(view, R.id.bt_try_again, "field 'mTryAgagin'", Button.class);
    tryAgainView = view;
    // The listener captures the final constructor parameter rather than this.target, so it keeps
    // calling that object's onClick until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mErrorBg = finder.findRequiredViewAsType(source, R.id.media_plugin_tips_bg, "field 'mErrorBg'", ImageView.class);
    target.mLoadView = finder.findRequiredViewAsType(source, R.id.av_load_view, "field 'mLoadView'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of quietly doing
    // nothing.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    target.mVolumeLayout = null;
    target.mBrightLayout = null;
    target.mTipsLayout = null;
    target.mProgressLayout = null;
    target.mVolumeSeekBar = null;
    target.mBrightSeekBar = null;
    target.mProgressBar = null;
    target.mProgressImageView = null;
    target.mVolumeTextView = null;
    target.mBrightTextView = null;
    target.mTipsTextView = null;
    target.mProgressTextView = null;
    target.mTryAgagin = null;
    target.mErrorBg = null;
    target.mLoadView = null;

    // Removing the listener matters because it still references the target even after the target's
    // fields are nulled.
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;

    this.target = null;
  }
}
