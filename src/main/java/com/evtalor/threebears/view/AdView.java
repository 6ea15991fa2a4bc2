/*
 * Shows at most one ad banner. setAdData clears the layout and hides it when the list is empty or
 * missing. Otherwise it inflates one image item for the first entry and loads that entry's image
 * through the ImageLoader service, with a placeholder. A tap on the item goes first to the
 * ViewFilter set with setOnOverrideClickListener. Only when no filter is set, or the filter
 * returns false, does openAd pass the ad to the LoginNavigator service.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

public class AdView extends LinearLayout {
    private boolean showClose;
    /**
     * Read at click time, not when the item is built, so a filter set after setAdData still
     * applies to the current item.
     */
    private ViewFilter onOverrideClickListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }


    public void setOnOverrideClickListener(ViewFilter listener) {
        onOverrideClickListener = listener;
    }

    public void setAdData(List<RespAd> ads) {
        // Clearing first makes each call replace the item instead of adding a second one.
        removeAllViews();
        if (AppUtils.isEmpty(ads)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Only the first element is shown and the rest of the list is ignored; if that element
            // is null, the layout stays visible but empty.
            final RespAd ad = ads.get(0);
            if (ad != null) {
                ImageView itemView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_ad_view, this, false);
                addView(itemView);
                ServiceLocator.getInstance().getService(ImageLoader.class).display(getContext(), itemView, ad.image, R.drawable.default_img);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter gets position 0 because there is only one item; if it returns
                        // true, the tap is consumed and the ad is not opened.
                        if (onOverrideClickListener == null || !onOverrideClickListener.accept(v, 0)) {
                            openAd(v.getContext(), ad);
                        }
                    }
                });
            }
        }
    }

    /**
     * Static, so code without an AdView instance can open an ad the same way.
     */
    public static void openAd(Context context, RespAd ad) {
        ServiceLocator.getInstance().getService(LoginNavigator.class).navigate(context, ad);
    }

}
