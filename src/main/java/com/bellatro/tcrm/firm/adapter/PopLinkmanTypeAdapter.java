/*
 * Fills a type picker with one row per FirmType, showing the type's name and how many customers it
 * holds.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.firm.ui.FirmType;

import java.util.List;

public class PopLinkmanTypeAdapter extends BaseAdapter {
	private List<FirmType> list;
	private Context context;
	public PopLinkmanTypeAdapter(Context context,List<FirmType> list){
		this.context = context;
		this.list = list;
	}
	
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
		if(convertView == null){
			convertView = View.inflate(context, R.layout.pop_linkman_type_item, null);
			holder = new Holder();
			holder.typeNameTv = (TextView)convertView.findViewById(R.id.type_name_tv);
			holder.typeCountTv = (TextView)convertView.findViewById(R.id.type_count_tv);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		FirmType ft = getItem(position);
		// A type with an empty or null id is shown as the "全部" (all) entry and uses its own stored
		// count, not a customer list size.
		if(TextUtils.isEmpty(ft.getId())){
			
			holder.typeNameTv.setText("全部");
			holder.typeCountTv.setText(ft.getCount() + "");
		}else {
			
			holder.typeNameTv.setText(ft.getTypeName());
			// A type without a customer list shows 0 instead of failing on the size call.
			if(ft.getCustomer() != null){
				holder.typeCountTv.setText(ft.getCustomer().size() +"");
			}else {
				holder.typeCountTv.setText("0");
			}
		}
		return convertView;
	}

	private class Holder{
		TextView typeNameTv,typeCountTv;
	}
}
