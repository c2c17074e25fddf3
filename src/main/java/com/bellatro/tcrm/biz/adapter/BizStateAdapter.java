/*
 * Backs a spinner of project states (BizState). The closed view shows only the state name.
 * Drop-down rows add a coloured number image and the 1-based position number. Both kinds of view
 * tag themselves with the state, so selection code can read it from the view. The list is held by
 * reference, not copied.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.systemConfig.BizState;

import java.util.List;

/**
 * 项目过滤状态
 */
public class BizStateAdapter extends BaseAdapter {

    private Context mContext;
    private List<BizState> mBizStates;
    private LayoutInflater mInflater;

    public BizStateAdapter(Context context, List<BizState> bizStates) {
        mContext = context;
        // Held by reference, so changes the caller makes to the list show up here on the next
        // redraw.
        mBizStates = bizStates;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mBizStates.size();
    }

    @Override
    public BizState getItem(int position) {
        return mBizStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.biz_state_status_spinner_row, parent, false);
            holder.numberIv = (ImageView) convertView.findViewById(R.id.circleImageView1);
            holder.numberTextTv = (TextView) convertView.findViewById(R.id.tvStateNumber);
            holder.textTv = (TextView) convertView.findViewById(R.id.text1);
            // The holder is stored under the key R.id.tel because the plain tag is overwritten
            // with the BizState on every bind.
            convertView.setTag(R.id.tel, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.tel);
        }

        BizState bizState = getItem(position);
        holder.textTv.setText(bizState.getName());
        convertView.setTag(bizState);
        holder.textTv.setTag(bizState);
        // Both the colour and the number come from the position, not from the state's id: position
        // 0 gives "1" and bizstateNumbercolorIds[0]. The array must therefore have at least as
        // many entries as the list.
        holder.numberIv.setImageResource(Constants.bizstateNumbercolorIds[position]);
        holder.numberTextTv.setText((position + 1) + "");
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            // The row layout's root must be a TextView, because both the inflated and the recycled
            // views are cast to one.
            text = (TextView) mInflater.inflate(R.layout.biz_state_spinner_row, parent, false);
        } else {
            text = (TextView) convertView;
        }

        BizState bizState = getItem(position);
        text.setText(bizState.getName());
        text.setTag(bizState);
        return text;
    }

    class Holder {
        TextView textTv;
        TextView numberTextTv;
        ImageView numberIv;
    }
}
