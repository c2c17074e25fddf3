/*
 * BaseAdapter over a caller-owned list of CheckinType, showing each name in a customer_type_item
 * row. Rows are reused through convertView. Each getView call rewrites the row's position tag and
 * click listener, so a recycled row reports its current position to the one shared listener.
 */
package com.bellatro.tcrm.checkin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.checkin.scenes.CheckinType;

import java.util.List;

/**
 * 签到类型列表；每行以 R.id.text1 标记其位置，点击交给调用者的监听
 */
public class CheckinTypeAdapter extends BaseAdapter {

    private Context context;
    private List<CheckinType> list;
    private View.OnClickListener onClickListener;

    public CheckinTypeAdapter(Context context, List<CheckinType> list, View.OnClickListener onClickListener) {
        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // Reads the caller's list on every call, so changes to it show after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public CheckinType getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions stand in as ids, since CheckinType ids are strings.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.customer_type_item, null);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.text1);
        nameTv.setText(getItem(position).getName());
        // Rewritten on every bind, so a recycled row carries its new position and not the one it
        // was created for.
        convertView.setTag(R.id.text1, position);
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }
}
