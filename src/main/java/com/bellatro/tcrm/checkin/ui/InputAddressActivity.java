/*
 * Collects a free-text address and returns it to the caller. The header's confirm button shows a
 * toast for empty input, otherwise it puts the text in the launching intent under
 * "bellatro.intent.extra.CHECKIN_DATA", sets RESULT_OK and slides closed.
 */
package com.bellatro.tcrm.checkin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;

public class InputAddressActivity extends BaseActivity  {

	private EditText inputEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.input_address;
	}

	private void initView() {
		setHeaderTitle(R.string.input_address_title);
		setHeaderRightButton(R.string.confirm);
		setHeaderLeftButtonAsBack();
		inputEditText = (EditText) findViewById(R.id.input_address_edittext);
	}

	private void submitInput() {
		String content = inputEditText.getText().toString();
		// Only zero-length text is rejected; whitespace-only input passes.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(InputAddressActivity.this, R.string.submission_cant_be_empty, Toast.LENGTH_SHORT).show();
		}else {
			// The starting intent is reused as the result, so its other extras go back as well.
			Intent intent = getIntent();
			intent.putExtra("bellatro.intent.extra.CHECKIN_DATA", content);
			setResult(Activity.RESULT_OK,intent);
			finishWithSlide();
		}
	}

	@Override
	protected void onHeaderRightClick() {
		submitInput();
	}
}
