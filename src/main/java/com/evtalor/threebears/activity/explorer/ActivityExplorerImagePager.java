/*
 * Shows a list of image addresses as a full-screen pager that can be swiped and that opens on the
 * tapped image. launch starts the screen with a shared-element transition from the tapped view.
 * onCreate reads the extras, builds the pager through initPager and then moves to the start page,
 * and the page-change listener keeps the "n/total" indicator in step. The adapter and the
 * indicator both count pages through pagerCount, so a missing "URLs" extra gives an empty pager
 * and a blank indicator.
 */
package com.evtalor.threebears.activity.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ViewPagerAdapter;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.view.HackyViewPager;
import com.evtalor.widget.photoview.PhotoView;
import com.evtalor.widget.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * 图片浏览页面
 * <p>
 * Extras: "URLs" (the image addresses) and "postion" (the index of the tapped image, spelled as
 * the callers put it). The tapped image is shown first; a tap on any image leaves the screen.
 */
public class ActivityExplorerImagePager extends BaseFragmentActivity {

    /**
     * Shared element name of the tapped image and the pager, the same name ActivityImageNews gives
     * its pager.
     */
    private static final String TRANSITION_NAME = "image:";

    private HackyViewPager pager;
    private TextView indicatorView;
    /**
     * Read once in onCreate and never changed afterwards; it is null when the caller leaves out
     * "URLs", which pagerCount treats as zero pages.
     */
    private List<String> images;

    /**
     * Opens the pager from the tapped image view, which grows into the pager on API 21 and above.
     * The bundle must hold "URLs" and may hold "postion".
     */
    public static void launch(Activity activity, View transitionView, Bundle bundle) {
        Intent intent = new Intent(activity, ActivityExplorerImagePager.class);
        intent.putExtras(bundle);
        // The tapped view is paired with TRANSITION_NAME, the name initPager gives the pager, so
        // the system can animate one into the other.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                transitionView, TRANSITION_NAME);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_image_pager);
        images = getIntent().getStringArrayListExtra("URLs");
        int position = getIntent().getIntExtra("postion", 0);
        // initPager must run first, because it sets the adapter; without it setCurrentItem would
        // have no pages to move to.
        initPager();
        // The index is counted from 0, so 0 is the first image.
        if (position > 0 && position < pagerCount()) {
            // false skips the scroll animation, so the tapped image appears at once.
            pager.setCurrentItem(position, false);
        }
        // Sets the indicator for whatever page the pager now shows, so it is right even if no
        // page-change callback has fired yet.
        showIndicator(pager.getCurrentItem());
    }

    private void initPager() {
        indicatorView = (TextView) findViewById(R.id.indicator);
        pager = (HackyViewPager) findViewById(R.id.view_pager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setTransitionName exists only from API 21.
            pager.setTransitionName(TRANSITION_NAME);
        }
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    private int pagerCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Pages are 1-based on screen, e.g. "2/5" for the second of five images.
     */
    private void showIndicator(int position) {
        if (pagerCount() > 0) {
            indicatorView.setText((position + 1) + "/" + pagerCount());
        } else {
            indicatorView.setText("");
        }
    }

    /**
     * Builds one PhotoView per image when its page is needed; the base class removes it again.
     */
    class ImagePagerAdapter extends ViewPagerAdapter {

        public ImagePagerAdapter() {
            super(null);
        }

        @Override
        public int getCount() {
            // Tied to pagerCount, so an absent list gives zero pages and instantiateItem is never
            // asked for one.
            return pagerCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is made each time the pager asks for this page, and default_img is
            // passed for all three of the loader's image arguments.
            PhotoView imageView = new PhotoView(container.getContext());
            getSystem(ImageLoader.class).displayImage(ActivityExplorerImagePager.this, imageView,
                    images.get(position), R.drawable.default_img, R.drawable.default_img,
                    R.drawable.default_img);
            // Added to the container before it is returned; the returned view is then the object
            // the pager keeps for this page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Tapping the photo leaves the screen.
                    onBackPressed();
                }
            });
            return imageView;
        }
    }
}
