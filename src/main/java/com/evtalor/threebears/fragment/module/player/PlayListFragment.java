/*
 * Shows a vertical list of video titles for one page and keeps one row highlighted. The page
 * number comes from the fragment arguments. selectItem stores the wanted position, asks the
 * LoopVideoController to load that page, and then updates the highlight and scroll position. If
 * the view does not exist yet, onCreateView applies the stored index when it runs. A tap on a row
 * goes through PlayListAdapter's listener to the outer OnItemSelectListener.
 */
package com.evtalor.threebears.fragment.module.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.LoopVideoController;
import com.evtalor.threebears.player.VideoDataSource;

import java.util.List;

public class PlayListFragment extends BaseFragment {

    /**
     * Receives the tapped row's view, its adapter position and the id of the video at that
     * position.
     */
    public static interface OnItemSelectListener {
        void onItemClick(View view, int position, String id);
    }

    private static final String TAG = PlayListFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private List<Video> videos;

    /**
     * Page number that onCreate reads from the arguments and that selectItem passes to the
     * controller's loadPage.
     */
    private int pageNum;
    private PlayListAdapter adapter;

    /**
     * Outer listener; the adapter's own listener forwards to it only when it is non-null.
     */
    private OnItemSelectListener listener2;
    /**
     * Selection requested through selectItem, kept here so that onCreateView can apply it when the
     * view is created later.
     */
    private int selectedIndex = -1;

    /**
     * Source of the page's videos; while it is null, selectItem only updates the highlight and the
     * scroll position.
     */
    LoopVideoController loopVideoController;

    public PlayListFragment() {

    }

    /**
     * Stores the page number in the arguments under the key "pageNum", which onCreate reads back;
     * a fragment built another way has no arguments to read.
     */
    public static Fragment newInstance(int pageNum) {
        PlayListFragment fragment = new PlayListFragment();
        Bundle args = new Bundle();
        args.putInt("pageNum", pageNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNum = getArguments().getInt("pageNum");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_media_play_list_model, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Adds 20 pixels above every row except the first; see SpacingDecoration.
        recyclerView.addItemDecoration(new SpacingDecoration(20));
        adapter = new PlayListAdapter();
        recyclerView.setAdapter(adapter);
        // Applies a selection made through selectItem before the view existed.
        adapter.setSelectedPosition(selectedIndex);
        recyclerView.scrollToPosition(selectedIndex);
        // This listener reads listener2 at click time, so setOnItemSelectListener can be called
        // before or after the view is built.
        adapter.setListener(new OnItemSelectListener() {
            @Override
            public void onItemClick(View view, int position, String id) {
                if (listener2 != null) {
                    listener2.onItemClick(view, position, id);
                }
            }
        });
        return rootView;
    }

    public void setLoopVideoController(LoopVideoController loopVideoController) {
        this.loopVideoController = loopVideoController;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener2 = listener;
    }

    /**
     * The adapter and recycler view stay null until onCreateView runs, so the null checks below
     * skip the highlight and scroll, and onCreateView applies the stored index later.
     */
    public void selectItem(final int position) {
        this.selectedIndex = position;
        if (loopVideoController != null) {
            loopVideoController.loadPage(pageNum, new VideoDataSource.LoadCallback() {
                @Override
                public void onLoaded(List<Video> videos, int key) {
                    // Replaces the list reference as a whole, so a full notifyDataSetChanged is
                    // used rather than updates for single rows.
                    PlayListFragment.this.videos = videos;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinished(boolean first) {

                }
            });
        }
        if (adapter != null) {
            adapter.setSelectedPosition(this.selectedIndex);
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Puts a gap of the given pixels above each item whose adapter position is not 0; with 20, row
     * 0 gets no top offset and rows 1, 2 and onward each get 20 pixels above them.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacePx) {
            this.spacing = spacePx;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
            }
        }

    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

    }

    /**
     * Binds titles from the fragment's videos list and tracks one selected row.
     */
    class PlayListAdapter extends RecyclerView.Adapter<TitleViewHolder> {

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_media_play_list_model, parent, false);
            return new TitleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TitleViewHolder holder, final int position) {
            // Runs only for positions below getItemCount, which is 0 while videos is null.
            final Video video = videos.get(position);
            holder.titleView.setText(video.title);
            // Sets the selected flag on every bind, because recycled views would otherwise keep
            // the flag from an earlier row.
            holder.titleView.setSelected(position == selectedPosition);
            holder.titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Moves the highlight before notifying, using the position captured when this
                    // row was bound.
                    setSelectedPosition(position);
                    if (listener != null) {
                        listener.onItemClick(v, position, video.id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos != null ? videos.size() : 0;
        }

        private OnItemSelectListener listener;

        private int selectedPosition = -1; // 选中的item的位置

        public void setListener(OnItemSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Ignores a repeat of the current position; otherwise it rebinds the old and new rows, so
         * a move from 2 to 5 clears row 2 and highlights row 5.
         */
        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition != this.selectedPosition) {
                int oldPosition = this.selectedPosition;
                this.selectedPosition = selectedPosition;
                notifyItemChanged(oldPosition);
                notifyItemChanged(this.selectedPosition);
            }
        }

    }

}
