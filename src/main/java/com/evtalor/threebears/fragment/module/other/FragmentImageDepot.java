/*
 * Lets the user pick an avatar from a list the server provides, shown in a grid. onCreateView
 * builds the grid over the images list; loadAvatars then fills that list and marks the entry whose
 * image matches the current user's, and initListener handles taps. Tapping an entry with status
 * "0" moves the choose mark to it and calls setAvatar, which on success updates the stored user
 * image and closes the activity.
 */
package com.evtalor.threebears.fragment.module.other;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.PhotoGridAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Avatar;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.request.IdOnlyRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentImageDepot extends BaseFragment {

	private View rootView3;
	private GridView gridView;
	private List<Avatar> images;
	private PhotoGridAdapter adapter;
	/**
	 * Index of the entry most recently sent to setAvatar, set when that request completes; it is
	 * -1 until then.
	 */
	private int lastChoicePosition = -1;
	/**
	 * Index of the entry that matched the user's image at load time; it stays 0 when none matches.
	 */
	private int currentPosition = 0;

	/** 用来获取字符串资源 */
	private Resources resources;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initGridView runs before loadAvatars, so the list and adapter exist by the time the
		// response adds to them.
		rootView3 = inflater.inflate(R.layout.fragment_image_depot, container, false);
		resources = getResources();
		initGridView();
		loadAvatars();
		initListener();
		return rootView3;
	}
	
	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only entries with status "0" react. The mark cleared is the last sent choice if
				// there is one, otherwise the one found at load time. For example, with index 3
				// marked at load, a tap on 5 clears 3 and marks 5; once that request completes,
				// lastChoicePosition is 5, so the next tap clears 5.
				if (images.get(position).status.equals("0")) {
					AppUtils.showLoading(getActivity());
					if (lastChoicePosition != -1) {
						images.get(lastChoicePosition).avatar_choice = R.drawable.unchoose_icon;
					}else {
						if (images.get(currentPosition).avatar_choice!=R.drawable.unchoose_icon) {
							images.get(currentPosition).avatar_choice = R.drawable.unchoose_icon;
						}
					}
					images.get(position).avatar_choice = R.drawable.choose_icon;
					adapter.notifyDataSetChanged();
					setAvatar(position);
				}
			}
		});

	}

	/**
	 * 设置头像
	 * 
	 * @param position
	 */
	protected void setAvatar(final int position) {
		IdOnlyRequest request = new IdOnlyRequest("User", "setAvatar");
		// The request carries the avatar id. Success also copies the image into the logged-in user
		// record before the activity finishes.
		request.id = images.get(position).id;
		getSystem(HttpService.class).request(getActivity(), request, new BaseRequestCallback<String>() {
			@Override
			public void onSuccess(String data, ResponseError status) {
				super.onSuccess(data, status);
				getSystem(UserManager.class).user.image = images.get(position).image;
				showToast(status.msg);
				getActivity().finish();
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				showToast(error.msg);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				AppUtils.dismissLoading();
				// Set on completion, after success or failure alike, so the next tap clears this
				// position's mark.
				lastChoicePosition = position;
			}
		});
	}
	
	/**
	 * 初始化gridview
	 */
	private void initGridView() {
		gridView = (GridView) rootView3
				.findViewById(R.id.fragment_image_depot_gv);
		images = new ArrayList<>();
		adapter = new PhotoGridAdapter(images, getActivity());
		gridView.setAdapter(adapter);
	}
	
	private void loadAvatars() {
		AppUtils.showLoading(getActivity());
		BaseRequest request = new BaseRequest("User",
				"avatarList");
		getSystem(HttpService.class).request(getActivity(), request, new BaseRequestCallback<List<Avatar>>() {
			@Override
			public void onSuccess(List<Avatar> data, ResponseError status) {
				super.onSuccess(data, status);
				// An empty or missing list shows a "no more data" notice and leaves the grid
				// empty.
				if (data == null || data.size() == 0) {
					ToastUtils.showToast(resources.getString(R.string.notice_no_more_data));
					return;
				}
				for (int i = 0; i < data.size(); i++) {
					// The last entry whose image equals the user's image becomes currentPosition,
					// and every other entry gets the unchosen icon.
					if (data.get(i).image.equals(getSystem(UserManager.class).user.image)) {
						data.get(i).avatar_choice = R.drawable.choose_icon;
						currentPosition = i;
					}else {
						data.get(i).avatar_choice = R.drawable.unchoose_icon;
					}
				}
				images.addAll(data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				ToastUtils.showToast(error.msg);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				AppUtils.dismissLoading();
			}
		});
	}
}
