/*
 * A list adapter that shows a mix of departments and members, all typed as DepartStaff, and varies
 * each row by the selection mode passed in as chooseType. getView reuses a cached Holder and picks
 * which widgets show through showDeptNoRb or showDeptHasRb, both of which call showView. It then
 * sets the check icon from isCheck, tags that icon with the row position and attaches the shared
 * click listener. Last, setView fills the name and the picture. The list is kept by reference, so
 * the caller's edits show after notifyDataSetChanged.
 */
package com.bellatro.tcrm.permission.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChooseMemberAdapter extends BaseAdapter {

    public static final int CHOOSE_TYPE_SINGLE = 0;                 //0是选择单个人
    public static final int CHOOSE_TYPE_ONLY_MEMBER = 1;            //1是选择批量人
    public static final int CHOOSE_TYPE_MEMBER_AND_DEPT = 2;        //2是选择人员和部门时

    private Context context;
    private List<DepartStaff> list;
    /**
     * Expected to be one of the three constants above; any other value skips both visibility
     * helpers, so a recycled row keeps the check and arrow visibility of the row it last showed.
     */
    private int chooseType;
    /**
     * One listener serves every row's check icon; it can find which row was tapped from the
     * R.id.tag_index tag that getView puts on the icon.
     */
    private View.OnClickListener onClick;
    private DisplayImageOptions user_options;
    private DisplayImageOptions dept_options;

    public ChooseMemberAdapter(Context context, List<DepartStaff> list, int chooseType, View.OnClickListener onClick) {
        this.context = context;
        this.list = list;
        this.chooseType = chooseType;
        this.onClick = onClick;

        // Member avatars show user_photo while loading, on an empty URI and on failure, and the
        // images are cached on disk and in memory.
        user_options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .showImageOnLoading(R.drawable.user_photo)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

        // setView passes a null URI for departments, so the empty-URI drawable choose_member_dept
        // is the picture every department row shows.
        dept_options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.choose_member_dept)
                .showImageOnFail(R.drawable.choose_member_dept)
                .showImageOnLoading(R.drawable.choose_member_dept)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DepartStaff getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.e("chao", "刷新");
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.choose_member_item, null);
            holder = new Holder();
            holder.cb = (ImageView) convertView.findViewById(R.id.cb);
            holder.contentLl = (LinearLayout) convertView.findViewById(R.id.content_ll);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.countTv = (TextView) convertView.findViewById(R.id.count_tv);
            holder.departNameTv = (TextView) convertView.findViewById(R.id.departname_tv);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
            holder.userCiv = (CircleImageView) convertView.findViewById(R.id.user_civ);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        DepartStaff ds = getItem(position);
        // Single and batch modes share showDeptNoRb: department rows hide the check icon with
        // INVISIBLE, which keeps its space, while member rows show it. Member-and-dept mode shows
        // the icon on every row, so departments can be checked too.
        switch (chooseType) {
            case CHOOSE_TYPE_SINGLE:
                showDeptNoRb(holder, ds);
                break;
            case CHOOSE_TYPE_ONLY_MEMBER:
                showDeptNoRb(holder, ds);
                break;
            case CHOOSE_TYPE_MEMBER_AND_DEPT:
                showDeptHasRb(holder, ds);
                break;
        }

        // The tag is rewritten on every bind because a recycled view may still carry the position
        // of a different row.
        holder.cb.setTag(R.id.tag_index, position);
        holder.cb.setOnClickListener(onClick);

        // A null item skips the icon update and leaves whatever image the recycled view held.
        if (ds != null) {
            if (ds.isCheck) {
                holder.cb.setImageResource(R.drawable.choose_select);
            } else {
                holder.cb.setImageResource(R.drawable.choose_normal);
            }
        }

        setView(holder, ds);

        return convertView;
    }

    /**
     * View.setBackground needs API level 16, which is why the NewApi lint check is suppressed
     * here.
     */
    @SuppressLint("NewApi")
    private void setView(Holder holder, DepartStaff ds) {
        // The background is cleared on every bind, before either branch runs, so recycled views
        // start without one.
        holder.userCiv.setBackground(null);
        if (ds instanceof Department) {
            Department d = (Department) ds;
            holder.nameTv.setText(d.deptName);
            ImageLoader.getInstance().displayImage(null, holder.userCiv, dept_options);
            // member_count is a long, and appending an empty string turns it into display text,
            // for example 12 becomes "12".
            holder.countTv.setText(d.member_count + "");
            holder.departNameTv.setVisibility(View.GONE);
        } else if (ds instanceof Member) {
            Member m = (Member) ds;
            holder.nameTv.setText(m.getName());
            holder.departNameTv.setVisibility(View.VISIBLE);
            holder.departNameTv.setText(m.getDepart().deptName);
            // The avatar path is appended straight onto BASE_IMAGE_URL with no separator added, so
            // the stored path must already fit onto that base.
            ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl(), holder.userCiv, user_options);
        }
    }

    private void showDeptNoRb(Holder holder, DepartStaff ds) {
        showView(holder, ds);

        if (ds instanceof Department) {
            holder.cb.setVisibility(View.INVISIBLE);
        } else if (ds instanceof Member) {
            holder.cb.setVisibility(View.VISIBLE);
        }
    }

    private void showDeptHasRb(Holder holder, DepartStaff ds) {
        showView(holder, ds);
        holder.cb.setVisibility(View.VISIBLE);
    }

    /**
     * Only departments show the member count and the drill-in arrow; member rows remove both with
     * GONE so they take up no space.
     */
    private void showView(Holder holder, DepartStaff ds) {
        if (ds instanceof Department) {
            holder.countTv.setVisibility(View.VISIBLE);
            holder.arrowIv.setVisibility(View.VISIBLE);
        } else if (ds instanceof Member) {
            holder.countTv.setVisibility(View.GONE);
            holder.arrowIv.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the findViewById lookups for one inflated row; getView stores it as the row view's
     * tag.
     */
    public class Holder {
        public ImageView cb;
        public LinearLayout contentLl;
        public TextView nameTv;
        public TextView countTv;
        public TextView departNameTv;
        public ImageView arrowIv;
        public CircleImageView userCiv;
    }

}
