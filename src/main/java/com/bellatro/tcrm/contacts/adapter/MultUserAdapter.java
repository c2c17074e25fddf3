/*
 * Shows Customer rows with avatar, name, company, job and, for customers due to regress within a
 * week, a day countdown, grouped under first-letter headers. Customers live in a list this adapter
 * owns. The constructor, clear and addAll each recompute the section start positions and then the
 * section letters, so the section methods stay in step with the list. Letters come from the
 * uppercased pinyin of each full name. ViewHolder finds most row views lazily.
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

public class MultUserAdapter extends BaseHeaderAdapter{
	
	/**
	 * Milliseconds in one day, 86,400,000; getView divides the remaining time by it to count days.
	 */
	public static final long ONE_DAY = 24*60*60*1000;
	
	/**
	 * 604,800,000 ms, computed in int arithmetic, which stays below Integer.MAX_VALUE, then
	 * widened to long.
	 */
	public static final long SEVEN_DAY = 7*24*60*60*1000;

	private List<Customer> mCustomers = new ArrayList<Customer>();
	
	private int[] mSectionIndices;
	
	private CharSequence[] mSectionLetters;
	
	public MultUserAdapter(Context context, List<Customer> customers) {
		super(context);
		// Copies the entries, so later changes to the caller's list do not reach this adapter.
		// clear() and addAll() rebuild the section arrays.
		mCustomers.addAll(customers);
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/**
	 * 获取索引位置
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int size = mCustomers.size();
		if (size > 0) {
			String name = mCustomers.get(0).getFullName();
			// The list must already be ordered so that equal first letters are adjacent; a letter
			// that appears again later starts another section.
			char lastFirstChar = getFirstLettersChar(name);
			sectionIndices.add(0);
			for (int i = 1; i < size; i++) {
				String currrentName = mCustomers.get(i).getFullName();
				char currentChar = getFirstLettersChar(currrentName);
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

	private char getFirstLettersChar(String name){
		char firstChar = 0;
		CharSequence pinyin = PinyinUtil.getPinyin(name).toUpperCase(Locale.US);
		// An empty pinyin yields char 0, so such customers share a header id of 0 and a header
		// made of that char.
		if (pinyin.length() > 0) {
			firstChar = pinyin.charAt(0);
		}
		return firstChar;
	}
	
	/**
	 * 获取A-Z字母
	 */
	private CharSequence[] getSectionLetters() {
		CharSequence[] letters = new CharSequence[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			int indice = mSectionIndices[i];
			String firstChar = mCustomers.get(indice).getFullName();
			CharSequence pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(Locale.US);
			// Empty pinyin leaves null in the slot, which getPositionForSection skips.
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
	
	public void clear(){
		if(mCustomers != null){
			mCustomers.clear();
		}
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}
	
	public void addAll(List<Customer> list){
		mCustomers.addAll(list);
		// Letters are read through the fresh indices, so the two calls must stay in this order.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			v = View.inflate(mContext, R.layout.item_mult_user, null);
			vh = new ViewHolder(v);
			vh.filtingIv = (ImageView) v.findViewById(R.id.filting_iv);
			vh.rTimeTv = (TextView) v.findViewById(R.id.r_time_tv);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		Customer c = getItem(position);
		// regressTime is boxed; both null and 0 mean no countdown is shown.
		if (c.regressTime != null&&c.regressTime!=0) {
			long time = c.regressTime - new Date().getTime();
			// Shown only for a future time under seven days. Days are the floor plus one: 1.5 days
			// left gives 1 + 1 = 2, and exactly one day left also gives 2.
			if (time < SEVEN_DAY&&time>0) {
				vh.rTimeTv.setVisibility(View.VISIBLE);
				vh.rTimeTv.setText((time/ONE_DAY+1)+"天后回归公海");
			} else {
				vh.rTimeTv.setVisibility(View.GONE);
			}
		} else {
			vh.rTimeTv.setVisibility(View.GONE);
		}
		vh.getName().setText(c.getFullName());
		vh.getCompany().setText(c.company);
		vh.getJob().setText(c.getJob());

		final ImageView avatarView = vh.getAvatar();
		String path = ImageManager.getPhotoPath(mContext, "avatar",
				c.uid, c.id);
		boolean isDisplay = ImageManager.displayImage(path, c.getAvatarurl(), avatarView, mOptions);
		// Setting the default picture here keeps a recycled row from showing the previous
		// customer's avatar.
		if (!isDisplay) {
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
		for (int index = 0; index < mSectionLetters.length; index ++) {
			if (mSectionLetters[index] != null && mSectionLetters[index].length() > 0 && mSectionLetters[index].charAt(0) == section) {
				return mSectionIndices[index];
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Same rule as in FirmAdapter: returns the run whose start is the last index not above
		// position, or -1 for an empty list.
		for (int index = 0; index < this.mSectionIndices.length; index++) {
			if (position < this.mSectionIndices[index]) {
				return index-1;
			}
		}
		
		return this.mSectionIndices.length-1;
	}

	@Override
	protected CharSequence getHeaderText(int pos) {
		String name = mCustomers.get(pos).getFullName();
		char firstChar = getFirstLettersChar(name);
		return firstChar+"";
	}

	@Override
	public long getHeaderId(int position) {
		String name = mCustomers.get(position).getFullName();
		return getFirstLettersChar(name);
	}

	/**
	 * Caches child views of one inflated row; the getters find a view on first use, while
	 * filtingIv and rTimeTv are set right after inflation.
	 */
	private class ViewHolder {
		private View container;
		private TextView name;
		private CircleImageView avatar;
		private TextView company;
		private TextView job;
		private ImageView filtingIv;
		private TextView rTimeTv;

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
	

}
