/*
 * Flattens a department-to-members map into one list of Member objects and shows each as an
 * avatar-only row. Members can later be added or removed one at a time, or the whole list can be
 * rebuilt from a new map; each of these notifies the view. One position can be marked as selected.
 */
package com.bellatro.tcrm.permission.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoosedMemberAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * -1 matches no position, so no row starts out selected.
     */
    private int selectIndex = -1;
    private List<Member> list = new ArrayList<Member>();
    private DisplayImageOptions mOptions;

    /**
     * The list follows the map's iteration order, so a LinkedHashMap keeps departments in the
     * order they were inserted.
     */
    public ChoosedMemberAdapter(Context context, Map<Department, List<Member>> linkedHashMap) {
        mContext = context;
        sortData(linkedHashMap);

        // Unlike ChooseMemberAdapter, no loading image is set, and user_photo is used only for an
        // empty URI or a failed load.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageForEmptyUri(R.drawable.user_photo);
        builder.showImageOnFail(R.drawable.user_photo);
        mOptions = builder.build();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Concatenates the member lists in map iteration order without sorting; for example,
     * {A:[m1,m2], B:[m3]} gives [m1,m2,m3]. Duplicates across departments are kept, and the list
     * is cleared first so each call rebuilds it from scratch.
     */
    private void sortData(Map<Department, List<Member>> linkedHashMap) {
        Iterator<Map.Entry<Department, List<Member>>> iter = linkedHashMap.entrySet().iterator();
        list.clear();
        while (iter.hasNext()) {
            Map.Entry<Department, List<Member>> entry = iter.next();
            list.addAll(entry.getValue());
        }

    }

    /**
     * Removes only the first match by equals; if the member is absent, the list is unchanged but
     * the view is still notified.
     */
    public void deleteMemberNotify(Member member) {
        list.remove(member);
        super.notifyDataSetChanged();
    }

    /**
     * Appends at the end with no duplicate check; a later notifyDataChange rebuild drops members
     * added this way unless the map also holds them.
     */
    public void addMemberNotify(Member member) {
        list.add(member);
        super.notifyDataSetChanged();
    }

    public void notifyDataChange(Map<Department, List<Member>> linkedHashMap) {
        sortData(linkedHashMap);
        super.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller alter what
     * the adapter shows.
     */
    public ArrayList<Member> getList() {
        return (ArrayList<Member>) list;
    }

    Bitmap iconBitmap;

    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.e("chao", list.size() + "======membersize");
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_message_choice_top, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.user_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Selection is set on every bind because a recycled view may still be selected from
        // another position.
        if (position == selectIndex) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        // ImageManager reports whether it displayed anything; when it returns false, the
        // placeholder is set directly so the row never keeps a recycled avatar.
        boolean isDisplay = ImageManager.displayImage("", ((Member) getItem(position)).getAvatarUrl(), holder.mImage, mOptions);
        if (!isDisplay) {
            holder.mImage.setImageResource(R.drawable.user_photo);
        }
        return convertView;
    }


    /**
     * Only stores the index; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setSelectIndex(int i) {
        this.selectIndex = i;
    }

    private static class ViewHolder {
        private ImageView mImage;

    }
}
