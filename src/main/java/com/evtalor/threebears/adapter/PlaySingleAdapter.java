/*
 * Binds PlaySingleEntity items into play-single rows showing a cover, a formatted title, a video
 * count and the owner's nickname. It can be built from a Context or from a Fragment; with a
 * fragment, covers are loaded against the fragment, otherwise against the context. A row tap goes
 * to the OnItemClickListener when one is set, and otherwise opens ActivityPlayAlbumInfo for the
 * entry. A tap on the user area records a statistics event and opens ActivityUserSpace for the
 * entry's user.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;

public class PlaySingleAdapter extends ListBaseAdapter<PlaySingleEntity> {

    private Context context;
    /**
     * Null when built from a Context; whether it is set picks which image loader overload is used.
     */
    private Fragment fragment;
    /**
     * When null, row taps open the album info screen instead of calling back.
     */
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    public PlaySingleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes the context from the fragment, so the fragment must already be attached to a context
     * when the adapter is built.
     */
    public PlaySingleAdapter(Fragment f) {
        fragment = f;
        context = fragment.getContext();
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rows are recycled through the holder in the view tag; every text and click handler is set on
     * each call, so recycled rows show the current entry.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlaySingleHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_play_single, null);
            holder = new PlaySingleHolder();
            // The delete icon is hidden once, when the row is inflated; nothing in this adapter
            // shows it again.
            convertView.findViewById(R.id.play_single_delete_icon).setVisibility(View.GONE);
            holder.logo = (ImageView) convertView.findViewById(R.id.play_single_logo);
            holder.title = (TextView) convertView.findViewById(R.id.play_single_title);
            holder.videoNum = (TextView) convertView.findViewById(R.id.play_single_video_num);
            holder.name = (TextView) convertView.findViewById(R.id.play_single_name);
            holder.userLayout = convertView.findViewById(R.id.play_single_user);
            convertView.setTag(holder);
        } else {
            holder = (PlaySingleHolder) convertView.getTag();
        }

        final PlaySingleEntity entity = getItem(position);

        if (fragment != null) {
            ServiceLocator.getInstance().getService(ImageLoader.class)
                    .loadImage(fragment, holder.logo, entity.getCover(), R.drawable.play_single_cover);
        } else {
            ServiceLocator.getInstance().getService(ImageLoader.class)
                    .loadImage(context, holder.logo, entity.getCover(), R.drawable.play_single_cover);
        }
        // The listener is read when the tap happens, not when the row is bound, so a later
        // setListener call also affects rows already on screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("play_id", entity.getId());
                    AppUtils.startActivity(context, ActivityPlayAlbumInfo.class, bundle);
                } else {
                    listener.onItemClick(v, position);
                }
            }
        });
        // Keeps the cover from taking taps, so they reach the row's click handler.
        holder.logo.setClickable(false);
        holder.title.setText(AppUtils.formatText(entity.getTitle()));
        holder.videoNum.setText(context.getResources().getString(R.string.video_num) + entity.getVideoNum());

        holder.userLayout.setVisibility(View.VISIBLE);
        holder.name.setText(AppUtils.formatText(entity.getNickname()));
        // An empty or null nickname_color falls back to the default text colour; otherwise
        // AppUtils applies the given colour string.
        if (TextUtils.isEmpty(entity.nickname_color)) {
            holder.name
                    .setTextColor(getService(ColorProvider.class).getColor(R.color.text_color_default));
        } else {
            AppUtils.setTextColor(holder.name, entity.nickname_color);
        }
        holder.userLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The statistics event is recorded before the user space screen opens, tagged with
                // the user's id and "3", the same value passed as skipType.
                ServiceLocator.getInstance().getService(StatisticsService.class)
                        .recordEvent("user_zone", entity.getUserId(), "3");
                Bundle bundle = new Bundle();
                bundle.putString("userId", entity.getUserId());
                bundle.putString("skipType", "3");
                ToastUtils.startActivity(context, ActivityUserSpace.class, bundle);
            }
        });
        return convertView;
    }

    class PlaySingleHolder {
        private ImageView logo;
        private TextView title;
        private TextView videoNum;
        private TextView name;
        private View userLayout;
    }
}
