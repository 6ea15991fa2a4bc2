/*
 * Lets the user pick an anchor for a game menu entry passed in as the gameEntity extra, and
 * returns the chosen id and name to the caller. After the views are bound, getData fetches the
 * list. sortAnchors then tags each anchor with the upper-case first letter of its name's pinyin,
 * or "#", and sorts by that letter. A side bar jumps to a letter's first row, scrolling updates
 * the side bar and the header letter, and typing in the search box filters by name.
 */
package com.evtalor.threebears.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Game2;
import com.evtalor.threebears.model.GameListEntity;
import com.evtalor.threebears.model.GameList;
import com.evtalor.threebears.model.request.IdTypeQueryRequest;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.PinyinHelper;
import com.evtalor.threebears.view.sortListView.AnchorSortAdapter;
import com.evtalor.threebears.view.sortListView.ClearEditText;
import com.evtalor.threebears.view.sortListView.SimpleSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityGameAnchor extends BaseToolBarActivity {
    /**
     * 侧边快速索引栏
     */
    private SimpleSideBar sideBar;
    /**
     * 显示字母的TextView
     */
    private TextView titleView;
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 主播数据
     */
    private GameList anchorList;
    /**
     * anchors is the full sorted list; filteredAnchors holds the last search result and is null
     * until the first text change.
     */
    private List<Game2> anchors;
    private List<Game2> filteredAnchors;
    /**
     * 列表的Adapter
     */
    private AnchorSortAdapter anchorAdapter;
    /**
     * Index of the row whose sort letter is shown in the header and on the side bar.
     */
    private int visiblePosition;
    /**
     * 汉字转换成拼音的类
     */
    private PinyinHelper pinyinHelper;

    /**
     * 根据拼音来排列主播简介的数据
     */
    private PinyinComparator pinyinComparator;

    /**
     * 搜索的主播简介的输入框
     */
    private ClearEditText searchInput;
    private String selectedAnchorId;
    private String selectedAnchorName;
    private GameListEntity gameEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras must be non-null and hold gameEntity; its id and type drive the request, and
        // its name becomes the toolbar title.
        gameEntry = (GameListEntity) intent.getExtras().getSerializable("gameEntity");
        setContentView(R.layout.activity_game_anchor);
        initViews();
    }

    private void initViews() {
        bindTitle();
        bindSideBar();
        bindListView();
        bindSearch();
        getData();
    }

    private void bindTitle() {
        titleView = (TextView) findViewById(R.id.title);
    }

    private void bindSearch() {
        searchInput = (ClearEditText) findViewById(R.id.find_name);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                filterAnchors(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * An empty keyword restores the full list. Otherwise names are matched case-insensitively
     * anywhere in the name: keyword "AB" keeps "xaby" and "Abc" but drops "acb".
     */
    private void filterAnchors(String keyword) {
        // 当查找关键字为空的情况下，则需要显示全部
        filteredAnchors = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            filteredAnchors = anchors;
        } else {
            //否则查找是否包含关键字，并显示
            filteredAnchors.clear();
            String lowerKeyword = keyword.toLowerCase();
            for (Game2 anchor : anchors) {
                String name = anchor.getName().toLowerCase();
                if (name.contains(lowerKeyword) || name.startsWith(lowerKeyword)) {
                    filteredAnchors.add(anchor);
                }
            }
        }

        anchorAdapter.updateData(filteredAnchors);
    }

    private String headerPrefix = "";

    private void bindSideBar() {
        sideBar = (SimpleSideBar) findViewById(R.id.sidrbar);

        sideBar.setOnTouchingLetterChangedListener(new SimpleSideBar.SideBarTouchListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The recommended label jumps to the top. Any other label is looked up by its
                // first character, and -1 means no row has that letter, so the list stays where it
                // is.
                if (getString(R.string.anchor_reconmended).equals(s)) {
                    listView.setSelection(0);
                } else {
                    //该字母首次出现的位置
                    int position = anchorAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    private void bindListView() {
        if (anchors == null) {
            anchors = new ArrayList<Game2>();
        }
        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the filtered list when a non-empty search result
                // exists, and the full list otherwise.
                if (filteredAnchors != null && filteredAnchors.size() > 0) {
                    selectedAnchorId = filteredAnchors.get(position).getId();
                    selectedAnchorName = filteredAnchors.get(position).getName();
                } else {
                    selectedAnchorId = anchors.get(position).getId();
                    selectedAnchorName = anchors.get(position).getName();
                }
                Intent intent = new Intent();
                intent.putExtra("anchorId", selectedAnchorId);
                intent.putExtra("name", selectedAnchorName);
                // The result code is 0, so callers tell a pick apart by the anchorId and name
                // extras.
                setResult(0, intent);
                finish();
            }
        });
        // The adapter is created here only when absent; sortAnchors reuses it and swaps in the
        // loaded list.
        if (anchorAdapter == null)
            anchorAdapter = new AnchorSortAdapter(this, ActivityGameAnchor.this, anchors);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //(ListView) 当前屏幕中显示的第一条数据在该ListView中的位置(下标从0开始)
                // 当前屏幕中显示的总的数据(不完全显示也算一个)
                if (firstVisibleItem == 0) {
                    // At the top the first row is used, otherwise the last visible one: a first
                    // visible row of 5 with 8 rows visible gives row 12.
                    visiblePosition = firstVisibleItem;
                } else {
                    visiblePosition = firstVisibleItem + visibleItemCount - 1;
                }
                // The row's letter updates the side bar highlight and the header. An out-of-range
                // index, such as row 0 of an empty list, is caught and logged.
                try {
                    String nextSection = anchors.get(visiblePosition).getSortLetters();
                    sideBar.setSelectedLetter(nextSection);
                    titleView.setText(headerPrefix + getString(R.string.space) + nextSection);

                } catch (Exception e) {
                    Logger2.error(TAG, "onScroll_e=" + e);
                }
            }
        });
        listView.setAdapter(anchorAdapter);
    }

    private static String TAG = "FragmentNewAnchorAllModel";

    /**
     * Requests the initial-letter list for the entry's id and type. On success the result is kept
     * in anchorList and sorted, and the loading dialog closes in onComplete either way.
     */
    public void getData() {
        IdTypeQueryRequest request = new IdTypeQueryRequest("Game", "initialOrderList");
        request.id = gameEntry.getId();
        request.type = gameEntry.getType();
        request.setCacheMode(0);
        AppUtils.showLoading(this);
        getSystem(HttpService.class).sendRequest(this, request,
                new BaseRequestCallback<GameList>() {

                    @Override
                    public void onSuccess(GameList info,
                                  ResponseError error) {
                        super.onSuccess(info, error);
                        anchorList = info;
                        Logger2.debug(TAG, "1");
                        sortAnchors();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        showToast(error.message);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppUtils.dismissLoading();
                    }
                }
        );
    }

    /**
     * 为ListView填充数据
     */
    private void sortAnchors() {
        // The helper and the comparator are created once and reused on later loads.
        if (pinyinHelper == null)
            pinyinHelper = PinyinHelper.getInstance();
        if (pinyinComparator == null)
            pinyinComparator = new PinyinComparator();
        //中文转换成拼音
        anchors = anchorList.getList();
        if (anchorAdapter == null)
            anchorAdapter = new AnchorSortAdapter(this, ActivityGameAnchor.this, anchors);
        else
            anchorAdapter.setItems(anchors);
        for (int index = 0; index < anchors.size(); index++) {
            Game2 anchor = anchors.get(index);
            String pinyin = pinyinHelper.toPinyin(anchor.getName());
            // The first pinyin character decides the group: a name whose pinyin starts with "w"
            // goes under W, and one starting with a digit such as "3" goes under #.
            String sortStr = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                anchor.setSortLetters(sortStr.toUpperCase());
            } else {
                anchor.setSortLetters("#");
            }
        }
        //根据拼音来排列主播简介的数据
        Collections.sort(anchors, pinyinComparator);
    }

    /**
     * Orders anchors by sort letter only: @ first, # last, and letters alphabetically. Equal
     * letters compare as 0, and because Collections.sort is stable, anchors with the same letter
     * keep the server's order. Example: comparing # with B reaches the second branch and returns
     * 1, so # goes after B.
     */
    class PinyinComparator implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            return compareAnchors((Game2) o, (Game2) t1);
        }

        public int compareAnchors(Game2 anchor1, Game2 anchor2) {
            // @ 排在最前，# 排在最后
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

    @Override
    public String initToolBar(Toolbar toolBar) {
        // The toolbar title is the game entry's name.
        return gameEntry.getName();
    }
}
