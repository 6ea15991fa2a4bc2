/*
 * Shows a competition's intro text as an overlay in ActivityMathZone and lets its close button
 * remove it. onCreateView reads the text from the arguments, then setupViews puts in place the
 * title, the click-blocking root, the close handler and the text.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.FragmentSystem;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.match.ActivityMathZone;
import com.evtalor.threebears.frame.BaseFragment;

/**
 * 赛事简介: the competition's intro text over the zone page, added by ActivityMathZone with the
 * text under "value".
 */
public class MatchIntroFragment extends BaseFragment {

    /**
     * Keeps its initializer value only when reading the arguments throws. A missing "value" key
     * sets it to null instead, and setText then shows empty text.
     */
    private String contentText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_match_contetnt, container, false);
        // Without arguments, getArguments() returns null. The exception is caught here, and
        // contentText keeps its default.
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
        tvTitle.setText(R.string.match_intro);

        //拦截点击，不向下层传递
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //标题关闭按钮: 与返回键相同, 移除后告诉专区页简介已关闭
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be ActivityMathZone, because its fragmentShown flag is cleared
                // after the fragment is removed.
                ActivityMathZone activity = (ActivityMathZone) getActivity();
                getSystem(FragmentSystem.class).removeFragment(activity, MatchIntroFragment.class.getCanonicalName());
                activity.fragmentShown = false;
            }
        });

        //内容
        TextView content = (TextView) rootView.findViewById(R.id.content);
        content.setText(contentText);
    }
}
