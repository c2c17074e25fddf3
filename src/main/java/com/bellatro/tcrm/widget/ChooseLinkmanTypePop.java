/*
 * Shows a full-window list of FirmType groups anchored below a given view, headed by a count of
 * all customers across the groups. The adapter renders the same list the count was computed from.
 * Tapping a row reports its position through Response and closes the popup, while tapping the
 * outer layout only closes it. showPop needs an Activity context.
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

public class ChooseLinkmanTypePop extends PopupWindow {

	private Context context; 
	private View view;
	public ChooseLinkmanTypePop(Context context, View view, List<FirmType> linkmanTypeList, final Response response) {
		this.context = context;
		this.view  = view;
		
		View v = View.inflate(context, R.layout.pop_linkman_type, null);
		
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.choose_linkman_type_ll);
		ListView lv = (ListView) v.findViewById(R.id.linkman_type_lv);
		TextView countTv = (TextView) v.findViewById(R.id.count_tv);
		
		// Sums each group's customer list size, and a group whose list is null adds nothing. For
		// example, groups of 2, null and 3 give 5, and an empty list gives 0.
		int c = 0;
		for(FirmType firmType : linkmanTypeList) {
			if (firmType.getCustomer() != null) {
				c +=  firmType.getCustomer().size();
			}
			
		}
		
		// The all_ string is used as a format pattern that takes the total count.
		countTv.setText(String.format(context.getString(R.string.all_), c));
		
		PopLinkmanTypeAdapter adapter = new PopLinkmanTypeAdapter(context, linkmanTypeList);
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
				// Without a Response, a row tap does nothing and the popup stays open.
				if (response != null) {
					response.onResult(position);
					dismiss();
				}
			}
		});
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input, such as back, while it shows.
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		setOutsideTouchable(false);
		setContentView(v);
	}
	
	
	
	
	/**
	 * Drops down below the anchor view given to the constructor, and does nothing if the activity
	 * is finishing.
	 */
	public void showPop() {
		if (!((Activity)context).isFinishing()) {
			super.showAsDropDown(view);
		}
	}
	
	
	
	/**
	 * Receives the tapped row's adapter position, an index into the list passed to the
	 * constructor.
	 */
	public interface Response{
		void onResult(int position);
	}

}
