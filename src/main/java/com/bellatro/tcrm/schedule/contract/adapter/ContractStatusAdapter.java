/*
 * List adapter over contract statuses that marks the one whose status id equals choose with
 * choose_select and every other one with choose_normal. The chosen id lives in the adapter.
 * setChoose only stores it, so the marks change on the next redraw.
 */
package com.bellatro.tcrm.schedule.contract.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.contract.model.ContractStatus;

import java.util.List;

/**
 * 合同状态列表，选中项打勾
 */
public class ContractStatusAdapter extends BaseAdapter {
	Context context;
	List<ContractStatus> statusList;
	/**
	 * 选中的状态id，-1为未选
	 */
	int choose = -1;

	public ContractStatusAdapter(Context c, List<ContractStatus> list) {
		this.context = c;
		statusList = list;
	}

	/**
	 * 调用方需再调用notifyDataSetChanged刷新
	 */
	public void setChoose(int statusId) {
		// Takes a status id, not a row position; -1 matches no status, so no row is marked.
		choose = statusId;
	}

	@Override
	public int getCount() {
		return statusList.size();
	}

	@Override
	public ContractStatus getItem(int position) {
		return statusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ContractStatus status = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_contract_status, null);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.box = (ImageView) convertView.findViewById(R.id.cb_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvStatus.setText(status.getStatusName());
		// Both branches set the picture, because a recycled row may still carry the mark from
		// another status. For example, with choose 2, only the status whose id is 2 shows
		// choose_select.
		if (status.getStatusId() == choose) {
			holder.box.setImageResource(R.drawable.choose_select);
		} else {
			holder.box.setImageResource(R.drawable.choose_normal);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvStatus;
		ImageView box;
	}

}
