/*
 * Edits an album's title, category and cover image. Intent extras seed the cover URL, album id,
 * title and category title, while onCreate fetches the category list asynchronously into menuList.
 * Tapping the category row opens a single-choice dialog built once from that list. Tapping the
 * image row opens PhotoPicker, whose result arrives in onActivityResult and is kept as logoBitmap.
 * The "determine" menu item packs the id, title and chosen category into JSON, uploads it with the
 * optional bitmap through HttpUploader, and on success posts an EventBus event and finishes.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.net.HttpUploader;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.AlbumMenuRequest;
import com.evtalor.threebears.model.resp.RespAlbumMenu;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.PhotoPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 编辑专辑页面
 *
 *
 */
public class ActivityEditSingle extends BaseToolBarActivity {

	/**
	 * These views are filled by ButterKnife.bind in onCreate and are null before that call.
	 */
	@BindView(R.id.rl_choice_table_type)
	RelativeLayout mChoiceType;
	@BindView(R.id.tv_play_tab_type)
	TextView mCateTitle;
	@BindView(R.id.iv_logo)
	ImageView mLogoImg;
	@BindView(R.id.rl_change_image)
	RelativeLayout rlEditView;
	@BindView(R.id.et_title)
	EditText mTitleTxt;
	@BindView(R.id.iv_cancel)
	ImageView mClearEdit;

	private String logoUrl;
	private String albumId;

	private PhotoPicker imagePicker;
	/**
	 * Stays null until the user confirms a category in the dialog, so saving without choosing one
	 * sends no category id.
	 */
	private String cateId;
	/**
	 * Null until loadMenus succeeds; taps on the category row are ignored while it is null.
	 */
	private List<RespAlbumMenu> menuList;
	// 当前选中的分类下标
	int selectedIndex;
	// 对话框
	android.support.v7.app.AlertDialog choiceDialog;
	/**
	 * Set only by the picker callback; the upload includes an image only when this is non-null.
	 */
	private Bitmap logoBitmap;

	@Override
	public String initToolBar(Toolbar toolbar) {
		return getString(R.string.edit_single_information);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_single);
		ButterKnife.bind(this);
		initData();
		loadMenus();

	}

	private void loadMenus() {
		AlbumMenuRequest request = new AlbumMenuRequest();
		ServiceLocator.getInstance().getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<RespAlbumMenu>>() {

			@Override
			public void onSuccess(List<RespAlbumMenu> respData, ResponseError error) {
				super.onSuccess(respData, error);
				// Whichever branch runs, menuList is then replaced by the response list itself,
				// including null if the response carries none.
				if (menuList == null) {
					menuList = new ArrayList<RespAlbumMenu>();
				} else {
					menuList.clear();
				}
				menuList = respData;

			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				showToast(error.toString());

			}
		});
	}

	/**
	 * A missing category title shows the "none" string; the same cover drawable is passed for all
	 * three placeholder slots of loadImage.
	 */
	private void initData() {
		logoUrl = getIntent().getStringExtra("logo");
		albumId = getIntent().getStringExtra("id");
		String cateStr = getIntent().getStringExtra("cateTitle");
		if (TextUtils.isEmpty(cateStr)) {
			cateStr = getString(R.string.none);
		}
		getSystem(ImageLoader.class).loadImage(getBaseContext(), mLogoImg, logoUrl,
				R.drawable.play_single_cover, R.drawable.play_single_cover, R.drawable.play_single_cover);
		mTitleTxt.setText(getIntent().getStringExtra("title"));
		mCateTitle.setText(cateStr);
	}

	@OnClick
	public void onClick(View v) {
		// Dispatches on view id: clear the title, choose a category, or change the cover.
		switch (v.getId()) {
		case R.id.iv_cancel:
			mTitleTxt.setText("");
			break;
		case R.id.rl_choice_table_type:
			if (menuList != null) {
				setUpToolBar(v);
			}
			break;
		case R.id.rl_change_image:
			openImagePicker();
			break;
		}
	}

	/**
	 * The dialog is built only on the first call. Its preselected row is the item whose title
	 * equals the displayed category; for titles [A, B, C] with "B" shown, selectedIndex becomes 1.
	 * If nothing matches, it stays at its last value (0 at first). Later calls re-show the same
	 * dialog.
	 */
	private void setUpToolBar(View v) {
		if (menuList != null) {
			if (choiceDialog == null) {
				String[] items = new String[menuList.size()];
				RespAlbumMenu menu;
				for (int i = 0; i < menuList.size(); i++) {
					menu = menuList.get(i);
					items[i] = menu.title;
					if (TextUtils.equals(menu.title, mCateTitle.getText().toString())) {
						selectedIndex = i;
					}
				}
				Logger2.log("TAG", "choiceType: " + selectedIndex);
				choiceDialog = new android.support.v7.app.AlertDialog.Builder(this).setSingleChoiceItems(items, selectedIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A tap only records the index; it is applied by the positive
								// button.
								selectedIndex = which;
							}
						}).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Applies the choice only when the index is in range and the item has both
						// an id and a title; otherwise the label and cateId are left unchanged.
						if (selectedIndex < menuList.size()) {
							RespAlbumMenu menu = menuList.get(selectedIndex);
							if (menu != null && !TextUtils.isEmpty(menu.id) && !TextUtils.isEmpty(menu.title)) {
								mCateTitle.setText(menu.title);
								cateId = menu.id;
							}
						}
					}
				}).setNegativeButton(R.string.text_cancel, null).show();

			} else {
				choiceDialog.show();
			}
		}
	}

	/**
	 * The picker is created lazily and reused, with external photos hidden.
	 */
	private void openImagePicker() {
		if (imagePicker == null) {
			imagePicker = new PhotoPicker(this);
			imagePicker.setHideSystemPhoto(true);// 需要隐藏外部图片的情况
		}
		imagePicker.showChooser();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker field can be null here on a new instance, so it is rebuilt with the same
		// setting before delegating the result.
		if (imagePicker == null) {
			imagePicker = new PhotoPicker(this);
			imagePicker.setHideSystemPhoto(true);// 需要隐藏外部图片的情况
		}
		imagePicker.onActivityResult(this, requestCode, resultCode, data, new PhotoPicker.BitmapListener() {

			@Override
			public void onBitmap(Bitmap bitmap) {
				mLogoImg.setImageBitmap(bitmap);
				logoBitmap = bitmap;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.determine).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A blank or whitespace-only title blocks the upload and shows a toast instead.
				if (mTitleTxt.getText().toString().trim().length() > 0) {
					AppUtils.showLoading(ActivityEditSingle.this);
					com.google.gson.JsonObject root = new com.google.gson.JsonObject();
					// The root object holds the user code, app version and platform, with the edit
					// fields nested under "data"; the whole object is sent as one string parameter
					// named "params".
					root.addProperty("uc", ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getUserCode(3));
					root.addProperty("version", AppUtils.getVersionName(ActivityEditSingle.this));
					root.addProperty("platform", "android");
					com.google.gson.JsonObject data = new com.google.gson.JsonObject();
					// 设置专辑id
					data.addProperty("id", albumId);
					// 设置专辑名字
					data.addProperty("title", mTitleTxt.getText().toString().trim());
					// 设置专辑类型
					data.addProperty("cate_id", cateId);
					root.add("data", data);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("params", root.toString());
					if (logoBitmap != null) {
						params.put("", logoBitmap);
					}

					String url = AppUtils.buildUrl("User", "albumEdit");
					new HttpUploader().upload(url, params, new HttpUploader.Callback() {
						@Override
						public void onSuccess(String result) {
							// Listeners registered for this tag receive `true`, and the screen
							// then closes.
							EventBus.getDefault().post(true, "edit_play_album_is_success");
							finish();
						}

						@Override
						public void onFailure(String responseInfo, String errorInfo) {
							showToast(responseInfo);
							AppUtils.dismissLoading();
						}
					});
				} else {
					showToast(getString(R.string.the_title_cannot_be_empty));
				}
				// Returning false does not consume the click, so normal menu handling still
				// continues.
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed so its window does not outlive the activity.
		if (choiceDialog != null && choiceDialog.isShowing()) {
			choiceDialog.dismiss();
		}
		choiceDialog = null;
	}
}
