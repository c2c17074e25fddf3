/*
 * Lists the stored call records and handles actions on each row. notifyDataChange replaces the
 * list with a fresh CallRecordScene query, toggles the empty-state text and refreshes the inner
 * adapter. It runs on Call_Record_Update_Bus_Event, on a Ccpcall_Bus_Event with code 200, and when
 * the host activity shows this page. Tapping a row redials the number. The row's More button opens
 * a dialog whose choices open the detail screen, create a customer or delete the record. The
 * tapped record and label set are handed to a DialogOnItemClickListener that is recreated each
 * time.
 */
package com.bellatro.tcrm.phonecall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.phonecall.model.CallRecordModel;
import com.bellatro.tcrm.phonecall.scenes.CallRecordScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CallRecordFragment extends BaseFragment implements View.OnClickListener {

	private List<CallRecordModel> callRecords;

	private ListView listCallRecord;

	private TextView txtEmpty;

	private CallRecordAdapter recordAdapter;
	
	/**
	 * Entries are string resource ids that DialogOnItemClickListener switches on. The _C set adds
	 * the new-customer choice in front and is used for numbers without a name.
	 */
	private static final Integer[] CREATE_DIALOG_LABLES_C = {R.string.call_record_new_customer, R.string.call_record_check_detail, R.string.call_record_delete};
	private static final Integer[] CREATE_DIALOG_LABLES = {R.string.call_record_check_detail, R.string.call_record_delete};
	
	protected JTSelectableDialog mCustomerDialog;
	private DialogOnItemClickListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteApplication.bus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_call_record, null);
		listCallRecord = (ListView) view.findViewById(R.id.list_call_record);
		txtEmpty = (TextView) view.findViewById(R.id.txt_call_record_empty);
		// The list stays empty until notifyDataChange runs. Because the adapter reads this field
		// on every call, reassigning it there is enough to swap the data.
		callRecords = new ArrayList<CallRecordModel>();
		initData();
		return view;
	}

	private void initData() {
		recordAdapter = new CallRecordAdapter();
		listCallRecord.setAdapter(recordAdapter);
	}

	/**
	 * Must only run after onCreateView, since it uses txtEmpty and recordAdapter.
	 */
	public void notifyDataChange() {
		callRecords = CallRecordScene.getInstance(mActivity).queryAllCallRecord();
		if (callRecords.size() > 0) {
			txtEmpty.setVisibility(View.GONE);
		} else {
			txtEmpty.setVisibility(View.VISIBLE);
		}
		recordAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_call_record_lay:
			CallRecordModel record = (CallRecordModel) v.getTag(R.id.txt_called_name);
			MakeCallUtil.makeCall(mActivity, getFragmentManager(), record.caller, record.called, null);
			break;
			
		case R.id.img_call_record_more:
			final CallRecordModel _record = (CallRecordModel) v.getTag(R.id.img_call_record_more);
			// Only an unnamed number is offered the new-customer choice.
			if (TextUtils.isEmpty(_record.called_name)) {
				createDialog(CREATE_DIALOG_LABLES_C);
			}else{
				createDialog(CREATE_DIALOG_LABLES);
			}
			// The record is set after createDialog because that call replaces listener with a new
			// instance each time.
			listener.setCallRecordModel(_record);
			mCustomerDialog.show();
		default:
			break;
		}
	}
	
	private void createDialog(Integer[] strs){
		mCustomerDialog = new JTSelectableDialog(mActivity);
		SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(mActivity, strs);
		mCustomerDialog.setListAdapter(adapter);
		listener = new DialogOnItemClickListener();
		listener.setItems(strs);
		mCustomerDialog.setOnItemClickListener(listener);
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		if(event == BusEvent.Call_Record_Update_Bus_Event){
			notifyDataChange();
		}else if (event == BusEvent.Ccpcall_Bus_Event) {
			Bundle bundle = event.getBundle();
			// A missing code defaults to -1; only 200 reloads the list.
			int code = bundle.getInt("code", -1);
			switch (code) {
			case 200:
				notifyDataChange();
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}

	class CallRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads callRecords on every call, so the list assigned by notifyDataChange is seen on
			// the next notifyDataSetChanged.
			return callRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return callRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parents) {
			CallRecordModel record = callRecords.get(position);
			
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_call_record_list, null);
				viewholder.img_more = (ImageButton) convertView.findViewById(R.id.img_call_record_more);
				viewholder.txt_name = (TextView) convertView.findViewById(R.id.txt_called_name);
				viewholder.txt_time = (TextView) convertView.findViewById(R.id.txt_call_time);
				convertView.setTag(viewholder);
			} else {
				// The holder uses the unkeyed tag, while the record goes under the
				// R.id.img_call_record_more and R.id.txt_called_name keys below. The keyed tags
				// never overwrite the holder, and they are reset on every bind because rows are
				// recycled.
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			//设置listView每一项更多的tag
			viewholder.img_more.setTag(R.id.img_call_record_more,record);
			//listView每一项设置更多的监听事件
			viewholder.img_more.setOnClickListener(CallRecordFragment.this);
			//设置ListView每一项的tag
			convertView.setTag(R.id.txt_called_name,record);
			//给listView每一项设置监听事件
			convertView.setOnClickListener(CallRecordFragment.this);
			
			String name;
			// The name falls back to the number, and a repeat count is added above one call:
			// called_name "Ann" with call_times 3 shows "Ann (3)", while one call shows "Ann".
			if (TextUtils.isEmpty(record.called_name)) {
				name = record.called;
			} else {
				name = record.called_name;
			}
			if (record.call_times > 1) {
				name += " (" + record.call_times + ")";
			}

			viewholder.txt_name.setText(name);
			// start_time is kept as a numeric string; a non-numeric value makes parseLong throw
			// here.
			String startTime = DateUtil.convertDateToFormat(Long.parseLong(record.start_time));
			viewholder.txt_time.setText(startTime);
			return convertView;
		}

	}

	class ViewHolder {
		ImageButton img_more;
		TextView txt_name;
		TextView txt_time;
	}
	
	class DialogOnItemClickListener implements AdapterView.OnItemClickListener{

		CallRecordModel _record;
		Integer[] _items;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mCustomerDialog.dismiss();
			Logger.d("kami", "_record = "+_record.getCalled());
			// _items is the same array given to the dialog's SelectableAdapter, so position maps
			// back to the label's resource id whichever set was shown.
			switch (_items[position]) {
			case R.string.call_record_check_detail:
				Logger.d("kami", "record = " + _record);
				Intent intent = new Intent(mActivity, CallRecordDetailActivity.class);
				intent.putExtra("RECORD", _record);
				mActivity.startActivity(intent);
				break;
			case R.string.call_record_new_customer:
				// A customer is only created when the add-customer permission check passes.
				if(PermissionFunc.hasCustomerAddPermission(true)) {
					//新建客户
					Intent intent2 = new Intent(mActivity, CustomerEditActivity.class);
					intent2.putExtra("phone", _record.getCalled());
					mActivity.startActivity(intent2);
				}
				break;
			case R.string.call_record_delete:
				// Deletes by uid and called number, then reloads at once instead of waiting for a
				// bus event.
				CallRecordScene.getInstance(mActivity).deleteCallRecordByNum(_record.uid,_record.called);
				notifyDataChange();
				break;
			}
		}

		public void setCallRecordModel(CallRecordModel record) {
			this._record = record;
		}
		
		public void setItems(Integer[] items){
			this._items = items;
		}
		
	}
	
}
