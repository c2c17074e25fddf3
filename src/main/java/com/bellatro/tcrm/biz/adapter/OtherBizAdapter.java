/*
 * Lists Biz records with name, amount, related customers, products, a backup mark, star and share
 * icons, and a numbered state badge, with business state as the header id for BaseHeaderAdapter.
 * State names come from a SparseArray keyed by state id, loaded once from AppConfig in the
 * constructor; getView and the header text both look names up there. setBizs replaces the data and
 * refreshes the list. The section-index methods return the fixed values null, -1 and 0.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.contacts.adapter.BaseHeaderAdapter;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.product.scenes.Product;

import java.util.List;

public class OtherBizAdapter extends BaseHeaderAdapter {
	
	private Context context;
	private List<Biz> bizs;
	/**
	 * Keyed by state id; an id with no entry yields null from get, which the callers turn into an
	 * empty name.
	 */
	private SparseArray<BizState> bizStates;

	public OtherBizAdapter(Context context, List<Biz> bizs) {
		super(context);
		this.context = context;
		this.bizs = bizs;
		bizStates = AppConfig.getInstance(context).getBizStateSparaseArray();
	}

	public void setBizs(List<Biz> bizs) {
		this.bizs = bizs;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return bizs == null ? 0 : bizs.size() ;
	}

	@Override
	public Biz getItem(int pos) {
		return bizs.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_biz, null);
			holder.tvBizName = (TextView) convertView.findViewById(R.id.tvBizName);
			holder.tvBizRelatedCustomers = (TextView) convertView.findViewById(R.id.tvBizRelatedCustomers);
			holder.tvBizStateNumber = (TextView) convertView.findViewById(R.id.tvBizStateNumber);
			holder.tvBizStateText = (TextView) convertView.findViewById(R.id.tvBizStateText);
			holder.bizShare = (ImageView) convertView.findViewById(R.id.biz_share);
			holder.imgBizImportant = (ImageView) convertView.findViewById(R.id.important);
			holder.bizMoney =(TextView) convertView.findViewById(R.id.biz_money);
			holder.company = (TextView) convertView.findViewById(R.id.tvcompany);
			holder.product = (TextView) convertView.findViewById(R.id.tv_product);
			holder.mImgBackup = (ImageView) convertView.findViewById(R.id.reported);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Biz biz = bizs.get(pos);
		holder.tvBizName.setText(biz.getName());
		// A null or empty price shows as "￥ 0"; otherwise the price string follows the currency
		// sign, so "1200" gives "￥ 1200".
		holder.bizMoney.setText(biz.getPrice() == null || biz.getPrice().equals("") ? "￥ 0" : ("￥ " + biz.getPrice()));
		holder.tvBizRelatedCustomers.setText(getCustomersName(biz.getCustomers()));
		holder.product.setText(getProductNameArray(biz.getProducts()));
		// Only the exact string "1" shows the backup marker; any other value, null included, hides
		// it.
		holder.mImgBackup.setVisibility("1".equals(biz.getIsBackups()) ? View.VISIBLE:View.GONE);
	
		int bizStateId = bizs.get(pos).getBizState();
		// Ids of zero or below mean no state: the badge shows the warning image with no number and
		// no name.
		if(bizStateId > 0) {
			BizState bizState = bizStates.get(bizStateId);
			
			holder.tvBizStateNumber.setText(bizStateId + "");
			// State ids start at 1 while the image array starts at 0, so state 3 uses
			// bizstateNumberImageIds[2]; the id must not exceed the array length.
			holder.tvBizStateNumber.setBackgroundResource(Constants.bizstateNumberImageIds[bizStateId - 1]);
			if(bizState != null) {
				holder.tvBizStateText.setText(bizState.getName());
			} else {
				holder.tvBizStateText.setText("");
			}
		} else {
			holder.tvBizStateText.setText("");
			holder.tvBizStateNumber.setText("");
			holder.tvBizStateNumber.setBackgroundResource(R.drawable.warning);
		}

		boolean important = bizs.get(pos).isImportant();
		if (important){
			holder.imgBizImportant.setImageResource(R.drawable.ic_star_orange);
		} else {
			holder.imgBizImportant.setImageResource(R.drawable.ic_star_grey);
		}
		
		// The share icon shows as shared whenever any share user ids are present, meaning a
		// non-null, non-empty string.
		if (!TextUtils.isEmpty(bizs.get(pos).getShareUserIds())){
			holder.bizShare.setImageResource(R.drawable.biz_share_icon);
		} else {
			holder.bizShare.setImageResource(R.drawable.biz_share_not_icon);
		}
		
		// The row tag carries the Biz so that a click handler can read it back from the view.
		convertView.setTag(R.id.tag_data, biz);
		
		return convertView;
	}
	
	class ViewHolder{
		
		public TextView bizMoney;
		public ImageView imgBizImportant;
		public LinearLayout llBackground;
		public ImageView bizShare;
		public TextView tvBizName;
		public TextView tvBizRelatedCustomers;
		public TextView tvBizStateNumber;
		public TextView tvBizStateText;
		public TextView company;
		public TextView product;
		public ImageView mImgBackup;
	}

	@Override
	public long getHeaderId(int position) {
		return bizs.get(position).getBizState();
	}

	@Override
	protected CharSequence getHeaderText(int pos) {
		int stateId = bizs.get(pos).getBizState();
		String firstChar = getFirstLettersChar(stateId);
		return firstChar + "";
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * 获取商机状态标识字符
	 * @param bizStateId 商机状态ID
	 */
	private String getFirstLettersChar(int bizStateId) {
		
		BizState bizState = bizStates.get(bizStateId);
		return bizState != null ? bizState.getName() : "";
	}
	
	/**
	 * 获取相关客户姓名组合字符串
	 * @param customers 相关客户列表
	 */
	private String getCustomersName(List<Customer> customers){
		
		// Joins full names with commas and then drops the trailing comma, so customers A and B
		// give "A,B"; a null or empty list gives "".
		String customerNames = "";
		if (customers != null){
			for (Customer customer : customers) {
				customerNames += customer.getFullName() + ",";
			}
			if (customerNames.endsWith(",")){
				customerNames = customerNames.substring(0, customerNames.length() -1);
			}
			
			return customerNames;
		} 
		
		return customerNames;
	}
	/**
	 * 获取产品名称
	 */
	protected String getProductNameArray(List<Product> products){
		// Uses the same join as getCustomersName, but for product names; the isEmpty check only
		// skips the trim when no product was added.
		String productNameArray = "";
		if(products != null){
			for (Product p : products) {
				productNameArray += (p.getName() + ",");
			}
			if(!TextUtils.isEmpty(productNameArray)){
				productNameArray = productNameArray.substring(0, productNameArray.length()-1);
			}
			return productNameArray;
		}
		return productNameArray;
	}

}
