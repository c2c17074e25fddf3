/*
 * Shows a full-window list of FirmType groups below an anchor view, reusing the linkman type
 * layout and adapter. A header shows the total customer count across all groups. A row tap sends
 * the row position to Response and closes the popup. A tap on the outer layout closes it without a
 * result. The context must be an Activity for showPop.
 */
package com.bellatro.tcrm.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.firm.adapter.PopLinkmanTypeAdapter;
import com.bellatro.tcrm.firm.ui.FirmType;

import java.util.List;

public class CustomerSortPop extends PopupWindow {

	private Context context; 
	private View view;
	public CustomerSortPop(Context context, View view, List<FirmType> listFirmTypes, final Response response) {
		this.context = context;
		this.view  = view;
		
		View v = View.inflate(context, R.layout.pop_linkman_type, null);
		
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.choose_linkman_type_ll);
		ListView lv = (ListView) v.findViewById(R.id.linkman_type_lv);
		TextView countTv = (TextView) v.findViewById(R.id.count_tv);
		
		// Null customer lists count as zero. For example, groups holding 4, null and 1 customers
		// show 5, and an empty list shows 0.
		int c = 0;
		for(FirmType firmType : listFirmTypes) {
			if (firmType.getCustomer() != null) {
				c +=  firmType.getCustomer().size();
			}
			
		}
		
		// The all_ resource string is a format pattern filled with the count.
		countTv.setText(String.format(context.getString(R.string.all_), c));
		
		PopLinkmanTypeAdapter adapter = new PopLinkmanTypeAdapter(context, listFirmTypes);
		lv.setAdapter(adapter);
		
		
		ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// With a null Response, tapping a row leaves the popup open.
				if (response != null) {
					response.onResult(position);
					dismiss();
				}
			}
		});
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable gives the popup key input, such as back, while it is shown.
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		setOutsideTouchable(false);
		setContentView(v);
	}
	
	
	
	
	/**
	 * Drops down under the constructor's anchor view. It does nothing when the activity is
	 * finishing, which avoids attaching to a closing window.
	 */
	public void showPop() {
		if (!((Activity)context).isFinishing()) {
			super.showAsDropDown(view);
		}
	}
	
	
	
	/**
	 * Gets the adapter position of the tapped row, an index into the list given to the
	 * constructor.
	 */
	public interface Response{
		void onResult(int position);
	}

}
