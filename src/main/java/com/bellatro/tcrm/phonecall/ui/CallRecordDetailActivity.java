/*
 * Shows the history of calls to one number, taken from the CallRecordModel passed as the "RECORD"
 * intent extra. It fills the header with the contact name, avatar and number. It then requests
 * per-call details through CallRecordScene, whose callback appends the parsed rows to the
 * adapter's list and closes the loading dialog. A Call_Record_Update_Bus_Event re-reads the record
 * by number and reloads everything. Tapping the call area redials, and the new-customer button
 * opens CustomerEditActivity with the number.
 */
package com.bellatro.tcrm.phonecall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.phonecall.adapter.CallRecordDetailAdapter;
import com.bellatro.tcrm.phonecall.model.CallRecordDetailForPersonModel;
import com.bellatro.tcrm.phonecall.model.CallRecordModel;
import com.bellatro.tcrm.phonecall.scenes.CallRecordScene;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CallRecordDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView nameTv, phoneTv;
	private CircleImageView userCiv;
	private DisplayImageOptions user_options;
	private ListView phoneDetailLv;
	private Context context;
	private CallRecordModel model;
	private LinearLayout callLl;
	private List<CallRecordDetailForPersonModel> list = new ArrayList<CallRecordDetailForPersonModel>();
	private CallRecordDetailAdapter adapter;
	private Button newCustomerBtn;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_call_record_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteApplication.bus.register(this);
		context = this;
		// scene must be assigned before initData runs, because notifyDataChanged uses it to send
		// the detail request.
		scene = CallRecordScene.getInstance(context);
		// When the extra is absent, model stays null and initData only sets up the header.
		model = (CallRecordModel) getIntent().getSerializableExtra("RECORD");
		// initView must run first: it creates the adapter that notifyDataChanged refreshes.
		initView();
		initData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	@Override
	protected void onDestroy() {
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}



	private void initData(){
		
		this.setHeaderTitle(R.string.tab_call_records_detail);
		setHeaderLeftButtonAsBack();
		
		if(model != null){
			notifyDataChanged();
			initName(model.getCalled_name(), model.getAvatar_url());
			phoneTv.setText(model.getCalled());
			// The new-customer button is hidden only when called_name is non-empty, that is, when
			// the number already has a name.
			if(!StringUtils.isEmpty(model.getCalled_name())){
				newCustomerBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Clearing first means the list shows only the rows from the newest response. The loading
	 * dialog shown here is dismissed in the callback's onFinish.
	 */
	private void notifyDataChanged(){
		list.clear();
		adapter.notifyDataSetChanged();
		scene.getCallRecordDetail(model.getCalled(), new CallRecordHttpCallback());
		getHelper().showSimpleLoadDialog();
	}
	
	private void initName(String name,String url){
		// The user_photo drawable is shown while loading, for an empty URI and on failure, and
		// loaded images are cached in memory.
		user_options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_photo).showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo).cacheInMemory(true)
				.build();
		nameTv.setText(name);
		// The avatar path is prefixed with BaseProxy.BASE_IMAGE_URL to form the full image
		// address.
		ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + url, userCiv,	
				user_options);
		
	}
	
	private CallRecordScene scene;
	
	private void initView(){
		nameTv = (TextView) findViewById(R.id.name_tv);
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		userCiv = (CircleImageView) findViewById(R.id.user_civ);
		newCustomerBtn = (Button) findViewById(R.id.new_customer_btn);
		
		newCustomerBtn.setOnClickListener(this);
		
		callLl = (LinearLayout) findViewById(R.id.call_ll);
		callLl.setOnClickListener(this);
		
		phoneDetailLv = (ListView) findViewById(R.id.call_detail_lv);
		
		adapter = new CallRecordDetailAdapter(context, list);
		phoneDetailLv.setAdapter(adapter);
	}
	
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if(event == BusEvent.Call_Record_Update_Bus_Event){
			// The record is looked up again by the called number, so a changed name or avatar
			// replaces what the intent carried. If the lookup returns null, the screen is left
			// unchanged.
			CallRecordModel crm = scene.queryCallRecordByNum(model.called);
			if(crm!= null){
				initName(crm.getCalled_name(), crm.getAvatar_url());
				notifyDataChanged();
				if(!StringUtils.isEmpty(crm.getCalled_name())){
					newCustomerBtn.setVisibility(View.GONE);
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_ll:
			// Redials from the record's own caller number to its called number.
			MakeCallUtil.makeCall(this, getSupportFragmentManager(), model.caller, model.called, null);
			break;
		case R.id.new_customer_btn:
			Intent intent = new Intent(context,CustomerEditActivity.class);
			intent.putExtra("phone", model.getCalled());
			startActivity(intent);
			break;
		}
	}
	
	private class CallRecordHttpCallback extends BaseHttpCallBack{
		public CallRecordHttpCallback(){
			super(context);
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			if(!StringUtils.isEmpty(info.getData())){
				Gson g = new Gson();
				// The data string is a JSON array, parsed through a TypeToken into a typed list
				// and appended to the list cleared by notifyDataChanged.
				List<CallRecordDetailForPersonModel> ms = g.fromJson(info.getData(), new TypeToken<List<CallRecordDetailForPersonModel>>(){}.getType());
				list.addAll(ms);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onFinish(int requestId) {
			super.onFinish(requestId);
			// Dismissing the dialog here rather than in onHttpSuccess also hides it when the
			// response carries no data.
			getHelper().dismissSimpleLoadDialog();
		}
	}

}
