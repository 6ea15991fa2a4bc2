/*
 * Lets the user view and edit which games appear in the main menu. onCreate reads the shown and
 * other game lists from the intent, takes fixed games out of the shown list while counting them in
 * fixedCount, and builds an expandable list whose group count follows the editing flag. The
 * toolbar action enters edit mode, but only when logged in. While editing, taps move games between
 * showGames and otherGames. A second press sends both lists' ids and statuses in a setMenu request
 * and posts updateGameMenus. Outside edit mode, tapping an enabled game posts its index, offset by
 * fixedCount, under setCurrentItem and then calls finish().
 */
package com.evtalor.threebears.activity.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.SelectableListAdapter;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.ItemStatus;
import com.evtalor.threebears.model.request.MenuRequest2;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.DragGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityEditGameMenu extends BaseToolBarActivity {
    /**
     * Its title doubles as the edit state: isEditComplete compares it with the complete string, so
     * the title must be changed before editing is recomputed.
     */
    private MenuItem editMenuItem;
    /**
     * Mirrors isEditComplete() after each toggle or save; MenuExpandAdapter reads it to pick one
     * group or two, so notifyDataSetChanged or a new adapter must follow every change.
     */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra returns null when an extra is missing, so either list may start as
        // null; the emptiness checks below and in saveMenu allow for that.
        showGames = (ArrayList<Game>) getIntent().getSerializableExtra(KEY_ShowGameMenus);
        otherGames = (ArrayList<Game>) getIntent().getSerializableExtra(KEY_otherGameMenus);
        // Registers so loginEvent receives loginCallBack posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        fixedCount = 0;
        if (!AppUtils.isEmpty(showGames)) {
            // After a removal, i-- makes the loop revisit slot i, which now holds the next
            // element. With fixed games at 0 and 1, removing index 0 shifts the second into slot
            // 0, which is checked again, so fixedCount ends at 2 and neither is skipped.
            for (int i = 0; i < showGames.size(); i++) {
                Game game = showGames.get(i);
                if (AppUtils.isFlagSet(game.flag_fixed)) {
                    showGames.remove(game);
                    fixedCount++;
                    i--;
                }
            }
        }
        Logger2.debug(logTag, " 置顶：" + AppUtils.describe((Collection<?>) showGames) + " 其他" + AppUtils.describe((Collection<?>) otherGames));
        // The content view must be set before initExpandView, which looks up expand_view in it.
        setContentView(R.layout.activity_edit_game);
        initExpandView();
    }

    /**
     * Side length in pixels of each square grid cell, computed once in initExpandView.
     */
    private int itemWidth;
    /**
     * Counts fixed games that are neither shown nor saved; it only offsets the index posted under
     * setCurrentItem.
     */
    private int fixedCount;

    private void initExpandView() {
        // Three cells share the screen width less 1dp, rounded down by integer division; e.g. a
        // 1080px screen where 1dp is 3px gives 1077 / 3 = 359.
        itemWidth = (ToastUtils.getScreenWidth(this) - ToastUtils.dpToPx(1.0F)) / 3;
        expandView = (ExpandableListView) findViewById(R.id.expand_view);
        menuAdapter = new MenuExpandAdapter();
        expandView.setAdapter(menuAdapter);
        expandView.setGroupIndicator(null);
        expandView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so the user cannot collapse a group.
                return true;
            }
        });
        //默认打开
        for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
            expandView.expandGroup(i);
        }
    }

    @Override
    public String initToolBar(Toolbar toolBar) {
        return getString(R.string.main_all_game);
    }

    /**
     * Intent extra keys under which the caller passes the shown and other game lists.
     */
    public static final String KEY_ShowGameMenus = "mShowGameMenus";
    public static final String KEY_otherGameMenus = "mOtherGameMenus";
    private String logTag = "ActivityEditGame";
    private ArrayList<Game> showGames;
    private ArrayList<Game> otherGames;

    private ExpandableListView expandView;
    private MenuExpandAdapter menuAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single action toggles modes: in view mode a press enters edit mode after the login
        // check; in edit mode a press calls saveMenu.
        editMenuItem = menu.add(R.string.main_edit_text).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The title reads complete only in edit mode. It stays complete until saveMenu's
                // onFinish resets it, so editing remains true while the request is pending.
                if (isEditComplete()) {
                    saveMenu();
                } else {
                    // A logged-out user is sent to login instead and edit mode is not entered;
                    // loginEvent then reloads the lists and the user must press the action again.
                    if (!getSystem(UserManager.class).isLoggedIn()) {
                        EventBus.getDefault().register(ActivityEditGameMenu.this);
                        getSystem(LoginNavigator.class).toLogin(ActivityEditGameMenu.this);
                        return true;
                    }
                    item.setTitle(R.string.complete);
                }
                // editing is derived from the title rather than flipped, keeping the two in step.
                editing = isEditComplete();
                menuAdapter.notifyDataSetChanged();
                // The group count may have changed between 1 and 2, and new groups start
                // collapsed.
                for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
                    expandView.expandGroup(i);
                }
                return false;
            }
        });
        editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private void saveMenu() {
        AppUtils.showLoading(this);
        MenuRequest2 reqeust = new MenuRequest2("Index", "setMenu");
        // Shown games go first in list order, then the other games, each as id plus status; the
        // fixed games removed in onCreate are not part of either list.
        reqeust.menu = new ArrayList<ItemStatus>();
        if (!AppUtils.isEmpty(showGames)) {
            for (Game game : showGames) {
                ItemStatus itemStatus = new ItemStatus(game.id, game.status);
                reqeust.menu.add(itemStatus);
            }
        }
        if (!AppUtils.isEmpty(otherGames)) {
            for (Game game : otherGames) {
                ItemStatus itemStatus = new ItemStatus(game.id, game.status);
                reqeust.menu.add(itemStatus);
            }
        }
        HttpService httpService = getSystem(HttpService.class);
        // The callback below hides the loading indicator and refreshes the screen in onFinish, and
        // shows the response message on success or failure.
        httpService.a(this, reqeust, new BaseRequestCallback<String>() {
            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.hideLoading();
                // 发通知通知主页刷新一次栏目
                EventBus.getDefault().post(false, "updateGameMenus");
                // Resets the title so isEditComplete turns false, leaving edit mode; a fresh
                // adapter is set and its groups expanded so the single view-mode group appears.
                if (null != editMenuItem) {
                    editMenuItem.setTitle(R.string.main_edit_text);
                    editing = isEditComplete();
                    menuAdapter = new MenuExpandAdapter();
                    expandView.setAdapter(menuAdapter);
                    //默认打开
                    for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
                        expandView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }

            @Override
            public void onSuccess(String s, ResponseError f) {
                super.onSuccess(s, f);
                showToast(f.message);
            }
        });
    }

    private boolean isEditComplete() {
        // Reads editMenuItem, so it must not be called before onCreateOptionsMenu has created the
        // item.
        return getString(R.string.complete).equals(editMenuItem.getTitle());
    }


    /**
     * Runs on a loginCallBack post after the login screen sends the user back, and reloads the
     * menu for that user.
     */
    @Subscriber(tag = "loginCallBack")
    private void loginEvent(User user) {
        Logger2.debug(logTag, "loginEvent =" + user);
        AppUtils.showLoading(this);
        PlainRequest request = new PlainRequest("Index", "menu");
        // Cache disabled so the menu reflects the newly logged-in user.
        request.setCacheEnabled(false);
        getSystem(HttpService.class).a(this, request, new BaseRequestCallback<List<Game>>() {

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(List<Game> data, ResponseError f) {
                super.onSuccess(data, f);
                // With empty data both lists keep their old contents, though the adapter is still
                // notified.
                if (!ToastUtils.isEmpty(data)) {
                    if (showGames == null) {
                        showGames = new ArrayList<Game>();
                    } else {
                        showGames.clear();
                    }
                    if (otherGames == null) {
                        otherGames = new ArrayList<Game>();
                    } else {
                        otherGames.clear();
                    }
                    // Splits the data three ways, e.g. [fixed A, on B, off C] gives fixedCount 1,
                    // showGames [B], otherGames [C]; fixed games are counted but never listed.
                    fixedCount = 0;
                    for (Game game : data) {
                        if (AppUtils.isFlagSet(game.flag_fixed)) {
                            fixedCount++;
                        } else if (AppUtils.isStatusOn(game.status)) {
                            showGames.add(game);
                        } else {
                            otherGames.add(game);
                        }
                    }
                }
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Caches a grid cell's views in its tag so recycled cells skip findViewById.
     */
    class GameViewHolder {
        ImageView thumbnail;
        TextView titleView;
        ImageView checkIcon;
    }

    /**
     * View-mode grid of all games, read-only: the check icon is hidden and the background marks
     * whether a game is on.
     */
    class AllGamesAdapter extends ListBaseAdapter<Game> {

        public AllGamesAdapter(List<Game> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fragment_main_gridview, parent, false);
                holder = new GameViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_fragment_anchor_space_message_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_fragment_anchor_space_message_anchor);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.is_selected);
                holder.checkIcon.setVisibility(View.GONE);
                convertView.setTag(holder);
                // Layout params exist because the cell was inflated with its parent; it is sized
                // square only on creation, since a recycled cell keeps its size.
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                convertView.requestLayout();
            } else {
                holder = (GameViewHolder) convertView.getTag();
            }
            Game item = (Game) getItem(position);
            ServiceLocator.getInstance().getService(ImageLoader.class).displayImage(ActivityEditGameMenu.this, holder.thumbnail, item.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            holder.titleView.setText(item.title);
            // White for games whose status is on, page_bg for the rest.
            convertView.setBackgroundColor(getService(ColorProvider.class)
                    .getColor(AppUtils.isStatusOn(item.status) ? R.color.color_white : R.color.page_bg));
            return convertView;
        }
    }

    /**
     * Edit-mode grid cells: the check icon is visible and selected when the game's status is on.
     */
    class DraggableGameAdapter extends SelectableListAdapter<Game> {

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            GameViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fragment_main_gridview, parent, false);
                holder = new GameViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_fragment_anchor_space_message_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_fragment_anchor_space_message_anchor);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.is_selected);
                holder.checkIcon.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                convertView.requestLayout();
            } else {
                holder = (GameViewHolder) convertView.getTag();
            }
            Game item = (Game) getItem(position);
            ServiceLocator.getInstance().getService(ImageLoader.class).displayImage(ActivityEditGameMenu.this, holder.thumbnail, item.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            holder.titleView.setText(item.title);
            holder.checkIcon.setSelected(AppUtils.isStatusOn(item.status));
            Logger2.debug("First", position + " " + holder.checkIcon.isSelected() + " "
                    + convertView.isSelected() + " " + convertView.getClass());
            return convertView;
        }
    }

    /**
     * Each group has exactly one child, a DragGridView holding a whole list of games; groups and
     * children carry no data objects or ids, so the views are built from the activity's fields.
     */
    class MenuExpandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // One hidden group in view mode; in edit mode group 0 is the shown games and group 1
            // the other games.
            return editing ? 2 : 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // In view mode the header is an empty View set to GONE, so only the child grid is
            // visible.
            if (!editing) {
                if (convertView == null) {
                    convertView = new View(ActivityEditGameMenu.this);
                }
                convertView.setVisibility(View.GONE);
            } else {
                // Headers are inflated fresh on every call; convertView is not reused in edit
                // mode.
                if (groupPosition == 0) {
                    convertView = inflater.inflate(R.layout.edit_group_0, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.edit_group_view1, parent, false);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The child layout is reused, but the grid's adapter and click listener are
                // rebuilt on every call from the current lists.
                convertView = inflater.inflate(R.layout.drag_grid_view, parent, false);
            }
            DragGridView dragDiwView = (DragGridView) convertView.findViewById(R.id.draggridview);
            if (editing) {
                DraggableGameAdapter adapter = new DraggableGameAdapter();
                // Only the shown-games grid can be dragged.
                if (groupPosition == 0) {
                    dragDiwView.setCanDrag(true);
                    adapter.setItems(showGames);
                } else {
                    dragDiwView.setCanDrag(false);
                    adapter.setItems(otherGames);
                }
                dragDiwView.setAdapter(adapter);
                dragDiwView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Game game = (Game) parent.getAdapter().getItem(position);
                        if (!AppUtils.isStatusOn(game.status)) {
                            // Moving a game writes status "1" or "0" and mutates showGames and
                            // otherGames in place; saveMenu later sends these same lists.
                            game.status = "1";
                            showGames.add(game);
                            otherGames.remove(game);
                        } else {
                            // 判断小于等于3个
                            if (showGames != null && showGames.size() > 3) {
                                game.status = "0";
                                showGames.remove(game);
                                otherGames.add(game);
                            } else {
                                showToast(getResources().getString(R.string.notice_at_least_three));
                                return;
                            }
                        }
                        // The change redraws both groups, since getChildView rebuilds each grid
                        // from the lists.
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                // The view-mode grid shows shown games first, then other games, in one combined
                // list.
                List<Game> allGames = new ArrayList<Game>();
                if (!AppUtils.isEmpty(showGames)) {
                    allGames.addAll(showGames);
                }
                if (!AppUtils.isEmpty(otherGames)) {
                    allGames.addAll(otherGames);
                }
                dragDiwView.setCanDrag(false);
                final AllGamesAdapter allGamesAdapter = new AllGamesAdapter(allGames);
                dragDiwView.setAdapter(allGamesAdapter);
                dragDiwView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Game game = (Game) allGamesAdapter.getItem(position);
                        // Only games whose status is on react to a tap; others are ignored.
                        if (AppUtils.isStatusOn(game.status)) {
                            // The posted index skips past the fixed games, e.g. fixedCount 2 and
                            // position 1 posts 3.
                            EventBus.getDefault().post(fixedCount+ position, "setCurrentItem");
                            finish();
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
