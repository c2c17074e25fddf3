/*
 * Backs a sectioned firm picker list. Each row shows a Firm's company name and a deal marker.
 * Header ids and the fast-scroll section tables group consecutive rows by the first-letter
 * character of the company name. The two section arrays are derived from mFirms in order, indices
 * first and then letters from those indices. They are rebuilt in notifyDataSetChanged before the
 * base class refreshes, so views queried during the redraw see tables that match the list. A
 * letter that appears in two separate runs of rows gets two sections.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.adapter.BaseHeaderAdapter;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择企业适配器
 * 
 * @ClassName: ChooseFirmAdapter
 */
public class ChooseFirmAdapter extends BaseHeaderAdapter {
	/**
	 * Held by reference, so clear() and addAll() change the caller's list as well.
	 */
	private List<Firm> mFirms;
	/**
	 * Start position of each run of rows that share a first letter; for example, letters A, A, B,
	 * C, C give {0, 2, 3}.
	 */
	private int[] mSectionIndices;
	/**
	 * Parallel to mSectionIndices: entry i is the uppercase first pinyin letter of the company at
	 * mSectionIndices[i], or an empty string when that pinyin is empty.
	 */
	private CharSequence[] mSectionLetters;
	
	/**
	 * The section tables are built from the list as passed, and again on every
	 * notifyDataSetChanged, so they follow clear(), addAll() and changes made to the list itself.
	 */
	public ChooseFirmAdapter(Context context,List<Firm> firms){
		super(context);
		mFirms = firms;
		// Indices must be built before letters, since getSectionLetters sizes its array from
		// mSectionIndices and reads positions from it.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}
	
	@Override
	public void notifyDataSetChanged() {
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFirms.size();
	}

	@Override
	public Firm getItem(int position) {
		return mFirms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.fragment_company_item, null);
			holder = new Holder();
			holder.firmNameTv = (TextView) convertView.findViewById(R.id.firm_name_tv);
			holder.ivDeal = (ImageView) convertView.findViewById(R.id.deal_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.firmNameTv.setText(getItem(position).getCompanyName());
		// Visibility is set on both outcomes so a recycled row does not keep the marker of an
		// earlier firm; only the value 1 shows it.
		holder.ivDeal.setVisibility(getItem(position).getIsdeal() == 1? View.VISIBLE:View.GONE);
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		String name = mFirms.get(position).getCompanyName();
		// Rows with the same first-letter character return the same id, so the char value itself
		// serves as the header group key.
		return StringUtils.getFirstLettersChar(name);
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mSectionLetters.length; i++) {
			if (mSectionLetters[i].length() > 0) {
				// section is compared as a character code, not as an array index: asking for 'B'
				// returns the start of the first B run, and -1 is returned when no section starts
				// with that letter.
				if (mSectionLetters[i].charAt(0) == section) {
					return mSectionIndices[i];
				}
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			// Finds the first section that starts after position and steps back one; with {0, 2,
			// 3}, position 1 stops at index 1 and returns 0, position 4 falls through to return 2,
			// and an empty table gives -1.
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	protected CharSequence getHeaderText(int pos) {
		String name = mFirms.get(pos).getCompanyName();
		char firstChar = StringUtils.getFirstLettersChar(name);
		
		return firstChar + "";
	}
	
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();

		int count = mFirms.size();
		if (count > 0) {
			String name = mFirms.get(0).getCompanyName();
			// Row 0 always opens a section; a later row opens one only when its letter differs
			// from the previous row's letter.
			char lastFirstChar = StringUtils.getFirstLettersChar(name);
			sectionIndices.add(0);
			for (int i = 1; i < count; i++) {
				String currrentName = mFirms.get(i).getCompanyName();
				char currentChar = StringUtils.getFirstLettersChar(currrentName);
				if (currentChar != lastFirstChar) {
					lastFirstChar = currentChar;
					sectionIndices.add(i);
				}
			}
		}

		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}

		return sections;
	}
	//获取section栏字母
	private CharSequence[] getSectionLetters() {
		CharSequence[] letters = new CharSequence[mSectionIndices.length];

		for (int i = 0; i < mSectionIndices.length; i++) {
			int indice = mSectionIndices[i];
			String firstChar = mFirms.get(indice).getCompanyName();
			// The pinyin of the whole name is computed and only its first character is kept.
			CharSequence pinyin = PinyinUtil.getPinyin(firstChar)
					.toUpperCase(Locale.US);
			if (!TextUtils.isEmpty(pinyin)) {
				letters[i] = pinyin.subSequence(0, 1);
			} else {
				letters[i] = "";
			}
		}

		return letters;
	}
	public void clear(){
		if(mFirms != null){
			mFirms.clear();
		}
	}
	
	public void addAll(List<Firm> list){
		// Unlike clear(), this assumes mFirms is non-null.
		mFirms.addAll(list);
	}
	
	private class Holder {
		TextView firmNameTv;
		ImageView ivDeal;
	}

}
