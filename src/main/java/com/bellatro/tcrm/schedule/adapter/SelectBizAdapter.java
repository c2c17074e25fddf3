/*
 * Backs a list where the user ticks up to five Biz entries. The adapter keeps its own copy of the
 * entries. getView inflates each row once and caches its views in a ViewHolder stored as the row's
 * tag. Each bind puts the row's Biz on the row layout, so the one shared click listener can read
 * it back, flip its selected flag and redraw the list, unless five entries are already selected.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相关业务列表
 */
public class SelectBizAdapter extends BaseAdapter {

    private Context mContext;
    private List<Biz> mBizs;


    public SelectBizAdapter(Context context, List<Biz> mBizs) {
        // The adapter works on its own list, so later adds or clears don't alter the caller's
        // list; a null argument gives an empty adapter.
        this.mBizs = new ArrayList<>();
        this.mContext = context;
        if (mBizs != null)
            this.mBizs.addAll(mBizs);
    }

    /**
     * Null lists are ignored, and nothing is redrawn here, so callers must call
     * notifyDataSetChanged afterwards for the rows to show.
     */
    public void addAll(List<Biz> members) {
        if (members != null)
            this.mBizs.addAll(members);
    }

    public void add(Biz member) {
        if (member != null)
            mBizs.add(member);
    }

    public void clear() {
        mBizs.clear();
    }

    /**
     * Returns the internal list itself, so callers can read the selected flags, and any change
     * made to it changes the adapter.
     */
    public List<Biz> getAll() {
        return mBizs;
    }

    @Override
    public int getCount() {
        return mBizs.size();
    }

    @Override
    public Biz getItem(int position) {
        return mBizs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they don't stay with an entry when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // holder kept in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_biz, null);
            holder.mItemView = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.mImgSelect = (ImageView) convertView.findViewById(R.id.img_select);
            holder.mTvBizName = (TextView) convertView.findViewById(R.id.tv_biz_name);
            holder.mImgSplitLine = (ImageView) convertView.findViewById(R.id.include_split_line);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bindData(position);
        return convertView;
    }

    /**
     * 点击事件 选中/不选中
     */
    private final View.OnClickListener selectOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current selections are counted before the flag changes. With five selected,
            // tapping a sixth shows the toast, while tapping one of the five deselects it and
            // leaves four.
            int selectCount = 0;
            // 已经选择的业务的数量
            for (Biz biz : mBizs) {
                if (biz.isSelect())
                    selectCount++;
            }
            Biz biz = (Biz) v.getTag();
            if (biz.isSelect() || selectCount < 5) {
                biz.setSelect(!biz.isSelect());
                notifyDataSetChanged();
            } else {
                Toast.makeText(mContext, "最多关联五个业务", Toast.LENGTH_SHORT).show();
            }
        }
    };


    class ViewHolder {
        public LinearLayout mItemView;
        public ImageView mImgSelect;
        public ImageView mImgSplitLine;
        public TextView mTvBizName;

        public void bindData(int position) {
            Biz biz = getItem(position);

            mTvBizName.setText(biz.getName());
            // The Biz goes on the row layout so the shared listener can tell which entry was
            // tapped.
            mItemView.setTag(biz);
            mItemView.setOnClickListener(selectOnClickListener);
            mImgSelect.setImageResource(biz.isSelect() ? R.drawable.choose_select : R.drawable.choose_normal);
            // Both branches set every property, because a recycled row may come from the other
            // kind; rows with an empty id also get the app background and no divider.
            if (StringUtils.isEmpty(biz.id)) {
                // 没有 id 的条目不显示选择框
                mImgSelect.setVisibility(View.GONE);
                mItemView.setBackgroundResource(R.color.app_bgcolor);
                mImgSplitLine.setVisibility(View.GONE);
                mImgSplitLine.setPadding(0, 0, 0, 0);
            } else {
                mImgSelect.setVisibility(View.VISIBLE);
                mItemView.setBackgroundResource(R.color.white);
                mImgSplitLine.setVisibility(View.VISIBLE);
                mImgSplitLine.setPadding(DisplayUtil.dip2px(15), 0, 0, 0);
            }
        }

    }
}
