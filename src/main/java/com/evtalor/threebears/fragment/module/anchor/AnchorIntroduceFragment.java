/*
 * Shows an anchor's introduction text in an overlay with a cancel control. onCreateView reads the
 * "introduce" argument before initViews uses it. A missing or empty text falls back to
 * R.string.anchor_no_introduce.
 */
package com.evtalor.threebears.fragment.module.anchor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.frame.BaseFragment;

public class AnchorIntroduceFragment extends BaseFragment {
    private String introduce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_anchor_introduce, container, false);
        // getArguments() returns null when the creator set no arguments, and this line then throws
        // NullPointerException.
        introduce = getArguments().getString("introduce");
        initViews();
        return rootView;
    }

    private void initViews() {
        // Cancel removes this fragment by its class through FragmentManagerHelper, using the
        // fragment_out_from_y animation, and then updates the host activity.
        rootView.findViewById(R.id.cancel_fragment)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity() is cast to ActivityAnchorZone to reset isIntroduce, so hosting this
                        // fragment in any other activity throws ClassCastException on cancel.
                        getSystem(FragmentManagerHelper.class)
                                .removeFragment((Context) AnchorIntroduceFragment.this.getActivity(),
                                        AnchorIntroduceFragment.class,
                                        R.anim.fragment_out_from_y);
                        ((ActivityAnchorZone) AnchorIntroduceFragment.this.getActivity())
                                .isIntroduce = false;
                    }
                });
        // swallow clicks so they don't reach the views underneath
        rootView.findViewById(R.id.parent).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        TextView tv = (TextView) rootView
                .findViewById(R.id.anchor_introduce);
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty string
        // both show the placeholder.
        if (TextUtils.isEmpty(introduce)) {
            tv.setText(getString(R.string.anchor_no_introduce));
        } else {
            tv.setText(introduce);
        }
    }

}
