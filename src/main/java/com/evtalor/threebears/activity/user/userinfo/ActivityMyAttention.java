/*
 * Shows the signed-in user's paged list of followed users, with unfollow and open-profile actions
 * on each row. The page number and page size come from the AutoLoadRefreshLayout, and both
 * pull-to-refresh and load-more call the same loadFollowList. On success the layout receives the
 * list through setLoadOver, and the adapter replaces its items while refreshing or appends them
 * otherwise. Each row's cancel button confirms through an AlertDialog, logs a statistics event,
 * asks UserManager to unfollow, and on success removes the row at its bound position.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.system.FollowCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 我的关注
 */
public class ActivityMyAttention extends BaseToolBarActivity {

    private AutoLoadRefreshLayout refreshLayout;
    private AttentionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);


        // initViews must run before loadFollowList, which reads paging values from refreshLayout.
        initViews();


        loadFollowList();

    }


    /**
     * 加载关注列表
     */
    private void loadFollowList() {

        // 加载分页列表
        IdPagingRequest request = new IdPagingRequest("Mine", "followList");
        // Takes the id from UserManager's current user, so a user must be signed in when this
        // screen opens.
        request.id = getSystem(UserManager.class).user.getUserId();
        // Paging values are sent as strings built from the layout's current counters.
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();

        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> list, ResponseError error) {
                super.onSuccess(list, error);
                refreshLayout.setLoadOver(list);
                // isRefreshing decides between replacing and appending: a pull-to-refresh result
                // replaces the rows, while a scroll-triggered page is added after the existing
                // ones.
                if (refreshLayout.isRefreshing()) {

                    adapter.setItems(list);
                } else {
                    adapter.addItems(list);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                // On failure the loading state is ended and the current rows stay unchanged.
                refreshLayout.finishLoad();
            }
        });
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadFollowList();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View view, int firstVisibleItem) {
                loadFollowList();
            }
        });

        // The adapter starts empty and is filled by the first loadFollowList call in onCreate.
        adapter = new AttentionAdapter();
        listView.setAdapter(adapter);


    }


    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.my_attention);
    }


    class AttentionAdapter extends ListBaseAdapter<User> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AttentionViewHolder holder;
            if (convertView == null) {
                // Inflating with the parent and attach set to false applies the layout params from
                // item_my_attention without adding the view twice.
                convertView = inflater.inflate(R.layout.item_my_attention, parent, false);
                holder = new AttentionViewHolder();
                holder.logo = (CircularImage) convertView.findViewById(R.id.my_attention_logo);
                holder.nameLabel = (LabelTextView) convertView.findViewById(R.id.my_attention_name);
                holder.context = (TextView) convertView.findViewById(R.id.my_attention_context);
                holder.cancelButton = (TextView) convertView.findViewById(R.id.my_attention_cancel);
                convertView.setTag(holder);
            } else {
                holder = (AttentionViewHolder) convertView.getTag();
            }

            final User item = getItem(position);

            ServiceLocator.getInstance().getService(ImageLoader.class).displayImage(ActivityMyAttention.this, holder.logo, item.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);

            holder.logo.setSkinUri(item.approve_icon);

            holder.nameLabel.setText(item.nickname);

            // The level string is converted to an int with ToastUtils.toInt before it is passed to
            // the label.
            holder.nameLabel.setLevel(ToastUtils.toInt(item.level));

            holder.nameLabel.setTextColor(item.nickname_color);

            holder.nameLabel.setLabelImg(item.approve_title_icon);

            // 设置最新动态
            holder.context.setText(ToastUtils.safeText(item.last_dynamic));

            // The listener is set again on every bind, so a recycled view acts on the current item
            // and position.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActivityMyAttention.this);
                    alert.setMessage(R.string.if_cancel_the_attention);
                    alert.setTitle(R.string.prompt);

                    alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Logs the unfollow with the followed user's id before the request is
                            // sent.
                            getService(StatisticsService.class).logEventWithExtra("user_follow", item.user_id, "3", "2");
                            // The false flag and the item go to FollowCallback, and the same item
                            // is also passed to followUsers.
                            getService(UserManager.class).followUsers(getBaseContext(), new FollowCallback(false, item) {

                                @Override
                                public void onSuccess(Object c, ResponseError error) {
                                    super.onSuccess(c, error);
                                    super.onSuccess(c, error);
                                    // Removes the row at the position captured when the view was
                                    // bound, then redraws the list.
                                    getItems().remove(position);

                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(ResponseError error) {
                                    super.onError(error);
                                    // Shows the server's message when unfollowing fails; the row
                                    // stays in the list.
                                    showToast(error.msg);
                                    super.onError(error);
                                }
                            }, item);

                        }
                    });


                    alert.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();

                }
            });

            // Tapping the row opens that user's space with the user id and a skipType of "4",
            // after logging a statistics event.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getService(StatisticsService.class).logEvent("user_zone", item.getUserId(), "4");

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", item.getUserId());
                    bundle.putString("skipType", "4");
                    Intent intent = new Intent(getBaseContext(), ActivityUserSpace.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }


        class AttentionViewHolder {

            private CircularImage logo;

            private LabelTextView nameLabel;

            private TextView context;

            private TextView cancelButton;
        }
    }


}
