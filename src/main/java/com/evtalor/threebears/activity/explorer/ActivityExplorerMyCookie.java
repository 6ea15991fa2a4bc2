/*
 * Shows a paged list of activities from a "Find"/"activityCenter" request of type "1", inside a
 * pull-to-refresh layout that also loads more pages automatically. onCreate builds the views
 * before the first load, because loadActions reads the page counters from refreshLayout and feeds
 * the adapter that initViews attached. A refresh replaces the adapter's items, while the first
 * load and each load-more append them. Tapping a row opens it through LoginNavigator unless its
 * status is "3", and ActionListAdapter sets each row's colours, arrow and overlay from that same
 * status.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Action;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class ActivityExplorerMyCookie extends BaseToolBarActivity {

    /**
     * Request code checked in onActivityResult; only a result of 20 arriving with it closes this
     * screen.
     */
    private final int requestCode = 1990;

    private String typeId = null;

    private ListView listView;

    private AutoLoadRefreshLayout refreshLayout;

    private ActionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_my_cookie);
        typeId = getIntent().getStringExtra("typeID");

        setupLayout();

        loadActions(false);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.act_center);
    }

    /**
     * isRefresh chooses between replacing and appending when the page arrives. The page number and
     * page size are sent as decimal strings built from refreshLayout's current counters, so
     * refreshLayout must already be set, which initViews does.
     */
    private void loadActions(Boolean isRefresh) {
        final SearchRequest2 actionRequest = new SearchRequest2("Find", "activityCenter");
        actionRequest.type = "1";
        actionRequest.page = "" + refreshLayout.getPageCount();
        actionRequest.pageSize = "" + refreshLayout.getPageSize();

        getSystem(HttpService.class).execute(this, actionRequest, new BaseRequestCallback<List<Action>>() {
            @Override
            public void onSuccess(List<Action> response, ResponseError header) {
                super.onSuccess(response, header);
                // refreshLayout gets the received list through setLoadOver on success and
                // finishLoad on failure, so its loading state ends on both paths.
                refreshLayout.setLoadOver(response);

                if (adapter == null) {
                    adapter = new ActionListAdapter(null);
                }

                // A pull-to-refresh (true) replaces what is shown; the first load and each
                // load-more (false) append the page after the existing rows.
                if (isRefresh)
                    adapter.replaceItems(response);
                else
                    adapter.addItems(response);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
                refreshLayout.finishLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void setupLayout() {
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        // The ListView's direct parent in the layout must be an AutoLoadRefreshLayout; any other
        // parent makes this cast throw.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        adapter = new ActionListAdapter(null);
        listView.setAdapter(adapter);
        // Both paging callbacks go through loadActions, and only the flag differs.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadActions(true);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout page, View refreshView, int currentPage) {
                loadActions(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Action action = adapter.getItem(position);
                // Status "3" rows are the ones getView grays out and covers with an overlay;
                // tapping one shows a toast and opens nothing.
                if ("3".equals(action.status)) {
                    showToast(getString(R.string.act_is_over));
                    return;
                }

                LoginNavigator navigator = getSystem(LoginNavigator.class);
                navigator.open(ActivityExplorerMyCookie.this, action);
            }
        });
    }

    /**
     * Applied to the intro text so a multi-line description renders on one line; both "\r" and
     * "\n" are dropped, so "a\r\nb" becomes "ab".
     */
    private String stripLineBreaks(String original) {
        return original.replace("\r", "").replace("\n", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes result code 20 on to this activity's own caller and closes it, so that caller
        // receives the same code.
        if (requestCode == this.requestCode && resultCode == 20) {
            setResult(20);
            finish();
        }
    }

    class ActionListAdapter extends ListBaseAdapter<Action> {

        /**
         * Image height in pixels: screen width less twice dpToPx(5), divided by 20 and then
         * multiplied by 8, with integer division truncating before the multiply. Example: a width
         * of 1080 and 15 from dpToPx give (1080 - 30) / 20 = 52, times 8 = 416 rather than the
         * exact 420.
         */
        private int itemHeight = (ToastUtils.getScreenWidth(ActivityExplorerMyCookie.this) - ToastUtils.dpToPx(ActivityExplorerMyCookie.this, 5.0F) * 2) / 20 * 8;
        /**
         * Corner radius handed to ImageLoader for every row image.
         */
        private int cornerRadius = ToastUtils.dpToPx(5.0F);

        private ActionListAdapter(List<Action> dataSet) {
            super(dataSet);
        }

        class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView centerDetailView;
            TextView visitDetailView;
            ImageView imageView;
            ImageView endIconView;
            View faceBackgroundView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Holder reuse: a new row is inflated once, its views are looked up and the holder is
            // stored in the tag; a recycled row gets its holder back from the tag, so every field
            // below has to be set again on each bind.
            if (convertView == null) {
                convertView = View.inflate(ActivityExplorerMyCookie.this, R.layout.item_mission_center, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_name);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.endIconView = (ImageView) convertView.findViewById(R.id.icon_have_end);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                viewHolder.centerDetailView = (TextView) convertView.findViewById(R.id.center_detail);
                viewHolder.visitDetailView = (TextView) convertView.findViewById(R.id.visit_detail);
                viewHolder.faceBackgroundView = (View) convertView.findViewById(R.id.bg_face);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Action action = getItem(position);
            ViewGroup.LayoutParams imageParams = viewHolder.imageView.getLayoutParams();
            // The height is applied on every bind, recycled rows included, so each image is
            // itemHeight tall whatever row the view last showed.
            imageParams.height = itemHeight;
            viewHolder.imageView.setLayoutParams(imageParams);
            // Statuses "1" and "2" reset what a recycled status "3" row grayed or covered. Any
            // other unlisted status leaves the colours, arrow and overlay unchanged.
            if ("1".equals(action.status)) {
                viewHolder.endIconView.setImageResource(R.drawable.icon_will_go);
                viewHolder.visitDetailView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
                viewHolder.titleView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
                viewHolder.centerDetailView.setTextColor(getResources().getColor(R.color.text_explorer_gray));
                viewHolder.faceBackgroundView.setVisibility(View.GONE);
            } else if ("2".equals(action.status)) {
                viewHolder.endIconView.setImageResource(R.drawable.icon_tasking);
                viewHolder.visitDetailView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
                viewHolder.titleView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
                viewHolder.centerDetailView.setTextColor(getResources().getColor(R.color.text_explorer_gray));
                viewHolder.visitDetailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right1, 0);
                // The visibility check only skips a redundant call; the overlay ends up GONE
                // either way.
                if (viewHolder.faceBackgroundView.getVisibility() == View.VISIBLE) {
                    viewHolder.faceBackgroundView.setVisibility(View.GONE);
                }

            } else if ("3".equals(action.status)) {
                viewHolder.endIconView.setImageResource(R.drawable.icon_have_end);
                viewHolder.visitDetailView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_80));
                viewHolder.titleView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_80));
                viewHolder.centerDetailView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_80));
                viewHolder.visitDetailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right1, 0);
                viewHolder.faceBackgroundView.setVisibility(View.VISIBLE);
                // The overlay is given the image's own LayoutParams instance, so it takes the
                // height itemHeight and covers the image area.
                viewHolder.faceBackgroundView.setLayoutParams(imageParams);
            }
            // Image and texts are set after the status branch for every row, because a recycled
            // view may still show the previous item's content.
            getSystem(ImageLoader.class).load(ActivityExplorerMyCookie.this, viewHolder.imageView, action.image, R.drawable.default_img, cornerRadius);
            viewHolder.timeView.setText(action.create_time);
            viewHolder.titleView.setText(action.title);
            viewHolder.centerDetailView.setText(stripLineBreaks(action.intro));
            return convertView;
        }
    }
}
