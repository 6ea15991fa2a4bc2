/*
 * Lets the user pick one game category for a post in ActivitySendBbs: hot categories (is_hot equal
 * to "1") fill three fixed image slots and the rest fill a three-column grid. onCreateView reads
 * the current title from the arguments, builds the views, then requests the category list; the
 * response fills the slots and the adapter, and onComplete ticks the slot whose text equals the
 * title. Selection is shared between the slot tick icons and the grid's isChoosen flags plus
 * selectedPosition, and each pick clears the other side before passing title and id to the
 * activity through changeTitle.
 */
package com.evtalor.threebears.fragment.module.explorer;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivitySendBbs;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择游戏碎片
 */

public class FragmentChooseGame extends BaseFragment implements View.OnClickListener {
    /**
     * Width in pixels of each grid cell; ViewHolder reads it in its constructor, so initHotGames
     * must compute it before the adapter creates holders.
     */
    private int itemWidth;
    private GameAdapter adapter;
    /**
     * Side length in pixels of each hot-slot image and the width of its label.
     */
    private int imageSize;
    private ImageView firstImage, secondImage, thirdImage;
    private ImageView firstChoose, secondChoose, thirdChoose;
    private TextView firstValue, secondValue, thirdValue;
    private List<Game> games;
    /**
     * Title chosen so far, taken from the arguments; it must be non-null because onSuccess and
     * onComplete call title.equals on it.
     */
    private String title;
    /**
     * Cleared by bindItemView the first time it binds a chosen item, so later rebinds after
     * notifyDataSetChanged never overwrite the selectedPosition set by clicks.
     */
    private boolean firstBind = true;//首次绑定时记录已选中的位置
    /**
     * -1 means no grid item is selected; onItemClick and selectChoice read it to clear the
     * previous item's isChoosen flag.
     */
    private int selectedPosition = -1;//用于保存列表中被选择的选项的位置，单选

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_choose_game, container, false);
        // This title becomes the initial selection, compared against slot texts and grid titles
        // once the list arrives.
        title = getArguments().getString("title");
        // Views must exist before loadGames, since its callback writes into the slots and the
        // adapter.
        initViews();
        loadGames();
        return rootView;
    }

    /**
     * Hot items go to the slots in arrival order: the first to slot one, the second to slot two
     * and every later one to slot three, so the last hot item wins slot three. Non-hot items go to
     * the grid, and the one whose title equals the argument is flagged as chosen.
     */
    private void loadGames() {
        SearchRequest2 request = new SearchRequest2("Bbs", "bbsCate");
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> games, ResponseError error) {
                super.onSuccess(games, error);
                if (games != null) {
                    FragmentChooseGame.this.games = games;
                    List<Game> other = new ArrayList<>();
                    boolean haveFirst = false, haveSecond = false;
                    for (int i = 0; i < games.size(); i++) {
                        Game item = games.get(i);
                        if ("1".equals(item.is_hot)) {//热门游戏
                            if (!haveFirst) {
                                getSystem(ImageLoader.class).displayImage(FragmentChooseGame.this, firstImage, item.image, R.drawable.default_img3);
                                firstValue.setText(item.title);
                                // The id is kept as the label's tag; onClick treats a null tag as
                                // an empty slot and goes back instead of reporting a choice.
                                firstValue.setTag(item.id);
                                haveFirst = true;
                            } else if (!haveSecond) {
                                getSystem(ImageLoader.class).displayImage(FragmentChooseGame.this, secondImage, item.image, R.drawable.default_img3);
                                secondValue.setText(item.title);
                                secondValue.setTag(item.id);
                                haveSecond = true;
                            } else {
                                getSystem(ImageLoader.class).displayImage(FragmentChooseGame.this, thirdImage, item.image, R.drawable.default_img3);
                                thirdValue.setText(item.title);
                                thirdValue.setTag(item.id);
                            }
                        } else {
                            if (title.equals(item.title)) {
                                item.isChoosen = true;
                            }
                            other.add(item);
                            // setItems is called for every non-hot item with the same growing
                            // list, so the grid ends up with all of them; with no non-hot items it
                            // is never called.
                            adapter.setItems(other);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (title.equals(firstValue.getText().toString())) {
                    firstChoose.setImageResource(R.drawable.icon_choose_game);
                } else if (title.equals(secondValue.getText().toString())) {
                    secondChoose.setImageResource(R.drawable.icon_choose_game);
                } else if (title.equals(thirdValue.getText().toString())) {
                    thirdChoose.setImageResource(R.drawable.icon_choose_game);
                }
            }
        });
    }

    private void initViews() {
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拦截点击事件
            }
        });
        // initHotGames must run first because it computes itemWidth, which each ViewHolder reads
        // when created.
        initHotGames();
        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new GameAdapter();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.other_games);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            // A grid pick clears all three slot ticks, flags the tapped item and unflags the
            // previous one unless it is the same position; the full rebind then redraws both cells
            // before the title and id go to the activity.
            @Override
            public void onItemClick(View view, int position) {
                //选取全部游戏中的游戏啦，只能选择一个
                //换图
                firstChoose.setImageResource(R.drawable.icon_not_choose_game);
                secondChoose.setImageResource(R.drawable.icon_not_choose_game);
                thirdChoose.setImageResource(R.drawable.icon_not_choose_game);
                adapter.getItem(position).isChoosen = true;
                if (selectedPosition >= 0 && selectedPosition != position) {//撤销选中之前的改变
                    adapter.getItem(selectedPosition).isChoosen = false;

                }
                selectedPosition = position;
                adapter.notifyDataSetChanged();
                ((ActivitySendBbs) getActivity()).changeTitle(adapter.getItem(position).title, adapter.getItem(position).id);
            }
        });
    }

    private void initHotGames() {
        // Example: with a 1080 px screen and dip2px(180) returning 540, imageSize = (1080 - 540) /
        // 3 = 180 px; with dip2px(120) returning 360, itemWidth = (1080 - 360) / 3 = 240 px.
        // Integer division drops any remainder.
        imageSize = (ToastUtils.getScreenWidth() - ToastUtils.dip2px(180.0F)) / 3;
        itemWidth = (ToastUtils.getScreenWidth() - ToastUtils.dip2px(120.0F)) / 3;
        firstImage = (ImageView) rootView.findViewById(R.id.first);
        secondImage = (ImageView) rootView.findViewById(R.id.second);
        thirdImage = (ImageView) rootView.findViewById(R.id.third);
        firstValue = (TextView) rootView.findViewById(R.id.first_value);
        secondValue = (TextView) rootView.findViewById(R.id.second_value);
        thirdValue = (TextView) rootView.findViewById(R.id.thrid_value);
        firstValue.getLayoutParams().width = imageSize;
        thirdValue.getLayoutParams().width = imageSize;
        secondValue.getLayoutParams().width = imageSize;
        firstImage.getLayoutParams().width = imageSize;
        firstImage.getLayoutParams().height = imageSize;
        secondImage.getLayoutParams().width = imageSize;
        secondImage.getLayoutParams().height = imageSize;
        thirdImage.getLayoutParams().width = imageSize;
        thirdImage.getLayoutParams().height = imageSize;
        firstChoose = (ImageView) rootView.findViewById(R.id.first_choose);
        secondChoose = (ImageView) rootView.findViewById(R.id.second_choose);
        thirdChoose = (ImageView) rootView.findViewById(R.id.third_choose);
        firstImage.setOnClickListener(this);
        secondImage.setOnClickListener(this);
        thirdImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case ticks its own slot and clears the other two and any grid selection; a slot
        // whose label has no tag, because no hot item reached it, closes the screen through
        // onBackPressed instead of reporting.
        switch (view.getId()) {
            case R.id.first:
                selectChoice(firstChoose, thirdChoose, secondChoose);
                if (firstValue.getTag() == null) {
                    getActivity().onBackPressed();
                } else {
                    ((ActivitySendBbs) getActivity()).changeTitle(firstValue.getText().toString(), firstValue.getTag().toString());
                }
                break;
            case R.id.second:
                selectChoice(secondChoose, firstChoose, thirdChoose);
                if (secondValue.getTag() == null) {
                    getActivity().onBackPressed();
                } else {
                    ((ActivitySendBbs) getActivity()).changeTitle(secondValue.getText().toString(), secondValue.getTag().toString());
                }
                break;
            case R.id.third:
                selectChoice(thirdChoose, firstChoose, secondChoose);
                if (thirdValue.getTag() == null) {
                    getActivity().onBackPressed();
                } else {
                    ((ActivitySendBbs) getActivity()).changeTitle(thirdValue.getText().toString(), thirdValue.getTag().toString());
                }
                break;
        }

    }

    /**
     * Clears the grid selection first so that at most one choice, slot or grid, stays flagged;
     * selectedPosition returns to -1 so a later grid tap has nothing to undo. The order of other1
     * and other2 does not matter.
     */
    private void selectChoice(ImageView chosen, ImageView other1, ImageView other2) {
        //全部游戏的撤销
        if (selectedPosition >= 0) {//撤销选中之前的改变
            adapter.getItem(selectedPosition).isChoosen = false;
            adapter.notifyDataSetChanged();
            selectedPosition = -1;

        }
        chosen.setImageResource(R.drawable.icon_choose_game);
        other1.setImageResource(R.drawable.icon_not_choose_game);
        other2.setImageResource(R.drawable.icon_not_choose_game);
    }

    /**
     * Grid adapter over the non-hot Game items using item_choose_game cells; it reads and writes
     * the fragment's selectedPosition and firstBind and reads itemWidth directly.
     */
    class GameAdapter extends HeadFootRecyclerAdapter<GameAdapter.ViewHolder, Game> {

        public GameAdapter() {
            super(R.layout.item_choose_game);
        }

        @Override
        public ViewHolder newViewHolder(View itemView, int type) {
            return new ViewHolder(itemView);
        }

        @Override
        public void bindItemView(ViewHolder viewHolder, int position, int type) {
            Game item = getItem(position);
            // Drawing depends only on isChoosen, so click handlers must update the flags and then
            // call notifyDataSetChanged to repaint.
            if (item.isChoosen) {//被选中
                viewHolder.mChoose.setTextColor(whiteColor);
                viewHolder.mChoose.setBackgroundResource(R.drawable.selector_choose_game);
                if (firstBind) {//第一次绑定，记录位置，之后不记
                    selectedPosition = position;
                    firstBind = false;
                }
            } else {//未被选中
                viewHolder.mChoose.setTextColor(mainColor);
                viewHolder.mChoose.setBackgroundResource(R.drawable.shape_blue_conner_5);

            }
            viewHolder.mChoose.setText(item.title);
        }


        class ViewHolder extends BaseViewHolder {
            @BindView(R.id.choose_game_value)
            TextView mChoose;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                mChoose.getLayoutParams().width = itemWidth;
            }
        }

        /**
         * Initialized when the adapter is constructed inside onCreateView, so the fragment already
         * has a context here.
         */
        private int mainColor = getContext().getResources().getColor(R.color.main_color);
        private int whiteColor = getContext().getResources().getColor(R.color.color_white);
    }
}
