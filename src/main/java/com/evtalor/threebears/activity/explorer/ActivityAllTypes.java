/*
 * Shows the board categories screen: three image tiles on top for hot entries and a three-column
 * grid of buttons for all other entries. onCreate builds the views, then one request fills both
 * areas. Tiles keep their entry id in the title's tag, and grid items keep it in the Game object.
 * Tapping a tile or a grid button marks it as the single choice, clears the other area's mark, and
 * opens ActivityBbsInfo with that id. selectedIndex is shared by the grid click, the tile click
 * and the adapter's binding, and it holds the grid position that is marked, or -1.
 */
package com.evtalor.threebears.activity.explorer;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.model.resp.Game;

import java.util.ArrayList;
import java.util.List;

public class ActivityAllTypes extends BaseToolBarActivity implements View.OnClickListener {

	private ImageView firstImage, secondImage, thirdImage;
	private ImageView firstChoose, secondChoose, thirdChoose;
	private TextView firstTitle, secondTitle, thirdTitle;
	private GameAdapter gameAdapter;
	private int imageSize;
    /**
     * Grid position whose Game has isChoosen set, or -1 when no grid item is marked, so the
     * previous mark can be cleared on the next pick.
     */
    private int selectedIndex=-1;
    /**
     * Lets bindItemView record the first chosen item it binds as selectedIndex only once.
     */
    private boolean firstLoad=true;
	private int chooseWidth;

	@Override
	public String initToolBar(Toolbar toolbar) {
		return "全部分类";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_game);
		// Views and gameAdapter must exist before the request, because its callback writes into
		// the tiles and the adapter.
		initViews();
		loadHotGames();
	}

	private void loadHotGames() {
		SearchRequest2 hotGameRequest = new SearchRequest2("Bbs", "bbsCate");
		getSystem(HttpService.class).sendRequest(ActivityAllTypes.this, hotGameRequest, new BaseRequestCallback<List<Game>>() {
			@Override
			public void onSuccess(List<Game> result, ResponseError tError) {
				super.onSuccess(result, tError);
				if (result != null) {
					List<Game> otherGames = new ArrayList<Game>();
					// Hot entries fill the tiles in response order: the first fills tile one and
					// the second fills tile two. Every later hot entry overwrites tile three, so
					// the last one wins.
					boolean firstFill = false;
					boolean secondFill = false;
					for (int i = 0; i < result.size(); i++) {
						Game game = result.get(i);
						if ("1".equals(game.is_hot)) {
							if (!firstFill) {
								getSystem(ImageLoader.class).displayImage(ActivityAllTypes.this, firstImage, game.image, R.drawable.default_img3);
								firstTitle.setText(game.title);
								firstTitle.setTag(game.id);
								firstFill = true;
							} else if (!secondFill) {
								getSystem(ImageLoader.class).displayImage(ActivityAllTypes.this, secondImage, game.image, R.drawable.default_img3);
								secondTitle.setText(game.title);
								secondTitle.setTag(game.id);
								secondFill = true;
							} else {
								getSystem(ImageLoader.class).displayImage(ActivityAllTypes.this, thirdImage, game.image, R.drawable.default_img3);
								thirdTitle.setText(game.title);
								thirdTitle.setTag(game.id);
							}
						} else {
							otherGames.add(game);
							// The same growing list is passed on each add, so the grid ends with
							// every non-hot entry in order. If there is none, setItems is never
							// called.
							gameAdapter.setItems(otherGames);
						}
					}
				}
			}

			@Override
			public void onError(ResponseError tError) {
				super.onError(tError);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void initViews() {
		initTopViews();
		initOtherGames();
	}

	private void initOtherGames() {
		gameAdapter = new GameAdapter();
		RecyclerView rvGame = (RecyclerView) findViewById(R.id.other_games);
		// Three columns, scrolling vertically.
		rvGame.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
		rvGame.setAdapter(gameAdapter);
		gameAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View itemView, int position) {
				// A grid pick replaces any tile pick, so all three tile ticks are cleared.
				firstChoose.setImageResource(0);
				secondChoose.setImageResource(0);
				thirdChoose.setImageResource(0);
				gameAdapter.getItem(position).isChoosen = true;
                // Unmarks the earlier grid item unless it is the same position, so at most one
                // item stays chosen.
                if (selectedIndex >= 0 && selectedIndex != position) {
                    gameAdapter.getItem(selectedIndex).isChoosen = false;
                }
                selectedIndex=position;
				Bundle bundle=new Bundle();
				bundle.putString("id",gameAdapter.getItem(position).id);
				ToastUtils.startActivity(ActivityAllTypes.this,ActivityBbsInfo.class,bundle);
				// Rebinds every item so the new and old marks get their chosen or plain colours.
				gameAdapter.notifyDataSetChanged();
			}
		});

	}

	private void initTopViews() {
		// The tiles split what is left of the screen width after 180dp; with a 1080px screen and a
		// dp2px(180) of 540, each side is (1080-540)/3 = 180px. Grid buttons use 120dp instead,
		// giving 240px.
		imageSize = (ToastUtils.getScreenWidth() - ToastUtils.dp2px(180)) / 3;
		chooseWidth =  (ToastUtils.getScreenWidth() - ToastUtils.dp2px(120)) / 3;
		firstImage = (ImageView) findViewById(R.id.first);
		secondImage = (ImageView) findViewById(R.id.second);
		thirdImage = (ImageView) findViewById(R.id.third);
		firstTitle = (TextView) findViewById(R.id.first_value);
		secondTitle = (TextView) findViewById(R.id.second_value);
		thirdTitle = (TextView) findViewById(R.id.thrid_value);
		firstTitle.getLayoutParams().width = imageSize;
		thirdTitle.getLayoutParams().width = imageSize;
		secondTitle.getLayoutParams().width = imageSize;
		firstImage.getLayoutParams().width = imageSize;
		firstImage.getLayoutParams().height = imageSize;
		secondImage.getLayoutParams().width = imageSize;
		secondImage.getLayoutParams().height = imageSize;
		thirdImage.getLayoutParams().width = imageSize;
		thirdImage.getLayoutParams().height = imageSize;
		firstChoose = (ImageView) findViewById(R.id.first_choose);
		secondChoose = (ImageView) findViewById(R.id.second_choose);
		thirdChoose = (ImageView) findViewById(R.id.third_choose);
		firstChoose.setImageResource(R.color.color_transparency);
		secondChoose.setImageResource(R.color.color_transparency);
		thirdChoose.setImageResource(R.color.color_transparency);

		firstImage.setOnClickListener(this);
		secondImage.setOnClickListener(this);
		thirdImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.first:
				// The first argument is the tapped tile's tick; the other two get cleared.
				selectTopGame(firstChoose, thirdChoose, secondChoose);
				break;

			case R.id.second:
				selectTopGame(secondChoose, firstChoose, thirdChoose);
				break;

			case R.id.third:
				selectTopGame(thirdChoose, firstChoose, secondChoose);
				break;

		}
	}

	/**
	 * tappedTick is the tapped tile's tick and the other two are cleared. The id is found by
	 * comparing tappedTick against the tick fields; a tile whose title tag is not yet set by a
	 * loaded hot game is ignored.
	 */
	private void selectTopGame(ImageView tappedTick, ImageView otherTick1, ImageView otherTick2) {
		// Matches the tick by identity to find the tile's title, whose tag holds the entry id.
		TextView title = firstChoose==tappedTick?firstTitle:secondChoose==tappedTick?secondTitle:thirdTitle;
		// The tag stays null until a hot entry fills this tile, so a tap before then does nothing.
		if (title.getTag() == null) {
			return;
		}
        // A tile pick replaces any grid pick, so the marked grid item is unmarked and the index is
        // reset to -1.
        if (selectedIndex >= 0) {
            gameAdapter.getItem(selectedIndex).isChoosen = false;
            gameAdapter.notifyDataSetChanged();
            selectedIndex=-1;
        }
		tappedTick.setImageResource(R.drawable.icon_choose_game);
		otherTick1.setImageResource(0);
		otherTick2.setImageResource(0);
		Bundle bundle=new Bundle();
		bundle.putString("id",title.getTag().toString());
		ToastUtils.startActivity(this,ActivityBbsInfo.class,bundle);
	}

	/**
	 * Binds each non-hot Game to a text button; chosen items get white text on a selector
	 * background and others get main-colour text on the rounded shape.
	 */
	class GameAdapter extends HeadFootRecyclerAdapter<GameAdapter.ViewHolder, Game> {
		private int mainColor;
		private int whiteColor;

		public GameAdapter() {
			super(R.layout.item_choose_game);
			// Colours are resolved once here, not on each bind.
			mainColor = getResources().getColor(R.color.main_color);
			whiteColor = getResources().getColor(R.color.color_white);
		}

		@Override
		public BaseViewHolder newViewHolder(View holderView, int viewType) {
			return buildViewHolder(holderView, viewType);
		}
		public ViewHolder buildViewHolder(View holder, int viewType) {
			return new ViewHolder(holder);
		}

		@Override
		public void bindItemView(ViewHolder holder, int position, int viewType) {
			Game game = getItem(position);
			if (game.isChoosen) {
				holder.mChoose.setTextColor(whiteColor);
				holder.mChoose.setBackgroundResource(R.drawable.selector_choose_game);
                // Only the first chosen item seen during binding sets selectedIndex. Later binds
                // of chosen items leave it to the click handlers.
                if(firstLoad){// 首次绑定时记录已选中的位置

                    selectedIndex=position;
                    firstLoad=!firstLoad;
                }
			} else {
				holder.mChoose.setTextColor(mainColor);
				holder.mChoose.setBackgroundResource(R.drawable.shape_blue_conner_5);
			}
			holder.mChoose.setText(game.title);
		}

		class ViewHolder extends BaseViewHolder {

			@BindView(R.id.choose_game_value)
			TextView mChoose;

			public ViewHolder(View itemView) {
				super(itemView);
				// Binding must run first so that mChoose exists before its width is set to the
				// chooseWidth computed in initTopViews.
				ButterKnife.bind(this, itemView);
				mChoose.getLayoutParams().width = chooseWidth;
			}
		}
	}

}
