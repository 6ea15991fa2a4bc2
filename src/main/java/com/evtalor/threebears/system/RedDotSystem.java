/*
 * Keeps red-dot indicators, stored as RedDotManager tree nodes, in step with the server. onInit
 * registers a listener that reposts each change the manager reports to EventBus as a RedDotEvent.
 * syncRedDot throttles the Base/noticeStatus request, whose reply is mapped through toNodeName to
 * nodes that are marked by comparing timestamps. hasRedDot reads a node's checked flag, and
 * clearRedDot unsets it.
 */
package com.evtalor.threebears.system;

import android.text.TextUtils;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.system.reddot.RedDotManager;
import com.evtalor.threebears.system.reddot.TreeNode;

import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 管理红点提示系统
 *
 */
public class RedDotSystem extends FrameworkComponent {

    private static final String TAG = RedDotSystem.class.getSimpleName();

    @Override
    protected void onInit() {
        super.onInit();

        RedDotManager.getInstance().setListener(new RedDotManager.RedDotListener() {
            @Override
            public void onRedDotChanged(String nodeKey, boolean red) {
                // Subscribers must listen with the tag event_update_red_dot to receive the node
                // key and its new state.
                EventBus.getDefault().post(new RedDotEvent(nodeKey, red), "event_update_red_dot");
            }
        });
    }

    /**
     * 返回某个key是否有红点
     */
    public boolean hasRedDot(String key) {
        TreeNode node = RedDotManager.getInstance().findNode(key);
        // A key with no node counts as having no red dot.
        return node != null && node.isChecked();
    }

    /**
     * 同 hasRedDot
     */
    public boolean isShowPoint(String key) {
        return hasRedDot(key);
    }

    /**
     * 清除某个key的红点
     */
    public void clearRedDot(String key) {
        TreeNode node = RedDotManager.getInstance().findNode(key);
        // Only a node that is currently checked is changed and passed to updateNode; clearing an
        // unchecked or unknown key does nothing.
        if (node != null && node.isChecked()) {
            node.setChecked(false);
            RedDotManager.getInstance().updateNode(node);
        }
    }

    /**
     * 同步红点状态
     * <p>如果{@param forceUpdate}为true，则强制检查红点状态，如果为false，则需要超过时间间隔才执行有效</p>
     *
     * @param forceUpdate 是否需要强制
     */
    public void syncRedDot(boolean forceUpdate) {
        Logger2.d(TAG, "syncRedDot");
        long now = System.currentTimeMillis();

        if (forceUpdate) {
            // A forced sync still records the time, which also restarts the throttle window for
            // later unforced calls.
            getSystem(SearchHistoryManager.class).setLastSyncTime(now);
            requestRedDotStatus();
        } else {
            long lastUpdateTime = getSystem(SearchHistoryManager.class).getLastSyncTime();
            // A stored 0 means no sync has been recorded yet. Otherwise the gap must exceed 1000
            // ms: with the last sync at 10,000 ms, a call at 10,800 gives 800 and is skipped,
            // while a call at 11,200 gives 1,200 and sends a request. The time is stored before
            // any reply, so a failed request also blocks repeats for that window.
            if (lastUpdateTime == 0L || now - lastUpdateTime > 1000) {
                getSystem(SearchHistoryManager.class).setLastSyncTime(now);

                requestRedDotStatus();
            }
        }

    }

    public void refresh() {
        syncRedDot(true);
    }

    /**
     * 请求最新消息
     */
    private void requestRedDotStatus() {
        PlainRequest request = new PlainRequest("Base", "noticeStatus");
        // The reply is parsed as a map from server key to timestamp; keys that toNodeName does not
        // know are ignored.
        getSystem(HttpService.class).request(context, request, new BaseRequestCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> data, ResponseError error) {
                super.onSuccess(data, error);

                if (data != null && data.size() > 0) {
                    for (Map.Entry<String, Long> entry : data.entrySet()) {
                        // 将数据转换成key
                        String nodeName = toNodeName(entry.getKey());
                        if (!TextUtils.isEmpty(nodeName)) {
                            // 去重（如果时间相同则存在重复的回应)
                            TreeNode node = RedDotManager.getInstance().findNode(nodeName);

                            // Trace: with 100 stored, a server value of 150 shows the dot and 80
                            // hides it, and an equal value skips the node entirely. A node with 0
                            // stored is hidden on its first reply but records that time, so only a
                            // later, larger timestamp shows a dot.
                            if (node.getLastUpdate() != entry.getValue()) {
                                if (node.getLastUpdate() == 0L || entry.getValue() == 0L) {
                                    // 空数据，不显示任何东西
                                    node.setChecked(false);
                                } else {
                                    // 更新时间戳，如果大于已经存在的，则显示红点
                                    if (node.getLastUpdate() < entry.getValue()) {
                                        node.setChecked(true);
                                    } else {
                                        node.setChecked(false);
                                    }
                                }
                                // The stored server time becomes the baseline for the next reply,
                                // and the node is then handed back to RedDotManager.
                                node.setLastUpdate(entry.getValue());
                                RedDotManager.getInstance().updateNode(node);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * 将服务端返回的key映射为红点节点名，未知的key返回null
     */
    private String toNodeName(String nodeName) {
        String rs = null;

        switch (nodeName) {
            case "focus":
                rs = "node_subscription";
                break;
            case "dynamic_update":
                rs = "node_community_focus";
                break;
            case "my_lottery":
                rs = "node_mine_lottery";
                break;
            case "earn_biscuit":
                rs = "node_mine_get_biscuit";
                break;
            case "task_center":
                rs = "node_mine_task";
                break;
            case "bear_activity":
                rs = "node_message_activity";
                break;
            case "contact_message":
                rs = "node_message_contact";
                break;
            case "bear_announce":
                rs = "node_message_announce";
                break;
            case "bear_service":
                rs = "node_message_service";
                break;
        }

        return rs;
    }

    /**
     * Non-static inner class, so each event carries a hidden reference to this RedDotSystem;
     * subscribers read the public fields directly.
     */
    public class RedDotEvent {

        public String nodeKey;
        public boolean red;

        public RedDotEvent(String nodeKey, boolean red) {
            this.nodeKey = nodeKey;
            this.red = red;
        }
    }
}
