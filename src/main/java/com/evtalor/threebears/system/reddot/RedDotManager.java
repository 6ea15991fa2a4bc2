/*
 * Keeps the app's red-dot badges as a fixed tree of TreeNodes, built once in the singleton's
 * constructor, with each node loaded from saved preferences. Callers get a node with findNode and
 * change its dot or timestamp on the node itself. They must then call updateNode, because only
 * that call saves the change, recomputes the ancestors and tells the listener. The key-to-node map
 * and the preferences file are shared by every caller through getInstance.
 */
package com.evtalor.threebears.system.reddot;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtalor.framework.Framework;

import java.util.HashMap;
import java.util.Map;

/**
 * 红点树
 * <pre>
 * node_root
 *  ├ node_community          (社区 tab)
 *  │   └ node_community_focus
 *  ├ node_subscription       (订阅 tab)
 *  └ node_mine               (我的 tab)
 *      ├ node_mine_lottery
 *      ├ node_mine_get_biscuit
 *      ├ node_mine_task
 *      └ node_mine_message
 *          ├ node_message_activity
 *          ├ node_message_contact
 *          ├ node_message_announce
 *          └ node_message_service
 * </pre>
 * A node that gets a dot lights every ancestor. A cleared node clears each ancestor that has no
 * other child with a dot left. Every node's dot and timestamp are kept in the SharedPreferences
 * file "red_dot", and the listener hears of every node whose dot changed.
 */
public class RedDotManager {

    /**
     * Each node is stored under two keys, its name plus one of these suffixes, e.g.
     * "node_mine_task_checked" and "node_mine_task_time".
     */
    private static final String PREFS_NAME = "red_dot";
    private static final String SUFFIX_CHECKED = "_checked";
    private static final String SUFFIX_TIME = "_time";

    /**
     * volatile so that the double-checked getInstance never hands another thread a half-built
     * manager.
     */
    private static volatile RedDotManager instance;

    private final Map<String, TreeNode> nodes = new HashMap<>();
    private final SharedPreferences preferences;
    /**
     * Only one listener at a time: a later setListener replaces the earlier one, and null silences
     * notifications.
     */
    private RedDotListener listener;

    public interface RedDotListener {
        void onRedDotChanged(String nodeKey, boolean red);
    }

    /**
     * Reads Framework.appContext on the first call, so it must already be set by then; later calls
     * return the same instance without locking.
     */
    public static RedDotManager getInstance() {
        if (instance == null) {
            synchronized (RedDotManager.class) {
                if (instance == null) {
                    instance = new RedDotManager(Framework.appContext);
                }
            }
        }
        return instance;
    }

    private RedDotManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Parents are added before their children because add attaches each node to the node
        // passed in; the root has no parent.
        TreeNode root = add(null, "node_root");
        TreeNode community = add(root, "node_community");
        add(community, "node_community_focus");
        add(root, "node_subscription");
        TreeNode mine = add(root, "node_mine");
        add(mine, "node_mine_lottery");
        add(mine, "node_mine_get_biscuit");
        add(mine, "node_mine_task");
        TreeNode message = add(mine, "node_mine_message");
        add(message, "node_message_activity");
        add(message, "node_message_contact");
        add(message, "node_message_announce");
        add(message, "node_message_service");
    }

    private TreeNode add(TreeNode parent, String key) {
        TreeNode node = new TreeNode(key);
        // A node with nothing saved starts with no dot and timestamp 0.
        node.setChecked(preferences.getBoolean(key + SUFFIX_CHECKED, false));
        node.setLastUpdate(preferences.getLong(key + SUFFIX_TIME, 0L));
        if (parent != null) {
            parent.addChild(node);
        }
        // Keys are unique here; a repeated key would replace the earlier node in the map while
        // leaving it in the tree.
        nodes.put(key, node);
        return node;
    }

    public void setListener(RedDotListener listener) {
        this.listener = listener;
    }

    /**
     * 按名字找节点, 不在树中的返回 null
     */
    public TreeNode findNode(String key) {
        // nodes is filled only in the constructor, so lookups always see the same fixed set of
        // keys.
        return key == null ? null : nodes.get(key);
    }

    /**
     * 节点的红点或时间戳被改过后调用: 保存它, 并更新它的上级节点
     */
    public synchronized void updateNode(TreeNode node) {
        if (node == null) {
            return;
        }
        // One editor collects the node and every changed ancestor, and the single apply at the end
        // writes them together, asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        save(editor, node);
        // The updated node itself is always reported, even when its dot did not change.
        notifyChanged(node);
        // lighting stays fixed for the whole walk to the root. Clearing node_message_contact while
        // node_message_service is still red keeps node_mine_message red, and so every higher
        // ancestor too; lighting node_community_focus turns node_community and node_root red.
        boolean lighting = node.isChecked();
        TreeNode parent = node.getParent();
        while (parent != null) {
            // A dot below lights the parent; a cleared child dims it only if no other child still
            // has a dot.
            boolean parentRed = lighting || (parent.isChecked() && parent.hasCheckedChild());
            // Only ancestors whose dot actually flips are saved and reported.
            if (parentRed != parent.isChecked()) {
                parent.setChecked(parentRed);
                save(editor, parent);
                notifyChanged(parent);
            }
            parent = parent.getParent();
        }
        editor.apply();
    }

    private void save(SharedPreferences.Editor editor, TreeNode node) {
        editor.putBoolean(node.getKey() + SUFFIX_CHECKED, node.isChecked());
        editor.putLong(node.getKey() + SUFFIX_TIME, node.getLastUpdate());
    }

    private void notifyChanged(TreeNode node) {
        if (listener != null) {
            listener.onRedDotChanged(node.getKey(), node.isChecked());
        }
    }
}
