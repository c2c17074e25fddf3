/*
 * Lists related customers with avatar, name, mobile phone and job, and attaches caller-supplied
 * listeners to each row. The phone button carries the mobile number as its plain tag and the
 * customer id under R.id.text1, while the row itself carries the whole Customer under R.id.text1.
 * The listeners therefore read these tags rather than a position. Avatars load through
 * ImageLoader, with a placeholder shown while loading, for an empty URI, or on failure.
 */
package com.bellatro.tcrm.biz.adapter;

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

/**
 * 
 *	相关客户适配器
 */
public class RelativeCustomerAdapter extends BaseAdapter{

	private Context context;
	private List<Customer> list;
	private View.OnClickListener onClickListener;
	private View.OnClickListener onContentClickListener;
	private View.OnLongClickListener onDelClickListener;
	private DisplayImageOptions options;
	
	public RelativeCustomerAdapter(Context context, List<Customer> list, View.OnClickListener onClickListener, View.OnClickListener onContentClickListener, View.OnLongClickListener onDelClickListener) {
		
		this.context = context;
		this.list = list;
		this.onClickListener = onClickListener;
		this.onContentClickListener = onContentClickListener;
		this.onDelClickListener = onDelClickListener;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_photo)
		.showImageForEmptyUri(R.drawable.user_photo).showImageOnFail(R.drawable.user_photo).cacheInMemory(true).build();
	}
	
	@Override
	public int getCount() {
	
		// list must not be null; an empty list yields no rows.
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
		
		if(convertView == null){
			
			convertView = View.inflate(context, R.layout.relative_customer_list_item, null);
			holder = new Holder();
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.phone_tv);
			holder.jobTv = (TextView) convertView.findViewById(R.id.job_tv);
			holder.phoneBtn = (Button) convertView.findViewById(R.id.phone_btn);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		Customer c = getItem(position);
		
		// The stored avatar value is appended to QINIU_URL to form the full address, and options
		// keeps the loaded image cached in memory.
		ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL + c.getAvatarurl(), holder.avatarIv, options);
		holder.nameTv.setText(c.getFullName());
		holder.phoneTv.setText(c.getMobilePhone());
		holder.jobTv.setText(c.getJob());
		holder.phoneBtn.setTag(c.getMobilePhone());
		holder.phoneBtn.setTag(R.id.text1, c.id);
		// Listeners are set again on every bind because recycled views may come from other
		// positions; all rows share the same listener objects.
		holder.phoneBtn.setOnClickListener(onClickListener);
		convertView.setTag(R.id.text1, c);
		convertView.setOnClickListener(onContentClickListener);
		convertView.setOnLongClickListener(onDelClickListener);
		
		return convertView;
	}
	
	private class Holder{

		ImageView avatarIv;
		TextView nameTv;
		TextView phoneTv;
		TextView jobTv;
		Button phoneBtn;
	}
}
