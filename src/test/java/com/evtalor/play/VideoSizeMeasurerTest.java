/*
 * Checks VideoSizeMeasurer's aspect-ratio fitting: a measurer built around a plain View gets a
 * video size and rotation, is measured with both specs in one mode, and the tests compare the
 * measured size.
 */
package com.evtalor.play;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoSizeMeasurerTest {

    private VideoSizeMeasurer measure(int videoW, int videoH, int rotation, int specW, int specH, int mode) {
        VideoSizeMeasurer m = new VideoSizeMeasurer(new View(RuntimeEnvironment.getApplication()));
        m.setVideoSize(videoW, videoH);
        m.setRotation(rotation);
        m.measure(MeasureSpec.makeMeasureSpec(specW, mode), MeasureSpec.makeMeasureSpec(specH, mode));
        return m;
    }

    @Test
    public void fitKeepsTheVideoRatioInsideThePlayer() {
        VideoSizeMeasurer m = measure(1920, 1080, 0, 1080, 1920, MeasureSpec.AT_MOST);
        assertEquals(1080, m.getMeasuredWidth());
        // 1920 x 1080 fitted to 1080 wide gives 1080 x 1080 / 1920 = 607.5, kept as 607.
        assertEquals(607, m.getMeasuredHeight());
    }

    @Test
    public void exactBoxShrinksOneSide() {
        VideoSizeMeasurer m = measure(1280, 720, 0, 1000, 1000, MeasureSpec.EXACTLY);
        assertEquals(1000, m.getMeasuredWidth());
        // Even with EXACTLY specs the ratio wins: 1000 x 720 / 1280 = 562.5, kept as 562.
        assertEquals(562, m.getMeasuredHeight());
    }
}
