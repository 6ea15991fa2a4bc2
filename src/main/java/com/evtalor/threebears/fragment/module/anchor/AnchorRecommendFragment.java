/*
 * Shows an anchor's recommend tab: a list of latest videos under a header that holds a
 * fans-ranking strip, plus buttons that open the intro panel, the hot rank screen and the shop
 * panel. onCreateView reads the anchor id, intro text and Anchor from the arguments, builds the
 * views, then sends two separate requests. loadAnchorInfo fills the video adapter and loadFansRank
 * fills the header's fans container. Both callbacks use refreshLayout, latestVideoAdapter,
 * headerView and fansContainer, which only initViews assigns, so views must be built before either
 * request is sent. The intro and shop panels are placed over the host ActivityAnchorZone in its
 * description container, and flags on that activity record which panel is open.
 */
package com.evtalor.threebears.fragment.module.anchor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.anchor.ActivityHotRank;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityFansRank;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.Fan;
import com.evtalor.threebears.model.LastVideoList;
import com.evtalor.threebears.model.VideoInfo;
import com.evtalor.threebears.model.request.IdRequest;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class AnchorRecommendFragment extends BaseFragment {
    private String anchorId;
    private String intro;
    private LatestVideoAdapter latestVideoAdapter;
    private AutoLoadRefreshLayout refreshLayout;
    /**
     * Inflated in addHeaderView. The fans-rank callbacks hide parts of it, so it has to exist
     * before the charmRank reply arrives.
     */
    private View headerView;
    private LinearLayout fansContainer;
    /**
     * Read from the arguments and may be null. When it is null or has no shops, the shop button is
     * left untouched and gets no click listener.
     */
    private Anchor anchor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_anchor_space_recommend, container, false);
        // getArguments() must be non-null here. A missing key gives a null id, intro or anchor,
        // and that value is then passed on to requests and panels as it is.
        anchorId = getArguments().getString("id");
        intro = getArguments().getString("intro");
        anchor = (Anchor) getArguments().getSerializable("anchor");
        // initViews has to run before the two loads, because their callbacks write into the list,
        // adapter and header that it creates.
        initViews();
        loadAnchorInfo();
        loadFansRank();
        return rootView;
    }

    private void initViews() {
        initVideoList();
        setClickListeners();
    }

    private void setClickListeners() {
        rootView.findViewById(R.id.anchor_introduce).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("introduce", intro);
                        ((ActivityAnchorZone) getActivity()).isIntroduce = true;
                        getSystem(FragmentManagerHelper.class).showFragment(
                                getActivity(),
                                R.id.user_container_description,
                                AnchorIntroduceFragment.class, false, bundle,
                                R.anim.fragment_in_from_y);
                    }
                });

        rootView.findViewById(R.id.anchor_hot_rank).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("id", anchorId);
                        ToastUtils.startActivity(getActivity(),
                                ActivityHotRank.class, args);

                    }
                });


        // The shop button is only shown and wired when the anchor lists at least one shop. The
        // whole Anchor is then passed on so AnchorShopFragment can read shop_list.
        if (anchor != null && anchor.shop_list != null && anchor.shop_list.size() > 0) {
            rootView.findViewById(R.id.anchor_shop).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.anchor_shop).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("anchor", anchor);
                            ((ActivityAnchorZone) getActivity()).isShop = true;
                            getSystem(FragmentManagerHelper.class).showFragment(
                                    getActivity(),
                                    R.id.user_container_description,
                                    AnchorShopFragment.class, false, bundle,
                                    R.anim.fragment_in_from_y);
                        }
                    });
        }

    }

    private void loadAnchorInfo() {
        // Asks "Anchor"/"index" for this anchor id. Only the last_videos part of the LastVideoList
        // reply is used here.
        IdRequest request = new IdRequest("Anchor", "index");
        request.id = anchorId;
        getSystem(HttpService.class).request(getActivity(), request,
                new BaseRequestCallback<LastVideoList>() {
                    @Override
                    public void onSuccess(LastVideoList model, ResponseError error) {
                        super.onSuccess(model, error);
                        if (model != null) {
                            // Success hands the list to the layout through setLoadOver, while a
                            // null model and errors call finishLoad. Each path ends the layout's
                            // load for this one-shot request.
                            refreshLayout.setLoadOver(model.last_videos);
                            latestVideoAdapter.setItems(model.last_videos);
                        } else {
                            refreshLayout.finishLoad();
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        refreshLayout.finishLoad();
                        // Assumes the error passed in always carries a message to show.
                        showToast(error.message);
                    }
                }
        );
    }

    private void initVideoList() {
        ListView list = (ListView) rootView.findViewById(R.id.listView);
        // The ListView's direct parent in fragment_anchor_space_recommend must be an
        // AutoLoadRefreshLayout, or this cast throws ClassCastException.
        refreshLayout = (AutoLoadRefreshLayout) list.getParent();
        // Pull-to-refresh is turned off, so the videos are loaded only once, from onCreateView.
        refreshLayout.setEnabled(false);
        refreshLayout.setEmptyText(getString(R.string.anchor_no_video_up));
        // The adapter starts with no items until the index reply calls setItems.
        latestVideoAdapter = new LatestVideoAdapter(null);
        // The header is added before setAdapter because older Android versions reject
        // addHeaderView once a ListView already has an adapter.
        addHeaderView(list);
        list.setAdapter(latestVideoAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header, so position 1 maps to adapter item 0. A tap
                // on the header gives index -1, and any exception from that lookup or the cast is
                // printed rather than crashing.
                try {
                    // position includes the list header
                    Bundle skipBundle = ActivityVideoPlay.getSkipBundle(((VideoInfo) latestVideoAdapter.getItem(position - 1)).id, null, false, "52");
                    ToastUtils.startActivity(getActivity(), ActivityVideoPlay.class, skipBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadFansRank() {
        // Asks "User"/"charmRank" for page 1 with five entries, which matches the five-entry cap
        // in showFansRank.
        VideoListRequest request = new VideoListRequest("User", "charmRank");
        request.type = "anchor";
        request.id = anchorId;
        request.page = "1";
        request.pagesize = "5";
        getSystem(HttpService.class).request(this, request,
                new BaseRequestCallback<List<Fan>>() {
                    @Override
                    public void onSuccess(List<Fan> fanList, ResponseError error) {
                        super.onSuccess(fanList, error);
                        showFansRank(fanList);
                    }

                    /**
                     * 当接口异常时，隐藏此控件
                     * @param error 错误信息
                     */
                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);

                        // Hides the title, both divider lines, the "more" link and the container
                        // so the fans section collapses. showFansRank uses the same block for null
                        // and empty lists.
                        headerView.findViewById(R.id.fans_rank).setVisibility(View.GONE);
                        headerView.findViewById(R.id.user_line).setVisibility(View.GONE);
                        headerView.findViewById(R.id.user_line1).setVisibility(View.GONE);
                        headerView.findViewById(R.id.more_fans).setVisibility(View.GONE);
                        fansContainer.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Fills fansContainer with up to five avatar views, or hides the whole fans section when the
     * list is null or empty.
     */
    private void showFansRank(List<Fan> fanList) {
        if (fanList == null) {
            headerView.findViewById(R.id.fans_rank).setVisibility(View.GONE);
            headerView.findViewById(R.id.user_line).setVisibility(View.GONE);
            headerView.findViewById(R.id.user_line1).setVisibility(View.GONE);
            headerView.findViewById(R.id.more_fans).setVisibility(View.GONE);
            fansContainer.setVisibility(View.GONE);
        } else {
            // Caps the display at five. For example, 7 fans show 5 entries and 3 fans show 3.
            int showSize = fanList.size() > 5 ? 5 : fanList.size();
            boolean useWeight = false;
            // With four or five entries, each gets weight 1 so they share the row width equally.
            // With one to three entries, each keeps its own width.
            if (showSize >= 4) {
                useWeight = true;
            }
            if (showSize > 0) {
                // The container is not cleared first, so each call appends new views after any
                // already present.
                for (int i = 0; i < showSize; i++) {
                    View fanView = View.inflate(getActivity(),
                            R.layout.tab_header_fans, null);
                    ImageView imageView = (ImageView) fanView
                            .findViewById(R.id.anchor_photo);
                    final ImageView levelView = (ImageView) fanView.findViewById(R.id.level);

                    getSystem(ImageLoader.class).display(this, imageView,
                            fanList.get(i).image,
                            R.drawable.icon_user_default);
                    // The first three entries get badge images for ranks one to three. From the
                    // fourth entry on, the level view keeps the visibility set in tab_header_fans.
                    if (i == 0) {
                        levelView.setVisibility(View.VISIBLE);
                        levelView.setImageResource(R.drawable.icon_num_one);
                    } else if (i == 1) {
                        levelView.setVisibility(View.VISIBLE);
                        levelView.setImageResource(R.drawable.icon_num_two);
                    }
                    if (i == 2) {
                        levelView.setVisibility(View.VISIBLE);
                        levelView.setImageResource(R.drawable.icon_num_three);
                    }
                    // The view was inflated with no parent, so it has no layout params until
                    // addView. LinearLayout then gives it LinearLayout.LayoutParams, which is why
                    // the cast on the next line works and the weight can be set afterwards.
                    fansContainer.addView(fanView);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fanView.getLayoutParams();
                    if (useWeight) {
                        params.weight = 1f;
                    }
                }

            } else {
                headerView.findViewById(R.id.fans_rank).setVisibility(View.GONE);
                headerView.findViewById(R.id.user_line).setVisibility(View.GONE);
                headerView.findViewById(R.id.user_line1).setVisibility(View.GONE);
                headerView.findViewById(R.id.more_fans).setVisibility(View.GONE);
                fansContainer.setVisibility(View.GONE);
            }
        }

    }

    private void addHeaderView(ListView list) {
        // Inflated without a parent; it is attached to the list only at the end of this method.
        headerView = View.inflate(getActivity(),
                R.layout.header_main_space, null);

        ((TextView) headerView.findViewById(R.id.anchor_latest_video))
                .setText(getString(R.string.anchor_latest_video));
        fansContainer = (LinearLayout) headerView.findViewById(R.id.hot_tab_lay);
        // Both the container and the "more" link record the same btn_click event and open
        // ActivityFansRank with the anchor id and isAnchor set to true.
        fansContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSystem(StatisticsService.class).recordEvent("btn_click", "1", "41");

                Bundle args = new Bundle();
                args.putString("id", anchorId);
                args.putBoolean("isAnchor", true);
                ToastUtils.startActivity(getActivity(), ActivityFansRank.class, args);

            }
        });
        headerView.findViewById(R.id.more_fans).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSystem(StatisticsService.class).recordEvent("btn_click", "1", "41");

                Bundle args = new Bundle();
                args.putString("id", anchorId);
                args.putBoolean("isAnchor", true);
                ToastUtils.startActivity(getActivity(), ActivityFansRank.class, args);

            }
        });


        // Must run before the list's setAdapter call in initVideoGrid, which calls this method
        // first.
        list.addHeaderView(headerView);
    }


    /**
     * Builds latest-video rows using a view holder, so findViewById runs only when a row is first
     * inflated.
     */
    class LatestVideoAdapter extends ListBaseAdapter<VideoInfo> {

        public LatestVideoAdapter(List<VideoInfo> list) {
            super(list);
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LatestVideoAdapter.ViewHolder holder;
            // A holder is made only for a newly inflated row. The editor icon is fixed, so it is
            // set once here and not on every bind.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_anchor_latest_video, null);
                holder = new LatestVideoAdapter.ViewHolder();
                holder.videoImg = (ImageView) convertView.findViewById(R.id.anchor_video_img);
                holder.editor = (ImageView) convertView.findViewById(R.id.anchor_editor);
                holder.postValue = (TextView) convertView.findViewById(R.id.post_value);
                holder.anchorValue = (TextView) convertView.findViewById(R.id.acnhor_value);
                holder.anchorTime = (TextView) convertView.findViewById(R.id.anchor_time);
                holder.editor.setImageResource(R.drawable.ico_kj_zshipin);
                holder.videoTime = (TextView) convertView.findViewById(R.id.video_time);

                convertView.setTag(holder);
            } else {
                holder = (LatestVideoAdapter.ViewHolder) convertView.getTag();
            }
            VideoInfo info = (VideoInfo) getItem(i);
            // The duration label is hidden when the duration is null or empty. The else branch
            // sets it visible again because a recycled row may have been hidden before.
            if (TextUtils.isEmpty(info.duration)) {
                holder.videoTime.setVisibility(View.GONE);
            } else {
                holder.videoTime.setVisibility(View.VISIBLE);
                holder.videoTime.setText(info.duration);
            }
            holder.anchorTime.setText(info.publish_time);
            holder.anchorValue.setText(info.title);
            holder.postValue.setText(info.icon_title);
            // default_img is passed for each fallback image slot, so a missing or failed cover
            // shows the same default picture.
            getSystem(ImageLoader.class).display(AnchorRecommendFragment.this, holder.videoImg, info.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            return convertView;
        }

        class ViewHolder {
            TextView postValue;
            TextView anchorValue;
            TextView anchorTime;
            ImageView videoImg;
            ImageView editor;
            TextView videoTime;
        }
    }


}
