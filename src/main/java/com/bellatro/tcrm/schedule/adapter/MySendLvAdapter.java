/*
 * Lists approval requests the user submitted, each row showing a per-type icon, the type label, a
 * colored status and the formatted creation time. The adapter is itself the click listener for
 * every row. getView stores the row position in a keyed view tag, and onClick reads it back to
 * open the sent-approval detail screen with that entry. Rows are recycled through a Holder kept in
 * the default view tag.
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
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.schedule.scenes.ApproveInfo;
import com.bellatro.tcrm.schedule.ui.MySendApproveDatailActivity;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.List;

public class MySendLvAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<ApproveInfo> list;

	public MySendLvAdapter(Context context, List<ApproveInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ApproveInfo getItem(int position) {
		return list.get(position);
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
			convertView = View.inflate(context, R.layout.activity_approve_my_send_lv_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.headIv = (ImageView) convertView.findViewById(R.id.head_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled row is cleared before rebinding so no text from its previous item
			// remains.
			cleanHolder(holder);
		}

		ApproveInfo info = getItem(position);
		// -1 marks an approval type outside the switch; the label then becomes empty text.
		int src = -1;
		int name = -1;
		switch (info.getApprovalType()) {
		case Constants.APPROVE_LEAVE:
			src = R.drawable.approve_my_send_1;
			name = R.string.approve_leave;
			break;
		case Constants.APPROVE_REIMBURSEMENT:
			src = R.drawable.approve_my_send_2;
			name = R.string.approve_reimbursement;
			break;
		case Constants.APPROVE_EVECTION:
			src = R.drawable.approve_my_send_3;
			name = R.string.approve_evection;
			break;
		case Constants.APPROVE_BORROW:
			src = R.drawable.approve_my_send_4;
			name = R.string.approve_borrow;
			break;
		case Constants.APPROVE_NORMAL:
			src = R.drawable.approve_my_send_5;
			name = R.string.approve_normal;
			break;
		case Constants.APPROVE_USE:
			src = R.drawable.approve_my_send_6;
			name = R.string.approve_use;
			break;
		default:
			break;
		}

		// Status 3 is drawn light green, status 4 red and every other status the standard green.
		if (info.getApprovalStatus() == 3) {
			holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_light_green_color));
		} else if (info.getApprovalStatus() == 4) {
			holder.statusTv.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_green_color));
		}

		// This replaces the default photo that cleanHolder put on a recycled row.
		holder.headIv.setImageResource(src);
		holder.nameTv.setText(name != -1 ? context.getString(name) : "");
		// The 1-based status indexes a 0-based array, so status 4 reads index 3; status 0 or one
		// past the array length throws.
		holder.statusTv.setText(Constants.APPROVE_MY_SEND_STATUS[info.getApprovalStatus() - 1]);
		holder.timeTv.setText(DateUtil.formatToMillDate(info.getCreateTime()));

		// The position is stored on every bind, so the single shared listener resolves the right
		// item after a row is recycled.
		convertView.setTag(R.id.account_input, position);
		convertView.setOnClickListener(this);

		return convertView;
	}

	private class Holder {
		ImageView headIv;
		TextView nameTv;
		TextView statusTv;
		TextView timeTv;
	}

	private void cleanHolder(Holder holder) {
		if (holder != null) {
			holder.nameTv.setText("");
			holder.statusTv.setText("");
			holder.timeTv.setText("");
			holder.headIv.setImageResource(R.drawable.user_photo);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the position from the last bind, so it names the item the tapped row
		// currently shows.
		int position = (Integer) v.getTag(R.id.account_input);
		Intent intent = new Intent(context, MySendApproveDatailActivity.class);
		intent.putExtra("approveInfo", list.get(position));
		context.startActivity(intent);
	}

}
