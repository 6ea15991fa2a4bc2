/*
 * Keeps ActivityMathZone's selectedAlbum in step with the album wheel; AlbumMatchCallback later
 * reads that index to label the chosen album.
 */
package com.evtalor.threebears.activity.match;

import com.evtalor.threebears.view.wheelview.MyWheelView;

/**
 * The wheel's index is an album_list index, so it becomes the selected album that confirm loads.
 */
class WheelChangeListener implements MyWheelView.OnWheelChangedListener {

    private final ActivityMathZone activity;

    WheelChangeListener(ActivityMathZone activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
        // oldValue is not used; moving to the third entry, for example, stores 2.
        activity.selectedAlbum = newValue;
    }
}
