/*
 * Lists business states for picking one: each item_status row shows a state's code and name, plus
 * a colored circle taken from Constants.bizstateNumbercolorIds by row position. The public
 * position field holds the selected index, and getCurrentSelectedItem returns the state at that
 * index.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.systemConfig.BizState;

import java.util.List;

/**
 * 商机状态适配器
 *
 */
public class StatusAdapter extends BaseAdapter{
	/**商机状态列表，列表作为适配器数据源*/
	private List<BizState> status;
	/**应用上下文*/
	private Context context;
	/**选中列表位置*/
	public int position;
	
	public StatusAdapter (Context cxt,List<BizState> list, int position){
		this.status = list;
		this.context = cxt;
		// The number passed in is turned into a zero-based index, so passing 1 selects the first
		// state, at index 0.
		this.position  = position - 1;
	}
	@Override
	public int getCount() {
		return status.size();
	}
	
	/**获取当前选中的item*/
	public BizState getCurrentSelectedItem(){
		return this.getItem(position);
	}

	@Override
	public BizState getItem(int position) {
		return status.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_status, null);
			holder.tvStatusNumber = (TextView) view.findViewById(R.id.tvStateNumber);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.statusNumberIv = (ImageView) view.findViewById(R.id.circleImageView1);
			view.setTag(holder);
		} else {// 复用View
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		BizState bizState = getItem(position);
		// Appending "" turns the code into text before it is set on the view.
		holder.tvStatusNumber.setText(bizState.getCode() + "" );
		holder.tvName.setText(bizState.getName());
		// The circle color follows the row position, not the state code, so the color array needs
		// at least as many entries as the list has states.
		holder.statusNumberIv.setImageResource(Constants.bizstateNumbercolorIds[position]);
		return view;
	}
	
	 class ViewHolder{
		public TextView tvStatusNumber;
		public TextView tvName;
		public CheckBox checkBox;
		public ImageView statusNumberIv;
	 }

}
