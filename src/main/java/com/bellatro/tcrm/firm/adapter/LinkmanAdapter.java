/*
 * Feeds an expandable list with one group per FirmType, labelled by its type name, and one child
 * per Customer in that type's customer list. Group and child views are inflated once and then
 * reused through holder objects stored as the view tag, so every bind rewrites every field. Child
 * rows load the avatar through the shared ImageLoader by prefixing the customer's avatar path with
 * QiniuUploadHelper.QINIU_URL. The user_photo drawable is shown while loading, for an empty URI
 * and on failure.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.ui.FirmType;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LinkmanAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<FirmType> firmTypeList;
	/**
	 * Built once in the constructor and shared by every child row; cacheInMemory keeps decoded
	 * avatars for reuse as rows scroll.
	 */
	DisplayImageOptions options;

	public LinkmanAdapter(Context context,List<FirmType> firmTypeList) {
		this.context = context;
		this.firmTypeList = firmTypeList;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_photo)
		.showImageForEmptyUri(R.drawable.user_photo)
		.showImageOnFail(R.drawable.user_photo)
		.cacheInMemory(true)
		.build();
	}

	@Override
	public int getGroupCount() {
		return firmTypeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes every FirmType in the list has a non-null customer list.
		return firmTypeList.get(groupPosition).getCustomer().size();
	}

	@Override
	public FirmType getGroup(int groupPosition) {
		return firmTypeList.get(groupPosition);
	}

	@Override
	public Customer getChild(int groupPosition, int childPosition) {
		return firmTypeList.get(groupPosition).getCustomer().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only childPosition is used, so child ids repeat across groups; for example, the first
		// child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.firm_detail_customer_group_item, null);
			holder = new GroupHolder();
			holder.nameTv =(TextView)convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		}else {
			holder = (GroupHolder)convertView.getTag();
		}
		holder.nameTv.setText(getGroup(groupPosition).getTypeName());
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.firm_detail_customer_child_item, null);
			holder = new ChildHolder();
			holder.avatarIv = (ImageView)convertView.findViewById(R.id.user_icon);
			holder.importantIv=(ImageView)convertView.findViewById(R.id.important_iv);
			holder.nameTv=(TextView)convertView.findViewById(R.id.name_tv);
			holder.jobTv=(TextView)convertView.findViewById(R.id.job_tv);
			holder.phoneTv=(TextView)convertView.findViewById(R.id.phone_tv);
			convertView.setTag(holder);
		}else {
			holder = (ChildHolder)convertView.getTag();
		}
		Customer c = getChild(groupPosition, childPosition);
		ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL + c.getAvatarurl(), holder.avatarIv, options);
		// Both branches set visibility so the important marker of a reused row does not carry
		// over; only the value 1 shows it.
		if(c.important == 1){
			holder.importantIv.setVisibility(View.VISIBLE);
		}else {
			holder.importantIv.setVisibility(View.GONE);
		}
		holder.nameTv.setText(c.getFullName());
		holder.jobTv.setText(c.getJob());
		holder.phoneTv.setText(c.getMobilePhone());
		Logger.e("lumi", "sdf");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the group row's label so findViewById runs only when the row is first inflated.
	 */
	private class GroupHolder{
		TextView nameTv;
	}
	
	/**
	 * Caches the five child-row views so their lookups happen only on first inflation.
	 */
	private class ChildHolder{
		ImageView avatarIv;
		ImageView importantIv;
		TextView nameTv;
		TextView jobTv;
		TextView phoneTv;
	}
}
