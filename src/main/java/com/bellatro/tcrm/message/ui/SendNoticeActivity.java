/*
 * Composes a notice from a theme, content text and recipients picked in a chooser activity. The
 * chooser result sets members and listDeptItem, a comma-joined userIds string and a display string
 * of names, then resizes the scroll area holding the names. The send button checks inputs and the
 * network, then calls MessageScene.saveNotice. Its callback returns the server's data string to
 * the caller and finishes the activity when the response reports success.
 */
package com.bellatro.tcrm.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.message.scene.MessageScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.ui.NoticeChooseActivity;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 发送通知
 */
public class SendNoticeActivity extends BaseActivity {

	private View executor;
	private EditText noticeThemeEt;
	private EditText noticeContentEt;
	private TextView names;
	private Context context;
	private ScrollView textScroll;
	/**
	 * onActivityResult matches this code to read the chooser's selection.
	 */
	private static final int REQUEST_CODE_CHOICE_MEMBER = 0;
	// 选中的员工信息
	private ArrayList<Member> members = new ArrayList<Member>();
	/**
	 * Departments are kept so the chooser can reopen with the earlier department selection.
	 */
	private ArrayList<Department> listDeptItem = new ArrayList<Department>();
	//选中的员工id信息
	private String userIds = "";
	//员工名称
	private String nameStr = "";
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_send_notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.notice_send);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.button_send);
		noticeThemeEt = (EditText) findViewById(R.id.notice_theme_et);
		noticeContentEt = (EditText) findViewById(R.id.notice_content_et);
		names = (TextView) findViewById(R.id.names);
		textScroll = (ScrollView) findViewById(R.id.textScroll);
		
		executor = findViewById(R.id.executor_layout);
		executor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current members and departments are passed in so the chooser starts from the
				// previous selection.
				Intent intent = new Intent(context,
						NoticeChooseActivity.class);
				intent.putParcelableArrayListExtra(
						"extra_member_array", members);
				intent.putParcelableArrayListExtra(
						"extra_dept_array", listDeptItem);

				startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
			}
		});
	}

	@Override
	protected void onHeaderRightClick() {
		//检测数据是否为空
		if(checkEmpty()){
			// The network is checked only after the inputs pass; a fresh MessageScene is made for
			// each send.
			if (HttpUtils.isNetworkAvaiable(context)) {
				MessageScene mMessageScene = new MessageScene(context);
				mMessageScene.saveNotice(noticeContentEt.getText().toString(), noticeThemeEt.getText().toString(),
						userIds,new NoticeHttpCallback());	
			} else {
				ToastUtil.makeText(context, R.string.connect_failuer_toast);
			}
		}
	
	}
	
	/**
	 *检测数据是否为空，数据完整时返回true
	 */
	private boolean checkEmpty() {
		// Only content and recipients are required; the theme may be empty. Content is checked
		// first, so a single toast names the first missing field.
		boolean isComplete = false;
		if(TextUtils.isEmpty(noticeContentEt.getText().toString())){
			ToastUtil.makeText(context, R.string.notice_content_not_empty);
		}else if(TextUtils.isEmpty(userIds)){
			ToastUtil.makeText(context, R.string.notice_send_people_not_empty);
		}else{
			isComplete = true;
		}
		return isComplete;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CHOICE_MEMBER) {
				// Both lists are replaced by the chooser's result. If no members come back,
				// userIds and nameStr are cleared, and names is still shown.
				members = data.getParcelableArrayListExtra("extra_member_array");// 选中的员工信息
				listDeptItem = data
						.getParcelableArrayListExtra("extra_dept_array");// 选中的部门信息
				if (members != null && members.size() > 0) {
					StringBuilder sb = new StringBuilder();
					StringBuilder nameb = new StringBuilder();
					for (int i = 0; i < members.size(); i++) {
						TextView v = (TextView) LayoutInflater.from(context)
								.inflate(R.layout.keywords_textview, null);
						v.setText(members.get(i).getFullName());
						sb.append(members.get(i).id).append(",");
						nameb.append(members.get(i).getFullName()).append(",");
					}

					// The trailing comma is cut off; for example, IDs 7 and 9 build "7,9," and end
					// as "7,9". The same trim is applied to nameStr below.
					userIds = sb.toString();
					userIds = userIds.substring(0, userIds.lastIndexOf(","));

					nameStr = nameb.toString();
					nameStr = nameStr.substring(0, nameStr.lastIndexOf(","));
				} else {
					userIds = "";
					nameStr = "";
				}
				names.setVisibility(View.VISIBLE);
				// The posted runnable runs after setText further down and after layout, so
				// getLineCount reflects the new names.
				names.post(new Runnable() {
					@Override
					public void run() {
						if(names.getLineCount()>3){
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textScroll
									.getLayoutParams();
							// 超过三行时，高度限制为三行文字
							param.height = DisplayUtil.sp2px(13)*3+DisplayUtil.dip2px(10)*2;
							textScroll.setLayoutParams(param);
						}else{
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textScroll.getLayoutParams();
							//高度自适应
							param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
							textScroll.setLayoutParams(param);
						}
					}
				});
				names.setText(nameStr);
			}
		}
	}

	/**
	 * 保存公告回调
	 */
	private class NoticeHttpCallback extends BaseHttpCallBack {
		public NoticeHttpCallback() {
			super(context);
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			// A response that is not a success only shows the failure toast and leaves the
			// activity open.
			if (responseContent.isSuccess()) {
				ToastUtil.makeText(context, R.string.notice_save_success);
				
				// The success response is cast to the string-info type to read its data.
				HttpResponseStringInfo info = (HttpResponseStringInfo)responseContent;
				
				Intent data = new Intent();
				// The caller receives the server's data string under the key "data".
				data.putExtra("data", info.getData());
				setResult(RESULT_OK, data);
				
				finish();
			}else{
				ToastUtil.makeText(context, R.string.notice_save_failed);
			}
		}
	}
}
