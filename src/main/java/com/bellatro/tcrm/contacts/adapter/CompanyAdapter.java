/*
 * Backs a letter-grouped list of firms whose rows show the company name, a deal marker and a
 * message button. The constructor scans the list once and builds two parallel arrays: the position
 * where each group starts and the letter that heads it. The section index methods read those two
 * arrays. The click listeners are public fields that the owner sets. Each bound row carries its
 * Firm or firm id as a tag so that the listener can tell what was tapped.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompanyAdapter extends BaseHeaderAdapter {
	private List<Firm> mFirms;
	private int[] mSectionIndices;
	private CharSequence[] mSectionLetters;
	public View.OnClickListener onFirmClickListener;
	public View.OnClickListener onFirmMsgClickListener;
	public View.OnLongClickListener onLongClickListener;

	public CompanyAdapter(Context context,List<Firm> firms){
		super(context);
		this.mFirms = firms;
		// Indices must be built first because getSectionLetters reads them. Both arrays are fixed
		// here from the list as it is now, so later changes to the list do not update them.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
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
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.fragment_company_item, null);
			holder = new Holder();
			holder.firmNameTv = (TextView)convertView.findViewById(R.id.firm_name_tv);
			holder.dealIv = (ImageView)convertView.findViewById(R.id.deal_iv);
			holder.firmMsgBtn = (Button)convertView.findViewById(R.id.firm_msg_btn);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.firmNameTv.setText(getItem(position).getCompanyName());
		holder.firmMsgBtn.setVisibility(View.VISIBLE);
		if (onFirmMsgClickListener != null) {
			holder.firmMsgBtn.setVisibility(View.VISIBLE);
			holder.firmMsgBtn.setTag(getItem(position).id);
			holder.firmMsgBtn.setOnClickListener(onFirmMsgClickListener);
		}else{
			holder.firmMsgBtn.setVisibility(View.GONE);
		}
		if (getItem(position).getIsdeal() == 1) {
			holder.dealIv.setVisibility(View.VISIBLE);
		}else {
			holder.dealIv.setVisibility(View.GONE);
		}
		if (onFirmClickListener != null) {
			// The Firm goes under a keyed tag because the plain tag slot already holds the Holder,
			// and recycling depends on that.
			convertView.setTag(R.id.text1, getItem(position));
			convertView.setOnClickListener(onFirmClickListener);
		}
		if (onLongClickListener != null) {
			// Long press is offered only when isdeal is not 1. Otherwise it is cleared, because a
			// recycled row may still carry a listener from an earlier firm.
			if (getItem(position).getIsdeal() != 1) {
				convertView.setTag(R.id.text1, getItem(position));
				convertView.setOnLongClickListener(onLongClickListener);
			}else {
				convertView.setOnLongClickListener(null);
			}
		}else {
			convertView.setOnLongClickListener(null);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
	    String name = mFirms.get(position).getCompanyName();
		// The char becomes the header id, so consecutive rows with the same initial share one
		// header.
		return StringUtils.getFirstLettersChar(name);
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		 for (int i = 0; i < mSectionLetters.length; i++) {
	            // section is compared as a character code, so 66 matches the group headed B. Null
	            // letters are skipped, and -1 means no group matches.
	            if (!TextUtils.isEmpty(mSectionLetters[i]) && mSectionLetters[i].charAt(0) == section) {
	                return mSectionIndices[i];
	            }
	        }
	        return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
            // This returns the group before the first start past position. With starts [0, 3, 7],
            // position 5 gives 1 and position 8 falls through to 2. An empty list gives -1.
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
		return new StringBuilder().append(firstChar).toString();
	}

	/**
	 * 在构造时初始化 得到各分组起始位置的数组
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int size = mFirms.size();
		if(size > 0){
			String name = mFirms.get(0).getCompanyName();
			char lastFirstChar = StringUtils.getFirstLettersChar(name);
			sectionIndices.add(0);
			// Groups are contiguous runs of equal initials, so the initials A, A, B, C, C give
			// starts [0, 2, 3]. An unordered list puts one letter in several groups.
			for(int i = 1;i < size;i++){
				String currrentName = mFirms.get(i).getCompanyName();
				char currentChar = StringUtils.getFirstLettersChar(currrentName);
				if(currentChar != lastFirstChar){
					lastFirstChar = currentChar;
					sectionIndices.add(i);
				}
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for(int i = 0;i < sectionIndices.size();i++){
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	/**
	 * 在构造时初始化 得到各组头部的字符数组
	 */
	private CharSequence[] getSectionLetters() {
		CharSequence[] letters = new CharSequence[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			int indice = mSectionIndices[i];
			String firstChar = mFirms.get(indice).getCompanyName();
			CharSequence pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(Locale.US);

			// A name whose pinyin is empty leaves this slot null.
			if(!TextUtils.isEmpty(pinyin)){
				letters[i] = pinyin.subSequence(0, 1);
			}
		}
		return letters;
	}

	private class Holder{
		TextView firmNameTv;// 公司名字
		ImageView dealIv; // 成交机会
		Button firmMsgBtn; // 给公司中的联系人 发短信
	}

}
