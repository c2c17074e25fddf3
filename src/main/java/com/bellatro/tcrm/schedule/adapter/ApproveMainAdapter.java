/*
 * Grid adapter over two parallel arrays of string and drawable resource ids, with one cell per
 * name. Each cell stores its position in a keyed view tag and uses the adapter as its click
 * listener. onClick checks the add-approval permission and then opens ApproveStartActivity with
 * type position + 1.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.ui.ApproveStartActivity;

/**
 * 审批首页的审批类型宫格。第i格为审批类型i+1（1请假 2报销 3出差 4借款 5普通 6物品领用），
 * 点击进入该类型的新建审批页。
 */
public class ApproveMainAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * imgs must have at least names.length entries, because getCount counts names and getView
	 * indexes imgs with the same position.
	 */
	private int[] names;
	private int[] imgs;

	public ApproveMainAdapter(Context context, int[] names, int[] imgs) {
		super();
		this.context = context;
		this.names = names;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Integer getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.activity_approve_gv_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.dianIv = (ImageView) convertView.findViewById(R.id.dian_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameTv.setText(names[position]);
		holder.iv.setImageResource(imgs[position]);
		// The dot marker is hidden on every bind, including recycled cells.
		holder.dianIv.setVisibility(View.GONE);

		// The position goes under the name_tv key, apart from the holder in the plain tag, so
		// neither overwrites the other. For example, the third cell stores 2 and opens type 3.
		convertView.setTag(R.id.name_tv, position);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (PermissionFunc.hasApproveAddPermission(true)) {
			int position = (Integer) v.getTag(R.id.name_tv);
			Intent intent = new Intent(context, ApproveStartActivity.class);
			intent.putExtra(ApproveStartActivity.EXTRA_TYPE, position + 1);
			context.startActivity(intent);
		}
	}

	private class Holder {
		TextView nameTv;
		ImageView iv;
		ImageView dianIv;
	}

}
