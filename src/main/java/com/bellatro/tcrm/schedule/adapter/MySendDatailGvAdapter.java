/*
 * Grid adapter that shows one picture per array entry. It loads BASE_IMAGE_URL followed by the
 * entry through Picasso, and shows work_share_emy while loading and on error.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.squareup.picasso.Picasso;

/**
 * 审批附件图片九宫格，每格显示一张图片，图片地址为BASE_IMAGE_URL加上传后的key
 */
public class MySendDatailGvAdapter extends BaseAdapter {

	private Context context;
	private String[] pics;

	public MySendDatailGvAdapter(Context context, String[] pics) {
		super();
		this.context = context;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public String getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.approve_datail_pic_gv_item, null);
			iv = (ImageView) convertView.findViewById(R.id.pic_iv);
			// The plain tag holds the ImageView itself rather than a holder, so a recycled cell
			// reuses it without another lookup.
			convertView.setTag(iv);
		} else {
			iv = (ImageView) convertView.getTag();
		}
		// The load runs on every bind, recycled cells included, so each cell shows the entry for
		// its current position.
		Picasso.with(context)
				.load(BaseProxy.BASE_IMAGE_URL + getItem(position))
				.error(R.drawable.work_share_emy)
				.placeholder(R.drawable.work_share_emy)
				.into(iv);
		return convertView;
	}

}
