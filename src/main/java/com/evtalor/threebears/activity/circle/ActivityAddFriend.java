/*
 * Shows the signed-in user's followed-friends list under a header that holds shortcut entries and
 * a follow count, plus a search box that opens a results screen. onCreate builds the views first
 * because loadFollowList reads refreshLayout and friendAdapter, and loadUserInfo writes into
 * myCircleValue; initList and addHeader assign all three. Paging state lives in the
 * AutoLoadRefreshLayout. Pull-to-refresh and load-more both call the same loader, which reads the
 * page number from the layout and uses isFirstPage to choose between replacing and appending
 * adapter items. Every button click, whether search or a header shortcut, goes through onClick and
 * ends in ActivityAttantionList with a different bundle.
 */
package com.evtalor.threebears.activity.circle;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.model.request.IdTypeRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityAddFriend extends BaseToolBarActivity implements View.OnClickListener {
    private EditText searchEdit;
    private AutoLoadRefreshLayout refreshLayout;
    private FriendListAdapter friendAdapter;
    /**
     * Follow-count label inside the list header. It is null until addHeader runs, which is why
     * loadUserInfo is started only after initViews.
     */
    private TextView myCircleValue;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.add_focus_friend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initViews();
        loadFollowList();
        loadUserInfo();
    }

    /**
     * Fetches the current user's simple profile only to fill the header count. The label shows the
     * focus_person text followed by follow_num in parentheses, so 12 followed gives "…(12)". A
     * null user leaves the label unchanged, and a failure gets only the base callback's handling.
     */
    private void loadUserInfo() {
        IdTypeRequest request = new IdTypeRequest("User", "userDataSimple");
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<User>() {
            @Override
            public void onSuccess(User user, ResponseError responseError) {
                super.onSuccess(user, responseError);
                if (user != null) {
                    myCircleValue.setText(getString(R.string.focus_person) + "(" + user.follow_num + ")");
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
            }
        });
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_txt);
        findViewById(R.id.search_btn).setOnClickListener(this);

        initList();
    }

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.listView);
        if (listView != null) {
            // The refresh layout is taken as the list's direct parent, so this cast depends on the
            // layout nesting the ListView straight inside an AutoLoadRefreshLayout.
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
            refreshLayout.setEmptyDrawable(R.drawable.icon_no_fans);
            refreshLayout.setEmptyText(getString(R.string.empty_user_follow));

            // Starts with no items; rows arrive through setItems or addItems once a page loads.
            friendAdapter = new FriendListAdapter(null);

            // The header is added before setAdapter and occupies position 0, which is why item
            // clicks subtract one.
            addHeader(listView);
            listView.setAdapter(friendAdapter);

            // Refresh and load-more share one loader; the layout's own page counter decides which
            // page is requested.
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                @Override
                public void onRefresh() {
                    loadFollowList();
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View view, int i) {
                    loadFollowList();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any exception from the item lookup or the launch is printed, and the tap
                    // then does nothing.
                    try {
                        Bundle bundle = new Bundle();
                        // the list has a header view, so item positions are shifted by one
                        bundle.putString("userId", ((User) friendAdapter.getItem(i - 1)).getUserId());
                        ToastUtils.startActivity(ActivityAddFriend.this, ActivityUserSpace.class,bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Inflates the header, sends its three shortcut rows to onClick and fills the fixed caption
     * texts. It also keeps myCircleValue for the later profile response.
     */
    private void addHeader(ListView listView) {
        View header = View.inflate(this, R.layout.header_add_friend, null);
        View levelRank = header.findViewById(R.id.level_rank);
        View playMaster = header.findViewById(R.id.play_master);
        View littleVideoMaster = header.findViewById(R.id.little_video_master);
        levelRank.setOnClickListener(this);
        playMaster.setOnClickListener(this);
        littleVideoMaster.setOnClickListener(this);

        TextView levelNums = (TextView) header.findViewById(R.id.level_nums);
        TextView favNums = (TextView) header.findViewById(R.id.fav_nums);
        TextView playNums = (TextView) header.findViewById(R.id.play_nums);
        myCircleValue = (TextView) header.findViewById(R.id.my_circle_value);
        levelNums.setText(getString(R.string.exp_ever_nums));
        favNums.setText(getString(R.string.fav__ever_nums));
        playNums.setText(getString(R.string.play_ever_nums));
        listView.addHeaderView(header);
    }

    /**
     * 关注好友列表
     */
    private void loadFollowList() {
        // Without a login there is no user id to ask for. The layout is told loading is over with
        // no data, and no request is sent.
        if(!getSystem(UserManager.class).isLoggedIn()){
            refreshLayout.setLoadOver(null);
            return ;
        }
        IdPagingRequest request = new IdPagingRequest("Mine", "followList");
        request.id = getSystem(UserManager.class).user.getUserId();
        // Page and page size are sent as strings taken from the layout, so a page count of 2 and a
        // size of 20 give page "2" and pagesize "20".
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> users, ResponseError responseError) {
                super.onSuccess(users, responseError);
                // The layout receives the batch first so its paging state is updated. isFirstPage
                // then decides whether the batch replaces the list (refresh) or is appended (load
                // more).
                refreshLayout.setLoadOver(users);
                if (refreshLayout.isFirstPage()) {
                    friendAdapter.setItems(users);
                } else {
                    friendAdapter.addItems(users);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure only the layout's loading state is ended; the current rows stay.
                refreshLayout.finishLoad();
            }
        });
    }

    class FriendListAdapter extends ListBaseAdapter<User> {

        public FriendListAdapter(List<User> items) {
            super(items);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new view builds its holder once and tags it, and a reused view
            // gets the holder back from the tag.
            FriendViewHolder holder = null;
            if (view == null) {
                view = View.inflate(ActivityAddFriend.this, R.layout.item_my_attention, null);
                holder = new FriendViewHolder();
                holder.logo = (CircularImage) view.findViewById(R.id.my_attention_logo);
                holder.name = (LabelTextView) view.findViewById(R.id.my_attention_name);
                holder.context = (TextView) view.findViewById(R.id.my_attention_context);
                holder.cancel = (TextView) view.findViewById(R.id.my_attention_cancel);
                // The cancel control in the shared row layout is hidden, so rows in this list
                // offer no action of their own.
                holder.cancel.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (FriendViewHolder) view.getTag();
            }

            User user = (User) getItem(i);
            getService(ImageLoader.class).displayImage(ActivityAddFriend.this, holder.logo, user.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            holder.logo.setSkinUri(user.approve_icon);
            holder.name.setText(user.nickname);
            holder.name.setLabelImg(user.approve_title_icon);
            // level arrives as a string and is parsed to an int for the label's level display.
            holder.name.setLevel(Integer.parseInt(user.level));
            holder.name.setTextColor(user.nickname_color);
            holder.context.setText(user.last_dynamic);

            return view;
        }

        class FriendViewHolder {
            private CircularImage logo;
            private LabelTextView name;
            private TextView context;
            private TextView cancel;
        }
    }

    @Override
    public void onClick(View v) {
        // can stays true unless the search text is blank. Every handled click therefore opens the
        // same list screen, only with different extras.
        boolean can = true;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.search_btn:
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    showToast(getString(R.string.notice_search_context_can_not_be_empty));
                    can = false;
                } else {
                    // The trimmed query is sent as "value", and the box is cleared after its text
                    // is read.
                    bundle.putString("value", searchEdit.getText().toString().trim());
                    searchEdit.setText("");
                }
                break;
            case R.id.level_rank:
                bundle.putString("title", getString(R.string.level_rank));
                // Each header shortcut sends a display title plus a type key (level, album or
                // video) to the target screen.
                bundle.putString("type", "level");
                break;
            case R.id.play_master:
                bundle.putString("title", getString(R.string.play_list_person));
                bundle.putString("type", "album");
                break;
            case R.id.little_video_master:
                bundle.putString("title", getString(R.string.little_video_person));
                bundle.putString("type", "video");
                break;
        }
        if (can) {
            ToastUtils.startActivity(this, ActivityAttantionList.class, bundle);
        }
    }

}
