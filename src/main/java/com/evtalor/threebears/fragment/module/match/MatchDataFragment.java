/*
 * Shows match statistics as a web page. newInstance stores a match id under "id" and onCreateView
 * reads it back. setupWebView then enables JavaScript in a WebView and loads a fixed HTML page
 * with the id as its data_id query value. A custom WebViewClient keeps every later link navigation
 * inside that same WebView.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseFragment;

public class MatchDataFragment extends BaseFragment {
    private WebView webView;
    private String matchId;

    /**
     * The id is kept in the arguments bundle so it survives recreation of the fragment by the
     * system.
     */
    public static MatchDataFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        MatchDataFragment matchDataFragment = new MatchDataFragment();
        matchDataFragment.setArguments(bundle);
        return matchDataFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_match_data_analysis,container,false);
        matchId = getArguments().getString("id");
        setupWebView(view);
        return view;
    }

    private void setupWebView(View view) {
        webView = (WebView) view.findViewById(R.id.web);
        // WebView settings start with JavaScript disabled, so the page's scripts would not run
        // without this call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://api.sports.example/h5/comp/data_dota2.html?data_id="+ matchId);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                return true;
            }
        });
    }

}
