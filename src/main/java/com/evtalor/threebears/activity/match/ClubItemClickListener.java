/*
 * Opens ActivityMatchTeam for the tapped club, passing the club's id under the key "id".
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.view.View;

import com.evtalor.framework.util.ActivityUtils;
import com.evtalor.threebears.adapter.OnItemClickListener;

/**
 * A tap on a club opens the club's page with its id.
 */
class ClubItemClickListener implements OnItemClickListener {

    private final ActivityClubList activity;

    ClubItemClickListener(ActivityClubList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, int position) {
        Bundle data = new Bundle();
        // position indexes clubList, so this relies on the adapter showing exactly that list in
        // order.
        data.putString("id", activity.clubList.get(position).id);
        ActivityUtils.startActivity(activity, ActivityMatchTeam.class, data);
    }
}
