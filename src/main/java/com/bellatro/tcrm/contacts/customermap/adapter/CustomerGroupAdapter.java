/*
 * Supplies one list row per CustomerGroup, showing its city and count, and highlights the row
 * whose city equals the selected city string. The selected city is set in the constructor and can
 * be changed with setSelectCity. getView compares against it on every bind, but setSelectCity does
 * not refresh the list itself, so the caller must call notifyDataSetChanged afterwards. Each bound
 * row carries its CustomerGroup under the tag_data key.
 */
package com.bellatro.tcrm.contacts.customermap.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.customermap.model.CustomerGroup;

import java.util.List;

public class CustomerGroupAdapter extends BaseAdapter {

	List<CustomerGroup> customerGroups;
	Context context;
	/**
	 * City of the highlighted row. Null highlights no row, because getView checks for null before
	 * comparing.
	 */
	String city; 
	
	public CustomerGroupAdapter(Context context , List<CustomerGroup> customerGroups , String city) {
		this.customerGroups = customerGroups;
		this.context = context;
		this.city = city;
	}
	
	public void setSelectCity(String city) {
		this.city = city;
	}
	
	@Override
	public int getCount() {
		return customerGroups.size();
	}

	@Override
	public CustomerGroup getItem(int position) {
		return customerGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerGroup model = getItem(position);
		ViewHolder holder = null;
		// A new row is inflated and its children are looked up once. A recycled row reuses the
		// holder kept in its plain tag, which is separate from the tag_data keyed tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_cusgroup, null);
			holder.bg = convertView.findViewById(R.id.item_cusgroup_bg);
			holder.city = (TextView)convertView.findViewById(R.id.city);
			holder.count = (TextView)convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set the same properties: background, padding, divider drawable and both
		// text colors. This way a recycled row never keeps the look of the position it showed
		// before.
		if(city != null && city.equals(model.getCity())) {
			holder.bg.setBackgroundResource(R.drawable.long_green_btn_bg);
			// Padding is reset to zero after the background change, since setting a background
			// resource can apply the drawable's own padding.
			holder.bg.setPadding(0, 0, 0, 0);
			Drawable draw = context.getResources().getDrawable(R.drawable.white_devider_shape);
			// setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken
			// from the drawable's minimum size.
			draw.setBounds(0 , 0 , draw.getMinimumWidth() , draw.getMinimumHeight());
			holder.count.setCompoundDrawables(draw, null, null, null);
			holder.city.setTextColor(context.getResources().getColor(R.color.white));
			holder.count.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.bg.setBackgroundResource(R.drawable.long_white_btn_bg);
			holder.bg.setPadding(0, 0, 0, 0);
			Drawable draw = context.getResources().getDrawable(R.drawable.gray_devider_shape);
			draw.setBounds(0 , 0 , draw.getMinimumWidth() , draw.getMinimumHeight());
			holder.count.setCompoundDrawables(draw, null, null, null);
			holder.city.setTextColor(context.getResources().getColor(R.color.text_dark_color));
			holder.count.setTextColor(context.getResources().getColor(R.color.gray));
		}
		
		holder.city.setText(model.getCity());
		// Appending an empty string hands setText a CharSequence, so an int is never read as a
		// string resource id.
		holder.count.setText(model.getCount() + "");
		// Lets code that holds only the row view get back its CustomerGroup.
		convertView.setTag(R.id.tag_data, model);
		return convertView;
	}

	public class ViewHolder {
		View bg;
		TextView city;
		TextView count;
	}
}
