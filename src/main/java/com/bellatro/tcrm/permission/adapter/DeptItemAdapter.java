/*
 * Shows a list of departments as title rows whose style depends on position. The first row has no
 * arrow, the last row uses text_green_color with a gray arrow, and the rows in between use light
 * green text with a green arrow. Every row shares one click listener and carries its position as a
 * tag.
 */
package com.bellatro.tcrm.permission.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.permission.model.Department;

import java.util.List;

public class DeptItemAdapter extends BaseAdapter {

    private Context context;
    private List<Department> list;
    private View.OnClickListener deptItemOnClick;

    public DeptItemAdapter(Context context, List<Department> list, View.OnClickListener deptItemOnClick) {
        this.context = context;
        this.list = list;
        this.deptItemOnClick = deptItemOnClick;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Department getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Department depart = getItem(position);
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dept_item, null);
            holder = new Holder();
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A one-item list makes position 0 both first and last, so it gets no arrow and the
        // last-row green. With three items: row 0 has no arrow and light green text, row 1 has a
        // green arrow and light green text, and row 2 has a gray arrow and green text.
        if (position == 0 && position == list.size() - 1) {
            holder.arrowIv.setVisibility(View.GONE);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_green_color));
        } else if (position == 0) {
            holder.arrowIv.setVisibility(View.GONE);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_light_green_color));
        } else if (position == list.size() - 1) {
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.arrowIv.setImageResource(R.drawable.arrow_right_gray);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_green_color));
        } else {
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.arrowIv.setImageResource(R.drawable.arrow_right_green);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_light_green_color));
        }

        holder.titleTv.setText(depart.deptName);

        // The position is stored on the row view itself under the R.id.title_tv key, not on the
        // title view, so the listener has to read it from the clicked row with that same key.
        convertView.setTag(R.id.title_tv, position);
        convertView.setOnClickListener(deptItemOnClick);

        return convertView;
    }

    private class Holder {
        ImageView arrowIv;
        TextView titleTv;
    }

}
