/*
 * Shows finished downloads from DownloadManager2 in reverse order; a tap plays a cache, and a
 * long-press deletes one after a dialog. In edit mode, taps instead toggle entries in
 * selectedCaches, and the bottom buttons select all or delete the selection on a background task.
 * The fields editMode, selectedCaches, selectAll and refreshEnabled are shared by the fragment,
 * its adapter and the async callbacks. The fragment is registered on EventBus from onCreate to
 * onDestroy, while the view and adapter exist only from onCreateView to onDestroyView. Code that
 * can run outside that window therefore checks the adapter for null.
 */
package com.evtalor.threebears.fragment.module.cache;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlayLandscape;
import com.evtalor.threebears.activity.user.download.ActivityNewMyCache;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.ToggleListener;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 自定义缓存列表，已完成
 */
public class DownloadedFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_empty)
    View mEmptyView;
    @BindView(R.id.lineaer)
    LinearLayout mLinearLayout;

    /**
     * Set to null in onDestroyView, so callbacks and event handlers that may outlive the view test
     * it before use.
     */
    private DownloadedAdapter adapter;
    private boolean editMode = false;
    /**
     * Cleared during deletions so that NativeSpaceChang events arriving meanwhile don't reload the
     * list under the delete loop.
     */
    private boolean refreshEnabled = true;
    /**
     * Holds the same VideoCache objects as the adapter's items, so contains, remove and removeAll
     * depend on VideoCache equality.
     */
    private List<VideoCache> selectedCaches = new ArrayList<>();
    private String logTag=DownloadedFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events can reach downloadSuccess after
        // onDestroyView, when loadData finds the adapter null and does nothing.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in the inherited rootView because initButtons and setEditMode
        // look up views through it.
        rootView= (ViewGroup) inflater.inflate(R.layout.fragment_my_cache_downloaded,container,false);
        ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadData();
    }

    /**
     * The string argument is ignored; any event with this tag triggers a full reload unless a
     * deletion has turned refreshEnabled off.
     */
    @Subscriber(tag = "NativeSpaceChang")
    private void downloadSuccess(String containType) {
        if (refreshEnabled) {
            loadData();
        }
    }

    private void initViews() {
        initRecyclerView();
        initButtons();
    }

    /**
     * True when the next press of the button will select every item, and false when it will clear
     * the selection.
     */
    boolean selectAll;
    private TextView selectAllButton;

    /**
     * Keeps the flag and the button label in step: true shows R.string.Future_generations, and
     * false shows R.string.cancel_all_generations.
     */
    private void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        if (!this.selectAll) {
            selectAllButton.setText(R.string.cancel_all_generations);
        } else {
            selectAllButton.setText(R.string.Future_generations);
        }
    }

    private void initButtons() {
        selectAllButton = (TextView) rootView.findViewById(R.id.all_pause);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses on an empty list do nothing, so the label never flips when there is
                // nothing to select.
                if (!AppUtils.isEmpty(adapter.getItems())) {
                    if (selectAll) {
                        selectedCaches.clear();
                        selectedCaches.addAll(adapter.getItems());
                    } else {
                        selectedCaches.clear();
                    }
                    setSelectAll(!selectAll);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        rootView.findViewById(R.id.all_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs at least one row and a non-empty selection; otherwise no dialog
                // appears.
                if (adapter != null && adapter.getItemCount() != 0 && !AppUtils.isEmpty(selectedCaches)) {
                    StringBuilder sb=new StringBuilder();
                    for (VideoCache cache : selectedCaches) {
                       // Titles longer than the limit are cut and end in "..."; with a limit of
                       // 10, a 15-character title shows its first 10 characters plus "...".
                       // Appending "" makes a null title measure as "null" instead of throwing.
                       int cacheMaxTitleLength = getResources().getInteger(R.integer.cache_max_title_length);
                        if ((cache.title+"").length()<=cacheMaxTitleLength){
                            sb.append(cache.title).append("\n");
                        }else {
                            sb.append(cache.title.substring(0,cacheMaxTitleLength)).append("...\n");
                        }

                    }
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.Whether_or_not_to_delete_1))
                            .setMessage(sb.toString()+"\n"+getString(R.string.Will_delete_local_files_at_the_same_time_1)).setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {@Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.showLoading(getActivity());
                            // File deletion runs off the UI thread; only the final list update is
                            // posted back.
                            TaskExecutor.getInstance().execute(new BaseTask() {
                                @Override
                                public void run() {
                                    refreshEnabled = false;
                                    for (final VideoCache cache : selectedCaches) {
                                        cache.setStatus(-10);
                                        cache.deleteFiles(new ToggleListener() {
                                            @Override
                                            public void onToggled(boolean isSuccess) {
                                                Logger2.log(logTag,"onComplete: isSuccess=" + isSuccess + cache.title);
                                            }
                                        });
                                    }
                                    // Only the folder removal is guarded; an exception there is
                                    // logged, and the finally block still restores refresh and
                                    // updates the list.
                                    try {
                                        // Everything was deleted and nothing is pending: remove the download folders too
                                        if (selectedCaches.size() == adapter.getItemCount() && AppUtils.isEmpty(DownloadManager2.getInstance().getPendingCaches())) {
                                            FileUtils.deleteDirectory(getSystem(PlayerConfig.class).downloadDir);
                                            FileUtils.deleteDirectory(getSystem(PlayerConfig.class).cacheDir);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger2.logError(logTag,"run: " + e.getMessage());
                                    } finally {
                                        // Refresh is restored here, in the finally block, so that
                                        // a failed folder removal cannot leave event reloads
                                        // disabled.
                                        refreshEnabled = true;
                                        runOnUiThreadIfAlive(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.hideLoading();
                                                if (adapter != null) {
                                                    // Removes the deleted items from the shown list
                                                    // directly instead of reloading from
                                                    // DownloadManager2; the null checks cover a view
                                                    // destroyed while the task ran.
                                                    adapter.getItems().removeAll(selectedCaches);
                                                }
                                                selectedCaches.clear();
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                                AppUtils.showToast(R.string.notice_delete_success_1);
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
                }

            }
        });
    }

    private void initRecyclerView() {
        // The empty view stays hidden until loadData finds no downloaded caches.
        TextView mTextView = (TextView) mEmptyView.findViewById(R.id.tv_empty);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.empty_cache,0,0);
        mEmptyView.setVisibility(View.GONE);
        mTextView.setText(R.string.You_do_not_have_a_cache_video_quick_to_cache_the_favorite_video);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getSystem(ColorProvider.class).getColor(R.color.color_line),
                AppUtils.dp2px(0.5f), 1));
        adapter = new DownloadedAdapter();
        mRecyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        Logger2.log(logTag,"initRecyclerView: " + itemAnimator);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, final int position) {
                // Guards against stale positions, such as a click that arrives after the list has
                // shrunk.
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                final VideoCache cache = (VideoCache) adapter.getItem(position);
                // When the cached file is gone from disk, neither playback nor selection happens;
                // a non-cancelable alert is shown instead.
                boolean fileExists = FileUtils.fileExists(cache.filePath);
                if (fileExists) {
                    if (!editMode) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("video", cache);
                        bundle.putBoolean("isSuccess", true);
                        Intent intent = new Intent(getActivity(), ActivityVideoPlayLandscape.class);
                        intent.putExtras(bundle);
                        // Request code 10 is matched in onActivityResult to refresh the rows after
                        // playback.
                        startActivityForResult(intent, 10);
                    } else {
                        if (selectedCaches.contains(cache)) {
                            selectedCaches.remove(cache);
                        } else {
                            selectedCaches.add(cache);
                        }
                        // The label changes only at the ends of the range. With 3 items, selecting
                        // the third makes the size 3, so the label turns to clear-all; removing
                        // the last selection turns it back to select-all. Sizes in between leave
                        // it as it was.
                        if (selectedCaches.size() == 0) {
                            setSelectAll(true);
                        } else if (selectedCaches.size() == adapter.getItemCount()) {
                            setSelectAll(false);
                        }
                        // Redraws only this row, which is enough to update its check icon.
                        adapter.notifyItemChanged(position);
                    }
                } else {
                   AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getActivity());
                    dialogBuilder.setMessage(getString(R.string.Video_cache_path_not_found));
                    dialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.is),null);
                    dialogBuilder.show();
                }


            }
        });
    }

    /**
     * Rebuilds the list from DownloadManager2 in reverse of the manager's order. It does nothing
     * when the adapter is null, that is, before the view is set up or after onDestroyView.
     */
    private void loadData() {
        List<VideoCache> downloadedCaches = DownloadManager2.getInstance().getDownloadedCaches();
        Collections.reverse(downloadedCaches);
        if (adapter != null) {
            // An empty result shows the empty view and hides the list, without replacing the
            // adapter's items.
            if (AppUtils.isEmpty(downloadedCaches)) {
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                adapter.setItems(downloadedCaches);
            }
        }
    }

    /**
     * Called from outside the fragment; it expects the view and adapter to exist, since it reaches
     * rootView and notifies the adapter without null checks.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Falls back to a manual lookup when the bound field is not set.
        if (mLinearLayout == null) {
            mLinearLayout = (LinearLayout) rootView.findViewById(R.id.lineaer);
        }
        if (editMode) {
            mLinearLayout.setVisibility(View.VISIBLE);
            // Entering edit mode resets the button to select-all, because the selection starts
            // empty.
            setSelectAll(true);
        } else {
            // Leaving edit mode drops the selection, so each new edit session starts with nothing
            // checked.
            selectedCaches.clear();
            mLinearLayout.setVisibility(View.GONE);
        }
        // A full redraw is needed because every row shows or hides its check icon according to
        // editMode.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter and nulls it; the null checks elsewhere depend on this as the sign
        // that the view is gone.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the item_my_cache_downloaded row layout and reads the fragment's editMode and
     * selectedCaches to draw each row.
     */
    class DownloadedAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((Holder) holder, position);
        }

        @Override
        public BaseViewHolder newViewHolder(View itemView, int viewType) {
            return createHolder(itemView, viewType);
        }

        public DownloadedAdapter() {
            super(R.layout.item_my_cache_downloaded);
        }

        public Holder createHolder(View view, int viewType) {
            return new Holder(view);
        }

        HistoryManager historyManager;

        {
            // The history service is fetched once per adapter and used for every bind.
            historyManager = ServiceLocator.getInstance().getService(HistoryManager.class);
        }

        public void bindHolder(Holder holder, int position) {
            final VideoCache cache = (VideoCache) getItem(position);
            // The check icon is visible only in edit mode, but its image is still set below, so it
            // is already correct when edit mode turns on.
            if (editMode) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            // The blue icon marks a selected cache and the gray icon an unselected one.
            holder.deleteIcon.setImageResource(selectedCaches.contains(cache) ? R.drawable.icon_choose_blue : R.drawable.icon_choose_gray);

            getSystem(ImageLoader.class).display(getActivity(), holder.img, cache.imageUrl, R.drawable.default_img);
            holder.title.setText(cache.title);
            // The size is shown followed by the R.string.M suffix.
            holder.size.setText(cache.size + getString(R.string.M));
            // Watch history is looked up by cache id; a title drawn as activated means the cache
            // has been played.
            RecentPlayHistory history = historyManager.getHistory(cache.id);
            holder.title.setActivated(history != null);
            if (history != null) {
                // Formats the last watched position together with the cache duration.
                holder.tv_history.setText(getString(R.string.Have_to_watch_to, history.vLastPosStr, cache.duration));
            } else {
                // Clears any text left over from a recycled row whose cache had history.
                holder.tv_history.setText(null);
            }
        }


        /**
         * Binds the row views and adds a long-press that deletes a single cache outside edit mode.
         */
        class Holder extends BaseViewHolder {
            @BindView(R.id.img) ImageView img;
            @BindView(R.id.title) TextView title;
            @BindView(R.id.download_size) TextView size;
            @BindView(R.id.downloaded_delete_icon) ImageView deleteIcon;
            @BindView(R.id.tv_play_history) TextView tv_history;

            public Holder(final View itemView) {
                super(itemView);
                ButterKnife.bind(this,itemView);
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // getAdapterPosition can be negative while a layout is pending, so
                        // out-of-range positions are consumed and ignored.
                        final int position = getAdapterPosition();
                        if (position < 0 || position >= adapter.getItemCount()) {
                            return true;
                        }
                        // In edit mode a long-press is still consumed but does nothing.
                        if (!editMode) {
                            final VideoCache cache = (VideoCache) adapter.getItem(position);
                            ActivityNewMyCache.initDialog(getActivity(), cache, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.showLoading(getActivity());
                                    // Turns off event reloads until the deleteCache callback
                                    // finishes, so the list isn't reset mid-delete.
                                    refreshEnabled = false;
                                    cache.setStatus(-10);
                                    cache.deleteCache(new ToggleListener() {
                                        @Override
                                        public void onToggled(final boolean isSuccess) {
                                            // The deleteCache callback may arrive on another
                                            // thread, so the UI work is posted to the main thread.
                                            runOnUiThreadIfAlive(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppUtils.hideLoading();
                                                    Logger2.log(logTag,"onComplete: " + isSuccess + " getWidth=" + itemView.getWidth());
                                                    refreshEnabled = true;
                                                    String title = cache.title;
                                                    // The toast shortens the title to its first 10
                                                    // characters; for example, a 14-character title
                                                    // shows only its first 10.
                                                    final int MAX_TIPS_LENGTH = 10;
                                                    if (!TextUtils.isEmpty(cache.title) && cache.title.length() > MAX_TIPS_LENGTH) {
                                                        title = cache.title.substring(0, MAX_TIPS_LENGTH);
                                                    }
                                                    if (adapter != null) {
                                                        // Uses the position captured at long-press time for
                                                        // the animation, while the list removal is done by
                                                        // object.
                                                        adapter.notifyItemRemoved(position);
                                                        adapter.getItems().remove(cache);
                                                    }
                                                    showToast(title + getString(R.string.delete_success));
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                        // Returning true consumes the long-press in every branch, so a click never
                        // follows it.
                        return true;
                    }
                });
            }
        }
    }


    /**
     * Drops the runnable when the fragment is detached or its activity is finishing, so late
     * callbacks don't touch a dead UI.
     */
    private void runOnUiThreadIfAlive(Runnable runnable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 comes from starting playback; a full redraw lets rows pick up new watch
        // history.
        if (requestCode == 10) {
            Logger2.log(logTag,"onActivityResult: ");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


}
