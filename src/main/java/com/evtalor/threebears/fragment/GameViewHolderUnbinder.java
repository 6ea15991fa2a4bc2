/*
 * Binds five views of a FragmentTabGame.GameAdapter.ViewHolder from the source through
 * ButterKnife's Finder, and clears them again on unbind.
 */
package com.evtalor.threebears.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class GameViewHolderUnbinder<T extends FragmentTabGame.GameAdapter.ViewHolder> implements Unbinder {

    protected T target;

    public GameViewHolderUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredView throws when the id is missing, and the quoted field name goes into that
        // error; the typed variant also casts the view to the given class.
        target.view_left_top = finder.findRequiredView(source, R.id.view_left_top, "field 'view_left_top'");
        target.img = finder.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.title = finder.findRequiredViewAsType(source, R.id.game_name, "field 'title'", TextView.class);
        target.source = finder.findRequiredViewAsType(source, R.id.video_num, "field 'source'", TextView.class);
        target.num = finder.findRequiredViewAsType(source, R.id.update_latest_num, "field 'num'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one sets target to null below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.view_left_top = null;
        target.img = null;
        target.title = null;
        target.source = null;
        target.num = null;
        this.target = null;
    }
}
