/*
 * Shows one user's space: a header with up to five top fans from a ranking request, and below it a
 * paged list of that user's activity items. onCreateView reads the "id" and "isBlock" arguments
 * and builds the list, header, adapter and paging listener before it starts either request,
 * because the callbacks write to refreshLayout, headerView, fansContainer and adapter. Activity
 * pages come from AutoLoadRefreshLayout's page count and size; the first page replaces the
 * adapter's rows and later pages are appended. Each item's type string chooses both its row layout
 * in bindItem and its navigation target in openActivity or ItemClickListener, and some targets log
 * a statistics event through trackZoneClick. While blocked, no activity request is sent and
 * loading is only finished.
 */
package com.evtalor.threebears.fragment.module.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.CollectionUtils;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityCircle;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.activity.user.userinfo.ActivityFansRank;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Fan;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.model.TopicItem;
import com.evtalor.threebears.model.request.IdPageListRequest;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;
import com.evtalor.widget.emojicon.EmojiconTextView;

import java.util.List;

public class UserSpaceFragment extends BaseFragment {

    /**
     * Created with null data in initListView and filled only by the loadActivities callbacks.
     */
    private ActivityAdapter adapter;

    /**
     * Taken from the ListView's parent by a cast; it supplies the page number and size and tells
     * the success callback whether a response is the first page.
     */
    private AutoLoadRefreshLayout refreshLayout;
    /**
     * Inflated in initHeader and added to the list as its only header; the fans callbacks show or
     * hide views inside it.
     */
    private View headerView;
    /**
     * Receives one inflated view per fan in showFansRank; the whole strip is hidden when the
     * ranking fails or is empty.
     */
    private LinearLayout fansContainer;

    private String userId;
    /**
     * Checked on every call to loadActivities, so pull-to-refresh and load-more are also skipped
     * for a blocked user.
     */
    private boolean isBlocked = false;// 是否被屏蔽，屏蔽时不加载动态

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle; getArguments() is dereferenced
        // directly, so a missing Bundle fails here.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_anchor_space_recommend, container, false);
        userId = getArguments().getString("id");
        isBlocked = getArguments().getBoolean("isBlock", false);
        // Views must exist before both loads start, since loadActivities reads refreshLayout at
        // once and both callbacks touch the header and adapter.
        initViews();
        loadActivities();
        loadFansRank();

        return rootView;
    }

    /**
     * 粉丝排行
     */
    private void loadFansRank() {
        // Asks the "User" module's "charmRank" action for page 1 with page size 5, which matches
        // the cap of five entries in showFansRank.
        VideoListRequest request = new VideoListRequest("User", "charmRank");
        request.type = "user";
        request.id = userId;
        request.page = "1";
        request.pagesize = "5";
        // On success the list goes to showFansRank; on failure the whole fan section is collapsed.
        getSystem(HttpService.class).request(this, request,
                new BaseRequestCallback<List<Fan>>() {
                    @Override
                    public void onSuccess(List<Fan> result, ResponseError error) {
                        super.onSuccess(result, error);
                        showFansRank(result);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        // These are the same five views that showFansRank hides for a null or
                        // empty list: the ranking title, both divider lines, the more link and the
                        // container.
                        headerView.findViewById(R.id.fans_rank).setVisibility(View.GONE);
                        headerView.findViewById(R.id.user_line).setVisibility(View.GONE);
                        headerView.findViewById(R.id.user_line1).setVisibility(View.GONE);
                        headerView.findViewById(R.id.more_fans).setVisibility(View.GONE);
                        fansContainer.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * A null or empty list hides the fan section. Otherwise at most five entries are inflated, so
     * 7 fans give totalCount 5 and autoFixWidth true, while 3 fans give totalCount 3 and the
     * entries keep their layout widths. Only the first three entries get a rank badge.
     */
    private void showFansRank(List<Fan> fans) {
        if (fans == null) {
            headerView.findViewById(R.id.fans_rank).setVisibility(View.GONE);
            headerView.findViewById(R.id.user_line).setVisibility(View.GONE);
            headerView.findViewById(R.id.user_line1).setVisibility(View.GONE);
            headerView.findViewById(R.id.more_fans).setVisibility(View.GONE);
            fansContainer.setVisibility(View.GONE);

        } else {
            int totalCount = fans.size() > 5 ? 5 : fans.size();
            // Four or five entries get weight 1 so they share the strip's width evenly; fewer
            // entries stay at their natural width.
            boolean autoFixWidth = totalCount >= 4;
            if (totalCount > 0) {
                for (int i = 0; i < totalCount; i++) {
                    View view = View.inflate(getActivity(), R.layout.tab_header_fans, null);
                    ImageView image = (ImageView)view.findViewById(R.id.anchor_photo);
                    ImageView levelImage = (ImageView)view.findViewById(R.id.level);
                    getSystem(ImageLoader.class).displayImage(this, image, fans.get(i).image, R.drawable.icon_user_default);
                    // Positions 0, 1 and 2 get the one, two and three badges; positions 3 and 4
                    // keep the badge view as the layout defines it.
                    if (i == 0) {
                        levelImage.setVisibility(View.VISIBLE);
                        levelImage.setImageResource(R.drawable.icon_num_one);
                    } else if (i == 1) {
                        levelImage.setVisibility(View.VISIBLE);
                        levelImage.setImageResource(R.drawable.icon_num_two);
                    }
                    if (i == 2) {
                        levelImage.setVisibility(View.VISIBLE);
                        levelImage.setImageResource(R.drawable.icon_num_three);
                    }
                    // The view is inflated with no parent, so it has no layout params until
                    // addView gives it the LinearLayout's defaults; reading and casting the params
                    // must therefore come after addView.
                    fansContainer.addView(view);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    if (autoFixWidth) {
                        params.weight = 1;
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

    /**
     * 请求动态列表
     */
    private void loadActivities() {
        // When blocked, the indicator is stopped and the list keeps whatever it shows, which with
        // no request is the empty state set in initListView.
        if (isBlocked) {
            refreshLayout.finishLoad();
        } else {
            // Asks the "Mine" module's "myDynamic" action for the user's items. Page and size are
            // the layout's current values turned into strings, so a layout at page 2 with size 20
            // sends "2" and "20".
            IdPageListRequest request = new IdPageListRequest("Mine", "myDynamic");
            request.id = userId;
            request.page = "" + refreshLayout.getPageCount();
            request.pagesize = "" + refreshLayout.getPageSize();

            getSystem(HttpService.class).request(getActivity(), request,
                    new BaseRequestCallback<List<TopicItem>>() {

                        @Override
                        public void onSuccess(List<TopicItem> result,
                                ResponseError error) {
                            super.onSuccess(result, error);
                            // The result is handed to the layout before the adapter changes; a
                            // first-page response then replaces all rows, so a refresh drops old
                            // items, and any later page is appended.
                            refreshLayout.setLoadOver(result);

                            if (refreshLayout.isFirstPage()) {
                                adapter.setItems(result);
                            } else {
                                adapter.addItems(result);
                            }
                        }

                        @Override
                        public void onFailure(ResponseError error) {
                            super.onFailure(error);
                            // A failed page only stops the loading indicator; rows already shown
                            // stay.
                            refreshLayout.finishLoad();
                        }
                    });
        }

    }

    private void initViews() {
        initListView();
        // Runs after the list setup; both read views from rootView, so rootView must already be
        // inflated.
        hideTopLine();
    }

    private void hideTopLine() {
        // The topline view must be a LinearLayout that already has layout params; its height is
        // set to 0 in place so it takes no space.
        LinearLayout topbar = (LinearLayout) rootView.findViewById(R.id.topline);
        ViewGroup.LayoutParams params = topbar.getLayoutParams();
        params.height = 0;
    }

    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The layout must place the ListView directly inside an AutoLoadRefreshLayout, or this
        // cast fails.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_act);
        refreshLayout.setEmptyText(getString(R.string.empty_user_act));

        // The header is added before setAdapter, which older platform releases require for
        // ListView headers.
        initHeader(listView);
        adapter = new ActivityAdapter(null);
        listView.setAdapter(adapter);
        // Refresh and load-more both call loadActivities; the page fetched comes from
        // refreshLayout's own page count, not from the pageSize argument.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

            @Override
            public void onRefresh() {
                loadActivities();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout,
                    View moreView, int pageSize) {
                loadActivities();
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A tap on the header reaches here with position 0 and gives index -1; any
                // exception from the lookup or from navigation is caught and printed so a tap
                // never crashes the fragment.
                try {
                    // 列表带有头部，位置需减一
                    TopicItem item = (TopicItem) adapter.getItem(position - 1);
                    if (item != null) {
                        openActivity(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void initHeader(ListView listView) {
        // Inflated without a parent; ListView.addHeaderView at the end supplies its layout params.
        headerView = View.inflate(getActivity(), R.layout.header_main_space, null);
        fansContainer = (LinearLayout)headerView.findViewById(R.id.hot_tab_lay);

        // The fan strip and the more link both log the same "btn_click" event with fixed values
        // and open the fan ranking screen for this user's id.
        fansContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSystem(StatisticsService.class).trackEvent("btn_click",  "2","41");
                Bundle bundle = new Bundle();
                bundle.putString("id", userId);
                ToastUtils.startActivity(getActivity(), ActivityFansRank.class, bundle);
            }
        });
        headerView.findViewById(R.id.more_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSystem(StatisticsService.class).trackEvent("btn_click",  "2","41");
                Bundle bundle = new Bundle();
                bundle.putString("id", userId);
                ToastUtils.startActivity(getActivity(), ActivityFansRank.class, bundle);
            }
        });
        listView.addHeaderView(headerView);
    }

    /**
     * Row taps land here. The type string picks the link field, an optional skip type and a
     * tracking number: "35" uses join_info.id, skip type "11" and 32; "36" uses join_info.id and
     * 31; "28" uses join_id, 33 and the joined title; "37" uses join_id and 34. Any other type
     * does nothing. A null type makes the String switch throw, which the catch in onItemClick
     * absorbs.
     */
    private void openActivity(TopicItem item) {
        if (item != null) {

            LinkItem navi = new LinkItem();
            navi.type = item.type;
            switch (item.type) {
                case "35":
                    navi.link = item.join_info.id;
                    navi.skipType = "11";
                    trackZoneClick(navi.link, 32);
                    getSystem(LoginNavigator.class).navigate(getActivity(), navi);
                    break;

                case "36":
                    navi.link = item.join_info.id;
                    trackZoneClick(navi.link, 31);
                    getSystem(LoginNavigator.class).navigate(getActivity(), navi);
                    break;
                case "28":
                    navi.link = item.join_id;
                    trackZoneClick(navi.link, 33);
                    // Only type "28" passes a title with its link.
                    navi.title = item.join_info.title;
                    getSystem(LoginNavigator.class).navigate(getActivity(), navi);
                    break;
                case "37":
                    navi.link = item.join_id;
                    trackZoneClick(navi.link, 34);
                    getSystem(LoginNavigator.class).navigate(getActivity(), navi);
                    break;
            }
        }
    }

    /**
     * Logs "user_zone_click" with the target id, the type number as a string and the space owner's
     * id, so targetId "123" with type 32 sends "123", "32", userId.
     */
    private void trackZoneClick(String targetId, int type) {
        StatisticsService service = this.getSystem(StatisticsService.class);
        service.trackEvent("user_zone_click", targetId, "" + type, userId);
    }

    /**
     * Builds rows from item_user_space_act. Rows are recycled, so bindItem sets visibility, size
     * and listeners again for every type it handles instead of relying on the layout's defaults.
     */
    class ActivityAdapter extends ListBaseAdapter<TopicItem> {

        /**
         * Pixel sizes are converted once per adapter: an 80dp square for small images and a 100dp
         * by 60dp cover for "35" items.
         */
        private int smallSize = ToastUtils.dpToPx(80.0f);
        private int coverWidth = ToastUtils.dpToPx(100f);
        private int coverHeight = ToastUtils.dpToPx(60f);

        public ActivityAdapter(List<TopicItem> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its views looked up only once; the holder kept in the tag
            // serves every later bind of that row.
            if (convertView == null) {
                convertView = UserSpaceFragment.this.inflater.inflate(R.layout.item_user_space_act, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView)convertView.findViewById(R.id.act_image);
                holder.logo = (ImageView)convertView.findViewById(R.id.act_logo);
                holder.valueText = (EmojiconTextView)convertView.findViewById(R.id.act_value);
                holder.title = (TextView) convertView.findViewById(R.id.act_title);
                holder.time = (TextView) convertView.findViewById(R.id.act_time);
                holder.commentCount = (TextView) convertView.findViewById(R.id.act_tucao_num);
                holder.videoTime = (TextView) convertView.findViewById(R.id.video_time);
                holder.bbsLayout = (LinearLayout) convertView.findViewById(R.id.bbs_layout);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
                holder.valueLayout = (LinearLayout) convertView.findViewById(R.id.value_layout);

                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }

            // A failure while binding is logged and the row is still returned partly bound, so one
            // item whose join_info is null, for example, cannot break the whole list.
            try {
                bindItem(position, holder);
            } catch (Exception e) {
                Logger2.d("FragmentUserMainSpace", "getView_e=" + e);
            }
            return convertView;
        }

        private void bindItem(int position, ViewHolder holder) {

            // Rows whose type is empty return before any view is set.
            final TopicItem item = (TopicItem) getItem(position);

            if (TextUtils.isEmpty(item.type)) {
                return;
            }

            holder.time.setText(item.create_time);
            // Only type "47" gives the title a listener. setOnClickListener(null) leaves the view
            // clickable, so setClickable(false) is also needed to drop a recycled row's
            // clickability.
            holder.title.setOnClickListener(null);
            holder.title.setClickable(false);

            // One listener per bind, fixed to this item; each branch attaches it to the views that
            // branch shows.
            ItemClickListener listener = new ItemClickListener(item);

            switch (item.type) {
                case "28":
                    holder.logo.setImageResource(R.drawable.icon_user_space_hot_chat);
                    holder.bbsLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.valueLayout.setVisibility(View.GONE);
                    holder.title.setText(ToastUtils.formatText(item.title));
                    holder.image.setVisibility(View.VISIBLE);
                    holder.valueText.setVisibility(View.VISIBLE);
                    // The image width and the value text height share one size so the thumbnail
                    // and its text line up.
                    holder.image.getLayoutParams().width = smallSize;
                    holder.valueText.getLayoutParams().height = smallSize;
                    getService(ImageLoader.class).displayImage(getActivity(), holder.image, item.join_info.image,
                            R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
                    // The join count is followed by a string resource to form the comment line.
                    holder.commentCount.setText(String.valueOf(item.join_info.join_num
                            + UserSpaceFragment.this.getString(R.string.user_kuso_num)));
                    holder.valueText.setText(ToastUtils.formatText(item.join_info.title));
                    holder.videoTime.setVisibility(View.GONE);
                    holder.image.setOnClickListener(listener);
                    holder.valueText.setOnClickListener(listener);

                    break;
                case "35":
                    holder.valueLayout.setVisibility(View.GONE);
                    holder.logo.setImageResource(R.drawable.ico_kj_zshipin);
                    holder.title.setText(ToastUtils.formatText(item.title));
                    holder.commentCount.setText("");
                    holder.image.setVisibility(View.VISIBLE);
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.bbsLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.GONE);
                    // "35" items use the wider cover size, and the value text height matches the
                    // cover height.
                    holder.image.getLayoutParams().width = coverWidth;
                    holder.image.getLayoutParams().height = coverHeight;
                    holder.valueText.getLayoutParams().height = coverHeight;
                    getService(ImageLoader.class).displayImage(getActivity(), holder.image, item.join_info.image,
                            R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
                    holder.valueText.setText(ToastUtils.formatText(item.join_info.title));
                    // The duration overlay appears only when the item has a duration, so a
                    // recycled row never keeps an old one.
                    if (TextUtils.isEmpty(item.join_info.duration)) {
                        holder.videoTime.setVisibility(View.GONE);
                    } else {
                        holder.videoTime.setVisibility(View.VISIBLE);
                        holder.videoTime.setText(item.join_info.duration);
                    }
                    holder.image.setOnClickListener(listener);
                    holder.valueText.setOnClickListener(listener);
                    break;
                case "36":
                    holder.valueLayout.setVisibility(View.GONE);
                    holder.logo.setImageResource(R.drawable.icon_user_space_change_play_list);
                    holder.title.setText(ToastUtils.formatText(item.title));
                    holder.commentCount.setText(String.valueOf(UserSpaceFragment.this.getString(R.string.user_video_nums)
                            + item.join_info.video_num));
                    holder.image.setVisibility(View.VISIBLE);
                    holder.videoTime.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.bbsLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.image.getLayoutParams().width = smallSize;
                    holder.valueText.getLayoutParams().height = smallSize;
                    // The same cover drawable is used for all three placeholder arguments.
                    getService(ImageLoader.class).displayImage(getActivity(), holder.image, item.join_info.image,
                            R.drawable.play_single_cover, R.drawable.play_single_cover, R.drawable.play_single_cover);
                    holder.valueText.setText(ToastUtils.formatText(item.join_info.title));
                    holder.image.setOnClickListener(listener);
                    holder.valueText.setOnClickListener(listener);
                    break;
                case "37":
                    holder.valueLayout.setVisibility(View.GONE);
                    holder.bbsLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.logo.setImageResource(R.drawable.icon_user_space_follow);
                    // "37" items show only a title span with "@" before the nickname; the image
                    // and value text are hidden but still get the listener.
                    holder.title.setText(buildTitleSpan(item.title, item.join_info.nickname, true));
                    holder.image.setVisibility(View.GONE);
                    holder.videoTime.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                    holder.commentCount.setText("");
                    holder.image.setOnClickListener(listener);
                    holder.valueText.setOnClickListener(listener);
                    break;
                // With a gallery, the cover layout shows the first gallery image, title and intro,
                // and the break inside the if skips the text-only layout below; without a gallery
                // the content layout is used.
                case "45": {
                    holder.valueLayout.setVisibility(View.GONE);
                    holder.logo.setImageResource(R.drawable.icon_user_space_hot_chat);
                    holder.title.setText(ToastUtils.formatText(item.title));
                    holder.image.setVisibility(View.GONE);
                    holder.videoTime.setVisibility(View.GONE);
                    // INVISIBLE, unlike GONE, keeps the value text's space, so its height of
                    // smallSize or coverHeight still sets the row's height.
                    holder.valueText.setVisibility(View.INVISIBLE);
                    holder.valueText.getLayoutParams().height = smallSize;
                    holder.commentCount.setText("");
                    if (!CollectionUtils.isEmpty(item.join_info.gallery)) {
                        // 有图集时显示封面样式
                        holder.bbsLayout.setVisibility(View.VISIBLE);
                        holder.bbsLayout.setOnClickListener(listener);
                        holder.contentLayout.setVisibility(View.GONE);
                        ImageView coverImage = (ImageView) holder.bbsLayout.findViewById(R.id.cover);
                        TextView galleryTitle = (TextView) holder.bbsLayout.findViewById(R.id.title);
                        TextView galleryContent = (TextView) holder.bbsLayout.findViewById(R.id.content);
                        getService(ImageLoader.class).displayImage(getActivity(), coverImage, item.join_info.gallery.get(0),
                                R.drawable.play_single_cover, R.drawable.play_single_cover, R.drawable.play_single_cover);
                        galleryTitle.setText(ToastUtils.formatText(item.join_info.title));
                        galleryContent.setText(ToastUtils.formatText(item.join_info.intro));
                        break;
                    }
                    holder.bbsLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.setOnClickListener(listener);
                    holder.valueText.setVisibility(View.INVISIBLE);
                    holder.valueText.getLayoutParams().height = coverHeight;
                    TextView titleText = (TextView) holder.contentLayout.findViewById(R.id.title_sec);
                    TextView contentText = (TextView) holder.contentLayout.findViewById(R.id.content_sec);
                    // An empty intro hides the second line, so the content layout shows only the
                    // title.
                    if (TextUtils.isEmpty(item.join_info.intro)) {
                        contentText.setVisibility(View.GONE);
                    } else {
                        contentText.setVisibility(View.VISIBLE);
                        contentText.setText(ToastUtils.formatText(item.join_info.intro));
                    }
                    titleText.setText(ToastUtils.formatText(item.join_info.title));
                    break;
                }
                // "47" items show the reply layout, with the hidden value text held at 40dp to
                // reserve height.
                case "47": {
                    holder.logo.setImageResource(R.drawable.icon_user_space_reply_bbs);
                    holder.commentCount.setText("");
                    holder.valueLayout.setVisibility(View.VISIBLE);
                    holder.bbsLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.image.setVisibility(View.GONE);
                    holder.videoTime.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.INVISIBLE);
                    holder.valueText.getLayoutParams().height = ToastUtils.dpToPx(40.0f);
                    TextView replyText = (TextView) holder.valueLayout.findViewById(R.id.reply_content);
                    // A missing reply object throws here; it is caught so the title and listeners
                    // below are still bound.
                    try {
                        replyText.setText(ToastUtils.formatText(item.join_info.reply.content));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A fixed prefix without "@" before the joined title; the title also gets the
                    // listener, which is why bindItem resets it first.
                    holder.title.setText(buildTitleSpan("\u56de\u590d\u4e86\u5e16\u5b50 : ", item.join_info.title, false));
                    holder.valueLayout.setOnClickListener(listener);
                    holder.title.setOnClickListener(listener);
                    break;
                }
                // Any other type leaves the views as the last bind of this row set them.
                default:
                    break;
            }
        }

        private Spanned buildTitleSpan(String prefix, String value, boolean useNamePrex) {
            String titlePublish = "";
            if (useNamePrex) {
                titlePublish = "" + prefix + "@" + value;
            } else {
                titlePublish = prefix + value;
            }
            SpannableString titleSpan = new SpannableString(titlePublish);

            // The click span has an empty onClick; its updateDrawState keeps the link styling but
            // turns the underline off.
            titleSpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, prefix.length(), titlePublish.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A fixed colour covers the same range as the click span, leaving the prefix in the
            // TextView's own colour.
            titleSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#26a9e1")),
                    prefix.length(), titleSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return titleSpan;
        }

        /**
         * Holds the views found once when a row is inflated; some branches look up further
         * children inside bbsLayout, contentLayout and valueLayout on each bind.
         */
        class ViewHolder {
            ImageView logo;

            ImageView image;

            TextView title;

            TextView time;

            TextView commentCount;

            TextView videoTime;

            LinearLayout bbsLayout;

            LinearLayout contentLayout;

            LinearLayout valueLayout;

            EmojiconTextView valueText;
        }
    }

    /**
     * 点击封装
     */
    class ItemClickListener implements View.OnClickListener {

        /**
         * Fixed at construction; bindItem builds a new listener for each bind so it always refers
         * to the item shown.
         */
        private TopicItem item;

        public ItemClickListener(TopicItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The type is compared with equals on the literal, so a null type simply matches no
            // branch. "28" opens the circle screen with join_info.id; "35" and "36" log and
            // navigate as openActivity does; "37" navigates with join_info.id and logs nothing;
            // "45" and "47" open the theme screen.
            if (item != null) {
                LinkItem navi = new LinkItem();
                navi.type = item.type;
                if ("28".equals(item.type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.join_info.id);
                    ToastUtils.startActivity(getActivity(), ActivityCircle.class, bundle);
                } else if ("35".equals(item.type)) {
                    navi.link = item.join_info.id;
                    navi.skipType = "11";
                    trackZoneClick(navi.link, 32);
                    getSystem(LoginNavigator.class).navigate(getActivity(), navi);
                } else if ("36".equals(item.type)) {
                    navi.link = item.join_info.id;
                    trackZoneClick(navi.link, 31);
                    getSystem(LoginNavigator.class).navigate(getActivity(), navi);
                } else if ("37".equals(item.type)) {
                    navi.link = item.join_info.id;
                    getSystem(LoginNavigator.class).navigate(getActivity(), navi);
                } else if ("45".equals(item.type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.join_id);
                    bundle.putString("title", item.title);
                    // The "image" key is present only when the gallery has entries; otherwise the
                    // theme screen gets no image.
                    if (!AppUtils.isEmpty(item.join_info.gallery)) {
                        bundle.putString("image", item.join_info.gallery.get(0));
                    }
                    bundle.putString("content", item.join_info.intro);
                    ToastUtils.startActivity(getActivity(), ActivityTheme.class, bundle);
                } else if ("47".equals(item.type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.join_id);
                    bundle.putString("title", item.title);
                    if (!AppUtils.isEmpty(item.join_info.gallery)) {
                        bundle.putString("image", item.join_info.gallery.get(0));
                    }
                    bundle.putString("content", item.join_info.intro);
                    ToastUtils.startActivity(getActivity(), ActivityTheme.class, bundle);
                }

            }
        }
    }

}
