/*
 * Shows a project's remarks (BizRemark) as rows holding the remark text and its formatted update
 * time. The adapter keeps its own copy of the list. addAll replaces the contents rather than
 * appending, and reMove deletes one entry. Neither calls notifyDataSetChanged, so the caller must
 * refresh the list afterwards.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目备注适配器
 */
public class BizRemarkAdapter extends BaseAdapter {

    private static final String TAG = BizRemarkAdapter.class.getSimpleName();
    private Context mContext;
    private List<BizRemark> mBizRemarks = new ArrayList<BizRemark>();

    public BizRemarkAdapter(Context context, List<BizRemark> bizRemarks) {
        mContext = context;
        // Cleared and refilled so the adapter owns a private copy; later changes to the caller's
        // list do not show.
        mBizRemarks.clear();
        mBizRemarks.addAll(bizRemarks);
    }

    @Override
    public int getCount() {
        return mBizRemarks.size();
    }

    @Override
    public BizRemark getItem(int position) {
        return mBizRemarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_biz_remark, null);
            vh.remarks = (TextView) view.findViewById(R.id.biz_remark_content);
            vh.time = (TextView) view.findViewById(R.id.biz_remark_time);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        BizRemark remark = getItem(position);
        vh.remarks.setText(remark.getRemark());
        // The text comes from DateUtil.currentTimestamp applied to the remark's updateTime.
        String time = DateUtil.currentTimestamp(remark.updateTime);

        vh.time.setText(time);


        return view;
    }

    /**
     * Despite its name, it clears first, so after the call the list holds exactly the given
     * remarks.
     */
    public void addAll(List<BizRemark> bizRemarks) {
        mBizRemarks.clear();
        mBizRemarks.addAll(bizRemarks);
    }


    /**
     * List.remove(Object) matches by equals and deletes only the first match; a remark not in the
     * list leaves it unchanged.
     */
    public void reMove(BizRemark bizRemark) {
        mBizRemarks.remove(bizRemark);
    }


    private class ViewHolder {
        TextView remarks, time;
    }


}
