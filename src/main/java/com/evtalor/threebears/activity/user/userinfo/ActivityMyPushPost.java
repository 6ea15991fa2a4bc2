/*
 * Shows the user's own published content on two swipeable pages, a post list and a play list, kept
 * in step with a radio group of two buttons used as tabs. onCreate loads the layout and finds the
 * tab group. It then calls initViewPager, which builds the fragments, sets the pager adapter and a
 * page listener, and finally calls initTabs. initTabs labels the buttons, adds the check listener
 * and checks the first button. MyAdapter renders Video items with a colored status tag before each
 * title.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.FragmentListPagerAdapter;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.fragment.module.user.FragmentFavoritePost;
import com.evtalor.threebears.fragment.module.user.UserPlayListFragment;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;

import java.util.ArrayList;

public class ActivityMyPushPost extends BaseToolBarActivity {
	private RadioGroup tabGroup;

	private ViewPager viewPager;

	private ArrayList<Fragment> fragments;

	class MyAdapter extends HeadFootRecyclerAdapter<MyAdapter.ViewHolder,Video> {
		@Override
		public BaseViewHolder newViewHolder(View itemView, int viewType) {
			return createViewHolder(itemView,viewType);
		}

		public ViewHolder createViewHolder(View itemView, int viewType) {
			return new ViewHolder(itemView);
		}


		class ViewHolder extends BaseViewHolder {
			@BindView(R.id.tv_title)
			TextView title;
			@BindView(R.id.tv_content)
			TextView content;
			public ViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this,itemView);
			}
		}

		@Override
		public void bindItemView(ViewHolder holder, int position, int itemViewType) {
			// The cast relies on the item at every bound position being a Video.
			Video video = (Video) getItem(position);
			// The title is built as HTML and then parsed, so the status tag shows in its own color
			// ahead of the plain title.
			holder.title.setText(Html.fromHtml(buildStatusHtml(video.status,video.title)));
			holder.content.setText(ToastUtils.formatText(video.intro));
		}

		// Prefixes the title with a colored tag showing the review status.
		private String buildStatusHtml(String status, String title) {
			String statusText;
			String color;
			// For example, status "2" gives a grey "[已发布] " prefix, while any value other than "1"
			// or "2", null included, falls through to the last branch.
			if(TextUtils.equals(status,"1")){
				statusText = "审核中";
				color = "#f4ab78";
			}else if(TextUtils.equals(status,"2")){
				statusText = "已发布";
				color = "#cfd0d0";
			}else{
				statusText = "未通过";
				color = "#f47878";
			}
			return String.format("<font color='%s'>[%s] </font>%s",color,statusText,title);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		tabGroup = (RadioGroup) findViewById(R.id.activity_my_cache_rg);
		initViewPager();
    }

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.activity_my_cache_vp);
		// Page order in this list must match the order of the radio buttons, because both
		// listeners map between pages and buttons by index.
		fragments = new ArrayList<Fragment>(2);
		FragmentFavoritePost favoritePost = new FragmentFavoritePost();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMine",true);
		favoritePost.setArguments(bundle);
		fragments.add(favoritePost);
		Bundle bundle1 = new Bundle();
		bundle.putBoolean("isFav",false);
		UserPlayListFragment myMovie = new UserPlayListFragment();
		myMovie.setArguments(bundle1);
		fragments.add(myMovie);
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		// Keeps the tabs in step when the user swipes, assuming the group's child at each page
		// index is a RadioButton.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
			}
		});
		initTabs();
	}

	private void initTabs() {
		((RadioButton) tabGroup.getChildAt(0)).setText("主题贴");
		((RadioButton) tabGroup.getChildAt(1)).setText("播单");
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Only the first button's id selects page 0; any other checked id shows page 1.
				if (i == R.id.activity_my_cache_downloading) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(1);
				}
			}
		});
		((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
	}

	@Override
    public String initToolBar(Toolbar toolbar) {
	    toolbar.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.color_white));
	    return "我的发布";
    }
}
