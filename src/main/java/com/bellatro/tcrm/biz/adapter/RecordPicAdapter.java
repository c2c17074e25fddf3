package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.adapter.MySendDatailGvAdapter;

/**
 * 跟进记录图片网格：与审批图片九宫格相同，另外每张图片可点击。
 * Each picture view carries the whole url array as its plain tag and its index under
 * R.id.account_input, which is what the click listener reads to open the viewer.
 */
public class RecordPicAdapter extends MySendDatailGvAdapter {

	private String[] mUrls;
	private View.OnClickListener mOnClickImageListener;

	public RecordPicAdapter(Context context, String[] urls) {
		super(context, urls);
		mUrls = urls;
	}

	public void setOnClickImageListener(View.OnClickListener listener) {
		mOnClickImageListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View picture = view.findViewById(R.id.pic_iv);
		picture.setTag(mUrls);
		picture.setTag(R.id.account_input, position);
		picture.setOnClickListener(mOnClickImageListener);
		return view;
	}
}
