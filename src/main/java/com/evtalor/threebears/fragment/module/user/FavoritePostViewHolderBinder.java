/*
 * Binds the views of one favorite-post list row to the fields of an adapter view holder, and
 * clears those fields again on unbind. The constructor does all the binding, and unbind may then
 * be called only once.
 */
package com.evtalor.threebears.fragment.module.user;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * The type parameter lets the binder fill any subclass of the adapter's ViewHolder, and target is
 * kept only until unbind.
 */
public class FavoritePostViewHolderBinder<T extends FragmentFavoritePost.MyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup searches source for the id and casts it to the given class; the quoted string
   * names the holder field it fills.
   */
  public FavoritePostViewHolderBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.content = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'content'", TextView.class);
    // noTitle and noContent use the ids title and content, which are separate from tv_title and
    // tv_content above.
    target.noTitle = finder.findRequiredViewAsType(source, R.id.title, "field 'noTitle'", TextView.class);
    target.noContent = finder.findRequiredViewAsType(source, R.id.content, "field 'noContent'", TextView.class);
    target.mParent = finder.findRequiredViewAsType(source, R.id.parent, "field 'mParent'", LinearLayout.class);
    target.imageLayout = finder.findRequiredViewAsType(source, R.id.image_layout, "field 'imageLayout'", RelativeLayout.class);
    target.cover = finder.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.noImage = finder.findRequiredViewAsType(source, R.id.no_img_layout, "field 'noImage'", LinearLayout.class);
    target.logo = finder.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.fail = finder.findRequiredViewAsType(source, R.id.fail, "field 'fail'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one ends by nulling target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.content = null;
    target.noTitle = null;
    target.noContent = null;
    target.mParent = null;
    target.imageLayout = null;
    target.cover = null;
    target.noImage = null;
    target.logo = null;
    target.fail = null;

    // Clearing target last marks the binder as spent, which the check at the start of unbind
    // relies on.
    this.target = null;
  }
}
