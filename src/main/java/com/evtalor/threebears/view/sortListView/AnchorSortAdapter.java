/*
 * Binds a list of Game2 entries to rows of an alphabetically indexed list, showing each entry's
 * name, picture, video and order counts, a subscribe button and a zone link. getView reuses
 * inflated rows through a ViewHolder stored as the view tag, so each branch resets any state a
 * recycled row may carry from another entry. Tapping subscribe sends an order request through
 * UserManager and, on success, sets the entry's status to "1" so later binds draw it as
 * subscribed. The SectionIndexer methods map rows to the first character of each entry's initial
 * so an index bar can jump to a letter.
 */
package com.evtalor.threebears.view.sortListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.Game2;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

public class AnchorSortAdapter extends ListBaseAdapter<Game2> implements SectionIndexer {
    private String tag = "SortAdapter";
    /**
     * activity inflates rows, loads images and resolves drawables, while context builds the zone
     * Intent and reads the count strings.
     */
    private Activity activity;
    private Context context;

    public AnchorSortAdapter(Activity activity,Context context,List<Game2> games) {
        super(games);
        this.activity = activity;
        this.context = context;
    }

    /**
     * Replaces the backing list via ListBaseAdapter.setItems; getPositionForSection scans in list
     * order, so the order given here decides which row a letter jumps to.
     */
    public void updateData(List<Game2> sortAnswers) {
        setItems(sortAnswers);
    }

    @Override
    public View getView(int position,View contentView,ViewGroup parent) {
        final Game2 anchor = getItem(position);
        final ViewHolder viewHolder;
        // A null contentView means there is no row to recycle, so the layout is inflated once and
        // its child views cached in a ViewHolder tag; otherwise the cached holder skips the
        // findViewById lookups.
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = LayoutInflater.from(activity).inflate(R.layout.item_simple_sortlistview, null);
            viewHolder.nameView = (TextView) contentView.findViewById(R.id.answer_content);
            viewHolder.picView = (ImageView) contentView.findViewById(R.id.answer_user_pic);
            viewHolder.infoView = (TextView) contentView.findViewById(R.id.subscribe_and_videos);
            viewHolder.subscribeView = (TextView) contentView.findViewById(R.id.subscribe);
            viewHolder.zoneView = (TextView) contentView.findViewById(R.id.zone);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // set person pic.
        viewHolder.nameView.setText(anchor.getName());
        ServiceLocator.getInstance().getSystem(ImageLoader.class).displayImage(activity, viewHolder.picView, anchor.getImage(),
                R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
        // set options
        Logger2.log("logger",anchor.getStatus()+" "+anchor.getName());
        // Visibility is set on every bind because a recycled row may come from an entry with a
        // different subscribe state; INVISIBLE hides the button but keeps its space in the layout.
        if (getService(UserManager.class).canSubscribe(anchor.getId())) {
            viewHolder.subscribeView.setVisibility(View.VISIBLE);
            // Status "0" means not yet ordered; any other value, including the "1" set after a
            // successful order, gets the subscribed look and a null click listener, so a recycled
            // row drops the handler of an earlier entry.
            if (anchor.getStatus().equals("0")) {
                // not subscribed yet.
                viewHolder.subscribeView.setText(R.string.subscribed);
                viewHolder.subscribeView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_btn2));
                viewHolder.subscribeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checked again at tap time: once an order succeeds the status is "1", so
                        // further taps on the same row send no second request.
                        if (anchor.getStatus().equals("0")) {
                            final TextView subscribeText = (TextView)v;
                            // The entry is converted to Anchor for the request, and the callbacks
                            // update the tapped TextView directly instead of rebinding the list.
                            ServiceLocator.getInstance().getSystem(UserManager.class).orderAnchors(activity, new BaseRequestCallback<String>() {
                                @Override
                                public void onSuccess(String data,ResponseError error) {
                                    super.onSuccess(data,error);
                                    subscribeText.setText(R.string.have_subscribed);
                                    subscribeText.setBackgroundDrawable(activity.getResources()
                                            .getDrawable(R.drawable.shape_rectangle_circular_main_gray));
                                    // Marking the entry subscribed in memory makes the next
                                    // getView for this row take the already-subscribed branch.
                                    anchor.setStatus("1");
                                    ToastUtils.show(error.message);
                                }

                                @Override
                                public void onFailure(ResponseError error) {
                                    super.onFailure(error);
                                    ToastUtils.show(error.message);
                                }
                            }, AppUtils.convert(anchor, Anchor.class));
                        }
                    }
                });
            } else {
                // already subscribed.
                viewHolder.subscribeView.setOnClickListener(null);
                viewHolder.subscribeView.setText(R.string.have_subscribed);
                viewHolder.subscribeView.setBackgroundDrawable(activity.getResources()
                        .getDrawable(R.drawable.shape_rectangle_circular_main_gray));
            }
        } else {
            viewHolder.subscribeView.setVisibility(View.INVISIBLE);
        }
        // Only type "1" shows the zone link; GONE also removes its space. The click listener below
        // is attached whatever the visibility.
        if (!anchor.getType().equals("1")) {
            viewHolder.zoneView.setVisibility(View.GONE);
        } else {
            viewHolder.zoneView.setVisibility(View.VISIBLE);
        }
        // event listener
        viewHolder.zoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the zone screen for this entry, passing its id, its type as skipType and
                // "game" as the source.
                Intent i = new Intent(context, ActivityAnchorZone.class);
                i.putExtra("anchor_id", anchor.getId());
                i.putExtra("skipType", anchor.getType());
                i.putExtra("anchorFrom", "game");
                context.startActivity(i);
            }
        });
        // set content
        viewHolder.infoView.setText(viewHolder.videoNumsLabel + context.getString(R.string.than_1) + anchor.getVideoNum()
                + context.getString(R.string.space) + viewHolder.orderNumsLabel + context.getString(R.string.than_1) + anchor.getOrderNum());

        return contentView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw char code of the initial's first character with no upper-casing, e.g.
        // "Li" gives 76; an empty initial throws StringIndexOutOfBoundsException.
        return getItem(position).getInitial().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose upper-cased initial starts with the section char,
        // e.g. section 'B' (66) matches "bo"; returns -1 when nothing matches, including on an
        // empty list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getInitial();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Inner, non-static class so its label fields can read the adapter's activity; the two count
     * labels are fetched once per inflated row and reused on every bind.
     */
    class ViewHolder {
        TextView nameView;
        ImageView picView;
        TextView infoView;
        TextView subscribeView;
        TextView zoneView;
        String orderNumsLabel = activity.getString(R.string.anchor_order_nums);
        String videoNumsLabel = activity.getString(R.string.anchor_video_nums);
    }

}
