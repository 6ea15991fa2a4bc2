/*
 * Shows a paged list of users in one of two modes chosen by the "value" intent extra. With no
 * keyword it requests a user ranking filtered by the "type" extra; with a keyword it requests a
 * user search and shows an editable search bar. loadData builds the request from the refresh
 * layout's current page and page size, and the first page replaces the adapter's rows while later
 * pages are appended. The search button, the paging listener and the "loginCallBack" event all
 * reach loadData through the stored paging listener. Each row has a follow or unfollow button that
 * sends guests to the login screen and otherwise calls UserManager.followUsers, then rebinds the
 * list.
 */
package com.evtalor.threebears.activity.circle;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.SearchRequest;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.system.FollowCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityAttantionList extends BaseToolBarActivity {
    /**
     * Kept as a field so the search button and the login event can trigger the same reload the
     * refresh layout uses. It stays null until initListView runs.
     */
    private AutoLoadRefreshLayout.OnPagingListener refreshListener;
    private TextView titleView;
    /**
     * Null or empty selects ranking mode in loadData and turns off name highlighting. The search
     * button replaces it with the trimmed text of the search box.
     */
    private String keyword;
    private EditText searchEdit;
    private AutoLoadRefreshLayout refreshLayout;
    private ListView listView;
    private AttentionAdapter adapter;
    @Override
    public String initToolBar(Toolbar toolbar) {
        // onCreate writes the title through titleView, so this lookup must already have happened
        // by the time onCreate sets the text.
        titleView = (TextView)toolbar.findViewById(R.id.tool_title);
        titleView.setVisibility(View.VISIBLE);
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_list);
        EventBus.getDefault().register(this);
        // A missing or empty "title" extra falls back to the default search title string.
        String title = getIntent().getStringExtra("title");
        keyword = getIntent().getStringExtra("value");
        if (TextUtils.isEmpty(title)) {
            titleView.setText(getString(R.string.search_user_name));
        } else {
            titleView.setText(title);
        }

        // Views must be built before loadData, which reads the page count and page size from
        // refreshLayout.
        initViews();
        loadData();
    }

    private boolean hasKeyword() {
        return !TextUtils.isEmpty(keyword);
    }

    private void initViews() {

        initSearchView();
        initListView();
    }

    private void  initSearchView(){
        searchEdit = (EditText)findViewById(R.id.search_txt);
        // The search bar appears only when the activity was opened with a keyword. Without one,
        // the whole search layout is hidden and the list stays in ranking mode.
        if (hasKeyword()) {
            searchEdit.setText(keyword);
            // Places the cursor after the prefilled keyword, e.g. at offset 4 for "bear".
            searchEdit.setSelection(keyword.length());
            searchEdit.getSelectionStart();

            TextView cancle = (TextView)findViewById(R.id.search_btn);
            if (cancle != null) {
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank or whitespace-only input only shows a toast and keeps the previous
                        // keyword and results.
                        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            showToast(getString(R.string.notice_search_context_can_not_be_empty));
                        } else {
                            // The keyword is replaced before refreshing so loadData sends the new
                            // term. The loading dialog opened here is dismissed in the request's
                            // onComplete.
                            keyword = searchEdit.getText().toString().trim();
                            AppUtils.showLoadingDialog(ActivityAttantionList.this);
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }

                    }
                });
            }
        }else{
            findViewById(R.id.search_layout).setVisibility(View.GONE);
        }
    }

    private void initListView() {
        listView = (ListView)findViewById(R.id.listView);
        listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_white));

        // The list's direct parent in the layout is cast to AutoLoadRefreshLayout, which supplies
        // paging state and the empty-state picture and text.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_search_user);
        refreshLayout.setEmptyText(getString(R.string.empty_search_user));
        // Starts with no items; rows arrive with the first loadData response.
        adapter = new AttentionAdapter(null);
        listView.setAdapter(adapter);

        // Refresh and load-more both call loadData. The page requested comes from refreshLayout's
        // page count, not from these callbacks' arguments.
        refreshListener = new AutoLoadRefreshLayout.OnPagingListener (){
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout view, View footer, int lastVisibleItem) {
                loadData();
            }
        };
        refreshLayout.setOnAutoRefreshListener(refreshListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped user's space, passing the id under "userId". Any exception from
                // the lookup or the cast is printed and the tap is ignored.
                try {
                    Bundle b = new Bundle();
                    b.putString("userId",((User) adapter.getItem(position)).getId());
                    ToastUtils.startActivityWithBundle(ActivityAttantionList.this, ActivityUserSpace.class,b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private void loadData() {
        SearchRequest2 request2 = null;
        SearchRequest request = null;
        // Exactly one of the two requests is built, so the ternary below always sends the non-null
        // one. The ranking request sets pageSize while the search request sets pagesize.
        if (TextUtils.isEmpty(keyword)) {
            request2 = new SearchRequest2("Find", "userRank");
            request2.type = getIntent().getStringExtra("type");
            request2.page = refreshLayout.getPageCount()+"";
            request2.pageSize = refreshLayout.getPageSize()+"";
        }else {
            request = new SearchRequest("Base", "searchUser");
            request.keyword = keyword;
            request.page = refreshLayout.getPageCount()+"";
            request.pagesize = refreshLayout.getPageSize()+"";
        }

        getSystem(HttpService.class).sendRequest(this, request2!=null?request2:request, new BaseRequestCallback<List<User>>(){
            @Override
            public void onSuccess(List<User> model, ResponseError error) {
                super.onSuccess(model, error);
                // setLoadOver gets the page before the first-page check. The first page replaces
                // the rows so a new search or refresh does not keep earlier results.
                refreshLayout.setLoadOver(model);
                if (refreshLayout.isFirstPage()) {
                    adapter.setItems(model);
                } else {
                    adapter.addItems(model);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                refreshLayout.finishLoad();
                // A failed first page clears the list so results from an earlier keyword do not
                // stay on screen. A failed later page keeps the rows already loaded.
                if (refreshLayout.isFirstPage()) {
                    adapter.setItems(null);
                }
                showToast(error.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Closes the loading dialog opened by the search button, after success and failure
                // alike.
                AppUtils.dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs for events posted with the "loginCallBack" tag and re-runs the current query through
     * the paging listener, which is null only before initListView.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
    /**
     * Binds each User to an item_my_attention row with avatar, possibly highlighted name, level,
     * last activity and a follow button.
     */
    class AttentionAdapter extends ListBaseAdapter<User> {

        public AttentionAdapter(List<User> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AttentionViewHolder holder = null;
            // Rows are recycled: a new row stores its views in a holder set as its tag, and a
            // reused row reads them back.
            if (convertView == null) {
                convertView = View.inflate(ActivityAttantionList.this, R.layout.item_my_attention, null);
                holder = new AttentionViewHolder();
                holder.logoView = (CircularImage)convertView.findViewById(R.id.my_attention_logo);
                holder.nameView = (LabelTextView)convertView.findViewById(R.id.my_attention_name);
                holder.contextView = (TextView)convertView.findViewById(R.id.my_attention_context);
                holder.cancelView = (TextView)convertView.findViewById(R.id.my_attention_cancel);
                convertView.setTag(holder);
            } else {
                holder = (AttentionViewHolder) convertView.getTag();
            }

            User entity = (User) getItem(position);
            UserManager userManager = (UserManager) getService(UserManager.class);
            String currUserId = userManager.getUserId();
            // The current user's own row has no follow button. Other rows get a fresh listener on
            // every bind because a recycled row may now show a different user.
            if (currUserId.equals(entity.getId())) {

                holder.cancelView.setVisibility(View.GONE);
            } else {
                holder.cancelView.setVisibility(View.VISIBLE);
                holder.cancelView.setOnClickListener(new CancelAttentionListener(entity));
                // A follow_status of "1" gets the gray unfollow style; any other value, including
                // null, gets the blue follow style.
                if ("1".equals(entity.follow_status)) {
                    holder.cancelView.setText(getString(R.string.cancel_attention));
                    holder.cancelView.setTextColor(getResources().getColor(R.color.text_color2));
                    holder.cancelView.setBackgroundResource(R.drawable.shape_gray_conner_5);
                }else{
                    holder.cancelView.setText(getString(R.string.play_add_follow));
                    holder.cancelView.setTextColor(getResources().getColor(R.color.main_color));
                    holder.cancelView.setBackgroundResource(R.drawable.shape_blue_conner_5);
                }
            }
            holder.logoView.setSkinUri(entity.approve_icon);
            getService(ImageLoader.class).displayImage(ActivityAttantionList.this, holder.logoView, entity.image,R.drawable.default_img,R.drawable.default_img,R.drawable.default_img);
            // In search mode the first occurrence of the keyword in the nickname is colored. For
            // nickname "bearking" and keyword "king", index is 4 and the span covers 4 to 8. If
            // the keyword is absent, indexOf returns -1, setSpan throws, and the catch shows the
            // plain nickname; a null nickname also lands in the catch.
            if (!TextUtils.isEmpty(keyword)) {
                try {
                    SpannableString spannableString = null;
                    int index = entity.nickname.indexOf(keyword);
                    spannableString = new SpannableString(entity.nickname);

                    spannableString.setSpan(new ForegroundColorSpan(0xff26a9e1), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.nameView.setText(spannableString);
                } catch (Exception e) {
                    holder.nameView.setText(entity.nickname);
                }
            }else{
                holder.nameView.setText(entity.nickname);
            }
            holder.nameView.setLabelImg(entity.approve_title_icon);
            // level must be a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException.
            holder.nameView.setLevel(Integer.parseInt(entity.level));
            holder.nameView.setTextColor(entity.nickname_color);
            holder.contextView.setText(entity.last_dynamic);
            return convertView;
        }

        class AttentionViewHolder {
            private CircularImage logoView;
            private LabelTextView nameView;
            private TextView contextView;
            private TextView cancelView;
        }

        /**
         * Holds the row's User so a click acts on the user shown when the row was last bound.
         */
        class CancelAttentionListener implements View.OnClickListener{
            private User user;

            public CancelAttentionListener(User user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                UserManager userManager = (UserManager) getService(UserManager.class);
                // Guests are sent to the login screen and no follow request is sent.
                if (!userManager.isLoggedIn()) {

                    ToastUtils.startActivity(ActivityAttantionList.this, ActivityLogin.class);
                } else {
                    AppUtils.showLoadingDialog(ActivityAttantionList.this);
                    // The same user is passed both to the FollowCallback constructor and to
                    // followUsers. The loading dialog shown just before is closed in onComplete.
                    getService(UserManager.class).followUsers(ActivityAttantionList.this,new FollowCallback(false, user){
                        @Override
                        public void onSuccess(Object model, ResponseError error) {
                            super.onSuccess(model, error);
                            super.onSuccess(model, error);
                            showToast(error.message);
                            // Rebinding every visible row makes each one re-read its follow_status
                            // and restyle its button.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(ResponseError error) {
                            super.onFailure(error);
                            super.onFailure(error);
                            showToast(error.message);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            AppUtils.dismissLoadingDialog();
                        }
                    }, user);
                }
            }
        }
    }
}
