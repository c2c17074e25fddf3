/*
 * Binds a list of contracts to item_contract_list rows, showing name, business, customer, signer,
 * status text and creation month and day, with view holders cached in the row tags so that
 * recycled rows skip the view lookups.
 */
package com.bellatro.tcrm.schedule.contract.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.constant.ContractConstant;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.List;

public class ContractAdapter extends BaseAdapter {

	private List<Contract> mContracts;

	private Context mContext;

	public ContractAdapter(Context context, List<Contract> contract) {
		super();
		this.mContext = context;
		this.mContracts = contract;
	}

	/**
	 * Replaces the list by reference and redraws, so later changes to the passed list appear on
	 * the next refresh.
	 */
	public void setContracts(List<Contract> contracts){
		mContracts = contracts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContracts.size();
	}

	@Override
	public Contract getItem(int position) {
		return mContracts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the
		// contract when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contract contract =  getItem(position);
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_contract_list, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.contract_name);
			holder.tvbizName = (TextView) convertView.findViewById(R.id.contract_biz_name);
			holder.tvcusName = (TextView) convertView.findViewById(R.id.contract_customer);
			holder.tvSigner = (TextView) convertView.findViewById(R.id.contract_signer);
			holder.mTvContractState = (TextView) convertView.findViewById(R.id.tv_contract_state);
			holder.mTvContractDate = (TextView) convertView.findViewById(R.id.tv_contract_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(contract.getContractName());
		holder.tvbizName.setText(contract.getBizName());
		holder.tvcusName.setText(contract.getFirmName());
		holder.tvSigner.setText(contract.getSignUserName());
		holder.mTvContractState.setText(contract.getContractStatusText());
		// The status text is gray only when the status equals
		// ContractConstant.contract_already_invoice_already_payment; every other status is shown
		// in orange.
		holder.mTvContractState.setTextColor(mContext.getResources().getColor(contract.getContractStatus() == ContractConstant.contract_already_invoice_already_payment ? R.color.gray_7A7A7A : R.color.orange_FF811E));
		holder.mTvContractDate.setText(DateUtil.formatToMonthAndDay(contract.getCreateTime()));
		return convertView;
	}


	/**
	 * Holds the six text views of one row, stored in the row's tag.
	 */
	class ViewHolder {
		public TextView tvName;
		public TextView tvbizName;
		public TextView tvcusName;
		public TextView tvSigner;
		public TextView mTvContractState;
		public TextView mTvContractDate;
	}
}
