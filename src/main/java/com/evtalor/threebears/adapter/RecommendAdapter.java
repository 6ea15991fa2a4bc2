/*
 * Feeds RecordItem entries into a header/footer RecyclerView using one of three holder types
 * chosen by view type. The item's show type goes through getRawItemType, and
 * createViewHolderByType inflates the matching layout. Binding is passed to the holder's bind
 * along with the adapter's inflater and context.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.adapter.vh.ArticleViewHolder;
import com.evtalor.threebears.adapter.vh.BaseFeedViewHolder;
import com.evtalor.threebears.adapter.vh.ImgsViewHolder;
import com.evtalor.threebears.adapter.vh.VideoViewHolder;
import com.evtalor.threebears.model.resp.RecordItem;

public class RecommendAdapter extends HeadFootRecyclerAdapter<BaseFeedViewHolder, RecordItem> {

    private String tag2 = "RecAdapter";

    @Override
    public BaseFeedViewHolder newViewHolder(View view, int viewType) {
        return newViewHolder5(view, viewType);
    }

    public BaseFeedViewHolder newViewHolder5(View view, int viewType) {
        return null;
    }

    @Override
    protected BaseFeedViewHolder createDefaultViewHolder(ViewGroup parent, int viewType, int position) {
        return createViewHolderByType(parent, viewType, position);
    }

    public RecommendAdapter(Context tx) {
        // Sets the base class's context and inflater fields; both have to be set before any holder
        // is created or bound.
        this.context = tx;
        inflater = LayoutInflater.from(tx);
    }

    protected BaseFeedViewHolder createViewHolderByType(ViewGroup parent, int viewType, int position) {
        BaseFeedViewHolder holder;
        // View type 1 and any unknown value give a video holder; 2 gives a text-and-image article
        // holder; 3 gives a multi-image holder.
        switch (viewType) {
            case 1:
                // Each layout is inflated against the parent without attaching it, so it gets the
                // parent's layout params and RecyclerView adds the view itself.
                holder = new VideoViewHolder(inflater.inflate(R.layout.item_main_video_view, parent, false));
                break;
            case 2:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.item_main_text_img_view, parent, false));
                break;
            case 3:
                holder = new ImgsViewHolder(inflater.inflate(R.layout.item_main_images_view, parent, false));
                break;
            default:
                holder = new VideoViewHolder(inflater.inflate(R.layout.item_main_video_view, parent, false));
                break;

        }
        return holder;
    }

    @Override
    protected int getRawItemType(int position) {

        // Passes the item's show type to the base lookup instead of the position.
        return super.getRawItemType(getItem(position).getShowType());
    }

    @Override
    public void bindItemView(BaseFeedViewHolder holder, int position, int type) {
        final RecordItem data = getItem(position);
        holder.bind(inflater, context, data);
    }
}
