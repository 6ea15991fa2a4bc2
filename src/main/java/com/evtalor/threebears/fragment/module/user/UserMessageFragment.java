/*
 * Shows a paged list of one user's replies, each row giving the reply time, the post title and the
 * reply text, and opens the post screen when a row is tapped. onCreateView reads the user id and
 * the block and self flags from the arguments, builds the list through initViews, then asks for
 * the first page. The refresh and load-more callbacks run the same loadMessages, which takes its
 * page number and size from the AutoLoadRefreshLayout. Each response is passed back to that layout
 * and then either replaces or extends the adapter's items.
 */
package com.evtalor.threebears.fragment.module.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.TypedIdListRequest;
import com.evtalor.threebears.model.resp.Message;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class UserMessageFragment extends BaseFragment {

    private String tag = "FragmentUserMessage";
    private String userId;
    private boolean isMySelf = false;
    private AutoLoadRefreshLayout refreshLayout;
    private MessageAdapter adapter;
    /**
     * Read from the arguments; when true, loadMessages sends no request and only calls finishLoad,
     * so the list keeps the rows it has, which is none right after creation.
     */
    private boolean isBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_anchor_message, container, false);
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle; a missing "id" leaves userId null and it is sent that way.
        userId = getArguments().getString("id");
        isBlock = getArguments().getBoolean("isBlock", false);
        isMySelf = getArguments().getBoolean("isMySelf", false);


        // initViews must run before loadMessages, because loadMessages reads the page count and
        // size from refreshLayout, which initList assigns.
        initViews();
        loadMessages();
        return rootView;
    }

    private void loadMessages() {
        if (isBlock) {
            refreshLayout.finishLoad();
        } else {
            TypedIdListRequest request = new TypedIdListRequest("Mine", "myReplyUserPublish");
            request.id = userId;
            // Page number and size travel as decimal strings, so a layout reporting page 2 with
            // size 20 sends "2" and "20".
            request.page = refreshLayout.getPageCount() + "";
            request.pagesize = refreshLayout.getPageSize() + "";
            request.type = "bbs";
            getSystem(HttpService.class).sendRequest(getContext(), request, new BaseRequestCallback<List<Message>>() {

                @Override
                public void onSuccess(List<Message> res,
                                        ResponseError e) {
                    super.onSuccess(res, e);
                    refreshLayout.setLoadOver(res);
                    // The layout's first-page state decides the merge: after a refresh the page
                    // replaces the list via setItems, after a load-more it is appended via
                    // addItems.
                    if (refreshLayout.isFirstPage()) {
                        adapter.setItems(res);
                    } else {
                        adapter.addItems(res);
                    }
                }

                @Override
                public void onFailure(ResponseError e) {
                    super.onFailure(e);
                    // On failure only the layout's loading state is ended; the adapter is not
                    // touched, so rows already shown stay.
                    refreshLayout.finishLoad();
                }

            });
        }
    }

    private void initViews() {
        hideHeaderViews();
        initList();
    }

    private void initList() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The refresh layout is taken as the ListView's direct parent in activity_anchor_message,
        // so this cast depends on that nesting.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyText(getString(R.string.empty_user_space_message));
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_message);
        adapter = new MessageAdapter(null);
        listView.setAdapter(adapter);
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadListView, View view, int loadTimes) {
                loadMessages();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped message's fields are copied into the bundle for the post screen;
                // "image" is set only from the first gallery entry and left out when the gallery
                // is empty.
                Message message = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", message.id);
                bundle.putString("title", message.title);
                if (!AppUtils.isEmpty(message.gallery)) {
                    bundle.putString("image", message.gallery.get(0));
                }
                bundle.putString("content", message.intro);
                bundle.putString("status", message.status);
                bundle.putString("cid", message.cate_id);
                bundle.putString("num", message.comment_num);
                bundle.putString("like_num", message.like_num);
                ToastUtils.startActivity(getContext(),ActivityTheme.class, bundle);
            }
        });
    }

    /**
     * activity_anchor_message also carries a header, a send control and divider lines; hiding them
     * leaves only the list. The underline is made INVISIBLE rather than GONE, so it still takes up
     * its space.
     */
    private void hideHeaderViews() {
        rootView.findViewById(R.id.text_message).setVisibility(View.GONE);
        rootView.findViewById(R.id.cancel_fragment).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_under_newmessage).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.sendmessage).setVisibility(View.GONE);
        rootView.findViewById(R.id.topline).setVisibility(View.GONE);
    }

    public class MessageAdapter extends ListBaseAdapter<Message> {


        public MessageAdapter(List<Message> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its three text views cached in a MessageViewHolder stored
            // as the view's tag, and a reused row takes its holder back from the tag, so
            // findViewById runs once per inflated row.
            MessageViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(UserMessageFragment.this.getContext(), R.layout.item_reply_bbs, null);
                holder = new MessageViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.contentView = (TextView) convertView.findViewById(R.id.reply_content);
                holder.titleView = (TextView) convertView.findViewById(R.id.reply_title);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            Message item = getItem(position);
            holder.timeView.setText(item.reply_time);
            holder.titleView.setText(ToastUtils.formatText(item.title));
            // item.reply is dereferenced without a check, so every message in the list needs a
            // reply object.
            holder.contentView.setText(ToastUtils.formatText(item.reply.content));
            return convertView;
        }

        class MessageViewHolder {
            TextView timeView;
            TextView titleView;
            TextView contentView;
        }


    }
}
