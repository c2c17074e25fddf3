/*
 * Shows each FirmType as a header followed by an embedded list of its customers, by giving every
 * row's ListViewInScrollView a fresh LinkmanChildAdapter on each bind. The two listeners declared
 * here are passed into every child adapter and read the tags it sets. A phone button click starts
 * a call with the signed-in account's mobile as the caller number. A row click opens
 * CustomerDetailActivity with the Customer as an extra.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.CustomerDetailActivity;
import com.bellatro.tcrm.firm.ui.FirmType;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.views.ListViewInScrollView;

import java.util.List;

public class LinkmanGroupAdapter extends BaseAdapter {
	private List<FirmType> list;
	private Context context;
	/**
	 * Overwritten on every getView, so it refers only to the child adapter of the most recently
	 * bound row.
	 */
	private LinkmanChildAdapter adapter;
	public LinkmanGroupAdapter(Context context,List<FirmType> list){
		this.context = context;
		this.list =list;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mobilePhone = (String) v.getTag();
			// Read as a String, so the customer id that LinkmanChildAdapter stores under
			// R.id.text1 must be a String for this cast to succeed.
			String customerId = (String) v.getTag(R.id.text1);
			// The cast requires the context given to the constructor to be a BaseActivity.
			MakeCallUtil.makeCall(context, ((BaseActivity)context).getSupportFragmentManager(), Account.getAccount(context).mobile, mobilePhone,customerId);
		}
	};
	private View.OnClickListener onContentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Customer customer = (Customer) v.getTag(R.id.text1);
			Intent intent = new Intent(context,CustomerDetailActivity.class);
			intent.putExtra("bellatro.intent.extra.CONTACT", customer);
			context.startActivity(intent);
		}
	};
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FirmType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.firm_detail_customer_group_item, null);
			holder = new Holder();
			holder.nameTv =(TextView)convertView.findViewById(R.id.name_tv);
			holder.lv = (ListViewInScrollView)convertView.findViewById(R.id.listViewInScrollView1);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		FirmType ft = getItem(position);
		// A new child adapter is created on each bind rather than reused, so a recycled row always
		// shows the customers of its current FirmType.
		adapter = new LinkmanChildAdapter(context, ft.getCustomer(),onClickListener,onContentClickListener);
		holder.lv.setAdapter(adapter);
		holder.nameTv.setText(ft.getTypeName());
		return convertView;
	}
	
	private class Holder{
		ListViewInScrollView lv;
		TextView nameTv;
	}

	private int getListCount(){
		int count =0;
		for (FirmType type : list) {
			if(type.getCustomer() != null){
				count += type.getCustomer().size();
			}
		}
		// Counts one entry per type plus each of its customers, and a null customer list adds
		// nothing; for example, two types with 3 customers and with null give 2 + 3 = 5.
		return list.size() + count;
	}
}
