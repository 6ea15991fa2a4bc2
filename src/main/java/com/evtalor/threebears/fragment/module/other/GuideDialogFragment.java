/*
 * Shows a full-window dim overlay that displays guide images one at a time. Callers queue
 * GuideItem entries with addGuide before the dialog is created, and onCreateDialog shows the first
 * one. Each tap on the overlay removes the shown image, drops it from the queue and shows the
 * next, and the dialog is dismissed once the queue is empty.
 */
package com.evtalor.threebears.fragment.module.other;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideDialogFragment extends DialogFragment {

	private RelativeLayout layout;
	private String tag = "GuideDialogFragment";
	/**
	 * Queue of guides still to show, with the one on screen at its head; it is null until addGuide
	 * is first called.
	 */
	private List<GuideItem> guideList;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AppCompatDialog dialog = new AppCompatDialog(getContext());
		dialog.setCancelable(true);
		layout = new RelativeLayout(getContext());
		layout.setGravity(Gravity.LEFT | Gravity.TOP);
		layout.setBackgroundColor(getResources().getColor(R.color.color_trans_20));
		if (!ToastUtils.isEmpty(guideList)) {
			showGuideImage(guideList.get(0));// 一个一个添加 不隐藏的看过之前的。
		}

		dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
		attributes.gravity = Gravity.LEFT | Gravity.TOP;
		Bundle arguments = getArguments();
		// The "full_screen" argument makes the window hide the status bar; without arguments, this
		// step is skipped.
		if (arguments != null && arguments.getBoolean("full_screen")) {
			attributes.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		dialog.getWindow().setAttributes(attributes);
		// Zero padding and a transparent decor let the overlay layout cover the whole window edge
		// to edge.
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		dialog.getWindow().getDecorView().setBackgroundColor(0x00000000);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuideDialogFragment.this.layout.removeAllViews();
				if (!AppUtils.isEmpty(guideList) && guideList.size() > 0) {
					guideList.remove(0);
				}
				if (AppUtils.isEmpty(guideList)) {
					try {
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					showGuideImage(guideList.get(0));
				}
			}
		});
		
		return dialog;
	}
	
	/**
	 * 提供添加引导新手指引的方法
	 * 
	 * @param item
	 */
    public void addGuide(GuideItem item) {
        if (guideList==null) {
        	guideList = new ArrayList<GuideItem>();
		}
        // Duplicates are skipped. GuideItem does not override equals, so this compares identity,
        // and two separate items with equal values are both queued.
        if (!guideList.contains(item)) {
        	guideList.add(item);
		}
    }
	
	/**
	 * Places the image at the item's point, used as left and top margins in pixels from the
	 * overlay's top-left corner. For example, Point(40, 120) puts it 40 px right and 120 px down.
	 */
	private void showGuideImage(GuideItem guideItem) {
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(0x00000000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = guideItem.point.x;
		params.topMargin = guideItem.point.y;
		imageView.setLayoutParams(params);
		imageView.setImageResource(guideItem.imageRes);
		layout.addView(imageView);
	}
}
