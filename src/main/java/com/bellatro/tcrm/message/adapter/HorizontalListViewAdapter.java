/*
 * Shows one avatar per selected member. A view is inflated only when none is offered for reuse,
 * and the default photo is used for an empty URI, a failed load or a false result from
 * ImageManager.
 */
package com.bellatro.tcrm.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 已选成员的头像横条；直接使用调用者的已选列表，列表变化后由调用者通知刷新
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Member> list;
    /**
     * The options are built once and reused for every row. Images are cached in memory and on
     * disk.
     */
    private DisplayImageOptions mOptions;

    public HorizontalListViewAdapter(Context context, ArrayList<Member> list) {
        this.mContext = context;
        this.list = list;
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public int getCount() {
        // The list is read on each call, so the count always follows the caller's list at the time
        // the view asks.
        return list.size();
    }

    @Override
    public Member getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves when members are added or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_message_choice_top, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.user_icon);
        // When ImageManager.displayImage returns false, the default photo is set here. This way a
        // reused row does not keep the previous member's picture.
        if (!ImageManager.displayImage("", getItem(position).getAvatarUrl(), image, mOptions)) {
            image.setImageResource(R.drawable.user_photo);
        }
        return convertView;
    }
}
