/*
 * Binds a list of Firm records to list rows and groups them under letter headers. The constructor
 * stores the caller's list. It then computes, once, where each run of firms sharing a first letter
 * begins, and that run's letter taken from the pinyin. getSections, getPositionForSection and
 * getSectionForPosition read only those two arrays, so they describe the list as it was at
 * construction. getView fills a recycled row through Holder, loads the firm's business records
 * through mBizScene, and styles each count with initCount. Header ids and header text come from
 * StringUtils.getFirstLettersChar on the company name.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 企业adapter
 *
 */
public class FirmAdapter extends BaseHeaderAdapter {

	/**
	 * Kept by reference, not copied; the section arrays are derived from its order and size at
	 * construction.
	 */
	private List<Firm> mFirms;

	/**
	 * 企业item点击监听事件
	 */
	public View.OnClickListener onFirmClickListener;

	/**
	 * 企业消息item点击
	 */
	public View.OnClickListener onFirmMsgClickListener;

	/**
	 * Used by getView to load each firm's business records by firm id.
	 */
	public BizScene mBizScene;

	/**
	 * Ascending positions where a new first-letter run begins: 0 first for a non-empty list, an
	 * empty array for an empty list.
	 */
	private int[] mSectionIndices;

	/**
	 * Parallel to mSectionIndices: entry i is the first character of the uppercased pinyin of the
	 * firm at mSectionIndices[i], or null when that pinyin is empty.
	 */
	private CharSequence[] mSectionLetters; // 实际字母

	public FirmAdapter(Context context, List<Firm> mFirms) {
		super(context);
		this.mFirms = mFirms;
		mBizScene = new BizScene(context);
		// Indices must come before letters, since getSectionLetters sizes and indexes its array
		// from mSectionIndices.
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
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.fragment_firm_item, null);
			holder = new Holder();
			holder.firmNameTv = (TextView) convertView.findViewById(R.id.firm_name_tv);
			holder.bizCountTv = (TextView) convertView.findViewById(R.id.biz_count_tv);
			holder.htCountTv = (TextView) convertView.findViewById(R.id.ht_count_tv);
			holder.checkinCountTv = (TextView) convertView.findViewById(R.id.checkin_count_tv);
			holder.lastCheckinTimeTv = (TextView) convertView.findViewById(R.id.last_checkin_time_tv);
			holder.lastCallTimeTv = (TextView) convertView.findViewById(R.id.last_call_time_tv);
			holder.line = convertView.findViewById(R.id.line);
			holder.countLl = (LinearLayout) convertView.findViewById(R.id.count_ll);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Firm firm = getItem(position);
		holder.firmNameTv.setText(firm.getCompanyName());
		int bizCount = 0;
		// Queried on every bind; a null result counts as zero business records.
		List<Biz> bizs = mBizScene.queryBizsByFirm(firm.id);
		if (bizs != null) {
			bizCount = bizs.size();
		}

		if (bizCount <= 0) {
			holder.bizCountTv.setVisibility(View.GONE);
		} else {
			holder.bizCountTv.setVisibility(View.VISIBLE);
			initCount(mContext.getString(R.string.biz), bizCount + "", holder.bizCountTv);
		}

		if (firm.getContractNum() == 0) {
			holder.htCountTv.setVisibility(View.GONE);
		} else {
			holder.htCountTv.setVisibility(View.VISIBLE);
			initCount(mContext.getString(R.string.contract), firm.getContractNum() + "", holder.htCountTv);
		}

		if (firm.getCheckinNum() == 0) {
			holder.checkinCountTv.setVisibility(View.GONE);
		} else {
			holder.checkinCountTv.setVisibility(View.VISIBLE);
			initCount(mContext.getString(R.string.checkin), firm.getCheckinNum() + "", holder.checkinCountTv);
		}

		// The whole count row collapses only when all three counts above are hidden.
		if (bizCount <= 0 && firm.getContractNum() == 0 && firm.getCheckinNum() == 0) {
			holder.countLl.setVisibility(View.GONE);
		} else {
			holder.countLl.setVisibility(View.VISIBLE);
		}
		if (firm.getLastCheckInDate() == 0) {
			holder.lastCheckinTimeTv.setVisibility(View.GONE);
		} else {
			holder.lastCheckinTimeTv.setVisibility(View.VISIBLE);
			holder.lastCheckinTimeTv.setText(String.format(mContext.getString(R.string.text_last_checkin_time),
					DateUtil.format2DaysAgo(firm.getLastCheckInDate())));
		}

		if (firm.getLastCallDate() == 0) {
			holder.lastCallTimeTv.setVisibility(View.GONE);
		} else {
			holder.lastCallTimeTv.setVisibility(View.VISIBLE);
			holder.lastCallTimeTv.setText(String.format(mContext.getString(R.string.text_last_call_time),
					DateUtil.format2DaysAgo(firm.getLastCallDate())));
		}
		// The divider stays whenever at least one of the two date lines is showing.
		if (firm.getLastCheckInDate() == 0 && firm.getLastCallDate() == 0) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		if (onFirmClickListener != null) {
			// The Firm goes under the R.id.text1 key, apart from the Holder stored with
			// setTag(Object), so the shared click listener can read which firm the row shows.
			convertView.setTag(R.id.text1, getItem(position));
			convertView.setOnClickListener(onFirmClickListener);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String name = mFirms.get(position).getCompanyName();
		// The char widens to long, so firms with the same first letter share one header id.
		return StringUtils.getFirstLettersChar(name);
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		// section is compared as a character code: with letters [A, B, C] and indices [0, 2, 3],
		// section 'B' returns 2; a letter not present, or a null letter entry, gives -1.
		for (int index = 0; index < mSectionLetters.length; index++) {
			if (!TextUtils.isEmpty(mSectionLetters[index]) && mSectionLetters[index].charAt(0) == section) {
				return mSectionIndices[index];
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the run holding position: with indices [0, 2, 3], position 1 stops at index 1 (1 <
		// 2) and returns 0, position 5 passes every entry and returns 2; an empty list returns -1.
		for (int index = 0; index < mSectionIndices.length; index++) {
			if (position < mSectionIndices[index]) {
				return index - 1;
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

	/**
	 * 获取索引位置
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int size = mFirms.size();
		// A new section starts whenever the letter differs from the previous firm's, so equal
		// letters must be adjacent: first letters A, A, B, A give [0, 2, 3], with A appearing
		// twice.
		if (size > 0) {
			String name = mFirms.get(0).getCompanyName();
			char lastFirstChar = StringUtils.getFirstLettersChar(name);
			sectionIndices.add(0);
			for (int i = 1; i < size; i++) {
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

	/**
	 * 获取A-Z字母
	 */
	private CharSequence[] getSectionLetters() {
		CharSequence[] letters = new CharSequence[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			int indice = mSectionIndices[i];
			String firstChar = mFirms.get(indice).getCompanyName();
			// Only the first character of the uppercased pinyin is kept as the section letter.
			CharSequence pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(Locale.US);
			if (!TextUtils.isEmpty(pinyin)) {
				letters[i] = pinyin.subSequence(0, 1);
			}
		}
		return letters;
	}

	private class Holder {
		TextView firmNameTv;
		TextView bizCountTv;
		TextView htCountTv;
		TextView checkinCountTv;
		TextView lastCallTimeTv;
		TextView lastCheckinTimeTv;
		View line;
		LinearLayout countLl;
	}

	/**
	 * 初始化count显示
	 */
	private void initCount(String type, String count, TextView tv) {
		// If either part is empty the TextView is left with whatever text it already had.
		if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(count)) {
			String text = type + count;
			SpannableString bizSpannableString = new SpannableString(text);
			// The label and the number get separate styles: for a two-character type and count
			// "12", the first span covers 0 to 2 and the second 2 to 4.
			bizSpannableString.setSpan(new TextAppearanceSpan(mContext, R.style.text_content), 0, type.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			bizSpannableString.setSpan(new TextAppearanceSpan(mContext, R.style.text_green_content), type.length(),
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(bizSpannableString, TextView.BufferType.SPANNABLE);
		}
	}

}
