/*
 * Shows the hot search words fetched from the server next to two buttons that open the anchor and
 * video rankings. onCreateView wires the buttons and starts loadHotWords, whose success callback
 * stores the result in hotWords for showHotWords to turn into clickable word views.
 */
package com.evtalor.threebears.fragment.module.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityAnchorRank;
import com.evtalor.threebears.activity.explorer.ActivityVideoRank;
import com.evtalor.threebears.activity.search.ActivitySearchResult;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.NamedItem;
import com.evtalor.threebears.model.request.PageSizeRequest;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.widget.FlowLayout;

import java.util.List;

/**
 * Shows the hot search words and links to the anchor and video rankings.
 */
public class SearchHotFragment extends BaseFragment {

    private List<NamedItem> hotWords;
    private FlowLayout hotWordLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_hot, container, false);
        hotWordLayout = (FlowLayout) rootView.findViewById(R.id.search_hot_word);
        ImageButton anchorImageButton = (ImageButton) rootView.findViewById(R.id.search_fragment_hot_anchors_btn);
        ImageButton videosImageButton = (ImageButton) rootView.findViewById(R.id.search_fragment_hot_videos_btn);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText("热门搜索");
        anchorImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.startActivity(getActivity(), ActivityAnchorRank.class);
            }
        });
        videosImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.startActivity(getActivity(), ActivityVideoRank.class);
            }
        });
        loadHotWords();
        return rootView;
    }

    private void loadHotWords() {
        PageSizeRequest pageSizeRequest = new PageSizeRequest("Base", "hotWord");
        pageSizeRequest.page = "1";
        pageSizeRequest.pagesize = "9";
        // Only onSuccess acts; the other overrides just call super, so a failed request leaves the
        // word row empty.
        getSystem(HttpService.class).sendRequest(getActivity(), pageSizeRequest, new BaseRequestCallback<List<NamedItem>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(List<NamedItem> result, ResponseError error) {
                super.onSuccess(result, error);
                // Stored in the field because showHotWords reads the list from there rather than
                // taking a parameter.
                hotWords = result;
                showHotWords();
            }

            @Override
            public void onFail(ResponseError error) {
                super.onFail(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    private void showHotWords() {
        // Returns without adding views when AppUtils.isEmpty reports the list empty.
        if (AppUtils.isEmpty(hotWords))
            return;
        for (final NamedItem item : hotWords) {
            // Each word becomes its own view, appended to whatever hotWordLayout already holds;
            // nothing is removed first.
            TextView tvItem = (TextView) inflater.inflate(R.layout.item_search_hot_word, null);
            tvItem.setText(item.name);
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens ActivitySearchResult with the word under "search_word",
                    // records the word in the search history, and then finishes the host activity,
                    // so it is no longer on the back stack.
                    Bundle bundle = new Bundle();
                    bundle.putString("search_word", item.name);
                    ToastUtils.startActivity(getActivity(), ActivitySearchResult.class, bundle);
                    SearchHistoryManager myShareManager = (SearchHistoryManager) getSystem(SearchHistoryManager.class);
                    myShareManager.saveSearchWord(item.name);
                    getActivity().finish();
                }
            });
            hotWordLayout.addView(tvItem);
        }
    }
}
