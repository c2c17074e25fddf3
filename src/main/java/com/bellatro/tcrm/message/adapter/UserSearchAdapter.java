/*
 * Binds member search results to the same row layout used by the grouped member list: name, avatar
 * and a check image from member.isCheck. setList replaces the backing list and refreshes. The list
 * is used directly, so changes the caller makes to it show up on the next refresh.
 */
package com.bellatro.tcrm.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 成员搜索结果列表；每行以 Member 作 tag，点击交给 onSearchClickListener
 */
public class UserSearchAdapter extends BaseAdapter {

    /**
     * Read when each row is bound, so it must be set before results are shown. Rows bound earlier
     * keep the listener that was current then.
     */
    public View.OnClickListener onSearchClickListener;

    private Context context;
    private List<Member> list;
    private DisplayImageOptions userOptions;

    public UserSearchAdapter(Context context, List<Member> list) {
        this.context = context;
        this.list = list;
        // user_photo stands in while an avatar loads, when it fails, and for an empty URI. Loaded
        // images are cached in memory and on disk.
        userOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .showImageOnLoading(R.drawable.user_photo)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    public void setList(List<Member> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Member getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list and changes after setList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message_user, null);
        }
        Member member = getItem(position);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(member.getFullName());
        // The avatar path is prefixed with BASE_IMAGE_URL before loading.
        ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(),
                (ImageView) convertView.findViewById(R.id.user_civ), userOptions);
        ((ImageView) convertView.findViewById(R.id.cb)).setImageResource(
                member.isCheck ? R.drawable.choose_select : R.drawable.choose_normal);
        // Tag and listener are set on every bind, so a recycled row always carries the member it
        // currently shows.
        convertView.setTag(member);
        convertView.setOnClickListener(onSearchClickListener);
        return convertView;
    }
}
