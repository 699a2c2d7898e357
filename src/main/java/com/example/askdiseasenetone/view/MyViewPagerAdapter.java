/*
 * Serves a fixed list of prebuilt GridViews as ViewPager pages. Each page's key object is the
 * GridView itself: it is added to the container in instantiateItem and removed in destroyItem.
 */
package com.example.askdiseasenetone.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * One page per GridView, in list order.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<GridView> mList;

	public MyViewPagerAdapter(Context context, List<GridView> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so comparing identities is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// addView throws for a child that already has a parent, so a page must be destroyed before
		// it is instantiated again.
		container.addView(mList.get(position));
		return mList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
