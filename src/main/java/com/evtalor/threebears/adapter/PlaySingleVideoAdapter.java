/*
 * Shows PlaySingleEntity items in the video list layout. Each row gets a cover loaded by the image
 * loader with play_single_cover as placeholder, the title, the video_num label followed by the
 * count, and the nickname. Rows are recycled through a PlaySingleVideoHolder kept in the view tag,
 * so child views are looked up once per inflated row and every text is rewritten on each call.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.PlaySingleEntity;

public class PlaySingleVideoAdapter extends ListBaseAdapter<PlaySingleEntity> {

    private Context context;

    public PlaySingleVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaySingleVideoHolder holder;
        // Inflating with a null parent means the root layout parameters from the XML are not
        // resolved against the list.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_video_list, null);
            holder = new PlaySingleVideoHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.videoNum = (TextView) convertView.findViewById(R.id.video_num);
            holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            convertView.setTag(holder);
        }else{
            holder = (PlaySingleVideoHolder) convertView.getTag();
        }

        PlaySingleEntity album = getItem(position);
        ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, holder.cover, album.getCover(), R.drawable.play_single_cover, 5);
        holder.title.setText(album.getTitle());
        holder.videoNum.setText(String.valueOf(context.getString(R.string.video_num) + album.getVideoNum()));
        holder.videoName.setText(album.getNickname());

        return convertView;
    }

    /**
     * Child views of one inflated row.
     */
    class PlaySingleVideoHolder{
        ImageView cover;
        TextView title;
        TextView videoNum;
        TextView videoName;

    }
}
