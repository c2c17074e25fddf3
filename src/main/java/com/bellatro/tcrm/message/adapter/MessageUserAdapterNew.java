/*
 * Binds a list of group names to a parallel list of member lists. child.get(i) must exist for
 * every index i of group, otherwise getChildrenCount and getChild fail. setList swaps both lists
 * together and refreshes. Every child row shows a check image taken from member.isCheck, and is
 * then bound either as the select-all row or as a normal member row. The two click listeners are
 * public fields read at bind time, so they must be set before rows are shown; rows bound earlier
 * keep whichever listener was current then, which may be null.
 */
package com.bellatro.tcrm.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 按分组展示成员的可展开列表。id 为 "-1" 的成员是该组的“全选”行：
 * 它以 R.id.tag_data（分组位置）和 R.id.tag_data_t（该行成员）作 tag，点击交给 onAllSelectClickListener；
 * 其余成员行以 Member 作 tag，点击交给 onClickListener。
 */
public class MessageUserAdapterNew extends BaseExpandableListAdapter {

    public View.OnClickListener onClickListener;
    public View.OnClickListener onAllSelectClickListener;

    private Context context;
    private List<String> group;
    private List<List<Member>> child;
    private DisplayImageOptions userOptions;

    public MessageUserAdapterNew(Context context, List<String> group, List<List<Member>> child) {
        this.context = context;
        this.group = group;
        this.child = child;
        userOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .showImageOnLoading(R.drawable.user_photo)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    public void setList(List<String> group, List<List<Member>> child) {
        this.group = group;
        this.child = child;
        // Both lists are replaced before the refresh, so the list view never reads a new group
        // list paired with an old child list.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public Member getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions restart at 0 in each group, so child ids repeat across groups; hasStableIds
        // reports false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift when the lists change, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message_user_group, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message_user, null);
        }
        Member member = getChild(groupPosition, childPosition);
        TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        ImageView userCiv = (ImageView) convertView.findViewById(R.id.user_civ);
        TextView allSelectedTv = (TextView) convertView.findViewById(R.id.all_selected);
        ((ImageView) convertView.findViewById(R.id.cb)).setImageResource(
                member.isCheck ? R.drawable.choose_select : R.drawable.choose_normal);

        // A member whose id is "-1" marks the select-all row. It shows the all_selected text
        // instead of a name and avatar.
        if ("-1".equals(member.id)) {
            nameTv.setVisibility(View.GONE);
            userCiv.setVisibility(View.GONE);
            allSelectedTv.setVisibility(View.VISIBLE);
            // Clearing the plain tag removes a Member left from an earlier bind of this recycled
            // view. The keyed tags that follow carry this row's data instead.
            convertView.setTag(null);
            // The group position tells the select-all handler which group's child list the row
            // belongs to.
            convertView.setTag(R.id.tag_data, groupPosition);
            convertView.setTag(R.id.tag_data_t, member);
            convertView.setOnClickListener(onAllSelectClickListener);
        } else {
            nameTv.setVisibility(View.VISIBLE);
            userCiv.setVisibility(View.VISIBLE);
            allSelectedTv.setVisibility(View.GONE);
            nameTv.setText(member.getFullName());
            // The avatar path is prefixed with BASE_IMAGE_URL. user_photo shows while the image
            // loads, on failure, or for an empty URI.
            ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(), userCiv,
                    userOptions);
            // The Member becomes the plain tag for onClickListener to read, as the class comment
            // describes.
            convertView.setTag(member);
            convertView.setOnClickListener(onClickListener);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list treat children as selectable. Each row also carries its own
        // click listener.
        return true;
    }
}
