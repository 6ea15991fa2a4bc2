/*
 * Fills list rows for MatchGame items with an image and a title, and colours the title to mark the
 * game saved in a PrefsStore. Each getView call reads the saved selection again, so a selection
 * saved elsewhere shows on the next redraw. If setFragment has been called, image loads go through
 * that fragment rather than the context. style picks the colour of rows that are not selected.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.util.PrefsStore;

public class MatchGameAdapter extends ListBaseAdapter<MatchGame> {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Only styles 1 and 2 set a colour for unselected rows. Any other value leaves the row's text
	 * colour as it was.
	 */
	private int style;
	private PrefsStore<MatchGame> selection;
	private Fragment fragment;

	public MatchGameAdapter(Context context, int style) {
		this.style = style;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The store is opened with the names app_main and MatchGame, and getView loads from it for
		// every row.
		selection = new PrefsStore<>("app_main", "MatchGame");
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every attribute set below must be set again on each call,
		// including the text colour.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_dialog_game, parent, false);
		MatchGame it = getItem(position);

		ImageView iv = (ImageView) convertView.findViewById(R.id.item_iv);
		if(fragment == null){
			ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(context, iv, it.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
		}else{
			ServiceLocator.getInstance().getService(ImageLoader.class).loadImage(fragment, iv, it.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.item_tv);
		tv.setText(it.title);

		// load() runs once per bound row. A null result means nothing is saved, and the row takes
		// only its style colour.
		MatchGame game = selection.load();
		if (game == null){
			switch (style){
				case 1:
					tv.setTextColor(context.getResources().getColor(R.color.text_color_80));
					break;
				case 2:
					tv.setTextColor(context.getResources().getColor(R.color.color_white));
					break;
			}
		}else{
			// The saved id is turned into a string to compare with it.id. Rows that do not match
			// get the same style colour as when nothing is saved.
			if ((game.id + "").equals(it.id))
				tv.setTextColor(context.getResources().getColor(R.color.main_color));
			else if (style == 1)
				tv.setTextColor(context.getResources().getColor(R.color.text_color_80));
			else if (style == 2)
				tv.setTextColor(context.getResources().getColor(R.color.color_white));
		}

		return convertView;
	}
}
