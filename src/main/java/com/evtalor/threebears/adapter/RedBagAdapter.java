/*
 * Lists red-bag records, one item_red_bag row each, showing an avatar, a nickname, the price with
 * a wolf_skin label, and the update time. HeadFootRecyclerAdapter gets holders from newViewHolder,
 * whose ViewHolder binds the row's four views. It then calls bindItemView, which fills them from
 * the RedBag at that position.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.model.RedBag;

public class RedBagAdapter extends HeadFootRecyclerAdapter<RedBagAdapter.ViewHolder, RedBag> {

    /**
     * Used for image loading and the string lookup in bindItemView, so it must not be null.
     */
    private Context context;

    public RedBagAdapter(Context context) {
        super(R.layout.item_red_bag);
        this.context = context;
    }

    @Override
    public BaseViewHolder newViewHolder(View root, int viewType) {
        return createViewHolder(root, viewType);
    }

    public ViewHolder createViewHolder(View root, int viewType) {
        return new ViewHolder(root);
    }


    @Override
    public void bindItemView(RedBagAdapter.ViewHolder viewHolder, int position, int extra) {
        RedBag bag = (RedBag) getItem(position);
        ImageLoader service = ServiceLocator.getInstance().getService(ImageLoader.class);
        // The default user icon is passed for all three drawable arguments of load.
        service.load(context, viewHolder.image, bag.image, R.drawable.icon_user_default, R.drawable.icon_user_default, R.drawable.icon_user_default);
        viewHolder.name.setText(bag.nickname);
        // The price is joined directly to the localized wolf_skin text with no separator, e.g. a
        // price of 5 shows 5 followed by that text.
        viewHolder.wolf.setText(bag.price + context.getString(R.string.wolf_skin));
        viewHolder.time.setText(bag.update_time);
    }

    class ViewHolder extends BaseViewHolder {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.wolf)
        TextView wolf;
        @BindView(R.id.time)
        TextView time;

        public ViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }

    }
}
