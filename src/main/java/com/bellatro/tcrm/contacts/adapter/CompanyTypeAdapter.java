/*
 * Expandable adapter over the two-level status list: each CompanyType in the list is a group row,
 * and its itemList supplies that group's child rows. Group rows show the group name, the chosen
 * child name and an arrow that follows the expanded flag. Child rows show a check mark from
 * isChoosed and carry the child's name as a keyed tag, which the click handler reads.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.CompanyType;

import java.util.List;

/**
 * 客户状态选择：分组下列出可选的状态，子项的R.id.text1标签为状态名称
 */
public class CompanyTypeAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<CompanyType> mTypes;

	public CompanyTypeAdapter(Context context, List<CompanyType> types) {
		mContext = context;
		mTypes = types;
	}

	@Override
	public int getGroupCount() {
		return mTypes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children come straight from the group's itemList, so a group with an empty list expands
		// to nothing.
		return mTypes.get(groupPosition).getItemList().size();
	}

	@Override
	public CompanyType getGroup(int groupPosition) {
		return mTypes.get(groupPosition);
	}

	@Override
	public CompanyType getChild(int groupPosition, int childPosition) {
		return mTypes.get(groupPosition).getItemList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds returns false, so ids change whenever the list is
		// reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.company_type_group_item, null);
		}
		CompanyType group = getGroup(groupPosition);
		TextView nameTv = (TextView) convertView.findViewById(R.id.group_name_tv);
		TextView chooseTv = (TextView) convertView.findViewById(R.id.group_choose_tv);
		ImageView arrowIv = (ImageView) convertView.findViewById(R.id.group_arrow_iv);
		nameTv.setText(group.getType_name());
		// A null chooseName and an empty one both show as blank.
		chooseTv.setText(TextUtils.isEmpty(group.getChooseName()) ? "" : group.getChooseName());
		arrowIv.setImageResource(isExpanded ? R.drawable.arrow_up_green : R.drawable.arrow_down_green);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.company_type_child_item, null);
		}
		CompanyType item = getChild(groupPosition, childPosition);
		TextView nameTv = (TextView) convertView.findViewById(R.id.child_name_tv);
		ImageView checkIv = (ImageView) convertView.findViewById(R.id.child_check_iv);
		nameTv.setText(item.getType_name());
		// INVISIBLE keeps the check mark's space in the layout, so the row does not shift when the
		// flag changes.
		checkIv.setVisibility(item.isChoosed() ? View.VISIBLE : View.INVISIBLE);
		// Set on every bind, so a recycled view always carries the name of the child it now shows.
		convertView.setTag(R.id.text1, item.getType_name());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
