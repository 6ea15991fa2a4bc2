/*
 * Shows the introduction text of one match: newInstance stores a MatchInfo in the arguments under
 * "data", and onCreateView inflates the layout, reads that object back and writes its intro field
 * into a TextView.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.MatchInfo;

public class MatchConciseFragment extends BaseFragment {
    private TextView mintroView;
    private MatchInfo matchInfo;

    /**
     * The MatchInfo travels in the arguments bundle rather than a constructor parameter, so it is
     * still available when the system recreates the fragment from saved state.
     */
    public static MatchConciseFragment newInstance(MatchInfo matchInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",matchInfo);
        MatchConciseFragment matchDetailFragment = new MatchConciseFragment();
        matchDetailFragment.setArguments(bundle);
        return matchDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_match_concise,container,false);
        // setupData must run before setupViews, because setupViews dereferences matchInfo.
        setupData();
        setupViews(view);
        return view;
    }

    private void setupData() {
        matchInfo = (MatchInfo) getArguments().getSerializable("data");
    }

    private void setupViews(View view) {
        mintroView = (TextView) view.findViewById(R.id.text);
        mintroView.setText(matchInfo.intro);
    }

}
