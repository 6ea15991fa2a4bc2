/*
 * Shows the episodes of a looping playlist in a horizontal list. Episodes are loaded page by page
 * from a VideoDataSource that must be passed in through setLoopController. loadLoopVideos loads
 * the current page and scrolls to the playing item. A scroll listener then loads earlier pages
 * near the start and later pages near the end, and LoopPageState tracks them. Tapping an episode
 * passes it to the host activity as a VideoUpdateListener. The "more" text opens a
 * FlashChoiceFragment that shares the same data source.
 */
package com.evtalor.threebears.fragment.module.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter.PlayerChoiceAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoDataSource;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;

import java.util.Collection;
import java.util.List;

/**
 * 播放页-循环播放选集列表
 */

public class PlayerChoiceFragment extends BaseFragment {

    private static final String TAG = PlayerChoiceFragment.class.getSimpleName();
    private PlayerChoiceAdapter loopAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Video video;
    private LoopPageState pageState;
    private TextView moreText;

    /**
     * Supplies the pages. It is set from outside by setLoopController and stays null until then,
     * so loadLoopVideos does nothing before that call.
     */
    private VideoDataSource loopController2;

    /**
     * The host activity, cast in onAttach; taps on episodes are passed to it.
     */
    private VideoUpdateListener loopController;

    public static PlayerChoiceFragment newInstance (Video video){
        Bundle args = new Bundle();
        args.putSerializable("key_video",video);
        PlayerChoiceFragment playerChoiceFragment = new PlayerChoiceFragment();
        playerChoiceFragment.setArguments(args);
        return playerChoiceFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = (Video) getArguments().getSerializable("key_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_player_choice,container,false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement VideoUpdateListener, or this cast throws when the fragment is
        // attached.
        loopController = (VideoUpdateListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moreText = (TextView) rootView.findViewById(R.id.tv_more);
        moreText.setVisibility(View.VISIBLE);
        moreText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_right_blue,0);
        TextView textTitle = (TextView) rootView.findViewById(R.id.tv_title);
        textTitle.setText(R.string.user_play_list);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        loopAdapter = new PlayerChoiceAdapter();
        recyclerView.setAdapter(loopAdapter);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计循环播放选集播放量
                getService(StatisticsService.class).reportEvent("loop", "2",null);
                // The overlay gets the same data source, so it pages through the same playlist.
                FlashChoiceFragment 	flashChoice  = ((FlashFragmentHost)getActivity()).showFlashFragment(FlashChoiceFragment.class);
                flashChoice.setPageSource(loopController2);
            }
        });

        // Loads only if setLoopController was already called. Otherwise the list is filled later,
        // from onCreateData.
        loadLoopVideos();

        loopAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Video video = (Video) loopAdapter.getItem(position);
                if (video != null ) {
                    // Marks the tapped video as selected and passes it to the host with true. Then
                    // every row is redrawn so the previous highlight clears.
                    loopAdapter.setSelectedId(video.id);
                    loopController.onUpdateVideo(video, true);
                    loopAdapter.notifyDataSetChanged();
                    // 统计视频，lp参数为102
                    getService(StatisticsService.class).reportEvent("video", video.id,"102");
                }
            }
        });

        // 滑动时，每滑动到第一个或者倒数两个进行加载数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pageState == null) {
                    return;
                }
                int firstVPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVPosition = layoutManager.findLastVisibleItemPosition();
                int total = layoutManager.getItemCount();
                int nextLoadPage = -1;
                String direction = " ";

                // Near the start (first visible position 0 or 1), the page before prevPage is
                // requested. Near the end (last visible position within two of the item count,
                // e.g. 18 of 20), the page after nextPage is requested. Each scroll event checks
                // the start first and requests at most one page. A direction is skipped while its
                // previous load is still pending.
                if (firstVPosition <= 1) {
                    synchronized (recyclerView) {
                        if (pageState.hasPrevPage()) {
                            // Clearing the flag before loading keeps hasPrevPage false until
                            // onLoaded sets it back. Repeated scroll events therefore do not ask
                            // for the same page twice. For example, starting at page 3, the first
                            // trigger loads page 2 and further triggers wait for it.
                            pageState.firstLoadDone = false;
                            pageState.prevPage--;
                            nextLoadPage = pageState.prevPage;
                            direction = " " + getString(R.string.forward) + nextLoadPage;
                        }
                    }
                } else if (lastVPosition >= (total - 2)) {
                    synchronized (recyclerView) {
                        if (pageState.hasNextPage()) {
                            pageState.endLoadDone = false;
                            pageState.nextPage++;
                            nextLoadPage = pageState.nextPage;
                            direction = " " + getString(R.string.backward) + nextLoadPage;
                        }
                    }
                }

                // nextLoadPage stays -1 when neither branch started a load.
                if (nextLoadPage >= 0 &&
                        (!pageState.endLoadDone || !pageState.firstLoadDone)) {
                    Logger2.debug(TAG, "onScrolled: first=" + firstVPosition + " lastVP=" + lastVPosition
                            + direction
                            + " isFirstLoadOver=" + pageState.firstLoadDone
                            + " isEndLoadOver=" + pageState.endLoadDone);
                    loopController2.loadPage(nextLoadPage, new VideoDataSource.SimpleLoadCallback() {
                        @Override
                        public void onLoaded(List<Video> data, int page) {
                            Logger2.debug(TAG, "onSuccess: size=" + AppUtils.size((Collection) data)
                                    + " page=" + page
                                    + " ScrollX="+PlayerChoiceFragment.this.recyclerView.getScrollX()+" "+PlayerChoiceFragment.this.recyclerView.getVerticalScrollbarPosition());
                            // The returned page number decides where the data goes: prevPage data
                            // is inserted at the front and nextPage data is appended. If the data
                            // is empty or the page matches neither, the flag stays false and that
                            // direction loads no more.
                            if (page == pageState.prevPage && !AppUtils.isEmpty(data)) {
                                loopAdapter.insertItems(0, data);
                                pageState.firstLoadDone = true;
                            } else if (page == pageState.nextPage && !AppUtils.isEmpty(data)) {
                                loopAdapter.addItems(data);
                                pageState.endLoadDone = true;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置循环播放的数据接口
     */
    public void setLoopController(VideoDataSource controller) {
        // Must be called before the view is created or before onCreateData runs; otherwise no
        // episodes load.
        this.loopController2 = controller;
        Logger2.debug(TAG, "setILoopVideoController: " + loopController2);
    }

    // ---------------------------加载循环播放视频列表-------------------------------------------
    private void loadLoopVideos() {
        // Each guard covers a step that may not have happened yet: view created, Video received,
        // data source set. Whichever of onViewCreated and onCreateData runs last does the load.
        if (moreText == null || video == null || loopController2 == null) {
            return;
        }
        // video.loop must be non-null here. Its episode count is placed between two string
        // resources.
        moreText.setText(getString(R.string.common) + video.loop.video_num + getString(R.string.period));
        loopAdapter.setSelectedId(video.id);
        // Each call builds a fresh LoopPageState with both page cursors at the data source's
        // current page. Earlier cursors and flags are discarded.
        pageState = new LoopPageState();
        pageState.prevPage = pageState.nextPage = loopController2.getCurrentPage();
        pageState.totalPages = loopController2.getCount();

        loopController2.loadPage(loopController2.getCurrentPage(), new VideoDataSource.SimpleLoadCallback() {
            @Override
            public void onLoaded(List<Video> data, int page) {
                loopAdapter.setItems(data);
                Logger2.debug(TAG, "onSuccess: " + AppUtils.size((Collection) data)
                        + " page=" + page
                        + " Position=" + loopController2.getPositionInPage());
                // After the first page arrives, the list jumps to the playing video's index within
                // that page.
                recyclerView.scrollToPosition(loopController2.getPositionInPage());
            }
        });
    }

    /**
     * 加载循环播放页数状态
     */
    class LoopPageState {

        /**
         * Page 0 is the lowest page hasPrevPage allows. prevPage and nextPage are the outermost
         * pages requested so far, and totalPages holds the data source's getCount() value.
         */
        final int firstPage = 0;
        int prevPage;
        int nextPage;
        int totalPages;
        /**
         * True means no load is pending in that direction. Both flags start true so that the first
         * scroll can trigger a load.
         */
        boolean firstLoadDone = true;
        boolean endLoadDone = true;

        public boolean hasPrevPage() {
            return prevPage > firstPage && pageState.firstLoadDone;
        }

        public boolean hasNextPage() {
            // Example: with totalPages 5, nextPage 2 and no load pending, page 3 may be requested.
            return nextPage < totalPages && pageState.endLoadDone;
        }
    }

    @Override
    public void onCreateData(Bundle data) {
        if (data != null) {
            video = (Video) data.getSerializable("key_video");
            loadLoopVideos();
            // The adapter exists only after the view was created. In that case the selection and
            // the scroll position follow the new video.
            if (loopAdapter != null) {
                loopAdapter.setSelectedId(video.id);
                loopAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(loopController2.getPositionInPage());
            }
        }
    }
}
