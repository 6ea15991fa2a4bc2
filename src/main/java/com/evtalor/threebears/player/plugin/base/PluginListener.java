/*
 * Callback told about each plugin as it is added.
 */
package com.evtalor.threebears.player.plugin.base;

public interface PluginListener extends PluginBase {

  /**
   * 当新的插件添加时调用
   */
  void onPluginAdded(Plugin plugin);
}
