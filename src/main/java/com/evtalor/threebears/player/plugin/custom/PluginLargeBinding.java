/*
 * Binds PluginLarge's views from a source object into its fields, in ButterKnife's binding
 * pattern: the constructor looks up each view by id and assigns it, and unbind nulls the same
 * fields. The Finder decides how the source is searched. A required view that is missing, or one
 * of the wrong type, makes the lookup throw, so construction fails as a whole. unbind may be
 * called once; a second call throws IllegalStateException.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.MarqueeTextView;
import com.evtalor.framework.widget.BatteryView;

/**
 * PluginLarge's ButterKnife view binding.
 */
public class PluginLargeBinding<T extends PluginLarge> implements Unbinder {
  /**
   * The bound object; unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * The field-name strings serve only ButterKnife's error messages when a lookup fails.
   */
  public PluginLargeBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Top bar views; mTopLayout is bound as a plain View, and the others are checked against the
    // given type.
    target.mTopLayout = finder.findRequiredView(source, R.id.media_plugin_large_top_layout, "field 'mTopLayout'");
    target.mTopBackImage = finder.findRequiredViewAsType(source, R.id.media_plugin_large_top_back_img, "field 'mTopBackImage'", ImageView.class);
    target.mTopTimeTxt = finder.findRequiredViewAsType(source, R.id.media_plugin_large_top_time_txt, "field 'mTopTimeTxt'", TextView.class);
    target.mTopBarrageTxt = finder.findRequiredViewAsType(source, R.id.media_plugin_large_top_barrage_txt, "field 'mTopBarrageTxt'", TextView.class);
    target.mTopSetTxt = finder.findRequiredViewAsType(source, R.id.media_plugin_large_top_set_txt, "field 'mTopSetTxt'", TextView.class);
    target.mTopPlayList = finder.findRequiredViewAsType(source, R.id.media_plugin_large_top_play_list_txt, "field 'mTopPlayList'", TextView.class);
    target.mTopTitleTxt = finder.findRequiredViewAsType(source, R.id.media_plugin_large_top_title_txt, "field 'mTopTitleTxt'", MarqueeTextView.class);
    target.mTopBatteryView = finder.findRequiredViewAsType(source, R.id.media_plugin_large_top_batter, "field 'mTopBatteryView'", BatteryView.class);
    // Bottom bar views; mBottomLayout is again a plain View.
    target.mBottomLayout = finder.findRequiredView(source, R.id.media_plugin_large_bottom_layout, "field 'mBottomLayout'");
    target.mBottomPlayImage = finder.findRequiredViewAsType(source, R.id.media_plugin_large_bottom_play_img, "field 'mBottomPlayImage'", ImageView.class);
    target.mBottomNextPlayImage = finder.findRequiredViewAsType(source, R.id.media_plugin_large_bottom_next_img, "field 'mBottomNextPlayImage'", ImageView.class);
    target.mBottomTimeTextView = finder.findRequiredViewAsType(source, R.id.media_plugin_large_bottom_time_txt, "field 'mBottomTimeTextView'", TextView.class);
    target.mBottomAllTimeTextView = finder.findRequiredViewAsType(source, R.id.media_plugin_large_bottom_all_time, "field 'mBottomAllTimeTextView'", TextView.class);
    target.mBottomSeekBar = finder.findRequiredViewAsType(source, R.id.media_plugin_large_bottom_bar, "field 'mBottomSeekBar'", SeekBar.class);
    target.mBottomVideoFormatTxt = finder.findRequiredViewAsType(source, R.id.media_plugin_large_bottom_video_format, "field 'mBottomVideoFormatTxt'", TextView.class);
    // Remaining views outside the two bars, each bound as an ImageView.
    target.mLockImage = finder.findRequiredViewAsType(source, R.id.media_plugin_large_lock, "field 'mLockImage'", ImageView.class);
    target.mSendBarrageImage = finder.findRequiredViewAsType(source, R.id.media_plugin_large_send_barrage, "field 'mSendBarrageImage'", ImageView.class);
    target.mPlayReward = finder.findRequiredViewAsType(source, R.id.media_plugin_large_reward, "field 'mPlayReward'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled, so the target holds no views after unbind.
    target.mTopLayout = null;
    target.mTopBackImage = null;
    target.mTopTimeTxt = null;
    target.mTopBarrageTxt = null;
    target.mTopSetTxt = null;
    target.mTopPlayList = null;
    target.mTopTitleTxt = null;
    target.mTopBatteryView = null;
    target.mBottomLayout = null;
    target.mBottomPlayImage = null;
    target.mBottomNextPlayImage = null;
    target.mBottomTimeTextView = null;
    target.mBottomAllTimeTextView = null;
    target.mBottomSeekBar = null;
    target.mBottomVideoFormatTxt = null;
    target.mLockImage = null;
    target.mSendBarrageImage = null;
    target.mPlayReward = null;

    // Dropping the target marks this binding as spent.
    this.target = null;
  }
}
