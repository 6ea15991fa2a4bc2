/*
 * Shows a paged list of topics, optionally narrowed by an id passed in the intent, and opens
 * ActivityTopicInfo for a tapped topic. onCreate reads the id, builds the list in initViews, then
 * loads the first page. Pull-to-refresh and load-more both rerun loadTopics, which takes page and
 * size from the AutoLoadRefreshLayout and uses isFirstPage to replace or append rows. Each row
 * shows a cover, a title, two counts and the host name.
 */
package com.evtalor.threebears.activity.circle;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityTopicInfo;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.TopicMessage;
import com.evtalor.threebears.model.request.PagingIdRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityAllTopics extends BaseToolBarActivity {
    private AutoLoadRefreshLayout refreshLayout;
    private TopicListAdapter topicAdapter;
    /**
     * Optional filter id from the intent; when it is empty or missing, no id is put on the
     * request.
     */
    private String id;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.all_topics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_autoload_list);
        id = getIntent().getStringExtra("id");
        // initViews runs first because loadTopics reads refreshLayout and fills topicAdapter.
        initViews();
        loadTopics();
    }

    private void loadTopics() {
        PagingIdRequest request = new PagingIdRequest("Find", "topicList");
        // The id field is set only when the value is non-empty; otherwise it keeps the request's
        // default.
        if (!TextUtils.isEmpty(id)) {
            request.id = id;
        }
        // Page and size come from the layout as strings, so a page count of 1 and a size of 10 are
        // sent as "1" and "10".
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<TopicMessage>>() {
            @Override
            public void onSuccess(List<TopicMessage> topicMessages, ResponseError responseError) {
                super.onSuccess(topicMessages, responseError);
                // The layout receives the batch first; isFirstPage then decides whether the batch
                // replaces the list or is appended.
                refreshLayout.setLoadOver(topicMessages);
                if (refreshLayout.isFirstPage()) {
                    topicAdapter.setItems(topicMessages);
                } else {
                    topicAdapter.addItems(topicMessages);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failure only ends the loading state; the topics already shown stay.
                refreshLayout.finishLoad();
            }
        });

    }

    private void initViews() {
        initList();
    }

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.listView);
        if (listView != null) {
            // This cast depends on the ListView's direct parent in view_autoload_list being an
            // AutoLoadRefreshLayout.
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();

            topicAdapter = new TopicListAdapter();
            listView.setAdapter(topicAdapter);

            refreshLayout.setEmptyText(getString(R.string.Temporarily_no_data));
            // Refresh and load-more share one loader; the layout's own page counter decides which
            // page is requested.
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                @Override
                public void onRefresh() {
                    loadTopics();
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View view, int i) {
                    loadTopics();
                }
            });
            // This list has no header, so the clicked position indexes the adapter directly.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any exception from the lookup or the launch is printed, and the tap is then
                    // ignored.
                    try {
                        TopicMessage topic = (TopicMessage) topicAdapter.getItem(i);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", topic.id);
                        ToastUtils.startActivity(ActivityAllTopics.this, ActivityTopicInfo.class, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    class TopicListAdapter extends ListBaseAdapter<TopicMessage> {

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TopicViewHolder holder;
            // Rows are recycled through the view tag, so findViewById runs only when a row is
            // first inflated.
            if (view == null) {
                view = View.inflate(ActivityAllTopics.this, R.layout.item_all_topic, null);
                holder = new TopicViewHolder();
                holder.cover = (ImageView) view.findViewById(R.id.cover);
                holder.title = (TextView) view.findViewById(R.id.topic_title);
                holder.joinNums = (TextView) view.findViewById(R.id.topic_join_nums);
                holder.actNums = (TextView) view.findViewById(R.id.topic_act_nums);
                holder.hostName = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (TopicViewHolder) view.getTag();
            }
            TopicMessage topic = (TopicMessage) getItem(i);
            // The same drawable is passed for all three placeholder arguments of displayImage.
            getService(ImageLoader.class).displayImage(ActivityAllTopics.this, holder.cover, topic.image, R.drawable.default_img3, R.drawable.default_img3, R.drawable.default_img3);
            holder.title.setText(topic.title);
            // view_num fills the join-count field and dynamic_num fills the activity-count field.
            holder.joinNums.setText(topic.view_num);
            holder.actNums.setText(topic.dynamic_num);
            // The host line is the The_host string followed directly by anchor_name, with no
            // separator added.
            holder.hostName.setText(getString(R.string.The_host) + topic.anchor_name);
            return view;
        }

        class TopicViewHolder {
            ImageView cover;
            TextView title;
            TextView joinNums;
            TextView actNums;
            TextView hostName;
        }
    }
}
