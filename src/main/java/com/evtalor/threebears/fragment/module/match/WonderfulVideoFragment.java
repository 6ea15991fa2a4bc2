/*
 * Shows the highlight videos of one match, optionally split by round. After the views are wired, a
 * round request decides the mode. On success, a header with round radio buttons is shown, a custom
 * adapter is installed, and checking the first button lets the checked-change listener set roundId
 * and fetch that round. On failure, a default adapter is installed and the videos are fetched
 * without a round. roundId is shared by the listener and both video callbacks, and it chooses
 * which adapter receives each result.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdActionRequest;
import com.evtalor.threebears.model.request.RoundIdRequest;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 精彩赛况 视频
 */
public class WonderfulVideoFragment extends BaseFragment {

    private RadioGroup roundGroup;
    private ListView listView;
    private AutoLoadRefreshLayout refreshLayout;

    /**
     * 赛事id
     */
    private String matchId;
    /**
     * 一轮赛事还是多论赛事的标题头
     */
    private View headView;
    /**
     * 1-5,-1(默认)
     */
    private String roundId = "-1";
    /**
     * Created only when the round request fails and null otherwise, which is why the video
     * callbacks check it before use.
     */
    private VideoListAdapter2 defaultAdapter;
    /**
     * Created only when the round request succeeds; it receives results whenever roundId is not
     * -1.
     */
    private VideoAdapter videoAdapter;

    /**
     * 示例视频地址
     */
    private String sampleVideoUrl = "http://203.0.113.10/video/3242889_lvbr.mp4";

    public static WonderfulVideoFragment newInstance(String matchId) {
        Bundle args = new Bundle();
        args.putString("id", matchId);
        WonderfulVideoFragment fragment = new WonderfulVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_wonderful_video, null);
        matchId = getArguments().getString("id");

        // The views must exist before loadRounds, since both of its callbacks touch headView,
        // listView and roundGroup.
        initViews(contentView);

        loadRounds();

        return contentView;
    }

    /**
     * 加载赛事轮数
     */
    private void loadRounds() {
        IdActionRequest request = new IdActionRequest("Competition", "matchMomentRound");
        request.id = matchId;
        getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<List<String>>() {

            @Override
            public void onSuccess(List<String> result, ResponseError error) {
                super.onSuccess(result, error);
                // The header and round adapter are set up before any button is checked, so the
                // fetch started by the check has an adapter to fill.
                headView.setVisibility(View.VISIBLE);
                videoAdapter = new VideoAdapter();
                listView.setAdapter(videoAdapter);
                // Each entry is a round number mapped to a radio child by subtracting one; for
                // example, the result ["1","3"] shows children 0 and 2. Entries must parse as
                // integers within the group's child range.
                for (int i = 0; i < result.size(); i++) {
                    roundGroup.getChildAt(Integer.parseInt(result.get(i)) - 1).setVisibility(View.VISIBLE);
                }
                ((RadioButton) roundGroup.getChildAt(0)).setChecked(true);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                // Without round data, the list falls back to a default adapter and a single fetch
                // with roundId still "-1", so no round_id is sent.
                defaultAdapter = new VideoListAdapter2(getActivity(), "83", "83");
                listView.setAdapter(defaultAdapter);
                refreshVideos();
            }
        });
    }

    /**
     * 刷新视频列表
     */
    public void refreshVideos() {
        // Shows the refresh indicator itself, because this fetch is also started by radio checks
        // and by the round-request failure, not only by a pull.
        refreshLayout.setRefreshing(true);
        RoundIdRequest request = new RoundIdRequest("Competition", "matchMoment");
        request.id = matchId;
        request.setForceRefresh(true);
        // round_id is left unset for the "-1" default, so in that mode the request carries only
        // the match id.
        if (!roundId.equals("-1")) {
            request.round_id = roundId;
        }

        getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<List<Video>>() {

            @Override
            public void onSuccess(List<Video> result, ResponseError error) {
                super.onSuccess(result, error);
                refreshLayout.setLoadOver(result);
                // The result goes to videoAdapter when a round is selected and to defaultAdapter
                // otherwise; if no adapter exists for the branch, the rows are dropped but the
                // layout still gets setLoadOver.
                if (!roundId.equals("-1")) {
                    videoAdapter.setItems(result);
                } else if (defaultAdapter != null) {
                    defaultAdapter.setItems(result);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                if (!roundId.equals("-1")) {
                    // A failure empties whichever list is active rather than keeping rows from an
                    // earlier fetch.
                    videoAdapter.setItems(null);
                } else if (defaultAdapter != null) {
                    defaultAdapter.setItems(null);
                }
                refreshLayout.finishLoad();
            }
        });
    }

    private void initViews(View parent) {
        roundGroup = (RadioGroup) parent.findViewById(R.id.select_group);
        listView = (ListView) parent.findViewById(R.id.listView);
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        // Only pull-to-refresh reloads; load-more is left empty, so this list is never paged and
        // each fetch replaces the whole list.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

            @Override
            public void onRefresh() {
                refreshVideos();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout v, View footer, int state) {
            }
        });

        headView = parent.findViewById(R.id.head);
        roundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button sets roundId to its round number as a string and refetches; a
                // checked id outside radio_1 to radio_5 changes nothing.
                switch (checkedId) {
                    case R.id.radio_1:
                        roundId = "1";
                        refreshVideos();
                        break;
                    case R.id.radio_2:
                        roundId = "2";
                        refreshVideos();
                        break;
                    case R.id.radio_3:
                        roundId = "3";
                        refreshVideos();
                        break;
                    case R.id.radio_4:
                        roundId = "4";
                        refreshVideos();
                        break;
                    case R.id.radio_5:
                        roundId = "5";
                        refreshVideos();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Row adapter for round mode. It reuses row views through a holder stored in the view tag,
     * binds the time, title and cover image, and opens the player when the video area is tapped.
     */
    class VideoAdapter extends ListBaseAdapter<Video> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wonderful_video, null);
                holder = new VideoViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
                holder.videoImageView = (RelativeLayout) convertView.findViewById(R.id.video_img);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }

            // The video is final so that the click listener below captures this position's item.
            final Video video = getItems().get(position);
            holder.timeView.setText(video.show_time);
            holder.titleView.setText(video.title);
            getService(ImageLoader.class).loadImage(
                    getActivity(),
                    holder.logoView,
                    video.image,
                    R.drawable.default_img,
                    5);

            // The listener is replaced on every bind, so a recycled row always opens the video it
            // currently shows.
            holder.videoImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // is_short equal to the string "1" becomes true; any other value, including
                    // null, becomes false.
                    Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id, null, TextUtils.equals("1",
                            video.is_short), "82");
                    ToastUtils.startActivity(getActivity(), ActivityVideoPlay.class, bundle);
                }
            });

            return convertView;
        }

        class VideoViewHolder {

            private TextView timeView;
            private TextView titleView;
            private ImageView logoView;
            private RelativeLayout videoImageView;
        }
    }
}
