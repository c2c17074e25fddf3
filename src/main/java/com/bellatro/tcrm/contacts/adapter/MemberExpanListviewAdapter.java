/*
 * Expandable adapter for team members grouped by name. groupNames and members are parallel lists,
 * so group i's children are members.get(i). It also serves MExListView as its pinned-header
 * adapter: it reports each position's header state and fills the floating header from the same
 * group name and count. Expansion is read from the list view itself, so the view given to the
 * constructor must be the one this adapter is attached to.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.views.MExListView;

import java.util.List;

/**
 * 按分组展示的团队成员，分组行与列表的悬停头部共用group_head布局
 */
public class MemberExpanListviewAdapter extends BaseExpandableListAdapter implements MExListView.HeaderAdapter {

	private Context mContext;
	private List<String> mGroupNames;
	private List<List<Member>> mMembers;
	private MExListView mListView;

	/** 成员行上“发消息”按钮的点击，按钮标签为该成员 */
	public View.OnClickListener mMessageClickListener;

	public MemberExpanListviewAdapter(Context context, List<String> groupNames, List<List<Member>> members,
			MExListView listView) {
		mContext = context;
		mGroupNames = groupNames;
		mMembers = members;
		mListView = listView;
	}

	@Override
	public int getGroupCount() {
		return mGroupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mMembers.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mGroupNames.get(groupPosition);
	}

	@Override
	public Member getChild(int groupPosition, int childPosition) {
		return mMembers.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
			convertView = View.inflate(mContext, R.layout.group_head, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.group_name);
		TextView countTv = (TextView) convertView.findViewById(R.id.group_count);
		ImageView arrowIv = (ImageView) convertView.findViewById(R.id.group_arrow);
		nameTv.setText(getGroup(groupPosition));
		countTv.setText(String.valueOf(getChildrenCount(groupPosition)));
		// Expansion is read from mListView rather than from the isExpanded argument, which keeps
		// the arrow in step with the same source getHeaderState uses.
		arrowIv.setImageResource(mListView.isGroupExpanded(groupPosition) ? R.drawable.arrow_down_green
				: R.drawable.arrow_right_gray);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_contacts_members, null);
		}
		Member m = getChild(groupPosition, childPosition);
		TextView nameTv = (TextView) convertView.findViewById(R.id.member_name);
		ImageView avatarIv = (ImageView) convertView.findViewById(R.id.user_icon);
		TextView phoneTv = (TextView) convertView.findViewById(R.id.member_phone);
		Button imBtn = (Button) convertView.findViewById(R.id.member_im);
		nameTv.setText(m.getFullName());
		phoneTv.setText(m.getMobile());
		// The avatar path is built from the folder name avatar plus the member's uid and id;
		// ImageManager receives both that path and the remote URL.
		String path = ImageManager.getPhotoPath(mContext, "avatar", m.uid, m.id);
		ImageManager.displayImage(path, m.getAvatarUrl(), avatarIv);
		// The member rides on the button tag, so the shared listener can tell which member was
		// tapped.
		imBtn.setTag(m);
		// One listener is shared by every row and is set at bind time, so assigning
		// mMessageClickListener after rows exist only affects rows bound later.
		imBtn.setOnClickListener(mMessageClickListener);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// The checks run in order. The last child of a group gives PINNED_HEADER_PUSHED_UP. The
		// group row itself (childPosition -1) of a collapsed group gives PINNED_HEADER_GONE.
		// Anything else gives PINNED_HEADER_VISIBLE. With three children, childPosition 2 is
		// pushed up. For an empty group, childCount - 1 is -1, so its group row matches the first
		// test before the collapsed test is reached.
		int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else if (childPosition == -1 && !mListView.isGroupExpanded(groupPosition)) {
			return PINNED_HEADER_GONE;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		TextView nameTv = (TextView) header.findViewById(R.id.group_name);
		TextView countTv = (TextView) header.findViewById(R.id.group_count);
		nameTv.setText(getGroup(groupPosition));
		countTv.setText(String.valueOf(getChildrenCount(groupPosition)));
	}
}
