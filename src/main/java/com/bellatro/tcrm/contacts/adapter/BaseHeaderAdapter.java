/*
 * Base for sticky-header list adapters: it builds one image option set that subclasses share, and
 * it draws every header from the section_header layout, asking the subclass only for the header
 * text of a row. Subclasses still have to supply the row methods of BaseAdapter, getHeaderId and
 * the SectionIndexer methods, because this abstract class does not implement them.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 带字母分组头的列表适配器：子类给出每行的分组头文字、分组id和分组索引
 */
public abstract class BaseHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	protected Context mContext;

	/** 头像、名片图片的显示选项 */
	protected DisplayImageOptions mOptions;

	public BaseHeaderAdapter(Context context) {
		mContext = context;
		// Built once per adapter. The same user_photo drawable stands in while loading, on failure
		// and for an empty URI, and images are cached both in memory and on disk.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.showImageForEmptyUri(R.drawable.user_photo);
		builder.showImageOnFail(R.drawable.user_photo);
		builder.showImageOnLoading(R.drawable.user_photo);
		mOptions = builder.build();
	}

	/**
	 * 第position行所在分组的头部文字
	 */
	protected abstract CharSequence getHeaderText(int position);

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.section_header, null);
			holder = new HeaderHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		holder.title.setText(getHeaderText(position));
		return convertView;
	}

	private static class HeaderHolder {
		TextView title;
	}
}
