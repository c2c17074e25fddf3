/*
 * Lists FieldAddressResult entries, each with an address, a position time and a source, and marks
 * one checked entry with an icon and highlight colors. The selection lives in two places that must
 * agree: the index curSelectPos and each item's checked flag. updateCurrentSelectAddress keeps
 * these in step, but setCurSelectPos changes only the index, while getView styles rows from the
 * flag alone. Rows are numbered in reverse, so the first item gets the highest number.
 */
package com.bellatro.tcrm.contacts.customermap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.customermap.model.FieldAddressResult;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.List;

public class FieldAdressAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<FieldAddressResult> addressResults;

    private Context context;
    /**
     * -1 means nothing is selected; any other value is an index into addressResults.
     */
    private int curSelectPos = -1;

    public FieldAdressAdapter(Context ctx, int curSelect,
                              List<FieldAddressResult> ar) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        curSelectPos = curSelect;
        addressResults = ar;
    }

    /**
     * Clears the caller's list in place, since it is held by reference. curSelectPos is reset
     * to -1, so nothing is selected afterwards.
     */
    public void clearAddress() {
        addressResults.clear();
        curSelectPos = -1;

        notifyDataSetChanged();
    }

    /**
     * Changes only the index. No item's checked flag changes, and the list is not redrawn.
     */
    public void setCurSelectPos(int curSelect) {
        this.curSelectPos = curSelect;
    }

    public FieldAddressResult getCurSelectAddress() {
        // Returns null when nothing is selected or the list is empty. Otherwise curSelectPos must
        // lie within the list.
        if (curSelectPos != -1 && addressResults.size() != 0) {
            return addressResults.get(curSelectPos);
        } else {
            return null;
        }
    }

    public void updateCurrentSelectAddress(int selectIndex) {

        // Choosing the index that is already selected does nothing. Otherwise the old item is
        // unchecked (skipped when the index is -1), the new one is checked and the list is
        // redrawn. selectIndex must be a valid position.
        if (curSelectPos != selectIndex) {
            if (curSelectPos != -1) {
                addressResults.get(curSelectPos).setChecked(false);
            }

            addressResults.get(selectIndex).setChecked(true);
            curSelectPos = selectIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, although the other methods assume the list is not
        // null.
        return addressResults != null ? addressResults.size() : 0;
    }

    @Override
    public FieldAddressResult getItem(int position) {
        return addressResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it; the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.item_address_field, parent,
                    false);

            holder.textAdress = (TextView) convertView
                    .findViewById(R.id.txt_address);
            holder.textNumber = (TextView) convertView
                    .findViewById(R.id.txt_number);
            holder.textTime = (TextView) convertView
                    .findViewById(R.id.txt_time);
            holder.textSource = (TextView) convertView
                    .findViewById(R.id.txt_source);

            holder.iconAdress = (ImageView) convertView
                    .findViewById(R.id.loc_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FieldAddressResult ar = getItem(position);
        if (ar.isChecked()) {
            holder.iconAdress.setVisibility(View.VISIBLE);
            holder.textNumber.setTextColor(context.getResources().getColor(R.color.white));
            holder.textAdress.setTextColor(context.getResources().getColor(R.color.main_tab_text_select));
        } else {
            holder.iconAdress.setVisibility(View.GONE);
            holder.textNumber.setTextColor(context.getResources().getColor(R.color.lightgray));
            holder.textAdress.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Numbers count down: with 5 items, position 0 shows 5 and position 4 shows 1.
        holder.textNumber.setText(String.valueOf(addressResults.size() - position));
        holder.textTime.setText(DateUtil.formatToMillDate(ar.getPositionTime()));
        holder.textAdress.setText(ar.getAddress());
        holder.textSource.setText(ar.getSourceType());

        return convertView;
    }

    class ViewHolder {
        TextView textAdress;
        TextView textNumber;
        TextView textTime;
        TextView textSource;

        ImageView iconAdress;
    }

}
