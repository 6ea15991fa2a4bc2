/*
 * Binds Video items into RecyclerView cards, each with a cover, a prize icon, an optional game
 * name and a title that is marked activated once the video has a history record.
 * onAttachedToRecyclerView copies a GridLayoutManager's span count into columnCount. Each
 * GridViewHolder then divides the screen width, less 1 dp, by that count and sets the cover height
 * from the result at a 16:9 ratio. On a tap the ViewFilter gets the first chance to take it. If it
 * does not, the title is activated and the video goes either to a hosting VideoUpdateListener or
 * to the player with a shared cover transition.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.player.VideoUpdateListener;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ViewFilter;

public class GridVideoRecyclerAdapter extends HeadFootRecyclerAdapter<GridVideoRecyclerAdapter.GridViewHolder, Video> {
    /**
     * Stays 0 until onAttachedToRecyclerView sees a GridLayoutManager. Other layout managers leave
     * it unchanged.
     */
    private int columnCount;
    /**
     * Consulted first on every tap. When its accept returns true, the adapter does nothing more
     * for that tap, so it can stop both the activation and the navigation.
     */
    private ViewFilter itemClickListener;
    /**
     * Passed as the last value of ActivityVideoPlay.getSkipBundle when the player is launched. It
     * stays null until setSource is called.
     */
    private String source;
    /**
     * When true, hides the game name after the visibility branch in bindItemView has run, so it
     * overrides that branch even when the branch made the name visible.
     */
    private boolean hideGameNameFlag;
    private boolean hideGameName;
    private boolean gridMode;

    @Override
    public GridViewHolder newViewHolder(View view, int viewType) {
        return newViewHolder3(view, viewType);
    }

    public GridVideoRecyclerAdapter() {
        // Hands item_gv_video to the base class as the item layout; GridViewHolder looks up its
        // views in that layout.
        super(R.layout.item_gv_video);
    }

    public GridViewHolder newViewHolder3(View view, int viewType) {
        return new GridViewHolder(view);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setHideGameNameFlag(boolean hideGameNameFlag){
        this.hideGameNameFlag=hideGameNameFlag;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }
    @Override
    public void bindItemView(final GridViewHolder holder, int position, int viewType) {
        final Video video = getItem(position);
        // Loads the cover with the item view's context and uses default_img as the fallback
        // drawable.
        ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(holder.itemView.getContext(),
                holder.image, video.image, R.drawable.default_img);

        // Passes null as the second value; the icon's state comes only from the video's
        // lottery_status.
        AppUtils.setPrizeIcon(holder.prizeIcon, null, video.lottery_status);

        if (hideGameName) {
            holder.gameName.setVisibility(View.GONE);
        } else {
            holder.gameName.setVisibility(View.VISIBLE);
            holder.gameName.setText(video.game_title);
        }
        holder.title.setText(AppUtils.formatTitle(video.title));
        HistoryManager historyManager = ServiceLocator.getInstance().getService(HistoryManager.class);
        // Both branches set the activated state because a recycled holder may still carry the
        // state of the video it showed before.
        if (historyManager.getRecord(video.id) != null) {
            holder.title.setActivated(true);
        } else {
            holder.title.setActivated(false);
        }
        // Runs after the branch above so that this flag hides the name even when that branch has
        // just made it visible.
        if (hideGameNameFlag) {
            holder.gameName.setVisibility(View.GONE);
        }
        // A new listener is built on every bind so it captures the video now at this position;
        // assigning it replaces the holder's previous listener.
        holder.onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Context context = itemView.getContext();
                // The filter receives the item view and 0. The tap activates the title and opens
                // the video only when there is no filter or the filter declines.
                if (itemClickListener == null || !itemClickListener.accept(itemView, 0)) {
                    holder.title.setActivated(true);
                    // When the list's context is itself a VideoUpdateListener, it receives the
                    // video with false, and no new player screen is started.
                    if (context instanceof VideoUpdateListener) {
                        ((VideoUpdateListener) context).onUpdateVideo(video, false);
                    } else {
                        // Builds the launch bundle from the video id, a null second value, false
                        // and the adapter's source. The player then starts with the cover view,
                        // image URL and title for a shared-view transition.
                        Bundle bundle = ActivityVideoPlay.getSkipBundle(video.id,
                                null, false, source);
                        ActivityVideoPlay.shareViewLaunch(
                                holder.image, video.image, video.title, bundle);
                    }
                }
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Holders created after this call read the span count stored here when they size their
        // covers.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            columnCount = layoutManager.getSpanCount();
        }
    }

    /**
     * Looks up the four views of item_gv_video and sets the cover height to 9/16 of one column's
     * width.
     */
    class GridViewHolder extends BaseViewHolder {


        private int itemWidth, itemHeight;

        ImageView image;
        ImageView prizeIcon;
        TextView gameName;
        TextView title;

        public GridViewHolder(View itemView) {
            super(itemView);
            if (itemWidth == 0) {
                // floating-point division: no exception while the column count is still 0
                itemWidth = (int) ((double) (ServiceLocator.getInstance().getService(LoginNavigator.class).screenWidth -
                        ToastUtils.dpToPx(1.0F)) / columnCount);
                // Keeps a 16:9 ratio using integer arithmetic. For example, a 1080 px screen with
                // 1 dp as 3 px and 2 columns gives (1080 − 3) / 2 = 538 wide and 538 × 9 / 16 =
                // 302 high.
                itemHeight = itemWidth * 9 / 16;
            }
            image = (ImageView) itemView.findViewById(R.id.img);
            prizeIcon = (ImageView) itemView.findViewById(R.id.prize);
            gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Only the height is changed here; the width is left to the layout. A cover without
            // layout params keeps its inflated size.
            if (params != null) {
                params.height = itemHeight;
                image.setLayoutParams(params);
            }

        }



    }
}
