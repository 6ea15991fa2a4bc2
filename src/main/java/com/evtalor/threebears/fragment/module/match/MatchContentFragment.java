/*
 * Displays a block of text, passed in the "value" argument, under a fixed team-introduction title.
 * The panel swallows taps and closes itself through FragmentManagerHelper when its cancel button
 * is pressed.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseFragment;

public class MatchContentFragment extends BaseFragment {

    private String contentText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_match_contetnt, container, false);
        // If the arguments bundle is absent, the call throws. The exception is only logged and
        // contentText keeps its initial value, so the view is still built.
        try {
            //获取参数
            contentText = getArguments().getString("value");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupViews();
        return rootView;

    }

    private void setupViews() {
        //设置标题
        TextView tvTitle = (TextView) rootView.findViewById(R.id.control);
        tvTitle.setText(R.string.match_team_intro);

        //拦截点击，不向下层传递
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //标题关闭按钮
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is delegated to the framework helper, which receives the host activity
                // and this fragment's class.
                FragmentManagerHelper fragmentManager = getSystem(FragmentManagerHelper.class);
                fragmentManager.closeFragment(getActivity(), MatchContentFragment.class);
            }
        });

        //内容
        TextView content = (TextView) rootView.findViewById(R.id.content);
        content.setText(contentText);
    }
}
