/*
 * Lists customers as item_user rows grouped under headers and a fast-scroll index, keyed by the
 * upper-cased first pinyin letter of each full name. mSectionIndices and mSectionLetters are
 * parallel arrays: entry i gives the first position of section i and its letter. Both are
 * recomputed from mCustomers after every change to the list. getHeaderId and getHeaderText derive
 * the same letter per row, so headers line up with sections.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.views.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The customers must already be ordered by pinyin initial, because sections are runs of equal
 * initials. Sections are built in the constructor and rebuilt by clear() and addAll().
 */
public class UserAdapter extends BaseHeaderAdapter {

	/**
	 * The adapter keeps its own copy of the list, so changes to the caller's list do not reach the
	 * rows or sections unless passed through addAll.
	 */
	private List<Customer> mCustomers = new ArrayList<Customer>();
	private CharSequence[] mSectionLetters;
	private int[] mSectionIndices;

	/**
	 * Milliseconds per day, used to turn the time left before regressTime into a day count.
	 */
	public static final long ONE_DAY = 86400000L;
	public static final long SEVEN_DAY = ONE_DAY * 7;

	public UserAdapter(Context context, List<Customer> customers) {
		super(context);
		mCustomers.addAll(customers);
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/**
	 * 返回第一个字符相同的第一个对象的索引
	 */
	private int[] getSectionIndices() {
		// Example: initials A, A, B, B, B, D give [0, 2, 5]; an empty list gives an empty array.
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int size = mCustomers.size();
		if (size > 0) {
			String name = mCustomers.get(0).getFullName();
			char lastFirstChar = getFirstLettersChar(name);
			sectionIndices.add(0);
			for (int i = 1; i < size; i++) {
				name = mCustomers.get(i).getFullName();
				char currentChar = getFirstLettersChar(name);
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

	private char getFirstLettersChar(String name) {
		String pinyin = PinyinUtil.getPinyin(name).toUpperCase(Locale.US);
		// A name whose pinyin is empty maps to char 0, so such names form a section of their own.
		char c = 0;
		if (pinyin.length() > 0) {
			c = pinyin.charAt(0);
		}
		return c;
	}

	/**
	 * 索引对应的首字母
	 */
	private CharSequence[] getSectionLetters() {
		CharSequence[] letters = new CharSequence[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			int indice = mSectionIndices[i];
			String firstChar = mCustomers.get(indice).getFullName();
			CharSequence pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(
					Locale.US);
			// When the pinyin is empty the letter stays null, and getPositionForSection skips it.
			if (pinyin.length() > 0) {
				letters[i] = pinyin.subSequence(0, 1);
			}
		}
		return letters;
	}

	@Override
	public int getCount() {
		return mCustomers.size();
	}

	@Override
	public Customer getItem(int position) {
		return mCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		if (mCustomers != null)
			mCustomers.clear();
		// Indices must be rebuilt before letters, because getSectionLetters reads mSectionIndices.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	public void addAll(List<Customer> list) {
		mCustomers.addAll(list);
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder vh;
		if (v == null) {
			v = View.inflate(mContext, R.layout.item_user, null);
			vh = new ViewHolder(v);
			vh.filtingIv = (ImageView) v.findViewById(R.id.filting_iv);
			vh.rTimeTv = (TextView) v.findViewById(R.id.r_time_tv);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		Customer c = getItem(position);

		// Example: a regressTime 36 hours ahead gives a time of 129600000 ms, and 129600000 /
		// 86400000 = 1, so the label shows 2; a deadline already past, or seven or more days away,
		// hides the label.
		if (c.regressTime == null || c.regressTime == 0) {
			vh.rTimeTv.setVisibility(View.GONE);
		} else {
			long time = c.regressTime - new Date().getTime();
			if (time < SEVEN_DAY && time > 0) {
				vh.rTimeTv.setVisibility(View.VISIBLE);
				vh.rTimeTv.setText((time / ONE_DAY + 1) + "天后回归公海");
			} else {
				vh.rTimeTv.setVisibility(View.GONE);
			}
		}

		vh.getName().setText(c.getFullName());
		vh.getCompany().setText(c.company);
		vh.getJob().setText(c.getJob());
		ImageView avatarView = vh.getAvatar();
		String path = ImageManager.getPhotoPath(mContext, "avatar", c.uid, c.id);
		// When displayImage returns false, the default user_photo is set so that a recycled row
		// does not keep another customer's avatar.
		boolean isDisplay = ImageManager.displayImage(path, c.getAvatarurl(), avatarView, mOptions);
		if(!isDisplay){
			avatarView.setImageResource(R.drawable.user_photo);
		}
		return v;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mSectionLetters.length; i++) {
			// 确保该首字母相同的联系人组不为空，并且首字母相同
			if (mSectionLetters[i] != null && mSectionLetters[i].length() > 0
					&& mSectionLetters[i].charAt(0) == section) {
				return mSectionIndices[i];
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	/**
	 * Views are looked up on first access and then cached for the life of the recycled row.
	 */
	private class ViewHolder {
		private View container;
		private TextView name;
		private CircleImageView avatar;
		private ImageView filtingIv;
		private TextView company, job, rTimeTv;

		public ViewHolder(View container) {
			this.container = container;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) container.findViewById(R.id.tv_contacts_name);
			}
			return name;
		}

		public CircleImageView getAvatar() {
			if (avatar == null) {
				avatar = (CircleImageView) container.findViewById(R.id.user_icon);
			}
			return avatar;
		}

		public TextView getCompany() {
			if (company == null) {
				company = (TextView) container.findViewById(R.id.company_info);
			}
			return company;
		}

		public TextView getJob() {
			if (job == null) {
				job = (TextView) container.findViewById(R.id.position_info);
			}
			return job;
		}
	}

	@Override
	protected CharSequence getHeaderText(int pos) {
		String name = mCustomers.get(pos).getFullName();
		char firstChar = getFirstLettersChar(name);
		return firstChar + "";
	}

	@Override
	public long getHeaderId(int position) {
		String name = mCustomers.get(position).getFullName();
		return getFirstLettersChar(name);
	}
}
