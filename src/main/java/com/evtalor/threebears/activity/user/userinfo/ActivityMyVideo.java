/*
 * Shows the signed-in user's short videos in a paged pull-to-refresh list and lets them delete
 * videos, several at once in edit mode or one at a time through a long-press confirm dialog.
 * loadData fetches pages using the page count and size kept by the AutoLoadRefreshLayout. The menu
 * item toggles editMode, which refreshEditState turns into bottom-bar visibility and a redraw. On
 * each bind the adapter reads editMode to choose between ticking a row and opening the player.
 * Ticked rows are kept as positions in selectedPositions, which the adapter, the two bottom-bar
 * buttons and the long-press path all share.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdPagingRequest;
import com.evtalor.threebears.model.request.ItemId;
import com.evtalor.threebears.model.request.ItemIdListRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's short videos, with an edit mode for deleting several at once.
 */
public class ActivityMyVideo extends BaseToolBarActivity {
    /**
     * Holds the paging position that loadData reads, so it must be assigned in initViews before
     * the first load.
     */
    private AutoLoadRefreshLayout refreshLayout;
    private VideoAdapter adapter;
    private View bottomBar;
    /**
     * Adapter positions of ticked rows, not video ids; entries are boxed Integers so
     * remove(Object) drops a value rather than an index, and the list is emptied on leaving edit
     * mode and after a delete.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Kept so the batch delete callback can reset the title to edit; it is assigned only in
     * onCreateOptionsMenu.
     */
    private MenuItem editMenuItem;
    /**
     * Read by the adapter on every bind, so any change must be followed by a redraw, which
     * refreshEditState does.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        // initViews must run first because loadData reads the page counters from refreshLayout,
        // which initViews assigns.
        initViews();

        loadData();
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listView);
        assert listView != null;
        // The list's direct parent in the layout is taken as the refresh layout; the cast fails if
        // that nesting changes.
        refreshLayout = ((AutoLoadRefreshLayout) listView.getParent());
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);

        // Pull-to-refresh and scrolling to the end both call the same loadData; the layout's own
        // page counter, not an argument, tells the first page from later ones.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View listView, int totalItemCount) {
                loadData();
            }
        });

        bottomBar = findViewById(R.id.bottom);


        TextView delete = (TextView) findViewById(R.id.play_single_all);
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select all adds each position from 0 to size minus one that is not yet
                    // present, so with three rows and [1] already ticked the list becomes [1, 0,
                    // 2].
                    List<Video> items = adapter.getItems();
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            Integer index = i;
                            if (!selectedPositions.contains(index)) {
                                selectedPositions.add(index);
                            }
                        }
                        //用于改变选中状态。
                        if (items.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        TextView delet = (TextView) findViewById(R.id.play_single_delete);
        if (delet != null) {
            delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when no row is ticked.
                    if (selectedPositions.size() > 0) {//已经选中了
                        // The Video objects are captured now so the success callback removes them
                        // by identity rather than by position.
                        final List<Video> removeList = new ArrayList<>();
                        ItemIdListRequest request = new ItemIdListRequest("User", "shortVideoDel");
                        request.multi = new ArrayList<ItemId>();
                        String id = "";

                        // For each ticked position this adds an ItemId to the request and extends
                        // a comma-joined id string for the log event; ids 7 and 9 give "7,9".
                        for (int j = 0; j < selectedPositions.size(); j++) {
                            ItemId itemid = new ItemId();
                            itemid.id = adapter.getItems().get(selectedPositions.get(j)).id;
                            request.multi.add(itemid);
                            removeList.add(adapter.getItems().get(selectedPositions.get(j)));
                            if (j == 0) {
                                id = id + adapter.getItems().get(selectedPositions.get(j)).id;
                            } else {
                                id = id + "," + adapter.getItems().get(selectedPositions.get(j)).id;
                            }
                        }
                        getSystem(StatisticsService.class).logEvent("short_video_del",
                                id, "2", getSystem(UserManager.class).user.getUserId());
                        // One request carries every ticked video.
                        getSystem(HttpService.class)
                                .sendRequest(ActivityMyVideo.this, request, new BaseRequestCallback<String>() {
                                    @Override
                                    public void onSuccess(String o, ResponseError error) {
                                        super.onSuccess(o, error);
                                        showToast(error.msg);
                                        // Items leave the list only after the server answers; on
                                        // failure the selection and edit mode stay as they were so
                                        // the user can try again.
                                        for (int i = 0; i < removeList.size(); i++) {
                                            adapter.getItems().remove(removeList.get(i));
                                        }
                                        selectedPositions.clear();
                                        // Flips editMode and resets the title to edit;
                                        // refreshEditState then hides the bottom bar and redraws
                                        // the shortened list.
                                        editMode = !editMode;
                                        editMenuItem.setTitle(R.string.edit);
                                        refreshEditState();
                                    }

                                    @Override
                                    public void onFailure(ResponseError error) {
                                        super.onFailure(error);
                                        showToast(error.msg);
                                    }
                                });
                    }
                }
            });
        }


    }

    /**
     * Requests one page of the user's short videos, with page number and size read from
     * refreshLayout and sent as strings.
     */
    private void loadData() {

        IdPagingRequest request = new IdPagingRequest("User", "shortList");
        request.id = getSystem(UserManager.class).user.getUserId();
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> videos, ResponseError error) {
                super.onSuccess(videos, error);
                // The page is handed to refreshLayout first; then the first page replaces the
                // adapter items and later pages are appended.
                refreshLayout.setLoadOver(videos);
                if (refreshLayout.isFirstPage())
                    adapter.setItems(videos);
                else
                    adapter.addItems(videos);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure only the loading indicator is stopped; the adapter keeps its items.
                refreshLayout.finishLoad();
            }
        });

    }

    /**
     * Shows the bottom bar only in edit mode and redraws every row, so each one rebinds its tap
     * listener and tick icon for the current mode.
     */
    private void refreshEditState() {
        if (editMode) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single menu item toggles edit mode; its title reads cancel while editing and edit
        // otherwise.
        editMenuItem = menu.add(R.string.edit);
        editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                editMode = !editMode;
                if (editMode) {
                    item.setTitle(R.string.cancel);
                    // Entering edit mode stops any running load indicator.
                    refreshLayout.finishLoad();
                } else {
                    item.setTitle(R.string.edit);
                    // Leaving edit mode drops all ticks so they do not reappear on the next entry.
                    selectedPositions.clear();
                }
                refreshEditState();
                // Returning false leaves the click open to other handlers; the toggle has already
                // run.
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.my_video);
    }


    /**
     * Binds rows through a view holder and reads editMode and selectedPositions on each bind, so
     * tap, tick and long-press behavior follow the state at the last redraw.
     */
    class VideoAdapter extends ListBaseAdapter<Video> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VideoViewHolder2 viewHolder;
            if (convertView == null) {
                convertView = ActivityMyVideo.this.inflater.inflate(R.layout.item_my_video, parent, false);
                viewHolder = new VideoViewHolder2();
                viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
                viewHolder.gameName = (TextView) convertView.findViewById(R.id.tv_game_name);
                viewHolder.gameTime = (TextView) convertView.findViewById(R.id.tv_game_time);
                viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.img);

                viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                viewHolder.lastTimeText = (TextView) convertView.findViewById(R.id.tv_last_time);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder2) convertView.getTag();
            }
            // item and position are final so the listeners below act on the row as bound now;
            // recycled views get fresh listeners on every bind.
            final Video item = (Video) getItem(position);
            // In edit mode a tap toggles the row's position in selectedPositions and redraws;
            // otherwise a tap opens ActivityVideoPlay for this video's id.
            if (editMode) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Boxing to Integer makes remove take the value, not the index: with [0,
                        // 3] ticked, tapping row 3 leaves [0].
                        Integer index = position;
                        if (selectedPositions.contains(index))
                            selectedPositions.remove(index);
                        else
                            selectedPositions.add(index);
                        notifyDataSetChanged();
                    }
                });
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle= ActivityVideoPlay.getSkipBundle(item.id,null,true,"13");
                        ToastUtils.startActivity(ActivityMyVideo.this,ActivityVideoPlay.class,bundle);
                    }
                });
                viewHolder.deleteIcon.setVisibility(View.GONE);
            }
            // The icon is blue for ticked positions and gray otherwise, in both modes, though it
            // is hidden outside edit mode.
            if (selectedPositions.contains(position))
                viewHolder.deleteIcon.setImageResource(R.drawable.icon_choose_blue);
            else
                viewHolder.deleteIcon.setImageResource(R.drawable.icon_choose_gray);

            viewHolder.gameName.setText(item.game_title);
            viewHolder.gameTime.setText(item.duration);
            getService(ImageLoader.class)
                    .displayImage(ActivityMyVideo.this, viewHolder.thumbImage, item.image, R.drawable.default_img, 5);

            viewHolder.titleText.setText(ToastUtils.formatText(item.title));

            viewHolder.lastTimeText.setText(item.publish_time);

            // Long-press acts only outside edit mode and always returns true, so the press never
            // also fires the tap that opens the player.
            convertView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!editMode) {
                                AlertDialog.Builder builder= new AlertDialog.Builder(ActivityMyVideo.this);
                                builder.setMessage(R.string.whether_or_not_to_delete);
                                builder.setTitle(R.string.prompt);
                                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int arg1) {
                                        // The long-pressed position is appended to
                                        // selectedPositions, and every entry in that list goes
                                        // into one shortVideoDel request and one logged id string.
                                        Integer index = position;
                                        selectedPositions.add(index);
                                        ItemIdListRequest request = new ItemIdListRequest("User", "shortVideoDel");
                                        request.multi = new ArrayList<ItemId>();
                                        String id = "";

                                        for (int j = 0; j < selectedPositions.size(); j++) {
                                            ItemId itemid = new ItemId();
                                            itemid.id = adapter.getItems().get(selectedPositions.get(j)).id;
                                            request.multi.add(itemid);

                                            if (j == 0) {
                                                id = id + adapter.getItems().get(selectedPositions.get(j)).id;
                                            } else {
                                                id = id + "," + adapter.getItems().get(selectedPositions.get(j)).id;
                                            }
                                        }

                                        getService(StatisticsService.class).logEvent("short_video_del",
                                                id, "2", getService(UserManager.class).user.getUserId());
                                        getService(HttpService.class)
                                                .sendRequest(getBaseContext(), request, new BaseRequestCallback<String>() {
                                                    @Override
                                                    public void onSuccess(String o, ResponseError error) {
                                                        super.onSuccess(o, error);
                                                        // Removes the Video captured when this row
                                                        // was bound.
                                                        getItems().remove(item);
                                                        selectedPositions.clear();
                                                        notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onFailure(ResponseError error) {
                                                        super.onFailure(error);
                                                    }
                                                });
                                        // The selection is cleared as soon as the request is sent,
                                        // before any answer arrives.
                                        selectedPositions.clear();

                                    }

                                });
                                // Cancel only closes the dialog; nothing is added to
                                // selectedPositions on that path.
                                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int arg1) {
                                        di.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                            return true;
                        }
                    }
            );
            return convertView;
        }

        class VideoViewHolder2 {
            private ImageView deleteIcon, thumbImage;
            private TextView gameName, gameTime;

            private TextView titleText, lastTimeText;
        }
    }

}
