/*
 * Shows a mixed search result as one flat list in which header strings and Customer, Member,
 * BizCard, Biz and Firm records are interleaved, with the header strings also kept in a separate
 * key list. getView picks a row layout from the runtime type of each item, stores a ViewHolder in
 * the row's tag and then calls bindData. bindData fills that row's views and attaches the public
 * click listeners that the caller assigns. Header rows are reported as disabled, so only record
 * rows react to taps. BizCard rows can save the card as a customer in place and switch their
 * save/saved labels when that succeeds.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsListAdapter extends BaseAdapter{
	/**
	 * The four listeners are read each time a row is bound, so they must be set before rows are
	 * drawn; rows bound earlier keep the value the field had then. Each listener finds its record
	 * in the clicked view's tag (a Customer, Member or Biz).
	 */
	public View.OnClickListener mTelClickListener;
	public View.OnClickListener mImClickListener;
	public View.OnClickListener mMessageCardClickListener;
	public View.OnClickListener importantOnClickListener;
	/**
	 * Header strings; any item in list that equals one of these is drawn and treated as a section
	 * header row rather than a record.
	 */
	private List<String> groupkey = new ArrayList<String>();
	/**
	 * Items in display order, with header strings mixed in between the records they introduce.
	 */
	private List<Object> list = new ArrayList<Object>();
	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private BizcardScene mScene;
	/**
	 * Biz states keyed by state id, used to turn a Biz's numeric state into its display name.
	 */
	private SparseArray<BizState> mBizStates;
	protected DisplayImageOptions mOptions;
    private List<Task> mTasks;
    private BizScene bizScene;
	
	/**
	 * Both lists are copied into the adapter's own lists, so later changes to the caller's lists
	 * are not seen unless setDatas passes them in again.
	 */
	public SearchContactsListAdapter (Context context, List<String> groupkey, List<Object> mList){
		mlayoutInflater = LayoutInflater.from(context);
		list.addAll(mList);
		this.groupkey.addAll(groupkey);
		mContext = context;
		mScene = new BizcardScene(context);
		bizScene = new BizScene(mContext);
		mBizStates = AppConfig.getInstance(context).getBizStateSparaseArray();
		// 显示用户头像
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.showImageForEmptyUri(R.drawable.user_photo);
		builder.showImageOnFail(R.drawable.user_photo);
		builder.showImageOnLoading(R.drawable.user_photo);
		mOptions = builder.build();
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
		// Header rows return false so the list view does not treat them as clickable; record rows
		// fall back to BaseAdapter's answer.
		return  groupkey.contains(getItem(position))?false: super.isEnabled(position);
	}

	/**
	 * Inner rather than static so bindData can reach the adapter's list, listeners and scenes.
	 * Which fields are non-null depends on the layout getView inflated for it, which is why
	 * bindData null-checks views before use.
	 */
	private class ViewHolder{
		private TextView tipText;
		private TextView save;
		private TextView saved;
		private TextView company;
		private TextView memberPhone;
		private TextView name;
		private ImageView avatar;
		private Button memberImBtn;
		private Button customerTelBtn;
		private Button customerMsgBtn;
		// Biz
		public TextView bizMoney;
		public TextView bizProduct;
		public TextView tvBizName;
		public TextView tvBizRelatedCustomers;
		public ImageView imgBizImportant;
		public LinearLayout llBackground;
		public TextView tvBizStateNumber;
		public TextView tvBizStateText;
		public ImageView bizShare;
        public ImageView mIsBackup;
        public TextView firmNameTv;
		
		/**
		 * Exactly one of the two labels is visible at a time; INVISIBLE rather than GONE keeps
		 * their space, so the row layout does not shift when it switches.
		 */
		private void toggle(boolean isSaved){
			saved.setVisibility(isSaved ? View.VISIBLE: View.INVISIBLE);
			save.setVisibility(!isSaved ? View.VISIBLE: View.INVISIBLE);
		}
		
		/**
		 * Chooses the binding by the item's runtime type; an item of a type not handled here
		 * leaves the row's views as they are.
		 */
		public void bindData(int position){
			if(groupkey.contains(getItem(position))){
				if(this.tipText !=null) this.tipText.setText((CharSequence) getItem(position));
			}else{
				Object objcet = getItem(position);
				if (objcet instanceof Customer){
					final Customer c =(Customer) getItem(position);
					if(c !=null){
						if(this.name !=null) this.name.setText(c.getFullName());
					    if(this.avatar != null) {
	                    	String path = ImageManager.getPhotoPath(mContext, "avatar", c.uid, c.id);
	                    	boolean  isDisplay = ImageManager.displayImage(path, c.getAvatarurl(), this.avatar, mOptions);
	                    	// When displayImage reports false, the default photo is set directly
	                    	// so the row never keeps a recycled avatar.
	                    	if (!isDisplay){
	                    		this.avatar.setImageResource(R.drawable.user_photo);
	                    	}
	                    }
					    if (mIsBackup != null) {
                            // Only the exact string "1" shows the marker; any other value,
                            // including null, hides it.
                            mIsBackup.setVisibility("1".equals(c.isBackups) ? View.VISIBLE : View.GONE);
                        }
					    if(this.customerTelBtn !=null ){
					    	customerTelBtn.setTag(c);
					    	customerTelBtn.setOnClickListener(mTelClickListener);
					    }
					    if (this.customerMsgBtn != null){
					      customerMsgBtn.setTag(c);
					      customerMsgBtn.setOnClickListener(mMessageCardClickListener);
					    }
					    
					     if (this.company != null) {
					         this.company.setText(c.company);
					     }
					     
					     // The call button appears when getPhones finds at least one non-empty
					     // number, while the message button depends on the mobile number alone.
					     customerTelBtn.setVisibility(getPhones(c) == 0? View.GONE: View.VISIBLE);
					     customerMsgBtn.setVisibility(StringUtils.isEmpty(c.getMobilePhone()) ? View.GONE: View.VISIBLE);
					}
				}else if (objcet instanceof Member ){
				    final Member m = (Member) getItem(position);
                    if (m != null) {
                        if (this.name != null) {
                            this.name.setText(m.getFullName());
                        }
                        if (this.avatar != null) {
                            String path = ImageManager.getPhotoPath(mContext, "avatar", m.uid,
                                    m.id);
                            boolean isDisplay = ImageManager.displayImage(path, m.getAvatarUrl(), this.avatar,
                                    mOptions);
                            if (!isDisplay) {
                                this.avatar.setImageResource(R.drawable.user_photo);
                            }
                        }
                        if (this.memberPhone != null) {
                            this.memberPhone.setText(m.getMobile());
                        }
                        if (this.memberImBtn != null) {
                            this.memberImBtn.setTag(m);
                            this.memberImBtn.setOnClickListener(mImClickListener);
                        }
                    }
				} else if(objcet instanceof BizCard){
					final BizCard b = (BizCard) getItem(position);
					if(b!= null){
						if(this.name != null ) this.name.setText(b.getFullName());
						if(this.avatar !=null ) { 
					    	String path = ImageManager.getPhotoPath(mContext, "businessCard", b.uid, b.id);
					    	// The result is ignored here; the image options already show the
					    	// default photo for an empty URI or a failed load.
					    	ImageManager.displayImage(path, b.getCardPic(), this.avatar, mOptions);	                           
						}
						if(this.company !=null ) company.setText(b.getCompany());
						if(this.saved !=null && this.save!=null) {
							if(!b.isCustomer()){
								// A new listener replaces any earlier one on each bind, so the
								// save button always acts on the card currently in this row; the
								// labels change only when saveToCustomer reports success.
								save.setOnClickListener(new View.OnClickListener(){									
									@Override
									public void onClick(View v) {
										boolean success = mScene.saveToCustomer(b, null);
										if(success){
											toggle(true);
										}
									}									
								});
								toggle(false);
						  }else{
							 toggle(true);
						   }
					     }						
					 }
				}else if(objcet instanceof Biz) {
				    final Biz biz = (Biz) getItem(position);
					Logger.e("devlog", this.tvBizName + "--tvBizName");
					Logger.e("devlog", biz + "--biz");				        	
                    if(this.tvBizName!= null) this.tvBizName.setText(biz.getName());
                    // For example, a price of "1200" shows as "￥ 1200", and an empty price shows
                    // as "￥ 0".
                    bizMoney.setText(StringUtils.isEmpty(biz.getPrice()) ? "￥ 0" : "￥ "+ biz.getPrice());
                    if(biz.getProducts() != null && biz.getProducts().size() > 0){
                    	List<Product> products = biz.getProducts();
                    	// Only the first product's name is shown, however many products the biz
                    	// has.
                    	String  product = products.get(0).getName();
                        bizProduct.setText(product);
                    }
                    int bizstateId = biz.getBizState();
                    // For state id 3, the number shows "3", the background is
                    // bizstateNumberImageIds[2] and the text is the name stored under key 3 in
                    // mBizStates. Ids of zero or below clear both texts and show the warning
                    // drawable instead.
                    if (bizstateId > 0) {
                    	BizState bizstate = mBizStates.get(bizstateId);
                    	tvBizStateNumber.setText(bizstateId+"");
                    	tvBizStateNumber.setBackgroundResource(Constants.bizstateNumberImageIds[bizstateId - 1]);                    	
                    	tvBizStateText.setText(bizstate.getName());
                    }else{
                        tvBizStateText.setText("");
                        tvBizStateNumber.setText("");
                        tvBizStateNumber.setBackgroundResource(R.drawable.warning);
                    }
                    // An empty or null share-user list shows the not-shared icon; any content
                    // shows the shared icon.
                    if (TextUtils.isEmpty(biz.getShareUserIds())) {
                        bizShare.setImageResource(R.drawable.biz_share_not_icon);
                    } else {
                        bizShare.setImageResource(R.drawable.biz_share_icon);
                    }
                    if (biz.isImportant()) {
                        this.imgBizImportant.setImageResource(R.drawable.ic_star_orange);
                    } else {
                        this.imgBizImportant.setImageResource(R.drawable.ic_star_grey);
                    }
                    // The tag carries the Biz so importantOnClickListener can tell which record
                    // was starred.
                    imgBizImportant.setTag(biz);
                    imgBizImportant.setOnClickListener(importantOnClickListener);
                    
                    // Runs a task query for this biz on every bind and overwrites mTasks, so the
                    // field holds the tasks of whichever Biz row was bound last.
                    mTasks = bizScene.queryTask(biz.id);
                    ArrayList<Customer> customers = biz.getCustomers();
                    if (customers != null && customers.size() > 0) {
                        // Names are joined with ", " by getReleatedCustomers; with no customers
                        // the line is hidden.
                        tvBizRelatedCustomers.setText(getReleatedCustomers(customers));
                        tvBizRelatedCustomers.setVisibility(View.VISIBLE);
                    } else {
                        tvBizRelatedCustomers.setVisibility(View.GONE);
                    } 
				}else if(objcet instanceof Firm){
				    Firm firm = (Firm) getItem(position);
				    if (firm != null) {
                        this.firmNameTv.setText(firm.getCompanyName());
                    }
				}
			}
		}
	}
	
	/**
	 * Appends to the current contents rather than replacing them; call clear first to replace.
	 * Neither method calls notifyDataSetChanged, so the caller has to.
	 */
	public void setDatas(List<String> groupkey, List<Object> mList){
		list.addAll(mList);
		this.groupkey.addAll(groupkey);
	}
	
	public void clear(){
		this.groupkey.clear();
		this.list.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the five values 0 to 4 that getItemViewType can return.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Headers are 0, Customer 1, Member 2 and BizCard 3; Biz, Firm and any other type all
		// share 4.
		int item;
		if(groupkey.contains(getItem(position))){
			 item = 0;
		}else{
			Object objcet = getItem(position);
			if (objcet instanceof Customer ){
				item= 1;
			}else if (objcet instanceof Member){
				item= 2;
			}else if (objcet instanceof BizCard){
				item = 3;
			}else{
			    item = 4;
			}
		}
		return item;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holer =null;
		boolean viewChanged = false;
		Object objcet = getItem(position);
		// A header layout is inflated only when there is no view to reuse; otherwise the reused
		// view and its stored holder are bound with the header text.
		if(convertView == null && groupkey.contains(getItem(position))){
			holer = new ViewHolder();
			convertView = mlayoutInflater.inflate(R.layout.search_list_item_tag, null);
			holer.tipText = (TextView) convertView.findViewById(R.id.search_list_item_text_tag);
			viewChanged = true;
		}else if(objcet instanceof Customer  && (convertView ==null || convertView.getId() != R.layout.item_contacts_customer)){
			
			convertView = mlayoutInflater.inflate(R.layout.item_contacts_customer, null);
			holer = new ViewHolder();
			holer.name =(TextView) convertView.findViewById(R.id.tv_contacts_name);
			holer.avatar = (ImageView) convertView.findViewById(R.id.user_icon);
			holer.company = (TextView) convertView.findViewById(R.id.company_info);
			holer.customerTelBtn = (Button) convertView.findViewById(R.id.customer_tel_btn);
			holer.customerMsgBtn =(Button) convertView.findViewById(R.id.customer_msg_btn);
			holer.mIsBackup = (ImageView)convertView.findViewById(R.id.reported);
			viewChanged = true;
		}else if(objcet instanceof Member && (convertView ==null || convertView.getId() != R.layout.item_contacts_members)){
			convertView = mlayoutInflater.inflate(R.layout.item_contacts_members, null);			
			holer = new ViewHolder();
			holer.name = (TextView) convertView.findViewById(R.id.member_name);
			holer.avatar = (ImageView) convertView.findViewById(R.id.user_icon);
			holer.memberPhone = (TextView) convertView.findViewById(R.id.member_phone);
			holer.memberImBtn =(Button) convertView.findViewById(R.id.member_im);
			viewChanged = true;
		}else if (objcet instanceof BizCard && ((convertView == null) || (convertView.getId() != R.layout.item_bizcard))){
			convertView = mlayoutInflater.inflate(R.layout.item_bizcard,null);
			holer = new ViewHolder();
			holer.name= (TextView) convertView.findViewById(R.id.bizcard_name);
			holer.avatar = (ImageView) convertView.findViewById(R.id.bizcard_thumbnail);
			holer.company = (TextView) convertView.findViewById(R.id.bizcard_company);
			holer.saved =(TextView) convertView.findViewById(R.id.saved_2_customer);
			holer.save = (TextView) convertView.findViewById(R.id.save_2_customer);
			viewChanged = true;
		}else if(objcet instanceof Biz && (convertView ==null || convertView.getId() != R.layout.item_biz)){
			convertView = View.inflate(mContext, R.layout.item_biz, null);
			holer = new ViewHolder();
			holer.tvBizName = (TextView) convertView.findViewById(R.id.tvBizName);		
			holer.tvBizRelatedCustomers = (TextView) convertView.findViewById(R.id.tvBizRelatedCustomers);
			holer.tvBizStateNumber = (TextView) convertView.findViewById(R.id.tvBizStateNumber);
			holer.tvBizStateText = (TextView) convertView.findViewById(R.id.tvBizStateText);
			holer.imgBizImportant= (ImageView) convertView.findViewById(R.id.important);
			holer.bizMoney = (TextView) convertView.findViewById(R.id.biz_money);
			holer.bizShare =(ImageView) convertView.findViewById(R.id.biz_share);
			holer.bizProduct = (TextView) convertView.findViewById(R.id.tv_product);
			viewChanged = true;
		}else if (objcet instanceof Firm && (convertView ==null || convertView.getId() != R.layout.fragment_company_item)) {
		    convertView = View.inflate(mContext, R.layout.fragment_company_item, null);
		    holer = new ViewHolder();
		    holer.firmNameTv = (TextView) convertView.findViewById(R.id.firm_name_tv);
		    viewChanged = true;
		}
		// A freshly inflated row gets its new holder as its tag, and a reused row gives back the
		// holder stored earlier; bindData needs that holder.
		if(convertView != null){
			if(viewChanged){
				convertView.setTag(holer);
			}else{
				holer = (ViewHolder) convertView.getTag();
			}
		}
		holer.bindData(position);
		return convertView;
	}
	
 
	/**
	 * Each name is prefixed with ", " and the first two characters are then cut off; for example
	 * ["Ann", "Bo"] builds ", Ann, Bo" and returns "Ann, Bo", while an empty list returns "".
	 */
	private String getReleatedCustomers(List<Customer> customerList) {
	    String customers = "";
	    for(Customer c : customerList) {
	        customers += (", " + c.getFullName());
	    }
	    if(customers.length() > 0) {
	        customers = customers.substring(2);
	    }
	    return customers;
	}
	
	/**
	 * Counts the seven phone fields that are neither null nor empty; equal numbers in different
	 * fields are counted separately. For example, a customer with only a mobile and an office
	 * number gives 2.
	 */
	public int getPhones(Customer c){
		final List<String> phones = new ArrayList<String>();
		if (c.getMobilePhone() != null && !c.getMobilePhone().equals("")) {
			phones.add(c.getMobilePhone());
		}
		if (c.getHomePhone() != null && !c.getHomePhone().equals("")) {
			phones.add(c.getHomePhone());
		}
		if (c.getFaxPhone() != null && !c.getFaxPhone().equals("")) {
			phones.add(c.getFaxPhone());
		}
		if (c.getOfficePhone() != null && !c.getOfficePhone().equals("")) {
			phones.add(c.getOfficePhone());
		}
		if (c.getOtherPhone1st() != null && !c.getOtherPhone1st().equals("")) {
			phones.add(c.getOtherPhone1st());
		}
		if (c.getOtherPhone2nd() != null && !c.getOtherPhone2nd().equals("")) {
			phones.add(c.getOtherPhone2nd());
		}
		if (c.getOtherPhone3rd() != null && !c.getOtherPhone3rd().equals("")) {
			phones.add(c.getOtherPhone3rd());
		}
		return phones.size();
	}

}
