/*
 * Builds the task center screen: loadDailyTask fetches a DailyTask with a "User"/"taskCenter"
 * request under a loading indicator, stores it in dailyTask, and populateList then fills an
 * ExpandableListView. The list has a header (sign-in button, novice tasks, special tasks,
 * invite-friend entry) and a footer, both inflated once and refilled from dailyTask on every load,
 * while TaskExpandableAdapter reads dailyTask.daily_task directly for its groups and children. The
 * activity stays on the default EventBus from onCreate to onDestroy, so a "loginCallBack" event
 * reloads the data without attaching the header and footer again. onResume refreshes the user and
 * may switch the sign button to its signed look, and an optional menu item opens the mall page in
 * a web view.
 */
package com.evtalor.threebears.activity.explorer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.DailyTask;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.model.Mission2;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityExplorerTask extends BaseToolBarActivity {
    /**
     * Tag for the Logger2 messages written by the adapter's caught exceptions and by onResume.
     */
    private String logTag = "ActivityExplorerTask";

    // Important properties obtained from server
    private DailyTask dailyTask;

    // References to the views
    private LinearLayout newTaskDetailLayout;

    /**
     * Header and footer are kept in fields so later loads refill the same views instead of
     * inflating and attaching new ones.
     */
    private ViewGroup headerView;

    private ViewGroup footerView;

    /**
     * Stays null until the first successful load reaches initHeaderFooter; onResume relies on that
     * to skip the user refresh.
     */
    private TextView signButton;

    /**
     * Comes from the "showShop" extra, default true, and is read in onCreateOptionsMenu.
     */
    private boolean showShopMenu = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_task);
        // Registered before the first load and unregistered in onDestroy, so login events arrive
        // only while this activity exists.
        EventBus.getDefault().register(this);
        showShopMenu = getIntent().getBooleanExtra("showShop", true);
        // The first load passes true so the header and footer are attached to the list exactly
        // once.
        loadDailyTask(true);
        getSystem(StatisticsService.class).logEvent("inside_view", "0", "2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called for EventBus events tagged "loginCallBack"; reloads with false because the header and
     * footer were already attached by the first load.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        loadDailyTask(false);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.task_center);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The method returns true even when the shop item is skipped, in which case the menu is
        // simply empty.
        if (showShopMenu)
            menu.add(R.string.go_to_shop).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Bundle bundle = new Bundle();
                    PlayerConfig config = getSystem(PlayerConfig.class);
                    bundle.putString("url", "https://api.videoportal.example/h5/fx_mall");
                    bundle.putString("title", getString(R.string.flying_bear_mall));
                    bundle.putBoolean("share_enable", false);
                    bundle.putBoolean("earn_biscuit", false);
                    ToastUtils.startActivity(ActivityExplorerTask.this, ActivityWebView.class, bundle);
                    // Returning false lets the normal menu handling run as well after the web view
                    // is started.
                    return false;
                }
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private void showTasks(boolean attachHeaderFooter) {
        populateList(attachHeaderFooter);
    }

    private void populateList(boolean attachHeaderFooter) {
        ExpandableListView taskList = (ExpandableListView) findViewById(R.id.daily_expandable_lv);

        // The list is looked up on each call, and everything below is skipped if the layout has no
        // such view.
        if (null != taskList) {
            taskList.setGroupIndicator(null);// 去掉指示
            // A new adapter is built on every load; it reads the dailyTask field on each call, so
            // it reflects the newest response.
            final TaskExpandableAdapter expandableAdapter = new TaskExpandableAdapter();

            // 给taskList添加HeaderView和FooterView
            initHeaderFooter();
            // Header and footer are added only on the first load and before setAdapter; ListView
            // on older Android versions accepts header views only before an adapter is set.
            if (attachHeaderFooter) {
                taskList.addFooterView(footerView);
                taskList.addHeaderView(headerView);
            }
            taskList.setAdapter(expandableAdapter);

            // When novice tasks exist the daily groups start collapsed and only a debug line is
            // logged; otherwise every group is expanded.
            if (null != dailyTask && null != dailyTask.novice_task && dailyTask.novice_task.size() != 0 && dailyTask.novice_task.get(0).task != null) {
                Logger2.debug(logTag, "is empty.....");
            } else {
                // 默认展开所有任务分类
                for (int i = 0; i < expandableAdapter.getGroupCount(); i++)
                    taskList.expandGroup(i);
            }

        }
    }

    /**
     * Requires dailyTask to be non-null: sign_status and invite_friend are read directly. The
     * header and footer are inflated on the first call and refilled on later calls.
     */
    private void initHeaderFooter() {
        if (headerView == null)
            headerView = (ViewGroup) inflater.inflate(R.layout.item_task_header, null);
        if (footerView == null)
            footerView = (ViewGroup) inflater.inflate(R.layout.item_task_footer, null);

        if (signButton == null)
            signButton = (TextView) headerView.findViewById(R.id.daily_btn_qiandao);

        // The footer reuses the task row layout; hiding parent_layout and showing bottom_image
        // leaves only the bottom image visible.
        footerView.findViewById(R.id.parent_layout).setVisibility(View.GONE);
        footerView.findViewById(R.id.bottom_image).setVisibility(View.VISIBLE);

        // Only switches to the signed look; there is no branch back to the unsigned text, so a
        // refilled header keeps it once set.
        if (dailyTask.sign_status != 0) {
            signButton.setText(getString(R.string.have_signed_in));
            signButton.setBackgroundResource(R.drawable.shape_rectangle_circular_check);
        }

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the tap does nothing. A logged-in user gets the sign web page;
                // anyone else gets the login screen, and a later "loginCallBack" event reloads the
                // tasks.
                if (!ToastUtils.isNetworkAvailable(ActivityExplorerTask.this)) return;

                if (getSystem(UserManager.class).isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://api.videoportal.example/h5/fx_sign/");
                    bundle.putBoolean("share_enable", false);
                    ToastUtils.startActivity(ActivityExplorerTask.this, ActivityWebView.class, bundle);
                } else
                    ToastUtils.startActivity(ActivityExplorerTask.this, ActivityLogin.class);
            }
        });

        // 新手任务
        populateNoviceTasks();

        // 特殊任务
        populateSpecialTasks();

        // 邀请好友任务
        headerView.findViewById(R.id.daily_invite_friend_layout).setOnClickListener(new TaskClickListener(dailyTask.invite_friend, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh user info
        if (signButton != null) {
            // Reached only once signButton exists, that is after the first successful load, so a
            // resume before data arrives skips the refresh.
            getSystem(UserManager.class).refreshUserInfo(new ResultCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    try {
                        if (success) {
                            // The user's sign_status is compared with the string "1" here, whereas
                            // initHeaderFooter treats any nonzero dailyTask.sign_status as signed.
                            if (null != getSystem(UserManager.class).user && "1".equals(getSystem(UserManager.class).user.sign_status)) {
                                signButton.setText(getString(R.string.have_signed_in));
                                signButton.setBackgroundResource(R.drawable.shape_rectangle_circular_check);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error(logTag, "e=" + e);
                    }
                    // hideLoading runs for every result, including failures and exceptions caught
                    // above.
                    AppUtils.hideLoading();
                }
            });
        }
    }

    /**
     * 填充特殊任务
     */
    private void populateSpecialTasks() {
        // The section is hidden first so it stays hidden when special_task is null; a non-null
        // empty list shows the section with no rows.
        headerView.findViewById(R.id.special_layout).setVisibility(View.GONE);
        if (null != dailyTask && null != dailyTask.special_task) {
            LinearLayout specialLayout = (LinearLayout) headerView.findViewById(R.id.special_layout);
            specialLayout.setVisibility(View.VISIBLE);

            // Clearing before adding keeps a reload from duplicating rows.
            specialLayout.removeAllViews();
            for (int i = 0; i < dailyTask.special_task.size(); i++) {
                Mission2 mission = dailyTask.special_task.get(i);
                ViewGroup taskViewGroup = (ViewGroup) inflater.inflate(R.layout.item_task_center_expandlistview, null);

                ImageView image = (ImageView) taskViewGroup.findViewById(R.id.image);
                TextView title = (TextView) taskViewGroup.findViewById(R.id.title);
                ImageView arrow = (ImageView) taskViewGroup.findViewById(R.id.arrow);
                arrow.setImageResource(R.drawable.icon_arrow_right1);

                title.setText(mission.title);
                getSystem(ImageLoader.class).load(ActivityExplorerTask.this, image, mission.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
                LinkItem linkItem = new LinkItem();
                // Each row carries its own LinkItem built from the mission, with the numeric type
                // turned into a string, for TaskClickListener to open.
                linkItem.type = "" + mission.type;
                linkItem.link = mission.link;
                linkItem.title = mission.title;
                // Special rows use clickSource 2 and the header's invite entry uses 1; the number
                // goes into the logged click event.
                taskViewGroup.setOnClickListener(new TaskClickListener(linkItem, 2));

                specialLayout.addView(taskViewGroup);
            }
        }
    }

    /**
     * 填充新手任务
     */
    private void populateNoviceTasks() {
        // Same condition populateList uses to leave the groups collapsed; only the task list of
        // the first novice_task entry is shown.
        if (null != dailyTask && null != dailyTask.novice_task && dailyTask.novice_task.size() != 0 && dailyTask.novice_task.get(0).task != null) {
            headerView.findViewById(R.id.daily_new_task_layout).setVisibility(View.VISIBLE);
            final ImageView arrow = (ImageView) headerView.findViewById(R.id.daily_arrow_down);
            newTaskDetailLayout = (LinearLayout) headerView.findViewById(R.id.new_task_detail);
            // The novice section starts expanded with the up arrow; the click handler below
            // toggles both together.
            newTaskDetailLayout.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.arrow_up_gray);

            List<Mission2> missions = dailyTask.novice_task.get(0).task;
            newTaskDetailLayout.removeAllViews();
            for (int i = 0; i < missions.size(); i++) {
                Mission2 mission = missions.get(i);
                ViewGroup taskViewGroup = (ViewGroup) inflater.inflate(R.layout.item_task_footer, null);

                TextView title = (TextView) taskViewGroup.findViewById(R.id.complete_all_mission);
                TextView eachTime = (TextView) taskViewGroup.findViewById(R.id.every_time);
                TextView missionNum = (TextView) taskViewGroup.findViewById(R.id.mission_num);

                title.setText(mission.title);
                eachTime.setText(getString(R.string.plus_sign) + mission.get_currency + getString(R.string.Every_time));
                // Progress shows while user_action_num is below currency_limit, e.g. 2 and 5 give
                // "2", the left_line string, then "5"; at or above the limit the complete icon
                // replaces the count. Rows here are freshly inflated, so nothing from the other
                // branch needs resetting.
                if (mission.currency_limit > mission.user_action_num) {
                    missionNum.setText(String.valueOf(mission.user_action_num + getString(R.string.left_line) + mission.currency_limit));
                } else {
                    ImageView complete = (ImageView) taskViewGroup.findViewById(R.id.icon_complete);
                    complete.setVisibility(View.VISIBLE);
                    missionNum.setVisibility(View.GONE);
                }
                taskViewGroup.findViewById(R.id.line).setVisibility(View.VISIBLE);
                newTaskDetailLayout.addView(taskViewGroup);
            }

            // v is daily_new_task_layout itself, so the arrow is looked up inside it, and the
            // detail layout is read through the field set above.
            headerView.findViewById(R.id.daily_new_task_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (newTaskDetailLayout.getVisibility() == View.VISIBLE) {
                        newTaskDetailLayout.setVisibility(View.GONE);
                        ((ImageView) v.findViewById(R.id.daily_arrow_down)).setImageResource(R.drawable.xia_b);
                    } else {
                        newTaskDetailLayout.setVisibility(View.VISIBLE);
                        ((ImageView) v.findViewById(R.id.daily_arrow_down)).setImageResource(R.drawable.arrow_up_gray);
                    }
                }
            });

        } else {
            headerView.findViewById(R.id.daily_new_task_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Shared click handler for the invite entry and the special task rows: logs a "record"/"task"
     * event with clickSource as a string, then lets LoginNavigator open the LinkItem.
     */
    public class TaskClickListener implements View.OnClickListener {
        LinkItem linkItem;
        int clickSource;

        public TaskClickListener(LinkItem linkItem, int clickSource) {
            this.linkItem = linkItem;
            this.clickSource = clickSource;
        }

        @Override
        public void onClick(View v) {
            getSystem(StatisticsService.class).logEvent("record", "task", "" + clickSource, null, null);
            getSystem(LoginNavigator.class).open(ActivityExplorerTask.this, linkItem);
        }
    }

    /**
     * attachHeaderFooter is passed through to populateList. showLoading here is paired with
     * hideLoading in onFinish; a null response leaves the previous dailyTask and list as they
     * were.
     */
    private void loadDailyTask(final boolean attachHeaderFooter) {
        PlainRequest dailyTaskRequest = new PlainRequest("User", "taskCenter");
        AppUtils.showLoading(this);
        getSystem(HttpService.class).execute(this, dailyTaskRequest, new BaseRequestCallback<DailyTask>() {
            @Override
            public void onSuccess(DailyTask response, ResponseError header) {
                super.onSuccess(response, header);
                if (response != null) {
                    dailyTask = response;
                    showTasks(attachHeaderFooter);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failure only shows the message; the list already shown is left untouched.
                showToast(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.hideLoading();
            }
        });
    }

    /**
     * Groups are the entries of dailyTask.daily_task and children are each group's task list, both
     * read from the field on every call. The count and item lookups catch exceptions, log them and
     * fall back to 0 or null, so a missing dailyTask yields zero groups.
     */
    class TaskExpandableAdapter extends BaseExpandableListAdapter {

        public TaskExpandableAdapter() {
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            int groupCount = 0;
            try {
                if (null == dailyTask.daily_task) {
                    groupCount = 0;
                } else {
                    groupCount = dailyTask.daily_task.size();
                }
            } catch (Exception e) {
                Logger2.error(logTag, "getGroupCount_e=" + e);
            }
            return groupCount;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int childrenCount = 0;

            try {
                // An out-of-range group or a null task list throws inside the try and counts as 0
                // children.
                if (null == dailyTask.daily_task)
                    childrenCount = 0;
                else
                    childrenCount = dailyTask.daily_task.get(groupPosition).task.size();
            } catch (Exception e) {
                Logger2.error(logTag, "getChildrenCount_e=" + e + " \ngroupPosition=" + groupPosition);
            }
            return childrenCount;
        }

        public Mission2 getGroupItem(int groupPosition) {
            Mission2 missions = null;
            try {
                missions = null == dailyTask.daily_task ? null : dailyTask.daily_task.get(groupPosition);
            } catch (Exception e) {
                Logger2.error(logTag, "getGroup_e=" + e + " \ngroupPosition=" + groupPosition);
            }
            return missions;
        }

        public Mission2 getChildItem(int groupPosition, int childPosition) {
            Mission2 missions = null;
            try {
                missions = null == dailyTask.daily_task ? null : dailyTask.daily_task.get(groupPosition).task.get(childPosition);
            } catch (Exception e) {
                Logger2.error(logTag, "getChild_e=" + e + " \ngroupPosition=" + groupPosition + " childPosition=" + childPosition);
            }
            return missions;
        }

        /**
         * Positions serve as ids; hasStableIds returns false, so they are not relied on to survive
         * data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_task_center_expandlistview, null);
                holder = new GroupViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.iconView = (ImageView) convertView.findViewById(R.id.image);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else
                holder = (GroupViewHolder) convertView.getTag();

            // The arrow follows isExpanded on every bind because group views are recycled.
            if (isExpanded)
                holder.arrowView.setImageResource(R.drawable.arrow_up_gray);
            else
                holder.arrowView.setImageResource(R.drawable.xia_b);

            Mission2 missions = getGroupItem(groupPosition);
            getSystem(ImageLoader.class).load(ActivityExplorerTask.this, holder.iconView, missions.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            holder.titleView.setText(missions.title);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_task_footer, null);
                holder = new ChildViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.complete_all_mission);
                holder.countView = (TextView) convertView.findViewById(R.id.mission_num);
                holder.perTimeView = (TextView) convertView.findViewById(R.id.every_time);
                holder.completeIcon = (ImageView) convertView.findViewById(R.id.icon_complete);
                convertView.setTag(holder);
            } else
                holder = (ChildViewHolder) convertView.getTag();
            Mission2 item = getChildItem(groupPosition, childPosition);
            holder.titleView.setText(item.title);
            // Both branches set the count and icon visibility because a recycled child row may
            // come from the other state.
            if (item.currency_limit > item.user_action_num) {
                holder.countView.setText(String.valueOf(item.user_action_num + getString(R.string.left_line) + item.currency_limit));
                holder.countView.setVisibility(View.VISIBLE);
                holder.completeIcon.setVisibility(View.GONE);
            } else {
                holder.countView.setVisibility(View.GONE);
                holder.completeIcon.setVisibility(View.VISIBLE);
            }
            holder.perTimeView.setText(getString(R.string.plus_sign) + item.get_currency + getString(R.string.Every_time));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isEmpty() {
            // Empty means no groups, whatever the header and footer hold.
            return getGroupCount() == 0;
        }

        class GroupViewHolder {
            TextView titleView;
            ImageView iconView;
            ImageView arrowView;
        }

        class ChildViewHolder {
            TextView titleView;
            TextView countView;
            TextView perTimeView;
            ImageView completeIcon;
        }
    }

}
