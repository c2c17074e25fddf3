/*
 * Lists Dict groups for firms, one row per Dict. Each row shows the number of firms in the list at
 * the same index in groupFirms, plus a mark when the Dict is selected. The sticky-header interface
 * is served by one empty header for every row, so the whole list forms a single section.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.firm.scenes.Firm;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 企业分组列表：每行一个分组（字典类型8）及其企业数量，groupFirms与dicts按下标对应
 */
public class FirmGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context mContext;
	private List<List<Firm>> mGroupFirms;
	private List<Dict> mDicts;

	public FirmGroupAdapter(Context context, List<List<Firm>> groupFirms, List<Dict> dicts) {
		mContext = context;
		mGroupFirms = groupFirms;
		mDicts = dicts;
	}

	@Override
	public int getCount() {
		return mDicts.size();
	}

	@Override
	public Dict getItem(int position) {
		return mDicts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_customer_group, null);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.group_name);
			holder.countTv = (TextView) convertView.findViewById(R.id.group_count);
			holder.selectedIv = (ImageView) convertView.findViewById(R.id.group_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Dict dict = getItem(position);
		holder.nameTv.setText(dict.getName());
		// groupFirms may be shorter than dicts, and a row with no matching firm list shows 0. For
		// example, three dicts and two firm lists give 0 on the third row.
		int count = position < mGroupFirms.size() ? mGroupFirms.get(position).size() : 0;
		holder.countTv.setText(String.valueOf(count));
		// GONE here, so an unselected row gives up the mark's space.
		holder.selectedIv.setVisibility(dict.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * 分组列表不分段，所有行共用一个空的头部
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A bare View is enough because it is never filled; it is created once and then
			// reused.
			convertView = new View(mContext);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	private class Holder {
		TextView nameTv;
		TextView countTv;
		ImageView selectedIv;
	}
}
