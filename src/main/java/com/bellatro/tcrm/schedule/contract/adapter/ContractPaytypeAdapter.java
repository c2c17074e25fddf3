/*
 * Shows pay types as a single-choice list, marking the row whose pay type id equals the chosen
 * value with the selected image and every other row with the normal image.
 */
package com.bellatro.tcrm.schedule.contract.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.contract.model.ContractPayType;

import java.util.List;

public class ContractPaytypeAdapter extends BaseAdapter {
	Context context;
	List<ContractPayType> payTypes;
	/**
	 * A value of -1 means nothing is chosen; getView compares this value against each pay type's
	 * id.
	 */
	int choose = -1;
	
	public ContractPaytypeAdapter(Context c, List<ContractPayType> type){
		this.context = c;
		payTypes = type;
	}
	
	/**
	 * Only stores the value; the marks are redrawn on the next notifyDataSetChanged or layout
	 * pass.
	 */
	public void setChoose(int index){
		choose = index;
	}
	
	/**
	 * Uses choose as a list position, so it must be within range; at the initial -1 a standard
	 * List such as ArrayList throws IndexOutOfBoundsException.
	 */
	public ContractPayType getChooseItem(){
		return payTypes.get(choose);
	}

	@Override
	public int getCount() {
		return payTypes.size();
	}

	@Override
	public ContractPayType getItem(int position) {
		return payTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ContractPayType payType = getItem(position);
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_contract_paytype, null);
			holder.tvPayType = (TextView) convertView.findViewById(R.id.tv_paytype);
			holder.box = (ImageView) convertView.findViewById(R.id.cb_paytype);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvPayType.setText(payType.getPaytypeName());
		// The mark compares the item's pay type id with choose, not the row's position.
		if(payType.getPaytypeId() == choose){
			holder.box.setImageResource(R.drawable.choose_select);
		}else{
			holder.box.setImageResource(R.drawable.choose_normal);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView tvPayType;
		ImageView box;
	}

}
