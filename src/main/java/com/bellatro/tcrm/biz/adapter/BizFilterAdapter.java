/*
 * Shows an array of strings as single-line CheckedTextView rows, such as filter choices. Each
 * row's check-mark drawable is picked when the row is inflated: it is the resource given to the
 * constructor when that is above zero, and list_choice_indicator_single otherwise. The adapter
 * itself never sets the checked state.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.bellatro.tcrm.R;

/**
 * 状态过滤
 */
public class BizFilterAdapter extends BaseAdapter {

    private static final String TAG = BizFilterAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Used as given, not copied; getCount is its length.
     */
    private String[] mTimes;
    private int mCheckMark;

    public BizFilterAdapter(Context context, String[] times) {
        // Passing 0 selects the default single-choice indicator.
        this(context, times, 0);
    }


    public BizFilterAdapter(Context context, String[] times, int checkMark) {
        mContext = context;
        mTimes = times;
        mCheckMark = checkMark;
    }

    @Override
    public int getCount() {
        return mTimes.length;
    }

    @Override
    public String getItem(int position) {
        return mTimes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_biz_filter, null);
            holder.textView = (CheckedTextView) convertView.findViewById(R.id.text1);
            // Set only on inflation; recycled rows keep it, which is correct because mCheckMark
            // never changes after construction.
            if(mCheckMark > 0){
                holder.textView.setCheckMarkDrawable(mCheckMark);
            }else{
                holder.textView.setCheckMarkDrawable(R.drawable.list_choice_indicator_single);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String time = getItem(position);
        holder.textView.setText(time);

        return convertView;
    }

    private class ViewHolder {
        CheckedTextView textView;
    }
}
