/*
 * Backs the address list of the map picker and tracks which single row is checked.
 * setAddressResults and clearAddress replace the list contents and refresh the rows.
 * updateCurrentSelectAddress moves the checked flag between items and records curSelectPos, which
 * getCurSelectAddress reads back. getView recycles rows through a ViewHolder, styles each row from
 * its item's checked flag, and tags the checkbox with its row view and position. The shared click
 * listener reads those tags and passes them to MapAdressView.itemClicked. The checkbox is hidden
 * whenever MapAdressView reports search mode.
 */
package com.bellatro.tcrm.views.mapadress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.views.mapadress.customview.MapAdressView;

import java.util.ArrayList;
import java.util.List;

public class LocAdressAdapter extends BaseAdapter {
    List<AddressResult> addressResults = new ArrayList<AddressResult>();
    /**
     * -1 means no row is selected; getCurSelectAddress and updateCurrentSelectAddress both test
     * for it.
     */
    private int curSelectPos = -1;
    LayoutInflater inflater;
    MapAdressView mapAddress;
    private Context context;

    /**
     * One listener serves every row. It reads the row view and position from tags refreshed in
     * getView, so it stays correct when rows are recycled.
     */
    View.OnClickListener itemCheckClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View itemView = (View) v.getTag(R.id.tag_view);
            int pos = (Integer) v.getTag(R.id.tag_data);
            mapAddress.itemClicked(itemView, pos);
        }
    };
    public LocAdressAdapter(Context context, MapAdressView mapAddress) {
        inflater = LayoutInflater.from(context);
        this.mapAddress= mapAddress;
        this.context = context;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not alter the rows shown.
     */
    public void setAddressResults(List<AddressResult> list){
        addressResults.clear();
        addressResults.addAll(list);
        notifyDataSetChanged();
    }
    public void clearAddress(){
        addressResults.clear();
        notifyDataSetChanged();
    }

    /**
     * Only records the position; unlike updateCurrentSelectAddress, it changes no item's checked
     * flag and does not refresh the list.
     */
    public void setCurSelectPos(int curSelectPos) {
        this.curSelectPos = curSelectPos;
    }

    public AddressResult getCurSelectAddress() {
        // Returns null when no position is recorded or the list is empty.
        if (curSelectPos != -1&&addressResults.size()!=0){
            return addressResults.get(curSelectPos);
        }
        return null;
    }

    /**
     * Does nothing when the position is unchanged. Otherwise it unchecks the old item, checks the
     * new one and refreshes once; moving from 2 to 5 unchecks item 2, checks item 5 and leaves
     * curSelectPos at 5. newSelectPos must be a valid index.
     */
    public void updateCurrentSelectAddress(int newSelectPos){
        if (curSelectPos != newSelectPos) {
            // deselect
            if (curSelectPos != -1) {
                addressResults.get(curSelectPos).setChecked(false);
            }
            // select
            addressResults.get(newSelectPos).setChecked(true);
            // set current select pos
            curSelectPos = newSelectPos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return addressResults.size();
    }

    @Override
    public AddressResult getItem(int position) {
        return addressResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only for a newly inflated row; a recycled row reuses the holder kept
        // in its untagged slot.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_address, parent, false);
            holder.textAdress = (TextView) view.findViewById(R.id.txt_address);
            holder.textName = (TextView) view.findViewById(R.id.txt_name);
            holder.cbAddress = (CheckBox) view.findViewById(R.id.cb_address);
            holder.iconAdress = (ImageView) view.findViewById(R.id.loc_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AddressResult ar = getItem(position);
        // Both branches set the same three properties, because a recycled row may still show the
        // other state.
        if (ar.isChecked()) {
            holder.textName.setTextColor(context.getResources().getColor(R.color.text_light_green_color));
            holder.iconAdress.setImageResource(R.drawable.icon_loc);
            holder.cbAddress.setButtonDrawable(R.drawable.choose_select);
        } else {
            holder.textName.setTextColor(context.getResources().getColor(R.color.text_dark_color));
            holder.iconAdress.setImageResource(R.drawable.icon_loc_g);
            holder.cbAddress.setButtonDrawable(R.drawable.choose_normal);
        }

        // The keyed tag holds the bound item, separate from the untagged slot that holds the
        // holder.
        view.setTag(R.id.item_layout, ar);
        // Rebinding overwrites these tags, so a recycled checkbox reports its current row and
        // position rather than the old ones.
        holder.cbAddress.setTag(R.id.tag_view, view);
        holder.cbAddress.setTag(R.id.tag_data, position);
        holder.cbAddress.setOnClickListener(itemCheckClick);

        holder.textAdress.setText(ar.getAddress());
        holder.textName.setText(ar.getName());
        // Visibility is set in both cases, again because recycled rows keep their last state.
        if (mapAddress.isSearch()){
            holder.cbAddress.setVisibility(View.GONE);
        }else{
            holder.cbAddress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Caches the four child views found once per inflated row.
     */
    class ViewHolder {
        TextView textName;
        TextView textAdress;
        CheckBox cbAddress;
        ImageView iconAdress;
    }
}
