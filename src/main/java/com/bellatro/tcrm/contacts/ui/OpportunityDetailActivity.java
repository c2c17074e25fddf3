/*
 * Shows one opportunity passed in through the launching intent, fetches its history from the
 * server and fills the screen with it. onCreate binds the views and then calls loadData. The
 * loadData callback parses pool log entries into pools and call records into calls, writes the
 * opportunity's own fields into text views, and has addView inflate one row for each entry. When
 * the status is not 1, the header's right button starts a claim: a customer check request,
 * followed by either a CheckCustomerPop or a direct claim request. A successful claim maps the
 * returned customer JSON into a local Customer, starts a sync task, marks the record synced and
 * posts bus events.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.frame.scenes.SyncDataTask;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.DataCallback;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.CheckCustomerPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CheckCustomerResponser so that a CheckCustomerPop shown after the check can call
 * filling back on this activity to continue the claim.
 */
public class OpportunityDetailActivity extends BaseActivity implements CheckCustomerPop.CheckCustomerResponser{
	/**
	 * CHECK and OPP tag each OppHttpCallBack with the request it serves, and that tag selects the
	 * branch taken in its success and failure handlers.
	 */
	private static final int CHECK = 0;
	private static final int OPP = 1;
	private TextView tvName, tvCompany, tveName, tvFirm, tvDept, tvPosition,
			tvMobilephone,tvEmail;
	private LinearLayout llCall, llElse, llRecord;
	/**
	 * Read from the intent in onCreate; initView, loadData and addView use it without null checks,
	 * so the activity needs the extra to be present.
	 */
	private Opportunity opportunity;
	private Context context;
	private TextView tvElseLable,tvElseOption;
	/**
	 * Assigned only when the detail response contains a "poologs" array and stays null otherwise,
	 * which is why addView checks it before iterating.
	 */
	private ArrayList<Opportunity> pools;
	/**
	 * Call record creation times stored as decimal strings of epoch milliseconds; addView parses
	 * them back with Long.valueOf before formatting.
	 */
	private ArrayList<String> calls;
	/**
	 * Reassigned for each summary row inflated in addView, so after it runs they refer only to the
	 * last row's views.
	 */
	private TextView tvTime,tvSummaryOption,tvFrom;
	private ContactsScene contactsScene;

	@Override
	protected int getLayoutResource() {
		return R.layout.opportunity_profile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the inner callbacks, which need it for toasts, Account lookups, MeScene and the
		// sync task.
		this.context = this;
		this.contactsScene = ContactsScene.getInstance(this);
		// Must be read before initView, which checks its status, and before loadData, which sends
		// its id.
		this.opportunity = getIntent().getParcelableExtra(
				"bellatro.intent.action.OPPORTUNITY_DATA");
		initView();
		loadData();
	}

	private void initView() {
		setHeaderTitle(R.string.opportunity_detail);
		setHeaderLeftButtonAsBack();
		// The claim button appears only when the status is not 1; once a claim succeeds or the
		// server reports it as already taken, setOnHeadRightClickGone hides it.
		if (opportunity.getStatus()!=1) {
			setHeaderRightButton(getResources().getString(R.string.opportunity_add));
		}
		tvName = (TextView) findViewById(R.id.tv_opportunity_name);
		tvCompany = (TextView) findViewById(R.id.tv_opportunity_company);
		tveName = (TextView) findViewById(R.id.tv_opportunity_eName);
		tvFirm = (TextView) findViewById(R.id.tv_opportunity_firm);
		tvDept = (TextView) findViewById(R.id.tv_opportunity_dept);
		tvPosition = (TextView) findViewById(R.id.tv_opportunity_position);
		tvMobilephone = (TextView) findViewById(R.id.tv_opportunity_mobilephone);
		tvEmail=(TextView)findViewById(R.id.tv_opportunity_email);
		llCall = (LinearLayout) findViewById(R.id.ll_call);
		llElse = (LinearLayout) findViewById(R.id.ll_else);
		llRecord = (LinearLayout) findViewById(R.id.ll_record);
		tvFrom=(TextView)findViewById(R.id.tv_opp_from);
	}
	
	@Override
	protected void onHeaderRightClick() {
		// The claim starts only when the permission check returns true; otherwise the click does
		// nothing here.
		if(PermissionFunc.hasRespoolGetPermission(true)){
			getHelper().showSimpleLoadDialog();
			// Temporary Customer built from the opportunity's contact fields plus the current
			// account's company and user ids, used only as input to the duplicate check.
			Customer c = new Customer();
			c.id = "123";
			c.chineseName = opportunity.getUserName();
			c.company = opportunity.getCompany();
			c.setMobilePhone(opportunity.getMobile());
			c.companyId=Account.getAccount(context).getCompanyId();
			c.uid=Account.getAccount(context).getUid();
			c.setJob(opportunity.getJob());
			c.setEmail1st(opportunity.getEmail());
			contactsScene.checkCustomer(c, new OppHttpCallBack(CHECK, opportunity));
		}
	}
	

	
	/**
	 * 加载数据
	 */
	public void loadData() {
		// The dialog is dismissed on success, on failure and again in onFinish, whichever of them
		// runs.
		getHelper().showSimpleLoadDialog();
		HttpCallback httpCallback = new HttpCallback() {

			@Override
			public void onHttpSuccess(int requestId,HttpResponseBaseInfo responseContent) {

				if (responseContent.isSuccess()) { 
					JsonParser mParser = new JsonParser();
					HttpResponseStringInfo info =(HttpResponseStringInfo) responseContent;
					String data=info.getData();
					// The data string must hold a JSON object; parse or getAsJsonObject throws
					// otherwise.
					JsonObject jsonObject = mParser.parse(data)
							.getAsJsonObject();
					
					JsonElement poologsElement = jsonObject.get("poologs");
					if(poologsElement!=null){ 
						JsonArray poologs = poologsElement
								.getAsJsonArray();
						pools = new ArrayList<Opportunity>();
						for (JsonElement jsonElement : poologs) {
							// This local shadows the field. It is a bare holder that gets only
							// operTime and type from each log entry, and both keys must be present
							// and numeric.
							Opportunity opportunity=new Opportunity();
							JsonObject poolog = jsonElement.getAsJsonObject();
							long operTime=poolog.get("operTime").getAsLong();
							int type=poolog.get("type").getAsInt();
							opportunity.setOperTime(operTime);
							opportunity.setType(type);
							pools.add(opportunity);
						}
					}
					JsonElement callElement = jsonObject.get("callRecords");
					if(callElement!=null){
						JsonArray callRecords = callElement
								.getAsJsonArray();
						calls = new ArrayList<String>();
						for (JsonElement jsonElement : callRecords) {
							JsonObject call = jsonElement.getAsJsonObject();
							// Each call record must carry a numeric "createTime"; no other field
							// of the record is kept.
							long callTime=call.get("createTime").getAsLong();
							calls.add(String.valueOf(callTime));
						}
					}
					// These values come from the opportunity passed in the intent, not from the
					// response; the response supplies only the two history lists.
					tvName.setText(opportunity.getUserName());
					tvCompany.setText(opportunity.getCompany());
					tveName.setText(opportunity.getEnglishName());
					tvDept.setText(opportunity.getDepartment());
					tvPosition
							.setText(opportunity.getJob());
					tvMobilephone.setText(opportunity.getMobile());
					tvEmail.setText(opportunity.getEmail());
					// tvFirm is filled with the company value, the same as tvCompany.
					tvFirm.setText(opportunity.getCompany());
					if (!TextUtils.isEmpty(opportunity.getCustomerFrom())) {
						tvFrom.setText(opportunity.getCustomerFrom());
						tvFrom.setVisibility(View.VISIBLE);
					}
					// Must run after both lists are built, because addView reads pools and calls.
					addView();
					getHelper().dismissSimpleLoadDialog();
				} else {// 请求失败
					// A response that is not successful is routed through the same handler as a
					// transport failure, passing no throwable.
					onHttpFailtrue(requestId, null, responseContent);
				}

			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error,HttpResponseBaseInfo responseContent) {
				// Only the first error's message id is checked; "user.token.invalid" shows a long
				// toast and signs the user out through MeScene.
				if (!responseContent.isSuccess()) {
					HttpResponseBaseInfo.Error e = responseContent
							.getErrors().get(0);
					String id = e.getMessgeId();
					if ("user.token.invalid".equals(id)) {
						Toast.makeText(context, "\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55",
								Toast.LENGTH_LONG).show();
						MeScene mMeScene = new MeScene(context);
						mMeScene.signOut(OpportunityDetailActivity.this);
					}
				}
				getHelper().dismissSimpleLoadDialog();
			}

			@Override
			public void onFinish(int requestId) {
				getHelper().dismissSimpleLoadDialog();

			}

			@Override
			public int getRequestId() {
				return 0;
			}

		};
		// The request is keyed by the opportunity id, and its result is delivered to httpCallback
		// above.
		contactsScene.getOpportunityDetail(opportunity.id, httpCallback);
	};

	/**
	 * Appends rows to the three containers and never removes existing children, so calling it
	 * twice would duplicate every row.
	 */
	private void addView() {
		LayoutInflater inflater=LayoutInflater.from(this);
		View view;
		if(calls!=null&&calls.size()>0){
			for (String t : calls) {
				view=inflater.inflate(R.layout.item_summary, null);
				tvTime=(TextView)view.findViewById(R.id.tv_summary_time);
				tvSummaryOption=(TextView)view.findViewById(R.id.tv_summary_option);
				// Each stored string is turned back into a long and formatted by
				// DateUtil.formatToMillDate; the option label is always the call text.
				tvTime.setText(DateUtil.formatToMillDate(Long.valueOf(t)));
				tvSummaryOption.setText(R.string.opportunity_call);
				llCall.addView(view);
			}
		}
		if(pools!=null&&pools.size()>0){
			for (Opportunity opp : pools) {
				view=inflater.inflate(R.layout.item_summary,null);
				tvTime=(TextView)view.findViewById(R.id.tv_summary_time);
				tvSummaryOption=(TextView)view.findViewById(R.id.tv_summary_option);
				tvTime.setText(DateUtil.formatToMillDate(Long.valueOf(opp.getOperTime())));
				int type=opp.getType();
				// Types 1, 2 and 3 select the set, get and out labels; any other type leaves the
				// option text as the layout inflates it.
				switch (type) {
				case 1:
					tvSummaryOption.setText(R.string.opportunity_set);
					break;
				case 2:
					tvSummaryOption.setText(R.string.opportunity_get);
					break;
				case 3:
					tvSummaryOption.setText(R.string.opportunity_out);
					break;
				default:
					break;
				}
				llRecord.addView(view);
			}
		}
		View viewElse;
		// Each of the five optional fields gets an item_else row only when it is not the empty
		// string; the getters must return non-null strings here, because equals is called on them.
		if(!opportunity.getCustomerPlatform().equals("")){
			viewElse=inflater.inflate(R.layout.item_else,null);
			tvElseLable=(TextView)viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption=(TextView)viewElse.findViewById(R.id.tv_else_option);
			tvElseLable.setText(R.string.opportunity_platform);
			tvElseOption.setText(opportunity.getCustomerPlatform());
			llElse.addView(viewElse);
		}
		if(!opportunity.getVersion().equals("")){
			viewElse=inflater.inflate(R.layout.item_else,null);
			tvElseLable=(TextView)viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption=(TextView)viewElse.findViewById(R.id.tv_else_option);
			tvElseLable.setText(R.string.opportunity_version);
			tvElseOption.setText(opportunity.getVersion());
			llElse.addView(viewElse);
		}
		if(!opportunity.getMessage().equals("")){
			viewElse=inflater.inflate(R.layout.item_else,null);
			tvElseLable=(TextView)viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption=(TextView)viewElse.findViewById(R.id.tv_else_option);
			tvElseLable.setText(R.string.opportunity_message);
			tvElseOption.setText(opportunity.getMessage());
			llElse.addView(viewElse);
		}
		if(!opportunity.getCustomerLevel().equals("")){
			viewElse=inflater.inflate(R.layout.item_else,null);
			tvElseLable=(TextView)viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption=(TextView)viewElse.findViewById(R.id.tv_else_option);
			tvElseLable.setText(R.string.opportunity_level);
			tvElseOption.setText(opportunity.getCustomerLevel());
			llElse.addView(viewElse);
		}
		if(!opportunity.getCustomerCode().equals("")){
			viewElse=inflater.inflate(R.layout.item_else,null);
			tvElseLable=(TextView)viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption=(TextView)viewElse.findViewById(R.id.tv_else_option);
			tvElseLable.setText(R.string.opportunity_code);
			tvElseOption.setText(opportunity.getCustomerCode());
			llElse.addView(viewElse);
		}	
	}

	@Override
	public void filling(Opportunity opp) {
		getHelper().showSimpleLoadDialog();
		contactsScene.toGet(opp,new OppHttpCallBack(OPP, opp));
	}

	@Override
	public void fillingContact(Contact contact) {
		
	}
	
	private class OppHttpCallBack implements HttpCallback{
		private int request;
		private Opportunity opp;
		/**
		 * request picks the handler branch; opp is the opportunity used by the CHECK branch to
		 * show the pop or start the claim, and the OPP branch does not read it.
		 */
		public OppHttpCallBack(int request,Opportunity opp){
			this.request=request;
			this.opp=opp;
		}

		public void onHttpSuccess(int requestId,HttpResponseBaseInfo responseContent) {
			switch (request) {
			case CHECK:
				HttpResponseStringInfo inf=(HttpResponseStringInfo)responseContent;
				// A retCode of 1 means the data is an integer count of matching customers. For
				// example, "2" shows the pop so the user can decide, while "0" claims at once.
				if(inf.getRetCode()==1){
					int i=Integer.parseInt(inf.getData());
					if(i>0){
						new CheckCustomerPop(context, opp, null, OpportunityDetailActivity.this).showPop();
					}else{
						getHelper().showSimpleLoadDialog();
						// Chained claim request; a null opportunity is enough because the OPP
						// branch builds its Customer from the response JSON.
						contactsScene.toGet(opp,new OppHttpCallBack(OPP, null));
					}
				}
				break;
			case OPP:
				if(responseContent.isSuccess()){
					HttpResponseStringInfo info =(HttpResponseStringInfo) responseContent;
					//修改本地数据库客户档案字段
					String data=info.getData();
					JsonParser mParser = new JsonParser();
					JsonObject jsonObject = mParser.parse(data)
							.getAsJsonObject();
					// The keys id, uid, companyId, createTime and updateTime are read
					// unconditionally, so the response must contain them; every other key is
					// copied only when present.
					Customer c=new Customer();
					c.id=jsonObject.get("id").getAsString();
					c.uid=jsonObject.get("uid").getAsString();
					if(jsonObject.has("chName"))
						c.chineseName=jsonObject.get("chName").getAsString();
					if(jsonObject.has("company"))
						c.company=jsonObject.get("company").getAsString();
					if(jsonObject.has("regressTime"))
						c.regressTime=jsonObject.get("regressTime").getAsLong();
					jsonObject.has("filingStatus");
					c.companyId=jsonObject.get("companyId").getAsString();
					c.createTime=jsonObject.get("createTime").getAsLong();
					c.updateTime=jsonObject.get("updateTime").getAsLong();
					
					if(jsonObject.has("mobilephone"))
						c.setMobilePhone(jsonObject.get("mobilephone").getAsString());
					if(jsonObject.has("enName"))
						c.setEnglishName(jsonObject.get("enName").getAsString());
					if(jsonObject.has("customerFrom"))
						c.customerFrom=jsonObject.get("customerFrom").getAsString();
					if(jsonObject.has("firmId"))
						c.firmId=jsonObject.get("firmId").getAsString();
					if(jsonObject.has("firmName"))
						c.firmName=jsonObject.get("firmName").getAsString();
					// email1, department and job are packed into one JSON string stored in
					// extField rather than in separate fields; a JSONException keeps whatever was
					// added before it.
					JSONObject json=new JSONObject();
					try {
						if(jsonObject.has("email1")){
							json.put("email1",jsonObject.get("email1").getAsString());
						}
						if(jsonObject.has("department")){
							json.put("department", jsonObject.get("department").getAsString());
						}
						if(jsonObject.has("job")){
							json.put("job", jsonObject.get("job").getAsString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					c.extField=json.toString();
					// The customer is saved locally first, then a success toast is shown and a
					// manual sync task is started.
					contactsScene.saveCustomerFromOpp(c);
					ToastUtil.makeText(context, "\u9886\u53d6\u6210\u529f");
					
					//同步实时到服务器
					String id=jsonObject.get("id").getAsString();
					SyncDataTask syncDataTask=new SyncDataTask((Activity)context, true);
					// On sync success, Firm_Sync_Event is posted on the application bus; finish
					// and failure are ignored.
					syncDataTask.setDataCallback(new DataCallback() {
						
						@Override
						public void onSuccess(Object object) {
							Logger.e("chao", "sdf");
							NoteApplication.bus.post(BusEvent.Firm_Sync_Event);
						}
						
						@Override
						public void onFinish() {
						}
						
						@Override
						public void onFail(String message) {
							
						}
					});                       
					syncDataTask.execute();//手动同步数据
					// Runs right after execute returns, without waiting for the DataCallback, and
					// marks the local row by id with the current time and the Synced state.
					Map<String, Object> updateColumn = new HashMap<String, Object>();
					updateColumn.put("updateTime", System.currentTimeMillis());
					updateColumn.put("syncState", SyncState.Synced.getRemark());
					contactsScene.updateCustomerColumnsById(updateColumn,id);
					
					// After the bus event, the header button is hidden so the same opportunity
					// cannot be claimed again from this screen.
					NoteApplication.bus.post(BusEvent.oppadd_Bus_Event);//通知刷新
					setOnHeadRightClickGone();
				}else{
					onHttpFailtrue(requestId, null, responseContent);
				}
				
				break;
			default:
				break;
			}

		}

		public void onHttpFailtrue(int requestId, Throwable error,HttpResponseBaseInfo responseContent) {
			// Reads the first entry of getErrors, so any failure passed here must carry at least
			// one error.
			HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
			String id = e.getMessgeId(); 
			switch (request) {
			case CHECK:
			case OPP:
				// "resourcePool.isexist" shows the already-claimed toast and hides the claim
				// button; any other id for CHECK or OPP shows the generic failure toast.
				if("resourcePool.isexist".equals(id)){
					ToastUtil.makeText(context, "\u8be5\u8054\u7cfb\u4eba\u5df2\u7ecf\u88ab\u9886\u53d6");
					setOnHeadRightClickGone();
					break;
				}
				ToastUtil.makeText(context, "\u9886\u53d6\u5931\u8d25");
				break;
			default:
				break;
			}
			// An invalid token only shows the long toast here; unlike loadData's failure handler,
			// it does not sign out.
			if (!responseContent.isSuccess()) {
				if ("user.token.invalid".equals(id)) {
					Toast.makeText(context, "\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55",Toast.LENGTH_LONG).show();
				}
			}
			
		}

		public void onFinish(int requestId) {
			// Closes the loading dialog opened by onHeaderRightClick, filling or the chained
			// claim.
			getHelper().dismissSimpleLoadDialog();
		}

		public int getRequestId() {
			return 0;
		}
		
	}
}
