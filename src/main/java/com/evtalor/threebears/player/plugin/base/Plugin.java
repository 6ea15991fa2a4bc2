package com.evtalor.threebears.player.plugin.base;

import android.content.Context;
import android.view.View;

import com.evtalor.threebears.player.PlayerControl;

/**
 * 所有播放器插件必须实现的接口。
 */
public interface Plugin extends PluginBase {
  /**
   * 创建插件里的自定义View。
   */
  void createView();

  /**
   * 获取当前插件的优先级
   */
  int getPriority();

  /**
   * 将插件与播放器绑定。
   */
  void attach(PlayerControl mediaPlayer, Context mContext);

  /**
   * Returns the view of this plugin.
   */
  View getView();

  /**
   * Called when the plugin is attached to player.
   */
  void onAttach();

  /**
   * Called when the plugin is detached from player.
   */
  void onDetach();
}
