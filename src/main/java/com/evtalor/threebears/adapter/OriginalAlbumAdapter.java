/*
 * Binds Video items into RecyclerView cells that show a square cover, the uploader name and the
 * title, using the item_original_album_view layout given to the base class. The square's side is
 * worked out once in the constructor and applied by each new view holder. Binding then only loads
 * the cover and sets text.
 */
package com.evtalor.threebears.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;

public class OriginalAlbumAdapter extends BaseRecyclerAdapter {

	/**
	 * Side of each square cover in pixels: (screenWidth - 1dp in px) / 3, truncated. With
	 * screenWidth 1080 and 1dp as 3px, (1080 - 3) / 3 gives 359.
	 */
	private int itemWidth;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast relies on every holder being built by createViewHolder through newViewHolder.
		bindItem((OriginalAlbumViewHolder) holder, position);
	}

	@Override
	public BaseViewHolder newViewHolder(View v, int position) {
		return createViewHolder(v,position);
	}

	public OriginalAlbumAdapter() {
		super(R.layout.item_original_album_view);
		// itemWidth must be set here, before any holder is created, because the holder constructor
		// reads it.
		itemWidth = (int) (((double) ServiceLocator.getInstance().getService(LoginNavigator.class).screenWidth - AppUtils.dp2px(1.0F)) / 3.0);
	}

	class OriginalAlbumViewHolder extends BaseViewHolder {
		ImageView image;
		TextView anchorName, title;

		public OriginalAlbumViewHolder(View v) {
			super(v);
			image = (ImageView) v.findViewById(R.id.image);
			anchorName = (TextView) v.findViewById(R.id.anchor_name);
			title = (TextView) v.findViewById(R.id.tv_title);

			// Setting both width and height to itemWidth makes each cover a square.
			image.getLayoutParams().width = itemWidth;
			image.getLayoutParams().height = itemWidth;
		}
	}

	public OriginalAlbumViewHolder createViewHolder(View v, int position) {
		return new OriginalAlbumViewHolder(v);
	}

	public void bindItem(OriginalAlbumViewHolder holder, int position) {
		ServiceLocator.getInstance().getService(ImageLoader.class)
				.loadImage(holder.image.getContext(), holder.image, ((Video) getItem(position)).image, R.drawable
						.play_single_cover);
		// The same item is fetched a second time to cast it once for the text fields.
		Video video = (Video) getItem(position);
		holder.anchorName.setText(video.nickname);
		holder.title.setText(AppUtils.formatTitle(video.title));
	}

}
