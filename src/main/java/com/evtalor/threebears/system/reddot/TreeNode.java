/*
 * Holds one red-dot node: a fixed key, a link up to its parent, its direct children, and the dot
 * flag and timestamp that RedDotManager loads, saves and spreads upward.
 */
package com.evtalor.threebears.system.reddot;

import java.util.ArrayList;
import java.util.List;

/**
 * 红点树的节点
 * checked means the node shows a red dot; lastUpdate is the server timestamp last seen for it.
 */
public class TreeNode {

    private final String key;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean checked;
    private long lastUpdate;

    public TreeNode(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void addChild(TreeNode child) {
        // Setting the parent link here is what lets RedDotManager walk upward from any node;
        // adding one node to two parents leaves it pointing at the last.
        child.parent = this;
        children.add(child);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * 是否有子节点显示红点
     */
    public boolean hasCheckedChild() {
        // Looks at direct children only, not deeper descendants; a leaf always returns false.
        for (TreeNode child : children) {
            if (child.checked) {
                return true;
            }
        }
        return false;
    }
}
