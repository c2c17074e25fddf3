package com.bellatro.tcrm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a section header row before each run of items that the
 * Sectionizer gives the same title (the list must already be sorted by it). The header is
 * inflated from headerLayout and its title shown in the TextView titleId. As a SectionIndexer,
 * getPositionForSection takes a section's first character (e.g. 'A', as the SideBar passes it) and
 * returns the row of that header, or -1.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter implements SectionIndexer {

	private static final int VIEW_TYPE_SECTION_HEADER = 0;

	private final Context mContext;
	private final BaseAdapter mListAdapter;
	private final int mHeaderLayout;
	private final int mTitleId;
	private final Sectionizer<T> mSectionizer;

	/** Row of each section header, in order. */
	private final List<Integer> mHeaderRows = new ArrayList<Integer>();
	private final List<String> mTitles = new ArrayList<String>();

	public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int headerLayout, int titleId,
			Sectionizer<T> sectionizer) {
		mContext = context;
		mListAdapter = listAdapter;
		mHeaderLayout = headerLayout;
		mTitleId = titleId;
		mSectionizer = sectionizer;
		findSections();
		mListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				findSections();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				findSections();
				notifyDataSetInvalidated();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void findSections() {
		mHeaderRows.clear();
		mTitles.clear();
		String last = null;
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			String title = mSectionizer.getSectionTitleForItem((T) mListAdapter.getItem(i));
			if (last == null || !last.equals(title)) {
				mHeaderRows.add(i + mTitles.size());
				mTitles.add(title);
				last = title;
			}
		}
	}

	/** Index of the section a row belongs to, -1 before the first header. */
	private int sectionOfRow(int row) {
		int section = -1;
		for (int i = 0; i < mHeaderRows.size() && mHeaderRows.get(i) <= row; i++) {
			section = i;
		}
		return section;
	}

	private boolean isHeader(int row) {
		return mHeaderRows.contains(row);
	}

	/** Position in the wrapped adapter of a non-header row. */
	private int itemIndex(int row) {
		return row - (sectionOfRow(row) + 1);
	}

	@Override
	public int getCount() {
		return mListAdapter.getCount() + mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return isHeader(position) ? mTitles.get(sectionOfRow(position)) : mListAdapter.getItem(itemIndex(position));
	}

	@Override
	public long getItemId(int position) {
		return isHeader(position) ? -1 : mListAdapter.getItemId(itemIndex(position));
	}

	@Override
	public int getViewTypeCount() {
		return mListAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return VIEW_TYPE_SECTION_HEADER;
		}
		int type = mListAdapter.getItemViewType(itemIndex(position));
		return type == IGNORE_ITEM_VIEW_TYPE ? type : type + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position) && mListAdapter.isEnabled(itemIndex(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isHeader(position)) {
			return mListAdapter.getView(itemIndex(position), convertView, parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mHeaderLayout, parent, false);
		}
		((TextView) convertView.findViewById(mTitleId)).setText(mTitles.get(sectionOfRow(position)));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mTitles.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mTitles.size(); i++) {
			String title = mTitles.get(i);
			if (title != null && title.length() > 0 && title.charAt(0) == section) {
				return mHeaderRows.get(i);
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return Math.max(sectionOfRow(position), 0);
	}
}
