/*
 * Binds Anchor records to rows of an alphabetically indexed list inside a Fragment, showing name,
 * avatar and the video and order counts. getView recycles inflated rows through a ViewHolder kept
 * as the view tag, and strings, inflation and image loading all go through the fragment. The
 * SectionIndexer methods relate rows to the first character of each anchor_first_name so an index
 * bar can jump to a letter.
 */
package com.evtalor.threebears.view.sortListView;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.Anchor;

import java.util.List;

public class FragmentSortAdapter extends ListBaseAdapter<Anchor> implements SectionIndexer {
    private String tag = "SortAdapter";
    private Fragment fragment;

    public FragmentSortAdapter(Fragment fagment,List<Anchor> list) {
        super(list);
        this.fragment = fagment;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * 
     * @param sortAnswers
     */
    public void updateData(List<Anchor> sortAnswers) {
        // Replaces the backing list via ListBaseAdapter.setItems; list order decides which row
        // getPositionForSection returns for a letter.
        setItems(sortAnswers);
    }

    @Override
    public View getView(int position,View contentView,ViewGroup parent) {
        Anchor answer = getItem(position);
        ViewHolder viewHolder;
        // Inflates and caches the child views only when there is no row to recycle; otherwise the
        // holder comes back from the tag.
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_sortlistview, null);
            viewHolder.contentView = (TextView) contentView.findViewById(R.id.answer_content);
            viewHolder.avatarView = (ImageView) contentView.findViewById(R.id.answer_user_pic);
            viewHolder.infoView = (TextView) contentView.findViewById(R.id.subscribe_and_videos);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // set person pic.
        viewHolder.contentView.setText(answer.name);

        // Image loading is tied to the fragment, and default_img fills all three placeholder
        // slots.
        ServiceLocator.getInstance().getSystem(ImageLoader.class).displayImage(fragment, viewHolder.avatarView, answer.image,
                R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);

        // Text reads video label, than_1 separator, video_num, space, order label, than_1
        // separator, order_num.
        viewHolder.infoView.setText(viewHolder.videoNumsLabel + fragment.getString(R.string.than_1) + answer.video_num
                + fragment.getString(R.string.space) + viewHolder.orderNumsLabel + fragment.getString(R.string.than_1) + answer.order_num);

        return contentView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Raw char code of the first character, with no upper-casing; an empty anchor_first_name
        // throws StringIndexOutOfBoundsException.
        return getItem(position).anchor_first_name.charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose upper-cased first character equals section, e.g. section 'C'
        // (67) matches "chen"; -1 if no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).anchor_first_name;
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
     * Inner class so the labels can read the enclosing fragment; they are fetched once per
     * inflated row and reused on every bind.
     */
    class ViewHolder {
        TextView contentView;
        ImageView avatarView;
        TextView infoView;
        String orderNumsLabel = fragment.getString(R.string.anchor_order_nums);
        String videoNumsLabel = fragment.getString(R.string.anchor_video_nums);
    }

}
