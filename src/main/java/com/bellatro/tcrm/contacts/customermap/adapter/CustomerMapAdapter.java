/*
 * Binds CusMapModel entries, each holding a firm or a customer, into rows showing a name, an
 * address and a distance. A row whose model is selected expands a bottom action area with check
 * and guide buttons wired to the public listeners. It also passes its view to whichever
 * SelectChange callback the constructor received. The three public listeners must be assigned
 * before rows are bound, because getView hands them out at bind time. Item-area clicks carry the
 * row position and view as tags, and the action buttons carry the firm or customer object.
 */
package com.bellatro.tcrm.contacts.customermap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.customermap.model.CusMapModel;
import com.bellatro.tcrm.contacts.customermap.ui.ContactsMapActivity;
import com.bellatro.tcrm.contacts.customermap.ui.CusMapItemView;
import com.bellatro.tcrm.contacts.customermap.ui.FirmMapActivity;

import java.text.DecimalFormat;
import java.util.List;

public class CustomerMapAdapter extends BaseAdapter {

	List<CusMapModel> cusMaps;
	Context context;
	/**
	 * Only one of the two callbacks is set, depending on which constructor was used; the other
	 * stays null.
	 */
	ContactsMapActivity.SelectChange selectChange;
	FirmMapActivity.SelectChange selectChange2;
	public View.OnClickListener checkCusListener;
	public View.OnClickListener guideCusListener;
	public View.OnClickListener itemCusListener;
	private int height;

	public CustomerMapAdapter(Context context,  List<CusMapModel> cusMaps , ContactsMapActivity.SelectChange sc) {
		this.context = context;
		this.cusMaps = cusMaps;
		this.selectChange = sc;
	}

	public CustomerMapAdapter(Context context, List<CusMapModel> cusMaps, FirmMapActivity.SelectChange sc) {
		this.context = context;
		this.cusMaps = cusMaps;
		this.selectChange2 = sc;
	}

	/**
	 * Swaps the list reference and redraws. getCount calls size() on the new list, so it must not
	 * be null.
	 */
	public void setData(List<CusMapModel> cusMaps) {
		this.cusMaps = cusMaps;
		notifyDataSetChanged();
	}

	public void setBottomHeight(int height) {
		this.height = height;
	}
	
	@Override
	public int getCount() {
		return cusMaps.size();
	}

	@Override
	public CusMapModel getItem(int position) {
		return cusMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CusMapModel cusMap = getItem(position);
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// The layout's root must be a CusMapItemView, because getView casts convertView to
			// that type.
			convertView = View.inflate(context, R.layout.item_cusmap_view, null);
			holder.cusName = (TextView)convertView.findViewById(R.id.cusName);
			holder.cusAddress = (TextView)convertView.findViewById(R.id.cusAddress);
			holder.cusRange = (TextView)convertView.findViewById(R.id.cusRange);
			holder.bottom_layout = convertView.findViewById(R.id.bottom_layout);
			holder.devider_top = convertView.findViewById(R.id.devider_top);
			holder.devider_bottom = convertView.findViewById(R.id.devider_bottom);
			holder.checkCus = convertView.findViewById(R.id.checkCus);
			holder.guideToCus = convertView.findViewById(R.id.guideToCus);
			holder.checkCusTv = (TextView)convertView.findViewById(R.id.checkCusTv);
			holder.guideToCusTv = (TextView)convertView.findViewById(R.id.guideToCusTv);
			holder.selectView = convertView.findViewById(R.id.selectView);
			holder.itemLayout = convertView.findViewById(R.id.itemlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Range is shown as metres below 1000 as a whole number, so 850 gives "850m". From 1000 up
		// it is divided by 1000 and keeps up to two decimals, so 2000 gives "2km". DecimalFormat
		// rounds half-even by default.
		if (cusMap.getRange() < 1000) {
			DecimalFormat df = new DecimalFormat("###");
			String strDis = df.format(cusMap.getRange());
			holder.cusRange.setText(strDis + "m");
		} else {
			DecimalFormat df = new DecimalFormat("####.##");
			String strDis = df.format(cusMap.getRange() / 1000);
			holder.cusRange.setText(strDis + "km");
		}
		
		((CusMapItemView)convertView).setOnClickListener(checkCusListener , guideCusListener);
		// Button labels use firm wording when a firm is present, and customer wording otherwise.
		// They are left unchanged when both are null.
		if (cusMap.getFirm() != null) {
            holder.checkCusTv.setText(R.string.text_firm_map_check);
            holder.guideToCusTv.setText(R.string.text_firm_map_guide);
        } else if (cusMap.getCustomer() != null) {
            holder.checkCusTv.setText(R.string.text_cus_map_check);
            holder.guideToCusTv.setText(R.string.text_cus_map_guide);
		}

		// A selected row shows its top divider except at position 0, so the first row has no line
		// above it. The bottom area's topMargin is reset to 0 each time it is shown.
		if(cusMap.isSelect()) {
			if (position == 0) {
				holder.devider_top.setVisibility(View.GONE);
			} else {
				holder.devider_top.setVisibility(View.VISIBLE);
			}

			holder.devider_bottom.setVisibility(View.VISIBLE);
			holder.bottom_layout.setVisibility(View.VISIBLE);
			holder.selectView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.bottom_layout.getLayoutParams();
			param.topMargin = 0;
			holder.bottom_layout.setLayoutParams(param);
			
			// The buttons get listeners only while the row is selected. The else branch clears
			// them, so a collapsed recycled row does not respond.
			holder.checkCus.setOnClickListener(checkCusListener);
			holder.guideToCus.setOnClickListener(guideCusListener);
			// The callback runs on every bind of a selected row, not only when the selection
			// changes. It can therefore fire again while scrolling or after notifyDataSetChanged.
			if (selectChange != null) {
				selectChange.onChange((CusMapItemView)convertView);
			}
			if (selectChange2 != null) {
				selectChange2.onChange((CusMapItemView)convertView);
			}
		} else {
			holder.devider_top.setVisibility(View.GONE);
			holder.devider_bottom.setVisibility(View.GONE);
			holder.bottom_layout.setVisibility(View.GONE);
			holder.selectView.setVisibility(View.GONE);
			holder.checkCus.setOnClickListener(null);
			holder.guideToCus.setOnClickListener(null);
		}
		// The buttons are tagged with the firm or customer, so the shared listeners can tell which
		// entry was clicked.
		if (cusMap.getFirm() != null) {
            holder.checkCus.setTag(cusMap.getFirm());
            holder.guideToCus.setTag(cusMap.getFirm());
        } else if (cusMap.getCustomer() != null) {
            holder.checkCus.setTag(cusMap.getCustomer());
            holder.guideToCus.setTag(cusMap.getCustomer());
		}

		// The item area carries its position under tag_data and the whole row under tag_view, for
		// use by itemCusListener.
		holder.itemLayout.setTag(R.id.tag_data, position);
		holder.itemLayout.setTag(R.id.tag_view, convertView);
		holder.itemLayout.setOnClickListener(itemCusListener);
		if (cusMap.getFirm() != null) {
            holder.cusName.setText(cusMap.getFirm().getCompanyName());
            holder.cusAddress.setText(cusMap.getFirm().getCompanyAddress());
        } else if (cusMap.getCustomer() != null) {
            // The customer name is read from the chineseName field directly, not through a getter.
            holder.cusName.setText(cusMap.getCustomer().chineseName);
            holder.cusAddress.setText(cusMap.getCustomer().getCompanyAddress());
		}

		// The row itself carries the model under tag_data, separate from the holder stored in its
		// plain tag.
		convertView.setTag(R.id.tag_data, cusMap);
		return convertView;
	}

	class ViewHolder {
		TextView cusName;
		TextView cusAddress;
		TextView cusRange;
		View devider_top;
		View devider_bottom;

		View bottom_layout;
		View checkCus;
		View guideToCus;

		TextView checkCusTv;
		TextView guideToCusTv;

		View selectView;
		View itemLayout;
	}
}
