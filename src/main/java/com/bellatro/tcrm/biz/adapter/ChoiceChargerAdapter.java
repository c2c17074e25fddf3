/*
 * Backs a list of contacts with an avatar, a name and, for Customer entries, a check box whose
 * state is tracked per position. The caller sets the members through the constructor or addAll and
 * then calls setSelectedCustomer, which rebuilds mCheckTracker from the selected list. getView
 * reads that tracker, and each check-box click updates both the tracker and the selected list.
 * getContacts returns the current selection as Customers. The selected list is held by reference,
 * so clicks add to and remove from the very list passed in.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChoiceChargerAdapter extends BaseAdapter {
	private static final String TAG = ChoiceChargerAdapter.class.getSimpleName();
    
	private Context context;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private LayoutInflater mInflater;

	private List<? extends Contacts> members;				// 所有人员
	private ArrayList<Contacts> mSelectedArray;		// 被选中人员
    /**
     * Holds one Boolean per member position, filled only when the first member is a Customer;
     * getView indexes it directly, so it must be rebuilt after the members change.
     */
    private List<Boolean> mCheckTracker;					// 选择追踪器
	
	public ChoiceChargerAdapter(Context context,List<? extends Contacts> users) {
		this.context = context;
		this.members = users;
		
        mImageLoader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(context);
		mSelectedArray = new ArrayList<Contacts>();
        mCheckTracker = new ArrayList<Boolean>();
        
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.showImageForEmptyUri(R.drawable.user_photo);
        optionBuilder.showImageOnFail(R.drawable.user_photo);
        mOptions = optionBuilder.build();
	}

	/**
	 * Rebuilds mCheckTracker by testing each member with contains, which relies on equals; for
	 * example, members A, B, C with B selected give false, true, false. If the first member is not
	 * a Customer, the tracker stays empty.
	 */
	private void init() {
        int size = members.size();
        mCheckTracker.clear();
        if(members != null && members.size() > 0 && members.get(0) instanceof Customer) {
        	for (int i = 0; i < size; ++i) {
	        	Customer customer = (Customer) members.get(i);
	            if (mSelectedArray.contains(customer)) {
	                mCheckTracker.add(true);
	            } else {
	                mCheckTracker.add(false);
	            }
        	}
        }
    }
	
	public void clear() {
		if(members != null) {
			members.clear();
		}
		if(mCheckTracker != null) {
			 mCheckTracker.clear();
		}
	}
	
	/**
	 * Only swaps the list reference and does not rebuild mCheckTracker, so setSelectedCustomer
	 * must follow before Customer rows are shown.
	 */
	public void addAll(List<? extends Contacts> list) {
		members = list;
	}
	
	public void setSelectedCustomer(ArrayList<? extends Contacts> selectedArray) {
		// A null argument keeps the previous selection, but the tracker is still rebuilt against
		// it.
		if(selectedArray != null) {
			mSelectedArray = (ArrayList<Contacts>) selectedArray;
		}
		
		init();
	}
	
	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Contacts getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_choice_people, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Contacts contact = getItem(position);
		String url = "";
		if (contact instanceof Customer) {
			Customer c = (Customer)contact;
			CheckBox checkBox = vh.getCheckBox();
			// Row views are recycled, so the checked state must come from the tracker for this
			// position rather than from whatever the reused box last showed.
			checkBox.setChecked(mCheckTracker.get(position));
			// The listener attached in ViewHolder reads this tag at click time to learn which
			// customer the recycled box now stands for.
			checkBox.setTag(R.id.tag_data, contact);
			url = c.getAvatarurl();
		}else if(contact instanceof Member) {
			Member m = (Member)contact;
			url = m.getAvatarUrl();
		}
		boolean isDisplay = ImageManager.displayImage("", url, vh.getAvtarView(), mOptions); // 加载图像
		// When ImageManager reports that it displayed nothing, the default avatar is set directly.
		if(!isDisplay) {
			vh.getAvtarView().setImageResource(R.drawable.user_photo);
		}
		
		vh.getNameTextView().setText(contact.getFullName()); // 设置名称
		convertView.setTag(R.id.tag_data, contact);
		return convertView;
	}
	
	/**
	 * Copies the selection into a new list of Customers only when its first entry is a Customer;
	 * otherwise, including for an empty selection, the result is empty.
	 */
	public ArrayList<Customer> getContacts(){
		ArrayList<Customer> mList = new ArrayList<Customer>();
		if(mSelectedArray.size() >0 && mSelectedArray.get(0) instanceof Customer){
		for (int i = 0;i<mSelectedArray.size();i++){
				mList.add((Customer) mSelectedArray.get(i));
			}
		return mList;
		}
		return mList;
		
	}
	
	/**
	 * Non-static so that the check-box listener can reach members, mCheckTracker and
	 * mSelectedArray; each child view is looked up once, on first use, and then cached.
	 */
	public class ViewHolder {
		private View mParent;
		
		public ViewHolder(View parent) {
			this.mParent = parent;
		}
		
		private CheckBox checkBox;
		public CheckBox getCheckBox() {
			if(checkBox == null) {
				checkBox = (CheckBox) mParent.findViewById(R.id.checked_selection);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// 缓存中的checkbox状态
						CheckBox check = (CheckBox) v;
						Customer customer = (Customer) check.getTag(R.id.tag_data);
						// indexOf compares with equals, so when equal duplicates exist, the
						// position of the first match is the one updated.
						int position = members.indexOf(customer);
						boolean isChecked = check.isChecked();
						mCheckTracker.set(position, isChecked);
                        if(isChecked) {
                        	mSelectedArray.add(customer);
                        } else {
                        	mSelectedArray.remove(customer);
                        }
                    }
				});
				// Made visible the first time the box is fetched, which getView does only for
				// Customer rows.
				checkBox.setVisibility(View.VISIBLE);
			}
			return checkBox;
		}
		
		private ImageView avtarView;
		public ImageView getAvtarView() {
			if(avtarView == null) {
				avtarView = (ImageView)mParent.findViewById(R.id.user_icon);
			}
			return avtarView;
		}
		
		private TextView nameTextView;
		public TextView getNameTextView() {
			if(nameTextView == null) {
				nameTextView = (TextView)mParent.findViewById(R.id.tv_name);
			}
			return nameTextView;
		}
	}
}
