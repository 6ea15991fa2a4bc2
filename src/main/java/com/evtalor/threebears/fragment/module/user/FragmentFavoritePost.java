/*
 * Shows a paged list of the current user's posts: those they favorited, or those they published
 * when the "isMine" argument is true. onViewCreated reads the flag, setupViews builds the list and
 * refresh layout, and loadPosts sends a MyPublishRequest whose page and page size come from the
 * refresh layout. The first page replaces the rows and later pages are appended. Tapping a row
 * opens ActivityTheme with the post's fields. In favorites mode a long press asks for
 * confirmation, then sends a favorite toggle and drops the row. deleteAll, called through
 * ActivityFavorites.DeleteAllListener, clears every favorited post on the server and empties the
 * list.
 */
package com.evtalor.threebears.fragment.module.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.CollectionUtils;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.activity.user.userinfo.ActivityFavorites;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdTypeRequest;
import com.evtalor.threebears.model.request.ListRequest;
import com.evtalor.threebears.model.request.ItemStatus;
import com.evtalor.threebears.model.request.MyPublishRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ConfirmDialog;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子和收藏的帖子公用的列表
 * 通过[isMine]判断所需要加载的数据类型是用户收藏或是用户发布的帖子数
 *
 * @see ActivityFavorites
 */

public class FragmentFavoritePost extends BaseFragment implements ActivityFavorites.DeleteAllListener {
    private MyAdapter adapter;
    private AutoLoadRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /** 是否为我发布的帖子 **/
    private boolean isMine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.view_autoload_recycler, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is null when the fragment was created without arguments; the resulting
        // exception is caught and the list falls back to favorites mode.
        try {
            isMine = getArguments().getBoolean("isMine", false);
        } catch (Exception e) {
            isMine = false;
        }

        // setupViews must run first, because loadPosts reads the page counter from refreshLayout
        // and fills the adapter.
        setupViews();
        loadPosts();
    }

    private void setupViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // A 10dp white divider separates the post cards; its color is read once, when the divider
        // is built.
        recyclerView.addItemDecoration(new DividerItemDecoration(getSystem(ColorProvider.class).getColor(R.color.color_white), AppUtils.dpToPx(10.0f), 1));
        // The layout must place the recycler view directly inside an AutoLoadRefreshLayout, or
        // this cast fails.
        refreshLayout = (AutoLoadRefreshLayout) recyclerView.getParent();
        refreshLayout.setEnabled(true);
        refreshLayout.setEmptyText("您还没有发布帖子，快去发布吧!");
        refreshLayout.setEmptyDrawable(R.drawable.empty_favorite);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Must follow the adapter's creation, since setupListeners attaches the row click listener
        // to it.
        setupListeners();
    }

    /**
     * Pull-to-refresh and load-more both call this unchanged, so the page fetched is whatever the
     * refresh layout's page counter holds at call time.
     */
    protected void loadPosts() {
        MyPublishRequest req ;
        // Published mode sends the "Mine"/"myUserPublish" request; favorites mode uses the
        // request's default constructor.
        if(isMine){
            req = new MyPublishRequest("Mine","myUserPublish");
        }else{
            req = new MyPublishRequest();
        }
         req.page = "" + refreshLayout.getPageCount();
         req.pagesize = "" + refreshLayout.getPageSize();
        req.id = getSystem(UserManager.class).getUserId();
        req.type = "bbs";
        getSystem(HttpService.class).send(this, req, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> data, ResponseError err) {
                super.onSuccess(data, err);
                // isFirstPage decides between replacing and appending, so a refresh drops the old
                // rows instead of repeating them.
                if (refreshLayout.isFirstPage()) {
                    adapter.setItems(data);
                } else {
                    adapter.addItems(data);
                }
                refreshLayout.setLoadOver(data);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                // After a failure finishLoad ends the loading state and the current rows stay as
                // they were.
                refreshLayout.finishLoad();
            }
        });

    }

    private void setupListeners() {
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadPosts();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View content, int statusType) {
                loadPosts();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Video data = adapter.getItem(pos);
                Bundle bundle = new Bundle();
                bundle.putString("id", data.id);
                bundle.putString("title", data.title);
                // Only the first gallery image is passed on, and the "image" key is left out when
                // the gallery is empty.
                if (!AppUtils.isEmpty(data.gallery))
                    bundle.putString("image", data.gallery.get(0));
                bundle.putString("content", data.intro);
                bundle.putString("num", data.comment_num);
                bundle.putString("like_num", data.like_num);
                bundle.putString("status", data.status);
                ToastUtils.startActivity(getContext(), ActivityTheme.class, bundle);
            }
        });
    }

    class MyAdapter extends HeadFootRecyclerAdapter<MyAdapter.ViewHolder, Video> {
        public MyAdapter() {
            super(R.layout.item_user_post);
        }

        @Override
        public ViewHolder newViewHolder(View v, int viewType) {
            return new ViewHolder(v);
        }

        @Override
        public void bindItemView(ViewHolder holder, int pos, int type) {
            // Each bound post is marked as favorited on every bind, in both modes; deletePost
            // later toggles from this value.
            Video data = getItem(pos);
            data.fav_status = "1";
            if (CollectionUtils.isEmpty(data.gallery)) {//没有图片 , 展示无图的只有 文字和标题
                holder.imageLayout.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);
                // An empty intro hides the content row instead of leaving a blank line under the
                // title.
                if (TextUtils.isEmpty(data.intro)) {
                    holder.noContent.setVisibility(View.GONE);
                }else {
                    holder.noContent.setVisibility(View.VISIBLE);
                    holder.noContent.setText(ToastUtils.formatText(data.intro));
                }
                holder.noTitle.setText(ToastUtils.formatText(data.title));
            } else {//有图片 , 使用原来的布局
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);
                // Only the first gallery image is loaded, and the same drawable fills all three
                // placeholder slots passed to display.
                ImageLoader imageLoader = getService(ImageLoader.class);
                imageLoader.display(FragmentFavoritePost.this, holder.cover, data.gallery.get(0),
                        R.drawable.play_single_cover, R.drawable.play_single_cover, R.drawable.play_single_cover);
                holder.title.setText(ToastUtils.formatText(data.title));
                holder.content.setText(ToastUtils.formatText(data.intro));
            }
            // Badges are drawn only for published posts. "1" and "2" show the logo image; any
            // other value, null included, shows the fail text. Both views are set on every bind,
            // so a recycled holder never keeps the badge of the row it showed before.
            if (isMine) {
                if ("1".equals(data.status)) {
                    holder.logo.setVisibility(View.VISIBLE);
                    holder.fail.setVisibility(View.GONE);
                    //正在审核中
                    holder.logo.setImageResource(R.drawable.ico_wdfb_shenhezhong);
                } else if ("2".equals(data.status)) {
                    holder.logo.setVisibility(View.VISIBLE);
                    holder.fail.setVisibility(View.GONE);
                    //已发布成功
                    holder.logo.setImageResource(R.drawable.ico_wdfb_yifabu);
                } else {
                     holder.logo.setVisibility(View.GONE);
                     holder.fail.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The constructor fills these fields with ButterKnife.bind, so every id here must exist in
         * item_user_post.
         */
        class ViewHolder extends BaseViewHolder {
            @BindView(R.id.cover)
            ImageView cover;
            @BindView(R.id.content)
            TextView content;
            @BindView(R.id.title)
            TextView title;
            @BindView(R.id.no_image)
            LinearLayout noImage;
            @BindView(R.id.no_title)
            TextView noTitle;
            @BindView(R.id.no_content)
            TextView noContent;
            @BindView(R.id.imageLayout)
            RelativeLayout imageLayout;
            @BindView(R.id.parent)
            LinearLayout mParent;
            @BindView(R.id.logo)
            ImageView logo;
            @BindView(R.id.fail)
            TextView fail;


            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Long-press deletion is attached only in favorites mode; isMine is read once,
                // when the holder is created.
                if(!isMine){
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ServiceLocator.getInstance().lookup(LoginNavigator.class).showConfirmDialog(getActivity(), getString(R.string.sure_to_delete_post), new ConfirmDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(Dialog dialog, View btn, String tag) {
                                    // The position is read when the confirm button is pressed, so
                                    // a holder reused for another row deletes the row it shows
                                    // now.
                                    deletePost(ViewHolder.this.getLayoutPosition(), adapter.getItem(ViewHolder.this.getLayoutPosition()));
                                    dialog.dismiss();
                                }
                            }, new ConfirmDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(Dialog dialog, View btn, String tag) {
                                    dialog.dismiss();
                                }
                            });


                            // Returning true consumes the long press, so the row's click listener
                            // does not also fire.
                            return true;
                        }
                    });
                }
            }

        }
    }

    /**
     * Shows a loading dialog and sends a one-item collectUserPublish request for this post with
     * type "7". On success it drops the post from the adapter; onComplete hides the dialog.
     */
    protected void deletePost(final int pos, final Video data) {
        AppUtils.showLoading(getActivity());
        ListRequest req = new ListRequest("User", "collectUserPublish");
        req.list = new ArrayList<>();
        // The flag sent is AppUtils.toggleFavorite applied to fav_status, which bindItemView set
        // to "1".
        ItemStatus status = new ItemStatus(data.id, AppUtils.toggleFavorite(data.fav_status));
        status.type = "7";
        req.list.add(status);
        getSystem(HttpService.class).send(this, req, new BaseRequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> list, ResponseError err) {
                super.onSuccess(list, err);
                AppUtils.showToast(err.message);
                // Removal is by object rather than by pos, and notifyDataSetChanged redraws every
                // row.
                adapter.getItems().remove(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                AppUtils.showToast(error.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppUtils.dismissLoading();
            }
        });
    }


    @Override
    public void deleteAll() {
        // One "all_collect_user_bbs" request clears every favorited post on the server at once.
        IdTypeRequest req = new IdTypeRequest("User", "userCommentDel");
        req.type = "all_collect_user_bbs";
        AppUtils.showLoading(getActivity());
        getSystem(HttpService.class).send(this, req, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String data, ResponseError err) {
                super.onSuccess(data, err);
                // setItems receives null here; the redraw waits for onComplete, which also hides
                // the loading dialog.
                adapter.setItems(null);
                refreshLayout.finishLoad();
                ToastUtils.show(err.message);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                showToast(error.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                adapter.notifyDataSetChanged();
                AppUtils.dismissLoading();
            }
        });
    }

}
