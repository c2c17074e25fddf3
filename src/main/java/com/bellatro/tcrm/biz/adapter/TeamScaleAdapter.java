/*
 * Feeds a list of team-size strings to a spinner or list, with one biz_state_spinner_row TextView
 * per entry. The caller's list is used as is, positions serve as ids, and each row shows the
 * string and carries it as its tag.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;

import java.util.List;

/***
 * 团队规模选择器对应的Adapter
 *
 */
public class TeamScaleAdapter extends BaseAdapter {


    private Context mContext;
    private List<String> mTeamScales;

    private LayoutInflater mInflater;

    public TeamScaleAdapter(Context context, List<String> teamScales) {
        this.mContext = context;
        this.mTeamScales = teamScales;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTeamScales.size();
    }

    @Override
    public String getItem(int position) {
        return mTeamScales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView text = null;
        // The recycled view is cast straight to TextView, so the row layout's root must be a
        // TextView.
        if (convertView == null) {
            text = (TextView) mInflater.inflate(R.layout.biz_state_spinner_row, parent, false);
        } else {
            text = (TextView) convertView;
        }
        String teamscale = getItem(position);
        text.setText(teamscale);
        // Tagging the row with its string lets a click handler read the choice without the
        // adapter.
        text.setTag(teamscale);
        return text;
    }
}
