/*
 * Shows Avatar entries in a grid, each as a picture loaded from the avatar's image plus a choice
 * icon. getView inflates item_photo only when no view is offered for reuse. It keeps the looked-up
 * views in a PhotoViewHolder stored as the view's tag, so reused views skip the lookups.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.Avatar;

import java.util.List;

public class PhotoGridAdapter extends ListBaseAdapter<Avatar> {
    private Context context;

    public PhotoGridAdapter(List<Avatar> list, Context c) {
        super(list);
        this.context = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PhotoViewHolder();
            // Inflating with a null parent means the root layout attributes of item_photo are not
            // turned into layout params.
            convertView = View.inflate(context, R.layout.item_photo, null);
            viewHolder.userPic = (ImageView) convertView.findViewById(R.id.fragment_image_depot_user_pic);
            viewHolder.chooseIcon = (ImageView) convertView.findViewById(R.id.fragment_image_depot_choose);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();

        }

        // The same default_img resource fills all three fallback arguments the loader takes here.
        ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, viewHolder.userPic,
                getItem(position).image, R.drawable.default_img,
                R.drawable.default_img,
                R.drawable.default_img
        );
        // avatar_choice is used directly as a drawable resource id, so each Avatar decides its own
        // choice icon.
        viewHolder.chooseIcon.setImageResource(getItem(position).avatar_choice);

        return convertView;
    }

    public class PhotoViewHolder {
        ImageView userPic;
        public ImageView chooseIcon;
    }
}
