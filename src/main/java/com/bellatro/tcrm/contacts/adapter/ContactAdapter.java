/*
 * Binds phone contacts to rows that show a default avatar, the display name and the number. Each
 * row also shows either an add button or an already-added label. One click listener, given at
 * construction, serves every add button, and each button carries its Contact as a tag.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.ui.ContactsSelectActivity;

import java.util.List;

/**
 * 手机联系人
 *
 */
public class ContactAdapter extends BaseAdapter{
	private static final String TAG = ContactAdapter.class.getSimpleName();
	private Context context;
	private List<Contact> contacts;
	private ContactsSelectActivity.ContactCallBack callback;
	private View.OnClickListener listener;
	@SuppressWarnings("unused")
	private Dict dict;
	private View v;
	@SuppressWarnings("unused")
	private ContactsScene mScene;

	public ContactAdapter(Context context, List<Contact> contacts,View.OnClickListener listener) {
		this.context = context;
		this.contacts = contacts;
		this.listener = listener;
		mScene = ContactsScene.getInstance(context);
	}

	/**
	 * Delegates to the three-argument constructor first, so the list, listener and scene are set
	 * before the callback and dict.
	 */
	public ContactAdapter(Context context, List<Contact> contacts,ContactsSelectActivity.ContactCallBack callback,Dict dict,View.OnClickListener listener) {
		this(context,contacts,listener);
		this.callback = callback;
		this.dict = dict;
	}

	/**
	 * Replaces the list and asks the list view to rebind its visible rows.
	 */
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int pos) {
		return contacts.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_contact, null);
			viewHolder.imgContactAvatar = (ImageView) convertView.findViewById(R.id.user_icon);
			viewHolder.tvContactName =  (TextView) convertView.findViewById(R.id.tv_contact_name);
			viewHolder.tvContactPhone = (TextView) convertView.findViewById(R.id.text_mobilephone);
			viewHolder.addedCustomer = (TextView)convertView.findViewById(R.id.addedCustomer);
			viewHolder.btnAddToCustomer =  (Button)convertView.findViewById(R.id.btnAddToCustomer);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the most recently bound row is kept; each call overwrites it.
		v=convertView;
		Contact contact = contacts.get(pos);
		// The avatar is reset on every bind so that a recycled row never shows the previous
		// contact's image.
		viewHolder.imgContactAvatar.setImageResource(R.drawable.user_photo);
		viewHolder.tvContactName.setText(contact.displayName);
		viewHolder.tvContactPhone.setText(contact.phone);
		// The shared listener finds the tapped contact through this tag. The tag and listener are
		// set on every row, even where the button is then hidden.
		viewHolder.btnAddToCustomer.setTag(contact);
		viewHolder.btnAddToCustomer.setOnClickListener(listener);
		//已经是客户的显示已添加，隐藏添加按钮
		if (contact.isCustomer) {
			viewHolder.addedCustomer.setVisibility(View.VISIBLE);
			viewHolder.btnAddToCustomer.setVisibility(View.GONE);
		}else {
			viewHolder.addedCustomer.setVisibility(View.GONE);
			viewHolder.btnAddToCustomer.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		public ImageView imgContactAvatar;
		public TextView tvContactName;
		public TextView tvContactPhone;
		public Button btnAddToCustomer;
		public TextView addedCustomer;
	}

}
