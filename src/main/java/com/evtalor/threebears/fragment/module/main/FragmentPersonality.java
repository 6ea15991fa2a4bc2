/*
 * Shows a category's personalised home tab: a vertical list of recommended records whose header
 * holds a five-column shortcut grid, an ad view and a dismissible notice bar. Loading is chained
 * through onFinish callbacks: loadData fetches shortcuts, their onFinish requests the notice, its
 * onFinish requests ads, and their onFinish loads content. Pull-to-refresh and load-more call
 * loadContent alone. The category id comes from the arguments written by newInstance. The fragment
 * is registered with EventBus from onCreate to onDestroy for skin-change and scroll-to-top events,
 * and it needs a VideoPlaybackView host, whose video it pauses when the tab is hidden.
 */
package com.evtalor.threebears.fragment.module.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter.RecommendAdapter;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.LazyLoadFragment;
import com.evtalor.threebears.model.IndexNotice;
import com.evtalor.threebears.model.Shortcut;
import com.evtalor.threebears.model.request.AdLogRequest;
import com.evtalor.threebears.model.request.AdRequest;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.request.TypeRequest2;
import com.evtalor.threebears.model.request.UserPublishRecRequest;
import com.evtalor.threebears.model.resp.RecordItem;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.SpecialMessageStore;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.ViewFilter;
import com.evtalor.threebears.view.circular.CircularImageView;
import com.evtalor.threebears.view.decoration.DividerItemDecoration2;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页个性化Fragment
 */
public class FragmentPersonality extends LazyLoadFragment {

  private String TAG = "FragmentPersonality";
  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;
  private AutoLoadRefreshLayout refreshLayout;
  private View headView;
  /**
   * Category id from the "game_id" argument; it is sent as the shortcut request's type and as
   * cate_id for ads and content.
   */
  private String gameId;
  /**
   * Read from the "position" argument; in this class it is only logged.
   */
  private int fragmentIndex;
  private RecommendAdapter contentAdapter;
  private VideoPlaybackView videoPlayer;
  private ViewGroup msgLayout;
  private TextView msgText;
  private ShortCutAdapter shortcutAdapter;
  private RecyclerView shortcutRecycler;
  private AdView adView;
  /**
   * Kept so changeSkin can remove the previous divider before adding a new one.
   */
  private RecyclerView.ItemDecoration itemDecoration;

  /**
   * The argument keys written here must match the keys read back in onCreate.
   */
  public static Fragment newInstance(String gameId, int index) {
    Fragment fragment = new FragmentPersonality();
    Bundle bundle = new Bundle();
    bundle.putString("game_id", gameId);
    bundle.putInt("position", index);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is null unless arguments were set, so the fragment must be built through
    // newInstance or this line throws.
    this.gameId = getArguments().getString("game_id");
    this.fragmentIndex = getArguments().getInt("position", 0);
    // Registration lets the @Subscriber methods receive "change_skin" and "main_scroll_top";
    // onDestroy undoes it.
    EventBus.getDefault().register(this);
    Logger2.info(TAG, "onCreate,index=" + " id=" + gameId + " fragmentIndex=" + fragmentIndex);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // rootView is an inherited field; initHeader inflates with the inherited inflater field, not
    // with this parameter.
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_main_personality, container, false);
    // Binding must come before initRecyclerView, because mRecyclerView is injected here.
    ButterKnife.bind(this, rootView);
    initRecyclerView();
    return rootView;
  }

  /**
   * First link of the load chain; the same refresh flag is passed on to the notice and ad
   * requests.
   */
  private void loadShortcuts(boolean refresh) {
    HttpService httpService = getSystem(HttpService.class);
    TypeRequest2 request = new TypeRequest2("Base", "shortcut");
    request.setCacheEnabled(true);
    request.setRefresh(refresh);
    request.type = gameId;
    httpService.request(this, request, new BaseRequestCallback<List<Shortcut>>() {
      @Override
      public void onSuccess(List<Shortcut> data, ResponseError error) {
        super.onSuccess(data, error);
        shortcutAdapter.setItems(data);
      }

      @Override
      public void onError(ResponseError error) {
        // A failed request empties the grid instead of leaving stale shortcuts.
        shortcutAdapter.setItems(null);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Continuing from onFinish rather than onSuccess lets the chain go on after an error too.
        loadNotice(refresh);
      }
    });
  }

  /**
   * Order matters: the adapter must exist before initHeader adds the header to it, and the layout
   * manager is set before anything is displayed.
   */
  private void initRecyclerView() {
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    changeSkin(true);
    contentAdapter = new RecommendAdapter(getContext());
    mRecyclerView.setAdapter(contentAdapter);

    // Assumes the layout places the recycler directly inside an AutoLoadRefreshLayout; any other
    // parent makes this cast throw.
    refreshLayout = (AutoLoadRefreshLayout) mRecyclerView.getParent();
    refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
      @Override
      public void onRefresh() {
        // Refresh and load-more both call loadContent; the page number kept by refreshLayout
        // decides which page is fetched.
        loadContent();
      }

      @Override
      public void onLoadMore(AutoLoadRefreshLayout page, View content, int pageCount) {
        loadContent();
      }
    });
    initHeader();
  }

  private void initMessageBar(View view) {
    msgLayout = (ViewGroup) view.findViewById(R.id.linear_msg);
    msgText = (TextView) view.findViewById(R.id.tv_msg);

    view.findViewById(R.id.view_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Collapses the bar from its current height to 0 over 300 ms, slowing down towards the
        // end.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(msgLayout.getHeight(), 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int value = (Integer) animation.getAnimatedValue();
            // The animated value is an int, so this branch runs once it reaches 0; the bar's
            // children are removed and the pending "main_text" entry is cleared in
            // SpecialMessageStore.
            if (Math.abs(value) < 1) {
              msgLayout.removeAllViews();
              valueAnimator.cancel();
              SpecialMessageStore store = getSystem(SpecialMessageStore.class);
              store.clearPending("main_text");
            } else {
              // Each frame writes the new height and requests layout so the list re-measures the
              // header.
              ViewGroup.LayoutParams layoutParams = msgLayout.getLayoutParams();
              layoutParams.height = value;
              msgLayout.requestLayout();
            }
          }
        });
        valueAnimator.start();
      }
    });
  }

  /**
   * Collapses the bar at once; with its children removed, later notice results fail the
   * child-count check in loadNotice and stay hidden.
   */
  private void hideMessage() {
    msgLayout.removeAllViews();
    ViewGroup.LayoutParams layoutParams = msgLayout.getLayoutParams();
    layoutParams.height = 0;
    msgLayout.requestLayout();
  }

  private void initHeader() {
    // Inflated against the recycler for layout params but not attached; contentAdapter.addHeader
    // attaches it below.
    headView = inflater.inflate(R.layout.view_main_personality_head, mRecyclerView, false);
    shortcutRecycler = (RecyclerView) AppUtils.findView(headView, R.id.shortcut_recycler);
    adView = (AdView) AppUtils.findView(headView, R.id.ad_view);
    // Five shortcuts per row, filling rows top to bottom.
    shortcutRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5, LinearLayoutManager.VERTICAL, false));
    shortcutAdapter = new ShortCutAdapter();
    shortcutRecycler.setAdapter(shortcutAdapter);
    shortcutAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View itemView, int index) {
        Shortcut shortcut = shortcutAdapter.getItem(index);
        // Opens the tapped shortcut's destination, then logs the click with the shortcut's id.
        ServiceLocator.getInstance().get(LoginNavigator.class).navigate(itemView.getContext(), shortcut);
        ServiceLocator.getInstance().get(StatisticsService.class).logClick("shortcut", shortcut.id, null);
      }
    });
    contentAdapter.addHeader(headView);
    initMessageBar(headView);
  }

  @Subscriber(tag = "change_skin")
  private void changeSkin(boolean load) {
    if (load) {
      // Removing the old decoration first keeps dividers from stacking after repeated skin
      // changes.
      mRecyclerView.removeItemDecoration(itemDecoration);
      // Divider in the current color_line color, 0.5 dp thick.
      itemDecoration = new DividerItemDecoration2(
              getSystem(ColorProvider.class).getColor(R.color.color_line),
              AppUtils.dpToPx(0.5f),
              1
      );
      mRecyclerView.addItemDecoration(itemDecoration);
    }
  }

  public void loadAd(boolean refresh) {
    final AdRequest request = new AdRequest();
    request.setCacheEnabled(true);
    request.setRefresh(refresh);
    // Fixed ad slot id; it is also copied into each click log.
    request.position_id = "100";
    request.cate_id = gameId;
    HttpService httpService = getSystem(HttpService.class);
    httpService.request(this, request, new BaseRequestCallback<List<RespAd>>() {
      @Override
      public void onSuccess(final List<RespAd> data, ResponseError error) {
        super.onSuccess(data, error);
        adView.setAdData(data);
        adView.setOnOverrideClickListener(new ViewFilter() {
          @Override
          public boolean accept(View view, int adIndex) {
            // adIndex indexes the same list that was passed to setAdData, captured here as the
            // final data.
            RespAd ad = data.get(adIndex);
            AdLogRequest adLogRequest = new AdLogRequest();
            adLogRequest.ad_id = ad.getId();
            adLogRequest.cate_id = ad.getCate_id();
            adLogRequest.location = ad.getLocation();
            adLogRequest.position_id = request.position_id;
            adLogRequest.type = "click";

            // The click log is sent with no owner and no callback, so its result is not handled
            // here.
            ServiceLocator.getInstance().get(HttpService.class).request(
                    null,
                    adLogRequest,
                    null
            );
            return false;
          }
        });
      }

      @Override
      public void onError(ResponseError error) {
        super.onError(error);
        adView.setAdData(null);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Last link of the chain: once ads finish, the content list loads.
        loadContent();
      }
    });
  }

  public void loadNotice(final boolean refresh) {
    BaseRequest request = new BaseRequest("Index", "notice");
    request.setRefresh(refresh);
    request.setCacheEnabled(true);
    HttpService httpService = getSystem(HttpService.class);
    httpService.request(this, request, new BaseRequestCallback<IndexNotice>() {
      @Override
      public void onSuccess(IndexNotice data, ResponseError error) {
        super.onSuccess(data, error);
        // Acts only while the bar exists and still has children, that is, unless it was dismissed
        // or hidden earlier in this view.
        if (msgLayout != null && msgLayout.getChildCount() >= 1) {
          // An empty create_time counts as 0; a non-numeric one makes parseLong throw
          // NumberFormatException. Example: "1500" gives 1500.
          long timeStamp = TextUtils.isEmpty(data.create_time) ? 0 : Long.parseLong(data.create_time);
          // SpecialMessageStore decides from the timestamp whether the notice is shown or the bar
          // is collapsed.
          boolean result = getSystem(SpecialMessageStore.class).updateTimestamp("main_text", timeStamp);
          if (result) {
            msgLayout.setVisibility(View.VISIBLE);
            if (msgText != null) {
              msgText.setText(data.title);
              msgText.setTextColor(getResources().getColor(R.color.text_color_80));
              msgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  getSystem(StatisticsService.class).logClick("notice_bar", "0", "1");
                  getSystem(LoginNavigator.class).navigate(getActivity(), data);
                }
              });
            }
          } else {
            hideMessage();
          }
        }
      }

      @Override
      public void onError(ResponseError error) {
        // On error the bar is only made GONE and keeps its children, so a later success can show
        // it again.
        if (msgLayout != null) msgLayout.setVisibility(View.GONE);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Passes the same refresh flag on to the ad request.
        loadAd(refresh);
      }
    });
  }

  public void loadContent() {
    UserPublishRecRequest request = new UserPublishRecRequest();
    request.cate_id = gameId;
    // Paging values are sent as strings; for example, page count 2 and page size 20 become "2" and
    // "20".
    request.page = "" + refreshLayout.getPageCount();
    request.pagesize = "" + refreshLayout.getPageSize();
    HttpService httpService = getSystem(HttpService.class);
    httpService.request(this, request, new BaseRequestCallback<List<RecordItem>>() {
      @Override
      public void onSuccess(List<RecordItem> data, ResponseError error) {
        super.onSuccess(data, error);
        // The first page replaces the list; later pages are appended.
        if (refreshLayout.isFirstPage()) {
          contentAdapter.setItems(data);
        } else {
          contentAdapter.addItems(data);
        }
        // Hands the returned list to the layout so it can decide whether more pages remain.
        refreshLayout.setLoadOver(data);
      }

      @Override
      public void onResponse(List<RecordItem> data, ResponseError error) {
        super.onResponse(data, error);
        // Removes records whose getInfo() is null. Stepping i back after a removal keeps the next
        // item from being skipped: removing index 2 from [a, b, x, c] moves c to index 2, which is
        // then checked.
        if (!AppUtils.isEmpty(data)) {
          for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getInfo() == null) {
              data.remove(i);
              i--;
            }
          }
        }
      }

      @Override
      public void onError(ResponseError error) {
        super.onError(error);
        // A failed first page empties the list; a failed later page keeps what is already shown.
        if (refreshLayout.isFirstPage()) {
          contentAdapter.setItems(null);
        }
        refreshLayout.finishLoad();
      }
    });
  }

  @Subscriber(tag = "main_scroll_top")
  private void scrollTop(String ignore) {
    // The null check covers events that arrive before the view is bound.
    if (mRecyclerView != null) mRecyclerView.scrollToPosition(0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes every activity result to the shared ActivityResultHandler.
    getSystem(ActivityResultHandler.class).handleResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering pairs with onCreate; each adapter is released and nulled.
    EventBus.getDefault().unregister(this);
    if (contentAdapter != null) {
      contentAdapter.release();
      contentAdapter = null;
    }
    if (shortcutAdapter != null) {
      shortcutAdapter.release();
      shortcutAdapter = null;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement VideoPlaybackView, otherwise attaching throws
    // ClassCastException.
    if (context instanceof VideoPlaybackView) {
      videoPlayer = (VideoPlaybackView) context;
    } else {
      throw new ClassCastException(context + " must implements " + VideoPlaybackView.class);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Pauses the host's video when this tab stops being visible to the user.
    if (!isVisibleToUser && videoPlayer != null) {
      videoPlayer.pauseVideo();
    }
  }

  @Override
  protected void loadData() {
    // Starts the load chain with refresh forced to true.
    loadShortcuts(true);
  }


  /**
   * Inner class, so it uses the fragment's getContext and getResources; items are Shortcut records
   * laid out with main_model_item.
   */
  class ShortCutAdapter extends BaseRecyclerAdapter<ShortCutAdapter.ViewHolder, Shortcut> {

    public ShortCutAdapter() {
      super(R.layout.main_model_item);
    }

    @Override
    public ViewHolder newViewHolder(View view, int viewType) {
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      Shortcut item = getItem(position);
      ImageLoader imageLoader = getService(ImageLoader.class);
      // Loads the shortcut image, using default_img as the placeholder.
      imageLoader.load(getContext(), holder.mItemIv, item.image, R.drawable.default_img);
      holder.mItemTv.setText(item.title);
    }

    class ViewHolder extends BaseViewHolder {

      @BindView(R.id.item_iv)
      CircularImageView mItemIv;
      @BindView(R.id.item_tv)
      TextView mItemTv;

      public ViewHolder(View view) {
        super(view);
        // The text color is set once, when the holder is created, not on each bind.
        ButterKnife.bind(this, view);
        mItemTv.setTextColor(getResources().getColor(R.color.text_color_80));
      }

    }
  }

}
