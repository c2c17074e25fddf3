/*
 * Renames a chat group. The current name arrives in the starting intent, and on save the trimmed
 * new name is sent to the EaseMob group manager on a worker thread. Success returns the new name
 * to the caller under EXTRA_GROUP_NAME with RESULT_OK and finishes the activity. Failure shows a
 * toast and leaves the screen open for another try.
 */
package com.bellatro.tcrm.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.utils.StringUtils;

/**
 * 群聊名称修改
 */
public class MessageGroupNameEditActivity extends BaseActivity {
	public static final String EXTRA_ID = "extra_id";
	/**
	 * Key for the outgoing result; the incoming current name uses EXTRA_DATA instead.
	 */
	public static final String EXTRA_GROUP_NAME = "extra_group_name";
	public static final String EXTRA_DATA = "extra_data";

	private String groupId;
	private String groupName;
	private EditText mEditText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		groupId = getIntent().getStringExtra(EXTRA_ID);
		groupName = getIntent().getStringExtra(EXTRA_DATA);

		init();
	}

	private void init() {
		setHeaderTitle(R.string.edit_group_name);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);

		mEditText = (EditText) findViewById(R.id.ed_content);

		mEditText.setText(groupName);
		// Puts the cursor after the prefilled name, which needs the caller to supply EXTRA_DATA,
		// since a null name fails here.
		mEditText.setSelection(groupName.length());
	}

	@Override
	protected void onHeaderRightClick() {
		// Trimming makes a name of only spaces count as empty and get rejected below.
		final String name = mEditText.getText().toString().trim();

		// 组聊名称不能为空
		if (StringUtils.isEmpty(name)) {
			Toast.makeText(this, getResources().getString(R.string.input_group_hint), Toast.LENGTH_SHORT).show();
			return;
		}

		getHelper().showSimpleLoadDialog(R.string.Group_block_set);
		Thread th = new Thread() {
			@Override
			public void run() {
				try {

					// Blocking server call, so it runs off the UI thread; a failure jumps to the
					// catch below and no result is set.
					EMGroupManager.getInstance().changeGroupName(groupId, name);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getHelper().dismissSimpleLoadDialog();
							Intent intent = new Intent();
							intent.putExtra(EXTRA_GROUP_NAME, name);
							MessageGroupNameEditActivity.this.setResult(RESULT_OK, intent);
							MessageGroupNameEditActivity.this.finish();
						}
					});
				}catch(EaseMobException e){
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MessageGroupNameEditActivity.this, getResources().getString(R.string.Group_block_set_faild), Toast.LENGTH_SHORT).show();
							getHelper().dismissSimpleLoadDialog();
						}
					});
				}

			}
		};
		th.start();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.message_groupname_edit;
	}
}
