/*
 * Shows a news item as a swipeable image pager with a caption of the form page, separator, total
 * and intro, loaded by the id passed in the intent. initAll creates an empty adapter first, and
 * loadDetail's callback then gives it the images and sets the first caption. Comment count comes
 * from the "nums" extra, and three buttons open ActivityInfoCommentList with different flags.
 * Sharing builds a ShareInfo from the loaded detail.
 */
package com.evtalor.threebears.activity.circle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ViewPagerAdapter;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.IntroItem;
import com.evtalor.threebears.model.SocialInfo;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.view.HackyViewPager;
import com.evtalor.threebears.view.ShareDialog;
import com.evtalor.widget.photoview.PhotoView;
import com.evtalor.widget.photoview.PhotoViewAttacher;

import java.util.List;

public class ActivityImageNews extends BaseFragmentActivity implements View.OnClickListener {

	private HackyViewPager pager;

	private TextView contentView;

	private ImagePagerAdapter imageAdapter;

	/**
	 * Comes from the "id" extra; the detail request, the share link and every comment-list launch
	 * use it.
	 */
	private String newsId;

	//页码数
	private int imageCount;

	private String newsTitle;

	/**
	 * Null until the detail loads; shareNews checks for that, and onPageSelected reads its content
	 * list.
	 */
	private SocialInfo socialInfo;

	private TextView titleView;

	//评论数量
	public String mCommentNums;

	/**
	 * The news id and a "uc" user code are appended to this base when sharing.
	 */
	private String shareUrlBase = "http://api.video-portal.example/h5/fx_info/atlas.html?news_id=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_news);
		this.newsId = getIntent().getStringExtra("id");
		mCommentNums = getIntent().getStringExtra("nums");

		// initAll must come before loadDetail, because the success callback calls setImages on the
		// adapter that initPager creates.
		initAll();
		loadDetail();
	}

	private void loadDetail() {
		IdOnlyRequest2 idRequest2 = new IdOnlyRequest2("News", "detail");
		idRequest2.id = newsId;
		getSystem(HttpService.class).request(this, idRequest2, new BaseRequestCallback<SocialInfo>() {
			@Override
			public void onSuccess(SocialInfo data, ResponseError e) {
				super.onSuccess(data, e);
				// The count comes from content, and item 0's intro is shown below; an empty or
				// null content gives a count of 0 and no intro.
				imageCount = data.content == null ? 0 : data.content.size();
				newsTitle = data.title;
				socialInfo = data;

				TextView commentView = (TextView) findViewById(R.id.tv_comment);
				// With no "nums" extra the comment count view is hidden.
				if (TextUtils.isEmpty(mCommentNums)){
					commentView.setVisibility(View.GONE);
				}else {
					commentView.setText(mCommentNums);
				}

				// For 5 images whose first intro is "abc", this gives "1", then the separator
				// string, then "5abc". The span enlarges the first character.
				SpannableString ss = new SpannableString("1" + getString(R.string.left_line) + imageCount + (imageCount > 0 ? socialInfo.content.get(0).intro : ""));
				ss.setSpan(new TextAppearanceSpan(ActivityImageNews.this,
								R.style.text_big), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentView.setText(ss);
				// setImages calls notifyDataSetChanged, so the pager builds its pages only now.
				imageAdapter.setImages(data.content);
			}

			@Override
			public void onFailure(ResponseError responseError) {
				super.onFailure(responseError);
			}
		});
	}

	private void initAll() {
		bindViews();
		initPager();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.im_emoji).setOnClickListener(this);
		findViewById(R.id.edit_bg).setOnClickListener(this);
		findViewById(R.id.bottom_layout).setOnClickListener(this);
		findViewById(R.id.iv_layout).setOnClickListener(this);
	}

	private void initPager() {
		pager = (HackyViewPager) findViewById(R.id.view_pager);
		// The transition name is set only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			pager.setTransitionName("image:");
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Rebuilds the caption for the new page: position 2 of 5 gives "3", then the
				// separator, "5" and that item's intro.
				IntroItem item = socialInfo.content.get(position);
				SpannableString ss = new SpannableString(position + 1 + getString(R.string.left_line) + imageCount + item.intro);
				ss.setSpan(new TextAppearanceSpan(ActivityImageNews.this, R.style.text_big), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentView.setText(ss);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Begins with null images, so getCount is 0 until the detail arrives.
		imageAdapter = new ImagePagerAdapter(null);
		pager.setAdapter(imageAdapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The three comment-list entries differ only in flags: emoji sets isEmoji true,
			// edit_bg sets it false, and iv_layout sets it false and also sets isNotShow true.
			case R.id.im_emoji:
				Bundle bundle = new Bundle();
				bundle.putString("id", newsId);
				bundle.putString("nums", mCommentNums);
				bundle.putBoolean("isEmoji", true);
				ToastUtils.startActivity(this, ActivityInfoCommentList.class, bundle);
				break;
			case R.id.back:
				finish();
				break;
			case R.id.share:
				shareNews();
				break;
			case R.id.edit_bg:
				Bundle bundles = new Bundle();
				bundles.putString("id", newsId);
				bundles.putString("nums", mCommentNums);
				bundles.putBoolean("isEmoji", false);
				ToastUtils.startActivity(this, ActivityInfoCommentList.class, bundles);
				break;
			case R.id.iv_layout:
				Bundle bundle1 = new Bundle();
				bundle1.putString("id", newsId);
				bundle1.putString("nums", mCommentNums);
				bundle1.putBoolean("isEmoji", false);
				bundle1.putBoolean("isNotShow", true);
				ToastUtils.startActivity(this, ActivityInfoCommentList.class, bundle1);
				break;
		}
	}

	private void shareNews() {
		// Does nothing before the detail has loaded.
		if (socialInfo == null) {
			return;
		}
		ShareInfo shareInfo = new ShareInfo();
		// The link is the base plus the news id plus "&uc=" and the code that getUserCode(3)
		// returns.
		shareInfo.url = shareUrlBase + newsId+"&uc="+getSystem(SearchHistoryManager.class).getUserCode(3);
		shareInfo.title = socialInfo.title;
		shareInfo.content = getString(R.string.fx_notice_ad);
        // Uses a fixed image when there is no content, and otherwise uses the first item's image.
        if (socialInfo.content==null||socialInfo.content.size()==0){
            shareInfo.imageUrl = "http://imgs.gamersky.com/upimg/2016/201609181644148298.jpg";
        }else {
            shareInfo.imageUrl = socialInfo.content.get(0).image;
        }
		getSystem(LoginNavigator.class).showShareDialog(this, shareInfo, new ShareDialog.OnShareListener());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the shared ActivityResultHandler.
		ServiceLocator.getInstance().getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds its own image list and passes null to the base adapter; the count follows this list.
	 */
	class ImagePagerAdapter extends ViewPagerAdapter {

		private List<IntroItem> images;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		public ImagePagerAdapter(List<IntroItem> images) {
			super(null);
			this.images = images;
		}

		public void setImages(List<IntroItem> images) {
			this.images = images;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}


		/**
		 * Creates a new PhotoView for each page, loads the item's image with the default drawable
		 * as placeholder, and adds the view to the container, wrap-content wide and full height. A
		 * tap on the photo calls onBackPressed, which leaves the screen.
		 */
		public View createPhotoView(ViewGroup container, int i) {
			PhotoView imageView = new PhotoView(container.getContext());
			getSystem(ImageLoader.class).displayImage(ActivityImageNews.this, imageView,
					images.get(i).image, R.drawable.default_img, R.drawable.default_img,
					R.drawable.default_img);
			container.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					onBackPressed();
				}
			});
			return imageView;
		}
	}
}
