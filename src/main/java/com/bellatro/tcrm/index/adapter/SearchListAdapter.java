/*
 * Feeds a search result list in which header strings and Customer, Member, Biz and BizCard results
 * sit together in one flat list. An item that also appears in groupkey is drawn as a header row
 * and cannot be clicked. Every other item gets an icon and a name chosen by its runtime type. Both
 * lists are kept as the references the caller passed, so changes the caller makes show up here,
 * and clear empties the caller's lists as well.
 */
package com.bellatro.tcrm.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.utils.ImageManager;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	/**
	 * Header labels: a list element that equals one of these is treated as a header row.
	 */
	private List<String> groupkey;
	private List<Object> list;
	private LayoutInflater mlayoutInflater;
	private Context mContext; 

	public SearchListAdapter(Context context,List<String> groupkey,List<Object> mList) {
		mlayoutInflater = LayoutInflater.from(context);
		list = mList;
		this.groupkey = groupkey;
		mContext = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		// Header rows report disabled so they cannot be selected, while result rows keep
		// BaseAdapter's default.
		return groupkey.contains(getItem(position)) ? false :super.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View seachView;
		// A new row is inflated on every call and convertView is ignored, so a recycled view of
		// the other row type can never be reused by mistake.
		if(groupkey.contains(getItem(position))){
			seachView = mlayoutInflater.inflate(R.layout.search_list_item_tag, null);
			TextView text = (TextView) seachView.findViewById(R.id.search_list_item_text_tag);
			text.setText((CharSequence) getItem(position));
		}else{
			seachView = mlayoutInflater.inflate(R.layout.search_list_item, null);
			ImageView icon = (ImageView) seachView.findViewById(R.id.search_list_icon);
			TextView text = (TextView) seachView.findViewById(R.id.search_list_item_text);
			Object objcet = getItem(position);
			
			// The contact icon is set before displayImage is given both the local photo path
			// (built from uid and id) and the remote avatar URL; an object of any other type keeps
			// the layout's default icon and text.
			if(objcet instanceof Customer){
				icon.setImageResource(R.drawable.search_contact_icon);
				 
				Customer c = (Customer) getItem(position);
				String path = ImageManager.getPhotoPath(mContext, "avatar", c.uid, c.id);
				ImageManager.displayImage(path, c.getAvatarurl(), icon);
				text.setText(c.chineseName);
			}else if(objcet instanceof Member){
				icon.setImageResource(R.drawable.search_contact_icon);
				
				Member m = (Member) getItem(position);
				String path = ImageManager.getPhotoPath(mContext, "avatar", m.uid, m.id);
				ImageManager.displayImage(path, m.getAvatarUrl(), icon);
				text.setText(m.getName());
			}else if(objcet instanceof Biz){
				icon.setImageResource(R.drawable.search_biz_icon);
				Biz b = (Biz) getItem(position);
				text.setText(b.getName());
			}else if(objcet instanceof BizCard){
				icon.setImageResource(R.drawable.bizcard);
				
				BizCard bc = (BizCard) getItem(position);
				// Business cards use the "businessCard" photo folder instead of "avatar", with the
				// card picture URL as the remote source.
				String path = ImageManager.getPhotoPath(mContext, "businessCard", bc.uid, bc.id);
				ImageManager.displayImage(path, bc.getCardPic(), icon);
				text.setText(bc.getChineseName());
			}
		
		}

		return seachView;
	}
	/**
	 * Empties both shared lists in place and does not notify the list, so the caller must call
	 * notifyDataSetChanged to refresh it.
	 */
	public void clear(){
	        groupkey.clear();
	        list.clear();

	}
}
