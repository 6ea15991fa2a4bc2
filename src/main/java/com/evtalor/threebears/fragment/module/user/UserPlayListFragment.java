/*
 * Shows a paged list of a user's play lists, either the ones they made or, when the isFav argument
 * is set, the ones they collected, and handles deleting them. onCreateView reads the arguments,
 * sets up the list in initList and requests the first page through loadPlayLists, which the paging
 * callbacks re-run with the page state held by the AutoLoadRefreshLayout. A tap logs a statistics
 * event and opens the play list's detail screen. A long press opens a confirm dialog that, for the
 * owner, deletes the album through deleteAlbum and, for a favorites list, un-collects it through
 * removeFavorite. deleteAll is the DeleteAllListener hook that clears every collected album at
 * once.
 */
package com.evtalor.threebears.fragment.module.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityFavorites;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.request.IdTypeRequest;
import com.evtalor.threebears.model.request.ItemStatus;
import com.evtalor.threebears.model.request.ListRequest;
import com.evtalor.threebears.model.request.MultiIdRequest;
import com.evtalor.threebears.model.request.TypedIdPagedRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ConfirmDialog;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class UserPlayListFragment extends BaseFragment implements ActivityFavorites.DeleteAllListener {
    /**
     * Set from the "isFav" argument; it selects the request method, the empty text and which
     * long-press action applies.
     */
    private boolean isFav;
    private String userId;
    private boolean isMySelf = false;
    private PlayListAdapter adapter;
    private AutoLoadRefreshLayout refreshLayout;
    /**
     * When true, loadPlayLists sends no request and only calls finishLoad on the layout.
     */
    private boolean isBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.view_autoload_list, container, false);
        userId = getArguments().getString("id");
        isBlock = getArguments().getBoolean("isBlock", false);
        isMySelf = getArguments().getBoolean("isMySelf", false);
        isFav = getArguments().getBoolean("isFav", false);
        // initViews runs first because loadPlayLists and the click handlers use refreshLayout and
        // adapter, which initList creates.
        initViews();
        loadPlayLists();
        return rootView;
    }

    private void loadPlayLists() {
        if (isBlock) {

            refreshLayout.finishLoad();
        } else {
            TypedIdPagedRequest request;
            // Own play lists use myAlbum with no type; collected ones use myCollectUserPublish
            // with type "album".
            if (!isFav) {
                request = new TypedIdPagedRequest("Mine", "myAlbum");
            } else {
                request = new TypedIdPagedRequest("Mine", "myCollectUserPublish");
                request.type = "album";
            }
            // With no "id" argument the logged-in user's id is used and stored back in the field,
            // so later pages and the "uid" passed on item click use it as well.
            if (TextUtils.isEmpty(userId)) {
                userId = getSystem(UserManager.class).getUserId();
            }
            request.id = userId;
            // Paging values come from the layout and are sent as strings, e.g. page 3 becomes "3".
            request.page = refreshLayout.getPageCount() + "";
            request.pagesize = refreshLayout.getPageSize() + "";
            getSystem(HttpService.class).sendRequest(getContext(), request, new BaseRequestCallback<List<PlaySingleEntity>>() {

                @Override
                public void onSuccess(List<PlaySingleEntity> res, ResponseError e) {
                    super.onSuccess(res, e);
                    refreshLayout.setLoadOver(res);
                    // setLoadOver sees each page first; a first-page response then replaces the
                    // adapter's items and any later page is appended.
                    if (refreshLayout.isFirstPage()) {
                        adapter.setItems(res);
                    } else {
                        adapter.addItems(res);
                    }
                }

                @Override
                public void onFailure(ResponseError e) {
                    super.onFailure(e);
                    // Failure ends the loading state and leaves the current rows in place.
                    refreshLayout.finishLoad();

                }

            });
        }

    }

    private void initViews() {
        initList();
    }

    private void initList() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The list itself is painted white while its parent refresh layout gets the page_bg
        // colour.
        listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.color_white));
        adapter = new PlayListAdapter(null);
        listView.setAdapter(adapter);
        // The refresh layout is taken as the list's parent view, so the cast depends on that
        // nesting in view_autoload_list.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setBackgroundResource(R.color.page_bg);
        //设置下拉刷新无效
        refreshLayout.setEnabled(false);
        // The empty text follows the list type: a fixed text for favorites, the
        // empty_create_paly_list string for own play lists.
        if (isFav) {
            refreshLayout.setEmptyText("还没有收藏任何播单");
        } else {
            refreshLayout.setEmptyText(getString(R.string.empty_create_paly_list));
        }
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_playlist);
        // Both paging callbacks load through the same method; which page is fetched depends on the
        // layout's page count.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadPlayLists();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadListView, View view, int loadTimes) {
                loadPlayLists();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //记录点击播单事件
                getSystem(StatisticsService.class).recordEvent("album", adapter.getItem(position).getId(), "2");
                // 跳转播单详情页面
                Bundle bundle = new Bundle();
                // The detail screen receives the album id and userId; when the "id" argument was
                // empty, userId holds whatever loadPlayLists filled in.
                bundle.putString("play_id", adapter.getItem(position).getId());
                bundle.putString("uid", userId);
                ToastUtils.startActivity(getContext(),ActivityPlayAlbumInfo.class, bundle);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The owner and favorites checks are independent, so each flag that is set opens
                // its own confirm dialog; with neither flag the long press is only consumed.
                if (isMySelf) {
                    //弹出删除播单对话框
                    confirmDelete(getString(R.string.user_delete_play_list), position);
                }
                if (isFav) {
                    ServiceLocator.getInstance().getSystem(LoginNavigator.class).showConfirmDialog(getContext(), getString(R.string.sure_to_delete_post), new ConfirmDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(Dialog dialog, View view, String id) {
                                    // position is captured when the dialog opens; the entity is
                                    // looked up only when the confirm button is pressed.
                                    removeFavorite(adapter.getItem(position));
                                    dialog.dismiss();
                                }
                            }, new ConfirmDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(Dialog dialog, View view, String id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }

                // Returning true marks the long press as handled, so the ListView does not also
                // fire the item click that would open the detail screen.
                return true;
            }
        });

    }

    /**
     * Un-collects one play list: the request carries a single ItemStatus built from the entity id,
     * and the row leaves the adapter only after the server reports success.
     */
    private void removeFavorite(final PlaySingleEntity entity) {
        AppUtils.showProgressDialog(getContext());
        ListRequest request = new ListRequest("User", "collectUserPublish");
        request.list = new ArrayList<ItemStatus>();
        ItemStatus item = new ItemStatus(entity.getId(), "0");
        item.type = "5";
        request.list.add(item);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Game>>() {

            @Override
            public void onSuccess(List<Game> res, ResponseError e) {
                super.onSuccess(res, e);
                AppUtils.showToast(e.message);
                // The entity is removed by object rather than by index, so the matching row goes
                // even if positions shifted while the request ran; the list is then redrawn.
                adapter.getItems().remove(entity);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(ResponseError e) {
                super.onFailure(e);
                AppUtils.showToast(e.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The progress dialog opened at the start is closed here, so neither onSuccess nor
                // onFailure has to close it.
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Deletes the owner's album at a list position: a null item yields no request, otherwise a
     * one-element MultiIdRequest with the album id is sent and the row is dropped on success.
     */
    private void deleteAlbum(final int position) {
        PlaySingleEntity entity = adapter.getItem(position);
        if (entity != null) {
            AppUtils.showProgressDialog(getContext());
            MultiIdRequest request = new MultiIdRequest("User", "albumDel");
            request.multi = new MultiIdRequest.MultiId[1];
            MultiIdRequest.MultiId multiId = request.new MultiId();
            multiId.id = entity.getId();
            request.multi[0] = multiId;
            getSystem(HttpService.class).sendRequest(getContext(), request, new BaseRequestCallback() {
                @Override
                public void onSuccess(Object res, ResponseError e) {
                    super.onSuccess(res, e);
                    showToast(e.message);
                    // The row is removed by index, using the position captured when the long press
                    // happened, not by the entity object.
                    adapter.getItems().remove(position);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(ResponseError e) {
                    super.onFailure(e);
                    showToast(e.message);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppUtils.dismissProgressDialog();
                }
            });
        }
    }


    /**
     * Shows a confirm dialog titled with the prompt string and the given text as its message; only
     * the confirm button calls deleteAlbum, the other just closes the dialog.
     */
    public void confirmDelete(String context, final int position) {
        getSystem(LoginNavigator.class).showConfirmDialog(getContext(), getString(R.string.prompt),
                context,
                new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, View view, String id) {
                        deleteAlbum(position);
                        dialog.dismiss();
                    }
                }, new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, View view, String id) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Clears every collected album in one request typed "all_collect_user_album"; on success the
     * adapter is reset and the layout's loading ends, while the redraw and the progress dialog
     * dismissal sit in onFinish.
     */
    @Override
    public void deleteAll() {
        IdTypeRequest request = new IdTypeRequest("User", "userCommentDel");
        request.type = "all_collect_user_album";
        AppUtils.showProgressDialog(getContext());
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<String>() {

            @Override
            public void onSuccess(String res, ResponseError e) {
                super.onSuccess(res, e);
                // null is the same value the adapter was constructed with in initList.
                adapter.setItems(null);
                refreshLayout.finishLoad();
                ToastUtils.showToast(e.message);
            }

            @Override
            public void onFailure(ResponseError e) {
                super.onFailure(e);
                showToast(e.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                adapter.notifyDataSetChanged();
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Binds each play list row to its title, cover image and a video count label, reusing rows
     * through PlayListViewHolder.
     */
    private class PlayListAdapter extends ListBaseAdapter<PlaySingleEntity> {

        public PlayListAdapter(List<PlaySingleEntity> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayListViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(UserPlayListFragment.this.getContext(), R.layout.item_user_play_list, null);
                holder = new PlayListViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.play_list_title);
                holder.nameView = (TextView) convertView.findViewById(R.id.play_list_name);
                holder.coverView = (ImageView) convertView.findViewById(R.id.play_list_img);
                convertView.setTag(holder);
            } else {
                holder = (PlayListViewHolder) convertView.getTag();
            }
            PlaySingleEntity play = getItem(position);
            holder.titleView.setText(ToastUtils.formatText(play.getTitle()));
            // The image loader is tied to this fragment and gets the same play_single_cover
            // drawable for all three fallback arguments, so every fallback shows the default play
            // list cover.
            ImageLoader imageLoader = getService(ImageLoader.class);
            imageLoader.loadImage(UserPlayListFragment.this, holder.coverView, play.getImageUrl(), R.drawable.play_single_cover, R.drawable
                    .play_single_cover, R.drawable.play_single_cover);
            // The count is appended straight after the user_video_nums label with no separator,
            // e.g. a count of 12 yields the label text immediately followed by "12".
            holder.nameView.setText(UserPlayListFragment.this.getString(R.string.user_video_nums) + play.getVideoCount() + "");
            return convertView;
        }

        /**
         * Caches the three row views so a recycled row needs no findViewById calls.
         */
        class PlayListViewHolder {
            private TextView titleView;
            private TextView nameView;
            private ImageView coverView;
        }

    }


}
