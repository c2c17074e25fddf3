/*
 * Provides a dial-pad fragment whose twelve keys type into a phone-number field that never opens
 * the soft keyboard. onCreate builds the key table, pairing "1"–"9", "*", "0" and "#" with their
 * drawables, and the adapter renders each entry as an ImageButton tagged with its KeyNum. Taps on
 * those buttons reach this fragment's onClick, which inserts at the cursor; the delete button
 * removes the character before the cursor, and a long press clears the field. A text watcher shows
 * the delete button only while text exists. The call button passes the account mobile and the
 * typed number to MakeCallUtil.makeCall, and a one-shot layout listener spreads the key rows over
 * the grid's height.
 */
package com.bellatro.tcrm.phonecall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.utils.MakeCallUtil;

@SuppressLint("NewApi")
public class DialFragment extends BaseFragment implements View.OnClickListener,
		View.OnLongClickListener, TextWatcher {
	//	 拨号数字盘
	GridView gridKeyNums;
	// 拨号按钮
	Button btnCall;
	// 拨号盘一个数字对象
	private KeyNum[] keyNums = new KeyNum[12];
	// 拨号盘的数字图片
	private int[] imageRes = new int[] { R.drawable.dial_num1_selector,
			R.drawable.dial_num2_selector, R.drawable.dial_num3_selector,
			R.drawable.dial_num4_selector, R.drawable.dial_num5_selector,
			R.drawable.dial_num6_selector, R.drawable.dial_num7_selector,
			R.drawable.dial_num8_selector, R.drawable.dial_num9_selector,
			R.drawable.dial_num_xing_selector,
			R.drawable.dial_num0_selector, R.drawable.dial_num_jing_selector };
	private DialNumsAdapter dialAdapter;
	// 删除按钮
	private ImageButton btnEdtDelete;
	// 电话号码
	private EditText edtPhoneNum;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		initData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dial, null);
		gridKeyNums = (GridView) view.findViewById(R.id.grid_dial_key_nums);
		btnCall = (Button) view.findViewById(R.id.btn_dial_call);
		btnEdtDelete = (ImageButton) view.findViewById(R.id.btn_dial_delete);
		edtPhoneNum = (EditText) view.findViewById(R.id.edt_dial_num);
		// Only the pad can change the text, since the system keyboard is kept hidden for this
		// field.
		getHelper().disableShowSoftInput(edtPhoneNum);
		dialAdapter = new DialNumsAdapter();
		gridKeyNums.setAdapter(dialAdapter);
		gridKeyNums.requestFocus();
		gridKeyNums.setOverScrollMode(View.OVER_SCROLL_NEVER);
		btnCall.setOnClickListener(this);
		edtPhoneNum.addTextChangedListener(this);
		btnEdtDelete.setOnClickListener(this);
		btnEdtDelete.setOnLongClickListener(this);
		// Hidden at first because the field starts empty; afterTextChanged toggles it from then
		// on.
		btnEdtDelete.setVisibility(View.GONE);
		// Registered here so spacing is computed once the grid has been measured and has children.
		gridKeyNums.addOnLayoutChangeListener(listener);
		return view;
	}

	private void initData() {
		// 初始化数字按键的数据
		for (int i = 0; i < 12; i++) {
			// For i from 0 to 8 this gives "1" to "9"; the three cases below override the last
			// row.
			String value = (i + 1) + "";
			// 最后三个按键依次为 *、0、#
			if (i == 9) {
				value = "*";
			} else if (i == 10) {
				value = "0";
			} else if (i == 11) {
				value = "#";
			}
			keyNums[i] = new KeyNum(i, value);
			keyNums[i].res = imageRes[i];
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_dial_num:// 数字键盘
			// Every key shares this id, so the pressed key comes from the tag set in getView.
			KeyNum keyNum = (KeyNum) v.getTag();
			addNumToEdit(keyNum.keyValue);
			break;
		case R.id.btn_dial_delete:// 电话号码编辑框的删除键
			deleteNumFromEdit();
			break;
		case R.id.btn_dial_call:// 电话号码编辑框的拨打键
						String from = Account.getAccount(context).getMobile();
			// The text is passed as typed, including any * or # characters, and may be empty.
			String to = edtPhoneNum.getText().toString();
			FragmentManager fragmentMgr = getFragmentManager();
			MakeCallUtil.makeCall(mActivity, fragmentMgr, from, to,"123");
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Visibility is only written when it actually differs from the wanted state.
		if (s.length() <= 0) {
			if (btnEdtDelete.getVisibility() == View.VISIBLE)
				btnEdtDelete.setVisibility(View.GONE);
		} else if (s.length() > 0) {
			if (btnEdtDelete.getVisibility() != View.VISIBLE)
				btnEdtDelete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dial_delete:
			Editable edit = edtPhoneNum.getEditableText();
			edit.clear();
			break;
		default:
			break;
		}
		// Returning false leaves the long press unconsumed, so a click can still follow on
		// release; after the clear, the cursor is at 0 and deleteNumFromEdit does nothing.
		return false;
	}

	/**
	 * description： 添加数字到输入框
	 * 
	 * @param number
	 *            电话号码的一位数字
	 */
	private void addNumToEdit(String number) {

		int startSelection = edtPhoneNum.getSelectionStart();
		Editable editable = edtPhoneNum.getEditableText();
		// A selection of -1 (no cursor) or one at the end appends instead. For example, with "123"
		// and the cursor at 1, pressing 5 gives "1523".
		if (startSelection >= 0 && startSelection < editable.length()) {
			editable.insert(startSelection, number);
		} else {
			editable.append(number);
		}
	}

	private void deleteNumFromEdit() {
		int startSelection = edtPhoneNum.getSelectionStart();
		Editable editable = edtPhoneNum.getEditableText();
		// Uses only the selection start, so with "123" and the cursor at 3 the "3" is removed. A
		// cursor at 0 or no cursor changes nothing, and a selected range loses just the character
		// before its start.
		if (startSelection > 0) {
			editable.delete(startSelection - 1, startSelection);
		}
	}

	/**
	 * One pad key: the text it types, its index, and its background drawable in res.
	 */
	class KeyNum {
		String keyValue;
		int position;
		int res;

		public KeyNum(int position, String keyValue) {
			this.keyValue = keyValue;
			this.position = position;
		}
	}

	class ViewHolder {
		ImageButton imageBtn;
	}

	class DialNumsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return keyNums.length;
		}

		@Override
		public Object getItem(int position) {
			return keyNums[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parents) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_dial_num,
						null);
				viewHolder.imageBtn = (ImageButton) convertView
						.findViewById(R.id.imgbtn_dial_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Background, tag and listener are rebound on every call because a recycled view may
			// have shown a different key.
			viewHolder.imageBtn.setBackgroundResource(keyNums[position].res);
			viewHolder.imageBtn.setTag(keyNums[position]);
			viewHolder.imageBtn.setOnClickListener(DialFragment.this);
			return convertView;
		}
	}

	View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (v.getId() == R.id.grid_dial_key_nums) {
				View childView = gridKeyNums.getChildAt(0);
				if(childView != null){
					int height = childView.getHeight();
					Log.d("kami", "childHeight = " + height);
					// Leftover height after four rows of child height, split four ways. For
					// example, a grid of 800 with children of 180 gives (800 - 720) / 4 = 20.
					int spacing = (gridKeyNums.getHeight() - 4 * height) / 4;

					// A grid shorter than four rows would give a negative value, so it is clamped
					// to 0.
					if (spacing <= 0) {
						spacing = 0;
					}
					// Set after this layout pass: set during it, the spacing clears the keys and the
					// layout it asks for never runs.
					final int gap = spacing;
					gridKeyNums.post(new Runnable() {
						@Override
						public void run() {
							gridKeyNums.setVerticalSpacing(gap);
						}
					});
					// Removed only once a child exists; before that, the listener stays registered
					// and tries again on the next layout.
					gridKeyNums.removeOnLayoutChangeListener(this);
				}
			}
		}
	};
}
