/*
 * Lists opportunities grouped into sections by the uppercase first pinyin letter of each full
 * name, and lets the user claim one from a row. getView binds each row and wires its save button
 * to onSavedClickListener, which, if the pool permission check passes, shows a loading dialog and
 * asks ContactsScene.toGet for the record with an OppHttpCallBack. On success the callback posts
 * to the handler made in that click, turns the JSON reply into a Customer, stores it marked as
 * synced, sets the opportunity's status to 1 and runs a SyncDataTask that posts a bus event. The
 * click and the callback share clickHolder and handler, so both refer to the row clicked last.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.ui.OppertunityFragment;
import com.bellatro.tcrm.frame.scenes.SyncDataTask;
import com.bellatro.tcrm.net.DataCallback;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.RequestIds;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.CheckCustomerPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未获客户列表适配
 * 
 */
public class OpportunityAdapter extends BaseHeaderAdapter implements CheckCustomerPop.CheckCustomerResponser{

	private static final String TAG=OpportunityAdapter.class.getSimpleName();

	private Context context;

	/**
	 * Sections are runs of equal first letters, so a letter that appears in two separate runs
	 * yields two sections.
	 */
	private List<Opportunity> opportunitys;
	
	private ContactsScene mScene;
	
	private OppertunityFragment fragment;

    /**
     * Start position of each section, rebuilt whenever the list is given or replaced.
     */
    private int[] mSectionIndices;
    /**
     * Parallel to mSectionIndices and always the same length; entry i is the letter of the section
     * starting at mSectionIndices[i].
     */
    private CharSequence[] mSectionLetters;
    
    private int requestId;
    
    /**
     * Set by each getView call to the view it returns; CheckCustomerPop is shown anchored to it.
     */
    private View v;

    /**
     * Replaced on every claim click; the OPP success branch of OppHttpCallBack sends its message
     * here.
     */
    private Handler handler;
    /**
     * Holder of the row whose save button was clicked last; the callbacks re-enable or toggle it.
     */
    ViewHolder clickHolder;
    
    public OpportunityAdapter(Context context,List<Opportunity> opportunitys,OppertunityFragment fragment){
    	super(context);
    	this.context=context;
    	this.opportunitys=opportunitys;
    	mScene=ContactsScene.getInstance(context);
    	this.fragment=fragment;
    	// Indices must be built before letters, because getSectionLetters reads mSectionIndices.
    	mSectionIndices=getSectionIndices();
    	mSectionLetters=getSectionLetters();
    }
    /**
     * Swaps the list and rebuilds mSectionIndices and mSectionLetters from it.
     */
    public void setBizcard(List<Opportunity> list){
        this.opportunitys = list;
        mSectionIndices=getSectionIndices();
        mSectionLetters=getSectionLetters();
    }
    /**
     * Records the start of each run of equal first letters. Example: first letters A, A, B, C, C
     * give [0, 2, 3]; an empty list gives an empty array.
     */
    private int[] getSectionIndices(){
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int size = opportunitys.size();
        if (size > 0) {
            String name = opportunitys.get(0).getFullName();
            char lastFirstChar = getFirstLettersChar(name);
            sectionIndices.add(0);
            for(int i = 1; i < size; i++) {
                String currrentName = opportunitys.get(i).getFullName();
                char currentChar = getFirstLettersChar(currrentName);
                if (currentChar!=lastFirstChar) {
                    lastFirstChar = currentChar;
                    sectionIndices.add(i);
                }
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i=0;i<sectionIndices.size();i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Uppercase first pinyin character of the name, or char 0 when the pinyin is empty, so such
     * names group together.
     */
    private char getFirstLettersChar(String text) {
        String pinyin = PinyinUtil.getPinyin(text).toUpperCase(Locale.US);
        char firstChar = 0;
        if(pinyin.length()>0){
            firstChar = pinyin.charAt(0);
        }
        return firstChar;
    }

    /**
     * A section whose first name gives empty pinyin gets an empty letter.
     */
    private CharSequence[] getSectionLetters() {
        CharSequence[] letters = new CharSequence[mSectionIndices.length];
        for (int i=0; i < mSectionIndices.length; i++) {
            int indice = mSectionIndices[i];
            String firstChar = opportunitys.get(indice).getFullName();
            String pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(Locale.US);
            letters[i] = pinyin.length() > 0 ? pinyin.subSequence(0, 1) : "";
        }
        return letters;
    }
	public int getCount() {
		return opportunitys.size();
	}

	public Opportunity getItem(int position) {
		return opportunitys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and its ViewHolder when given, otherwise inflates item_opportunity and
	 * attaches a new holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ViewHolder vh ;
		if (view==null) {
		    view = View.inflate(mContext, R.layout.item_opportunity, null);
		    vh = new ViewHolder(view);
		    view.setTag(vh);
		}else {
		    vh = (ViewHolder) view.getTag();
		}
		v=view;
		final Opportunity opp = getItem(position);
		if (opp!=null) {
			String path = ImageManager.getPhotoPath(mContext, "businessCard",
					opp.uid, opp.id);
			ImageManager.displayImage(path, opp.getCardPic(), vh.getThumbnail(),
					mOptions);
			vh.getName().setText(opp.getFullName());
			// Status 1 means claimed; it is set after a successful claim. Other rows show the
			// enabled save button.
			if (opp.getStatus()!=1) {
				
				// The clicked view alone must carry both the opportunity (default tag) and its
				// holder (saved_customer tag), because one listener serves every row.
				vh.getSave().setTag(opp);	
				vh.getSave().setTag(R.id.saved_customer, vh);
				vh.getSave().setOnClickListener(onSavedClickListener);
				vh.getSave().setEnabled(true);
				toggle(vh, false);	
			}else {
				toggle(vh, true);	
			}
			vh.getMobilephone().setText(opp.getMobile());
	        // Lets code that only has the row view recover its opportunity.
	        view.setTag(R.id.tag_data, opp);
		}
		return view;
	}
	private View.OnClickListener onSavedClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without the permission the click does nothing.
			if(PermissionFunc.hasRespoolGetPermission(true)){
				fragment.getHelper().showSimpleLoadDialog();
				RequestIds.setUid(requestId);
				
				Opportunity opp = (Opportunity) v.getTag();
				
				clickHolder = (ViewHolder) v.getTag(R.id.saved_customer);
				// Disabled so the row cannot be claimed twice while waiting; the failure path
				// re-enables it.
				clickHolder.getSave().setEnabled(false);
				
				Customer c = new Customer();
				c.id = "123";
				c.chineseName = opp.getUserName();
				c.company = opp.getCompany();
				c.setMobilePhone(opp.getMobile());
				c.companyId = Account.getAccount(mContext).getCompanyId();
				c.uid =Account.getAccount(mContext).getUid();
				c.setJob(opp.getJob());
				c.setEmail1st(opp.getEmail());
				fragment.getHelper().showSimpleLoadDialog();
				mScene.toGet(opp, new OppHttpCallBack(OPP, opp));
				// On a true message, switches the last clicked row to the saved state, shows a
				// success toast and records an analytics event.
				handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						boolean isSucc = (Boolean) msg.obj;
						if (isSucc) {
							
							toggle(clickHolder, true);
							
							ToastUtil.makeText(mContext, "领取成功");
							
							MobclickAgentUtils.onEvent(context, "Receiveopportunities", "领取机会");
						}
					}
				};
			}
		}
	};
		
	
	/**
	 * Shows exactly one of the saved label and the save button; INVISIBLE keeps the hidden one's
	 * space in the layout.
	 */
	private void toggle(ViewHolder vh,boolean isSaved){
		vh.getSaved().setVisibility(
				isSaved ? View.VISIBLE : View.INVISIBLE);
		vh.getSave().setVisibility(
				isSaved ? View.INVISIBLE : View.VISIBLE);
	}
    /**
     * The first letter's char code serves as the header id, so adjacent rows with the same letter
     * share one header; empty pinyin gives 0.
     */
    @Override
    public long getHeaderId(int position) {
        String name = opportunitys.get(position).getFullName();
        return getFirstLettersChar(name);
    }
    @Override
    protected CharSequence getHeaderText(int pos) {
        String name = opportunitys.get(pos).getFullName();
        char firstChar = getFirstLettersChar(name);
        return firstChar+"";
    }
    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Returns the start of the first section whose letter matches section, or -1. Example: letters
     * [A, B, C] at [0, 2, 3] and section 'B' return 2.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i=0; i < mSectionLetters.length; i++) {
            if (mSectionLetters[i].length() > 0 && mSectionLetters[i].charAt(0) == section) {
                return mSectionIndices[i];
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last section starting at or before position. Example: with starts
     * [0, 2, 3], position 1 stops at i=1 and returns 0, and position 4 matches nothing and returns
     * 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i=0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i-1;
            }
        }
        return mSectionIndices.length - 1;
    }

/**
 * Each getter looks up its view once and caches it for later binds of the same recycled row.
 */
private class ViewHolder{
	
	private View view;
	
	private ImageView thumbnail;
	private TextView save,saved,name,eName,mobilePhone;
	
	public ViewHolder(View view){
		this.view=view;
	}
	
	public ImageView getThumbnail(){
		if (thumbnail==null) {
			thumbnail=(ImageView) view.findViewById(R.id.opportunity_thumbnail);
		}
		return thumbnail;
	}
	public TextView getSave(){
		if (save==null) {
			save=(TextView) view.findViewById(R.id.save_customer);
		}
		return save;
	}
	public TextView getSaved(){
		if (saved==null) {
			saved=(TextView) view.findViewById(R.id.saved_customer);
		}
		return saved;
	}
	public TextView getName(){
		if (name==null) {
			name=(TextView) view.findViewById(R.id.opportunity_cName);
		}
		return name;
	}
	public TextView getEName(){
		if (eName==null) {
			eName=(TextView) view.findViewById(R.id.opportunity_eName);
		}
		return eName;
	}
	public TextView getMobilephone(){
		if (mobilePhone==null) {
			mobilePhone=(TextView) view.findViewById(R.id.opportubity_mobilephone);
		}
		return mobilePhone;
	}
}
	/**
	 * request selects the branch taken in both outcomes (CHECK or OPP); opp is the opportunity
	 * being claimed.
	 */
	private class OppHttpCallBack implements HttpCallback {

		private int request;
		private Opportunity opp;
		public OppHttpCallBack(int request,Opportunity opp){
			this.request = request; 
			this.opp = opp;
		}
		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			
			switch (request) {
			case CHECK:
				HttpResponseStringInfo inf = (HttpResponseStringInfo) responseContent;
				if(inf.getRetCode()==1){
					// When the returned count is positive, the save button is re-enabled and a
					// CheckCustomerPop lets the user decide; otherwise the claim request is sent
					// at once.
					if(Integer.parseInt(inf.getData())>0){
						clickHolder.getSave().setEnabled(true);
						new CheckCustomerPop(context, opp, null, OpportunityAdapter.this).showPop(v);
					}else{
						fragment.getHelper().showSimpleLoadDialog();
						mScene.toGet(opp, new OppHttpCallBack(OPP, opp));
					}
				}
				break;
			case OPP:
				
				// Success first notifies the handler, then builds the local customer from the data
				// string, a JSON object.
				if(responseContent.isSuccess()){
						
					Message msg = new Message();
					msg.obj = true;
					handler.sendMessage(msg);
					
	                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
	                String data =info.getData();

	                JsonParser mParser = new JsonParser();
	                JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
	        		        		
	        		Customer c = new Customer();
	        		
	        		// id, uid, companyId, createTime and updateTime are read without has checks,
	        		// so Gson's get returns null for a missing key and the getAs call throws.
	        		c.id = jsonObject.get("id").getAsString();
	        		c.uid = jsonObject.get("uid").getAsString();
	        		if(jsonObject.has("chName"))
	            		c.chineseName = jsonObject.get("chName").getAsString();
	        		if(jsonObject.has("company"))
	        			c.company = jsonObject.get("company").getAsString();
	            	if(jsonObject.has("regressTime"))
	        			c.regressTime = jsonObject.get("regressTime").getAsLong();
	        		
	        		jsonObject.has("filingStatus");
	        		
	        		if(jsonObject.has("firmId"))
	        			c.firmId = jsonObject.get("firmId").getAsString();
	        		if(jsonObject.has("firmName"))
	        			c.firmName = jsonObject.get("firmName").getAsString();
	        		
	        		c.companyId = jsonObject.get("companyId").getAsString();
	        		c.createTime = jsonObject.get("createTime").getAsLong();
	        		c.updateTime = jsonObject.get("updateTime").getAsLong();
	        		
	        		if(jsonObject.has("mobilephone"))
	        			c.setMobilePhone(jsonObject.get("mobilephone").getAsString());
	        		if(jsonObject.has("enName"))
	        			c.setEnglishName(jsonObject.get("enName").getAsString());
	          		if(jsonObject.has("customerFrom"))
	          			c.customerFrom= jsonObject.get("customerFrom").getAsString();

	          		if(jsonObject.has("email1"))
	          			c.setEmail1st(jsonObject.get("email1").getAsString());
	          		if(jsonObject.has("job"))
	          			c.setJob(jsonObject.get("job").getAsString());
	          		
	          		// extField holds a JSON string with only those of email1, department and job
	          		// that are present.
	          		JSONObject json = new JSONObject();
	              	try {
						if(jsonObject.has("email1"))
							json.put("email1", jsonObject.get("email1").getAsString());
						if(jsonObject.has("department"))
							json.put("department", jsonObject.get("department").getAsString());
						if(jsonObject.has("job"))
							json.put("job", jsonObject.get("job").getAsString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
	          		c.extField = json.toString();
	        		Logger.e(TAG, c + "c");
                    mScene.saveCustomerFromOpp(c);
	        		
	        		String id = jsonObject.get("id").getAsString();
	        		Map<String, Object> updateColumn=new HashMap<String, Object>();
	        		// Stamps the saved customer as synced at the current time, so it is not taken
	        		// as a local change.
	        		updateColumn.put("updateTime", System.currentTimeMillis());
	        		updateColumn.put("syncState",
	        				SyncState.Synced.getRemark());
	                mScene.updateCustomerColumnsById(updateColumn , id);	//标为已同步
	        		
	                // Status 1 makes the next getView show this row as claimed.
	                if (opp!=null) {
	                	opp.setStatus(1);
					}
	        		
	        		// Casts context, so the adapter must have been built with an Activity.
	        		SyncDataTask syncDataTask = new SyncDataTask((Activity) context,true);
	        		syncDataTask.setDataCallback(new DataCallback() {
						
						@Override
						public void onSuccess(Object object) {
							Logger.e("lumen", "sdf");
							Handler threadRefreshMiniWorkbench = new Handler();
							// Posts the bus event through a Handler on the current thread's looper
							// instead of sending it straight from the callback.
							threadRefreshMiniWorkbench.post(new Runnable() {

								public void run() {
									NoteApplication.bus.post(BusEvent.Firm_Sync_Event);
								}
							});
							
						}
						
						@Override
						public void onFinish() {
							
						}
						
						@Override
						public void onFail(String message) {
							
						}
					});
					syncDataTask.execute();
	            }else{
	                // A reply that is not a success takes the failure path with a null error.
	                onHttpFailtrue(requestId, null, responseContent);
	            }
				break;

			default:
				break;
			}
			
		}
		
		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
            // Reads the first error entry, so the reply must carry at least one; its message id
            // picks the toast.
            HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            switch (request) {
			// OPP has no break: it re-enables the save button, then runs the CHECK handling.
			// "resourcePool.isexist" means already claimed and reloads the list.
			case OPP:
				clickHolder.getSave().setEnabled(true);
            case CHECK:	
            	
				if ("resourcePool.isexist".equals(id)) {
					ToastUtil.makeText(mContext, "该联系人已经被领取");
					fragment.loadData();
				}else {
					ToastUtil.makeText(mContext, "领取失败");
				}
				break;

			default:
				break;
			}
            
            if(!responseContent.isSuccess()){
            	if("user.token.invalid".equals(id))
            		Toast.makeText(mContext, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();            		
            }
		}
		
		@Override
		public void onFinish(int requestId) {
			// Dismisses the loading dialog shown before the request.
			fragment.getHelper().dismissSimpleLoadDialog();
		}
		
		@Override
		public int getRequestId() {
			return 0;
		}
		
	}
	
	/**
	 * Called by CheckCustomerPop when the user goes ahead; sends the same claim request as a
	 * direct claim.
	 */
	@Override
	public void filling(Opportunity opp) {
		fragment.getHelper().showSimpleLoadDialog();
		mScene.toGet(opp, new OppHttpCallBack(OPP, opp));
	}
	@Override
	public void fillingContact(Contact contact) {
	}
	
	/**
	 * Values for OppHttpCallBack's request field; they choose the branch in onHttpSuccess and
	 * onHttpFailtrue.
	 */
	private static final int CHECK = 0;
	private static final int OPP = 1;
	private static final int SYNC = 2;
}
