/*
 * Lists one company's contacts in a flat list, binding avatar, important marker, name, job, phone
 * number and a backup marker for each Customer. Click handling is supplied by the caller: the
 * phone button and the whole row use two listeners passed to the constructor. Each bind stores on
 * the views the data those listeners read back. The phone button carries the mobile number as its
 * plain tag and the customer id under R.id.text1, while the row carries the Customer under
 * R.id.text1.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LinkmanChildAdapter extends BaseAdapter {
	private List<Customer> list;
	private Context context;
	DisplayImageOptions options;
	/**
	 * onClickListener serves the phone button and onContentClickListener serves the row; each is
	 * shared by all rows and tells them apart only through the view tags.
	 */
	private View.OnClickListener onClickListener,onContentClickListener;
	public LinkmanChildAdapter(Context context,List<Customer> list,View.OnClickListener onClickListener,View.OnClickListener onContentClickListener){
		this.context = context;
		this.list = list;
		this.onClickListener = onClickListener;
		this.onContentClickListener = onContentClickListener;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_photo)
		.showImageForEmptyUri(R.drawable.user_photo)
		.showImageOnFail(R.drawable.user_photo)
		.cacheInMemory(true)
		.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Customer getItem(int position) {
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
			convertView = View.inflate(context, R.layout.firm_detail_customer_child_item, null);
			holder = new Holder();
			holder.avatarIv = (ImageView)convertView.findViewById(R.id.user_icon);
			holder.importantIv=(ImageView)convertView.findViewById(R.id.important_iv);
			holder.nameTv=(TextView)convertView.findViewById(R.id.name_tv);
			holder.jobTv=(TextView)convertView.findViewById(R.id.job_tv);
			holder.phoneTv=(TextView)convertView.findViewById(R.id.phone_tv);
			holder.phoneBtn=(Button)convertView.findViewById(R.id.phone_btn);
			holder.mIsBackup = (ImageView)convertView.findViewById(R.id.reported);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		Customer c = getItem(position);
		ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL + c.getAvatarurl(), holder.avatarIv, options);
		if(c.important == 1){
			holder.importantIv.setVisibility(View.VISIBLE);
		}else {
			holder.importantIv.setVisibility(View.GONE);
		}
		holder.nameTv.setText(c.getFullName());
		holder.jobTv.setText(c.getJob());
		holder.phoneTv.setText(c.getMobilePhone());
		// Tags are rewritten on each bind because a recycled button would otherwise still carry
		// the previous row's number and id.
		holder.phoneBtn.setTag(c.getMobilePhone());
		holder.phoneBtn.setTag(R.id.text1,c.id);
		holder.phoneBtn.setOnClickListener(onClickListener);
		// Constant-first equals treats a null backup flag as not set; only the string "1" shows
		// the marker.
		holder.mIsBackup.setVisibility("1".equals(c.getIsBackups())?View.VISIBLE:View.GONE);
		// The keyed tag leaves the plain tag free for the Holder, which getView reads back when
		// the view is reused.
		convertView.setTag(R.id.text1, c);
		convertView.setOnClickListener(onContentClickListener);
		return convertView;
	}
	
	private class Holder{
		ImageView avatarIv;
		ImageView importantIv;
		TextView nameTv;
		TextView jobTv;
		TextView phoneTv;
		ImageView mIsBackup;
		Button phoneBtn;
	}

}
