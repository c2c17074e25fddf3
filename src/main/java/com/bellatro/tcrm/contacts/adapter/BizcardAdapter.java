/*
 * Adapts BizCard items for a list with letter headers and a fast-scroll index. Each card's key is
 * the first character of its upper-cased full-name pinyin. getSectionIndices records where that
 * key changes, and getSectionLetters takes one letter from each such position, so the two arrays
 * run in parallel. Sections are contiguous runs, so an unsorted list repeats letters: keys A, B, A
 * give three sections. getView binds photo, name and company, and shows either a save button wired
 * to addCusListener or a saved marker, depending on isCustomer.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.widget.CheckCustomerPop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BizcardAdapter extends BaseHeaderAdapter implements CheckCustomerPop.CheckCustomerResponser {
	private static final String TAG = BizcardAdapter.class.getSimpleName();
	/**
	 * Set by the caller; getView attaches it to save buttons only as rows are bound.
	 */
	public View.OnClickListener addCusListener;
	private Dict dict;
	private Handler handler;
	private Context context;
	private BizcardScene mScene;
	private List<BizCard> bizcards;
	/**
	 * Holds the row view most recently returned by getView.
	 */
	private View v;
	private int[] mSectionIndices;
	private CharSequence[] mSectionLetters;

	public BizcardAdapter(Context context, List<BizCard> bizcard, Dict dict) {
		super(context);
		this.context = context;
		this.bizcards = bizcard;
		this.mScene = new BizcardScene(context);
		this.dict = dict;
		// Order matters because getSectionLetters reads mSectionIndices. Both arrays are built
		// from the list given here and rebuilt by setBizcard.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/**
	 * Replaces the list and rebuilds mSectionIndices and mSectionLetters from it.
	 */
	public void setBizcard(List<BizCard> bizcard) {
		this.bizcards = bizcard;
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/**
	 * Example: keys A, A, B, D, D give [0, 2, 3]; an empty list gives an empty array.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int lastFirstChar = 0;
		int size = bizcards.size();
		if (size > 0) {
			String name = bizcards.get(0).getFullName();
			// Names with empty pinyin get key 0 and group together like any other key.
			lastFirstChar = getFirstLettersChar(name);
			sectionIndices.add(0);
			int currentChar;
			String currrentName;
			for (int i = 1; i < size; i++) {
				currrentName = bizcards.get(i).getFullName();
				currentChar = getFirstLettersChar(currrentName);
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
		String py = PinyinUtil.getPinyin(name);
		// Locale.US keeps the upper-casing independent of the device locale.
		py = py.toUpperCase(Locale.US);
		char pyChar = 0;
		if (py.length() > 0) {
			pyChar = py.charAt(0);
		}
		return pyChar;
	}

	/**
	 * Continuing the example, [0, 2, 3] gives letters "A", "B", "D".
	 */
	private CharSequence[] getSectionLetters() {
		CharSequence[] sectionsLetters = new CharSequence[mSectionIndices.length];
		int indice;
		for (int i = 0; i < mSectionIndices.length; i++) {
			indice = mSectionIndices[i];
			String name = bizcards.get(indice).getFullName();
			String py = PinyinUtil.getPinyin(name);
			py = py.toUpperCase(Locale.US);
			// Empty pinyin gives an empty letter for the section.
			CharSequence pyChar = py.length() > 0 ? py.subSequence(0, 1) : "";
			sectionsLetters[i] = pyChar;
		}
		return sectionsLetters;
	}

	@Override
	public int getCount() {
		// Only this method guards a null list; the others index bizcards directly.
		return bizcards == null ? 0 : bizcards.size();
	}
	

	@Override
	public BizCard getItem(int position) {
		return bizcards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = View.inflate(mContext, R.layout.item_bizcard, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		v = view;
		BizCard bizCardinfo = getItem(position);
		if (bizCardinfo != null) {
			String path = ImageManager.getPhotoPath(mContext, "businessCard", bizCardinfo.uid, bizCardinfo.id);
			ImageManager.displayImage(path, bizCardinfo.getCardPic(), holder.getThumbnail(), mOptions);
			holder.getName().setText(bizCardinfo.getFullName());

			if (!bizCardinfo.isCustomer()) {

				// The card is tagged on the save button so addCusListener can tell which card was
				// clicked.
				holder.getSave().setTag(R.id.tag_data, bizCardinfo);
				holder.getSave().setOnClickListener(addCusListener);
				toggle(holder, false);
			} else {
				toggle(holder, true);
			}

			holder.getCompany().setText(bizCardinfo.getCompany());
			view.setTag(R.id.tag_data, bizCardinfo);
		}
		return view;
	}

	/**
	 * Looks each child view up on first access and caches it for reuse with convertView.
	 */
	private class ViewHolder {
		private View view;
		private ImageView thumbnail;
		private TextView save, saved;
		private TextView name;
		private TextView company;

		public ViewHolder(View view) {
			this.view = view;
		}

		public ImageView getThumbnail() {
			if (thumbnail == null) {
				thumbnail = (ImageView) view.findViewById(R.id.bizcard_thumbnail);
			}
			return thumbnail;
		}

		public TextView getSave() {
			if (save == null) {
				save = (TextView) view.findViewById(R.id.save_2_customer);
			}
			return save;
		}
		public TextView getSaved() {
			if (saved == null) {
				saved = (TextView) view.findViewById(R.id.saved_2_customer);
			}
			return saved;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) view.findViewById(R.id.bizcard_name);
			}
			return name;
		}

		public TextView getCompany() {
			if (company == null) {
				company = (TextView) view.findViewById(R.id.bizcard_company);
			}
			return company;
		}
	}

	private void toggle(ViewHolder holder, boolean toggle) {
		// INVISIBLE rather than GONE keeps both views' space, so the row layout does not shift.
		holder.getSaved().setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
		holder.getSave().setVisibility(toggle ? View.INVISIBLE : View.VISIBLE);
	}
	/**
	 * Uses the key's char code as the header id, so 'A' gives 65 for every A-row.
	 */
	@Override
	public long getHeaderId(int position) {
		String name = bizcards.get(position).getFullName();
		return getFirstLettersChar(name);
	}

	@Override
	protected CharSequence getHeaderText(int pos) {
		String name = bizcards.get(pos).getFullName();
		char firstChar = getFirstLettersChar(name);
		return firstChar+"";
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * The argument is matched against each letter's char code, so 'B' (66) gives position 2 in the
	 * example; no match gives -1.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mSectionLetters.length; i++) {
			if (mSectionLetters[i].length()>0 && mSectionLetters[i].charAt(0) == section) {
				return mSectionIndices[i];
			}
		}
		return -1;
	}

	/**
	 * Returns the last section starting at or before position: with [0, 2, 3], position 1 gives 0
	 * and 5 gives 2; empty indices give -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public void filling(Opportunity opp) {
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void fillingContact(Contact contact) {
		
	}

}
