/*
 * Shows one game's anchors as a letter-sectioned list. onCreateView reads the "id" and "title"
 * arguments and wires the side bar and the list to one shared adapter. loadData requests
 * Game/initialOrderList for that id. sortAnchors then gives each anchor a section letter from the
 * pinyin of its name, sorts the list and hands it to the adapter. Scrolling updates the side bar
 * selection and the header text, and touching the side bar moves the list.
 */
package com.evtalor.threebears.fragment.module.anchor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.LazyLoadFragment;
import com.evtalor.threebears.model.Game2;
import com.evtalor.threebears.model.GameList;
import com.evtalor.threebears.model.request.IdTypeQueryRequest;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.PinyinHelper;
import com.evtalor.threebears.view.sortListView.AnchorSortAdapter;
import com.evtalor.threebears.view.sortListView.SimpleSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One page of ActivityAnchorSet: the anchors of the game given by the "id" argument, sorted by the
 * pinyin of their names, with a letter side bar. Subscribing and opening an anchor's zone are done
 * by the rows of AnchorSortAdapter.
 */
public class AnchorListFragment extends LazyLoadFragment {
    private static String TAG = "AnchorListFragment";
    /**
     * 游戏ID，来自参数"id"
     */
    private String gameId;
    /**
     * 游戏名称，来自参数"title"，显示在字母标题前
     */
    private String gameTitle;
    /**
     * 侧边快速索引栏
     */
    private SimpleSideBar sideBar;
    /**
     * 显示字母的TextView
     */
    private TextView titleView;
    private ListView listView;
    /**
     * Starts as an empty list for the adapter, and sortAnchors replaces it with the server list.
     * onScroll reads it by row position.
     */
    private List<Game2> anchors;
    private AnchorSortAdapter anchorAdapter;
    /**
     * The row whose letter the header shows: row 0 while the list is at the top, otherwise the
     * last visible row.
     */
    private int visiblePosition;
    private PinyinHelper pinyinHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_anchor_list, container, false);
        // getArguments() must be set when the fragment is created, or this call fails.
        gameId = getArguments().getString("id");
        gameTitle = getArguments().getString("title");
        // The list and its adapter exist before loadData, so the response always finds them.
        initViews();
        return rootView;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        bindSideBar();
        bindListView();
    }

    private void bindSideBar() {
        sideBar = (SimpleSideBar) rootView.findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SimpleSideBar.SideBarTouchListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The recommended entry jumps to the top. A letter jumps to the first row in its
                // section.
                if (getString(R.string.anchor_reconmended).equals(s)) {
                    listView.setSelection(0);
                } else {
                    // charAt(0) passes the letter's char code as the section, e.g. "B" gives 66.
                    int position = anchorAdapter.getPositionForSection(s.charAt(0));
                    // -1 means no anchor has that letter, so the list does not move.
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    private void bindListView() {
        // The null checks keep an existing list and adapter when the view is created again, so
        // rows already loaded stay in the adapter.
        if (anchors == null) {
            anchors = new ArrayList<Game2>();
        }
        listView = (ListView) rootView.findViewById(R.id.country_lvcountry);
        if (anchorAdapter == null)
            anchorAdapter = new AnchorSortAdapter(getActivity(), getActivity(), anchors);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    visiblePosition = firstVisibleItem;
                } else {
                    // Example: first visible row 5 with 4 rows visible gives row 8.
                    visiblePosition = firstVisibleItem + visibleItemCount - 1;
                }
                // An index outside anchors throws here. It is logged, and the header and side bar
                // keep their last letter.
                try {
                    String nextSection = anchors.get(visiblePosition).getSortLetters();
                    sideBar.setSelectedLetter(nextSection);
                    // The header shows the game title, the R.string.space text and the section
                    // letter.
                    titleView.setText(gameTitle + getString(R.string.space) + nextSection);
                } catch (Exception e) {
                    Logger2.error(TAG, "onScroll_e=" + e);
                }
            }
        });
        listView.setAdapter(anchorAdapter);
    }

    /**
     * Runs once, when the page is first shown.
     */
    @Override
    protected void loadData() {
        IdTypeQueryRequest request = new IdTypeQueryRequest("Game", "initialOrderList");
        request.id = gameId;
        request.setCacheMode(0);
        // The loading indicator opened here is closed in onComplete.
        AppUtils.showLoading(getActivity());
        getSystem(HttpService.class).sendRequest(this, request,
                new BaseRequestCallback<GameList>() {

                    @Override
                    public void onSuccess(GameList info, ResponseError error) {
                        super.onSuccess(info, error);
                        if (info != null && info.getList() != null) {
                            // A null reply or a null list changes nothing, so the previous rows
                            // stay.
                            sortAnchors(info.getList());
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        showToast(error.message);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppUtils.dismissLoading();
                    }
                });
    }

    /**
     * 为ListView填充数据
     */
    private void sortAnchors(List<Game2> list) {
        if (pinyinHelper == null)
            pinyinHelper = PinyinHelper.getInstance();
        // anchors now refers to the server list itself, which is then sorted in place and handed
        // to the adapter.
        anchors = list;
        for (int index = 0; index < anchors.size(); index++) {
            Game2 anchor = anchors.get(index);
            String pinyin = pinyinHelper.toPinyin(anchor.getName());
            // The first pinyin letter, uppercased, becomes the section. A name whose pinyin starts
            // with anything other than A to Z goes under "#".
            String sortStr = pinyin.substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                anchor.setSortLetters(sortStr);
            } else {
                anchor.setSortLetters("#");
            }
        }
        // Collections.sort is stable and compare returns 0 for equal letters, so anchors in one
        // section keep their server order.
        Collections.sort(anchors, new PinyinComparator());
        anchorAdapter.setItems(anchors);
    }

    class PinyinComparator implements Comparator<Game2> {

        /**
         * "@" sorts first and "#" last; any other section letters compare alphabetically.
         */
        @Override
        public int compare(Game2 anchor1, Game2 anchor2) {
            // Only the section letters are compared, never the names.
            if (anchor1.getSortLetters().equals(anchor2.getSortLetters())) {
                return 0;
            } else if (anchor1.getSortLetters().equals("@") || anchor2.getSortLetters().equals("#")) {
                return -1;
            } else if (anchor1.getSortLetters().equals("#") || anchor2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return anchor1.getSortLetters().compareTo(anchor2.getSortLetters());
            }
        }
    }
}
