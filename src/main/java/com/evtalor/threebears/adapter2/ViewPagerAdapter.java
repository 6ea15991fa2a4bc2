/*
 * Pages a fixed list of views in a ViewPager, where each page is the list's own view, added to the
 * container when instantiated and removed when destroyed. Because instantiateItem returns the view
 * itself, isViewFromObject matches by identity.
 */
package com.evtalor.threebears.adapter2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<? extends View> views; // Tab页面列表

	// 构造函数
	public ViewPagerAdapter(List<? extends View> views) {
		this.views = views;
	}

	// 初始化数据
	public void setViews(List<? extends View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	// 获得当前界面数
	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 销毁position位置的界面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 初始化position位置的界面
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The modulo keeps any position inside the list; for positions below getCount it leaves
		// the position unchanged.
		View curView = views.get(position % views.size());
		container.addView(curView);
		return curView;
	}
}
