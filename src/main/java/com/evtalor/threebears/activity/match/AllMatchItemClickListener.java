/*
 * Opens ActivityMathZone for the tapped row, passing the competition's id in the extras under the
 * key "id".
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.view.View;

import com.evtalor.framework.util.ActivityUtils;
import com.evtalor.threebears.adapter.OnItemClickListener;

/**
 * A tap on a competition opens its zone with the competition's id.
 */
class AllMatchItemClickListener implements OnItemClickListener {

    private final ActivityAllMatch activity;

    AllMatchItemClickListener(ActivityAllMatch activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, int position) {
        Bundle data = new Bundle();
        // position indexes matchList, so the adapter must show exactly that list in the same
        // order.
        data.putString("id", activity.matchList.get(position).id);
        ActivityUtils.startActivity(activity, ActivityMathZone.class, data);
    }
}
