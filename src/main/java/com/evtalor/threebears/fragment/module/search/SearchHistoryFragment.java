/*
 * Shows the stored search keywords as rows built from SearchHistoryManager's list. Tapping a
 * keyword opens ActivitySearchResult with it and finishes the current activity. Each row's delete
 * button and the clean button change both the local list and the stored history, then rebuild
 * every row. loadHistory runs from onCreateView and again from onCreateData.
 */
package com.evtalor.threebears.fragment.module.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.search.ActivitySearchResult;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.system.SearchHistoryManager;

import java.util.List;

/**
 * 搜索视频-搜索历史
 */
public class SearchHistoryFragment extends BaseFragment {

    /**
     * 清空历史按钮
     */
    private Button cleanButton;

    /**
     * 历史列表容器
     */
    private ViewGroup historyContainer;

    /**
     * 历史列表
     */
    private List<String> historyList;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_history, null);
        // The views are looked up before loadHistory, since rendering adds rows to
        // historyContainer.
        initViews();
        loadHistory();
        return rootView;
    }

    private void initViews() {
        historyContainer = (ViewGroup) rootView.findViewById(R.id.search_fragment_history_vp_item);
        cleanButton = (Button) rootView.findViewById(R.id.search_fragment_history_clean_btn);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the in-memory list as well as the stored one, so the re-render below
                // draws no rows.
                historyList.clear();
                getSystem(SearchHistoryManager.class).clearHistory();
                renderHistory();
            }
        });
    }

    /**
     * 重新渲染历史记录列表
     */
    private void renderHistory() {
        // A null list draws nothing; otherwise all rows are removed and rebuilt, so every change
        // redraws the whole list.
        if (historyList != null) {
            historyContainer.removeAllViews();
            for (final String keyword : historyList) {
                View itemView = inflater.inflate(R.layout.item_search_history, null);
                TextView keywordView = (TextView) itemView.findViewById(R.id.search_fragment_history_item_tv);
                ImageButton delBtn = (ImageButton) itemView.findViewById(R.id.search_fragment_history_item_del);
                keywordView.setText(keyword);
                keywordView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The keyword is passed to the result screen under "search_word".
                        bundle.putString("search_word", keyword);
                        ToastUtils.startActivity(getActivity(), ActivitySearchResult.class, bundle);
                        // Finishes the activity holding this fragment after the result screen is
                        // started.
                        getActivity().finish();
                    }
                });
                delBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Removes the first equal entry locally and asks the manager to drop the
                        // same keyword before redrawing.
                        historyList.remove(keyword);
                        getSystem(SearchHistoryManager.class).removeHistory(keyword);
                        renderHistory();
                    }
                });
                historyContainer.addView(itemView);
            }
        }
    }

    public void loadHistory() {
        historyList = getSystem(SearchHistoryManager.class).getHistory();
        renderHistory();
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        super.onCreateData(savedInstanceState);
        loadHistory();
    }
}
