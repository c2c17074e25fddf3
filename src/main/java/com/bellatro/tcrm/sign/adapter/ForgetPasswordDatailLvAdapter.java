/*
 * Binds a list of ForgetPasswordInfo entries to list rows that show company name, company domain,
 * account and name, each row with a reset button. getView reuses row views through a Holder kept
 * as the view tag, and attaches the row's info object to its button as a tag. The adapter is
 * itself the click listener for every button: onClick reads that tag back and starts
 * ResetPasswordActivity with the info under the extra key "info". So the tag set in getView
 * decides which entry gets reset.
 */
package com.bellatro.tcrm.sign.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.sign.scenes.ForgetPasswordInfo;
import com.bellatro.tcrm.sign.ui.ResetPasswordActivity;

import java.util.List;

/**
 * 密码详情界面ListView的Adapter
 * 
 */

public class ForgetPasswordDatailLvAdapter extends BaseAdapter implements
		View.OnClickListener {

	// 上下文环境
	private Context context;
	// 密码详情信息列表
	private List<ForgetPasswordInfo> list;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public ForgetPasswordDatailLvAdapter(Context context,
			List<ForgetPasswordInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is held by reference, not copied (see the constructor), so changes the caller
		// makes to it show up once the view refreshes.
		return list.size();
	}

	@Override
	public ForgetPasswordInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// order doesn't change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means no recycled row is available: inflate one and cache its child
		// views in a Holder tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context,
					R.layout.activity_forget_password_datail_lv_item, null);
			holder.companyNameTv = (TextView) convertView
					.findViewById(R.id.company_name_tv);
			holder.companyDomainTv = (TextView) convertView
					.findViewById(R.id.company_domain_tv);
			holder.usernameTv = (TextView) convertView
					.findViewById(R.id.username_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.levelTv = (TextView) convertView.findViewById(R.id.level_tv);
			holder.resetBtn = (Button) convertView
					.findViewById(R.id.reset_password_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ForgetPasswordInfo info = getItem(position);
		holder.companyNameTv.setText(info.getCompanyName());
		holder.companyDomainTv.setText(info.getCompanyDomain());
		holder.usernameTv.setText(info.getAccount());
		holder.nameTv.setText(info.getName());
		// The tag is overwritten on each bind, so a recycled button always carries the info for
		// its current position, not the row it first showed.
		holder.resetBtn.setTag(info);
		holder.resetBtn.setOnClickListener(this);
		return convertView;
	}

	private class Holder {
		TextView companyNameTv;
		TextView companyDomainTv;
		TextView usernameTv;
		TextView nameTv;
		TextView levelTv;
		Button resetBtn;
	}

	@Override
	public void onClick(View v) {
		ForgetPasswordInfo info = (ForgetPasswordInfo) v.getTag();
		Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.putExtra("info", info);
		context.startActivity(intent);
	}

}
