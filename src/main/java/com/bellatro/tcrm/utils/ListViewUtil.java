/*
 * Sizes a ListView to the summed height of all its rows plus dividers, so that inside a ScrollView
 * it shows every row instead of scrolling.
 */
package com.bellatro.tcrm.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 工具类
 *
 */
public class ListViewUtil {

	/**
	 * 按所有条目的高度设置 ListView 的高度，使它放在 ScrollView 里时全部显示
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2 * 2 =
		// 124, and the max keeps an empty adapter at 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
