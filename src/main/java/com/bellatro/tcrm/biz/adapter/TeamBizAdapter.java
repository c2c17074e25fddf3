/*
 * Binds a list of Biz records to item_biz rows for a list view, showing name, price, products,
 * stage number and name, an importance star, a share icon, related customer names and a report
 * marker. The constructor loads the stage lookup from AppConfig, a BizScene for saves, the current
 * user and the account. getView reuses rows through a ViewHolder kept as the row tag. The inner
 * click listener toggles importance, saves the Biz, then saves a follow record through the shared
 * callback field and posts it on the application bus.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机的适配器
 *
 */
public class TeamBizAdapter extends BaseAdapter {
	private static final String TAG = "BizAdapter";

	/**
	 * Holds the caller's list by reference, so changes made through clear() also reach the
	 * caller's list.
	 */
	private List<Biz> bizs = new ArrayList<Biz>();

	private Context mContext;
	/**
	 * Stage lookup keyed by stage id; getView reads a stage's display name from it.
	 */
	private SparseArray<BizState> mBizStates;
	private BizScene bizScene;
	/**
	 * Supplies the creator uid written into follow records.
	 */
	private Account maccount;
	private String remark = "";
	/**
	 * Supplies the creator name written into follow records.
	 */
	private Member userInfo;
	public TeamBizAdapter(Context context, List<Biz> bizs) {
		this.bizs = bizs;
		this.mContext = context;
		this.mBizStates = AppConfig.getInstance(context).getBizStateSparaseArray();
		this.bizScene = new BizScene(context);

		MeScene meScene = new MeScene(context);
		userInfo = meScene.getUseryInfo();

		maccount = Account.getAccount(mContext);
	}

	public TeamBizAdapter(Context context, List<Biz> bizs,String remark) {
		this(context, bizs);

		this.remark = remark;
	}



	/**
	 * Swaps in a new list reference and redraws the rows at once.
	 */
	public void setBizs(List<Biz> bizs) {
		this.bizs = bizs;
		this.notifyDataSetChanged();
	}


	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the view after clearing.
	 */
	public void clear() {
		bizs.clear();
	}

	@Override
	public int getCount() {
		return bizs.size();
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
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored as their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_biz, null);

			holder.tvBizName = (TextView) convertView.findViewById(R.id.tvBizName);
			holder.tvBizRelatedCustomers = (TextView) convertView.findViewById(R.id.tvBizRelatedCustomers);
			holder.tvBizStateNumber = (TextView) convertView.findViewById(R.id.tvBizStateNumber);
			holder.tvBizStateText = (TextView) convertView.findViewById(R.id.tvBizStateText);
			holder.imgBizImportant = (ImageView) convertView.findViewById(R.id.important);
			holder.bizShare = (ImageView) convertView.findViewById(R.id.biz_share);
			holder.bizMoney = (TextView) convertView.findViewById(R.id.biz_money);
			holder.bizProduct = (TextView) convertView.findViewById(R.id.tv_product);
			holder.mIsBackups = (ImageView) convertView.findViewById(R.id.reported);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


        //判断该商机是否是报备商机
		Biz biz = getItem(pos);

		// Only the exact string "1" shows the report marker; null or any other value hides it.
		if(biz.getIsBackups() != null && "1".equals(biz.getIsBackups())){
			holder.mIsBackups.setVisibility(View.VISIBLE);
		}else{
			holder.mIsBackups.setVisibility(View.GONE);
		}



		holder.tvBizName.setText(biz.getName());
		// A null or empty price is shown as "￥ 0".
		holder.bizMoney.setText("￥ " + (biz.getPrice() == null || biz.getPrice().equals("") ? "0" : biz.getPrice()));
		String product = "";
		if(biz.getProducts() != null && biz.getProducts().size()>0){
			for (int i = 0; i < biz.getProducts().size(); i++) {
				product +=biz.getProducts().get(i).getName()+",";
			}
			// Products A and B build "A,B,"; dropping the last character gives "A,B".
			product = product.substring(0,product.length()-1);
			holder.bizProduct.setText(product);
		}else{
			holder.bizProduct.setText(product);
		}


		// Ids of zero or less take the else branch, which clears both texts and resets the number
		// background to white.
		int bizStateId = biz.getBizState();
		if(bizStateId>0){
			BizState bizState = mBizStates.get(bizStateId);
			holder.tvBizStateNumber.setText(bizStateId + "");

			// Ids 1 to 20 map to bizstateNumberImageIds[id - 1]; id 3 uses index 2, while id 25
			// gets a plain white background.
			if (bizStateId > 0 && bizStateId <= 20) {
				holder.tvBizStateNumber.setBackgroundResource(Constants.bizstateNumberImageIds[bizStateId - 1]);
			} else {
				holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
			// The number and name are both shown only when the lookup has a named entry for this
			// id; otherwise both are hidden but keep their space.
			if (bizState != null && bizState.getName() != null) {
				holder.tvBizStateText.setVisibility(View.VISIBLE);
				holder.tvBizStateNumber.setVisibility(View.VISIBLE);
				holder.tvBizStateText.setText(bizState.getName());
			}else{
				holder.tvBizStateText.setVisibility(View.INVISIBLE);
				holder.tvBizStateNumber.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.tvBizStateText.setText("");
			holder.tvBizStateNumber.setText("");
			holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}

		if (biz.isImportant()) {
			holder.imgBizImportant.setImageResource(R.drawable.ic_star_orange);
		} else {
			holder.imgBizImportant.setImageResource(R.drawable.ic_star_grey);
		}
		if(TextUtils.isEmpty(biz.getShareUserIds())){
			holder.bizShare.setImageResource(R.drawable.biz_share_not_icon);
		}else{
			holder.bizShare.setImageResource(R.drawable.biz_share_icon);
		}
		
		holder.tvBizRelatedCustomers.setText(biz.getCusNames());
		// Stores the Biz under tag_data so click handlers can read it from the row.
		convertView.setTag(R.id.tag_data, biz);
		return convertView;
	}

	/**
	 * Does not redraw; new stage names appear on the next getView.
	 */
	public void setBizStatus(SparseArray<BizState> mBizStates){
		this.mBizStates = mBizStates;
	}


	/**
	 * Click handler and save callback for the importance star of one Biz and its ImageView.
	 */
	private class myOnclickListener implements View.OnClickListener, HttpCallback {
		private Biz biz;
		private ImageView imgImport;
		//update操作类型，默认是本人更新（UPDATE_FOR_SELF）
		private BizEditActivity.CreateType createType;

		public myOnclickListener(Biz biz, ImageView imgImport) {
			this.biz = biz;
			this.imgImport = imgImport;
		}

		@Override
		public void onClick(View v) {
			// createType is set here and read again in onHttpSuccess, so this must run before the
			// response arrives.
			createType = BizEditActivity.CreateType.UPDATE_FOR_SELF;
			FollowRecord followRecord = new FollowRecord();
			if (biz.isImportant()) {
				biz.setImportant(false);
			}else {
				biz.setImportant(true);
			}

			// The flag is toggled before saving, so the saved Biz already carries its new
			// importance.
			boolean success = bizScene.saveBiz(biz, this, createType, null);

			if (success) {
					// The star and follow record follow the new state: not important gives the
					// grey star and the UnImportant type, important gives the orange star and the
					// Important type.
					if (!biz.isImportant()) {
						imgImport.setImageResource(R.drawable.ic_star_grey);	
						followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_UnImportant);
						followRecord.id = StringUtils.getUUID();// 本地数据
						followRecord.setBusinessId(biz.id);		//关联业务方案d
						followRecord.setCreateUserId(maccount.getUid());	//业务员ID
						followRecord.setCreateUserName(userInfo.getName());
						followRecord.createTime = System.currentTimeMillis();
						bizScene.saveFollowRecord(followRecord,callback);
						// The event object is static, so each post overwrites the data that
						// earlier subscribers saw.
						BusEvent.Follow_Record_Bus_Event.data = followRecord;
						NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
					} else {
						imgImport.setImageResource(R.drawable.ic_star_orange);
						followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_Important);
						followRecord.id = StringUtils.getUUID();// 本地数据
						followRecord.setBusinessId(biz.id);		//关联业务方案d
						followRecord.setCreateUserId(maccount.getUid());	//业务员ID
						followRecord.setCreateUserName(userInfo.getName());
						followRecord.createTime = System.currentTimeMillis();
						bizScene.saveFollowRecord(followRecord,callback);
						BusEvent.Follow_Record_Bus_Event.data = followRecord;
						NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
					}
			}


		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			if (responseContent.isSuccess()) {
				// Passes the createType chosen in onClick along with the response.
				bizScene.saveToRemoteResponse(responseContent, biz, createType);
			} else {
				// Routes a failed response body through the failure path with no throwable.
				onHttpFailtrue(requestId, null, responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			if (!responseContent.isSuccess()) {
				// Only the first error is checked, and only "user.token.invalid" shows a toast.
				HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
				String id = e.getMessgeId();
				if ("user.token.invalid".equals(id)) {
					Toast.makeText(mContext, R.string.account_has_been_registered,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onFinish(int requestId) {
			
		}

		@Override
		public int getRequestId() {
			// Both callbacks report request id 0.
			return 0;
		}
	}

	/**
	 * Shared callback for follow-record saves; a successful response needs no further handling.
	 */
	HttpCallback callback = new HttpCallback() {

		@Override
		public int getRequestId() {
			return 0;
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			if (!responseContent.isSuccess()) {
				onHttpFailtrue(requestId, null, responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			// Reads the first error from the response and shows a toast only for
			// "user.token.invalid".
			HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
			String id = e.getMessgeId();
			if ("user.token.invalid".equals(id)) {
				Toast.makeText(mContext, R.string.account_has_been_registered,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFinish(int requestId) {
			
		}
	};
	

	
	/**
	 * Joins each customer as full name, two spaces and company, separated by ", "; two customers
	 * build ", A  X, B  Y".
	 */
	private String getReleatedCustomers(List<Customer> customerList) {
		String customers = "";
		for(Customer c : customerList) {
			customers += ", " + c.getFullName() + "  " + c.company;
		}
		if(customers.length()>0) {
			// Dropping the first two characters removes the leading ", ", giving "A  X, B  Y"; an
			// empty list returns "".
			customers = customers.substring(2);
		}
		return customers;
	}
	
	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tvBizName;
		public TextView tvBizRelatedCustomers;
		public TextView tvBizStateText;
		public TextView tvBizStateNumber;
		public LinearLayout llBackground;
		public ImageView imgBizImportant;
		public ImageView bizShare;
		public TextView tvCompany;
		public TextView bizMoney;
		public TextView bizProduct;
		public ImageView mIsBackups;
	}

}
