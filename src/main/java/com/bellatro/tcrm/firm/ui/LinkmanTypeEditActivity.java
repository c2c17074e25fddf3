/*
 * Edits one contact type name and returns it to FirmEditActivity. It receives the current type
 * list and, when editing, the position of the entry to change. Save rejects an empty name, a name
 * over 15 chars, or a name already in the list. It then returns the type together with the same
 * position as the result.
 */
package com.bellatro.tcrm.firm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.utils.ToastUtil;

import java.util.List;

public class LinkmanTypeEditActivity extends BaseActivity {

	private Context context;
	private EditText et;
	private boolean isEdit;
	private List<FirmType> fts;
	private int position;
	FirmType firmType;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_linkman_type_edit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		fts = getIntent().getParcelableArrayListExtra(
				FirmEditActivity.LINKMAN_TYPE);
		position = getIntent().getIntExtra("position", -1);
		// In edit mode the entry at that position is the object changed and returned; for a new
		// type, position stays -1 and a fresh FirmType is made on save.
		if (fts != null && position != -1) {
			firmType = fts.get(position);
		}
		initView();
		if (isEdit) {
			et.setText(firmType.getTypeName());
		}
	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		if (isEdit) {
			setHeaderTitle(R.string.linkman_type_edit_title_edit);
		} else {
			setHeaderTitle(R.string.linkman_type_edit_title_new);
		}
		setHeaderRightButton(R.string.save_button);
		et = (EditText) findViewById(R.id.linkman_type_edit_et);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getHelper().showSoftInputs(et);
			}
		}, 500);
	}

	@Override
	protected void onHeaderRightClick() {
		if (checkEmpty()) {
			if (fts != null) {
				// Exact, case-sensitive match against every listed name, including the entry being
				// edited, so resaving an unchanged name is refused.
				for (FirmType ft : fts) {
					if (ft.getTypeName().equals(et.getText().toString())) {
						ToastUtil.makeText(context, "联系人类型已存在");
						return;
					}
				}
			}
			if (firmType == null) {
				firmType = new FirmType();
			}
			firmType.setTypeName(et.getText().toString());
			Intent data = new Intent();
			data.putExtra("type", firmType);
			// Echoing the position lets the caller replace the right slot; -1 marks a new type.
			data.putExtra("position", position);
			setResult(RESULT_OK, data);
			getHelper().hideSoftInput(et);
			finish();
		}
	}

	private boolean checkEmpty() {
		if (TextUtils.isEmpty(et.getText().toString())) {
			ToastUtil.makeText(context, R.string.linkman_type_toast_empty);
			return false;
		} else if (et.getText().toString().length() > 15) {
			ToastUtil.makeText(context, R.string.linkman_type_toast_more_15);
			return false;
		}
		return true;
	}
}
