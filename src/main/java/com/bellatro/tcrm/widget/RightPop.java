/*
 * Builds a drop-down menu under an anchor view on each showPop call. It inflates one row per item
 * string into the popup's container. Tapping a row dismisses the popup and reports that row's
 * index to Response.
 */
package com.bellatro.tcrm.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.tcrm.R;

/**
 * 标题栏右侧按钮下方弹出的菜单：点一项后关闭菜单，并把该项的位置交给 Response
 */
public class RightPop {

	/**
	 * Receives the 0-based index of the tapped item in the items array.
	 */
	public interface Response {
		void onResult(int position);
	}

	private final Context mContext;
	private final View mAnchor;
	private final String[] mItems;
	private final Response mResponse;

	public RightPop(Context context, View anchor, String[] items, Response response) {
		mContext = context;
		mAnchor = anchor;
		mItems = items;
		mResponse = response;
	}

	public void showPop() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent because the PopupWindow becomes the root; both popup
		// dimensions wrap the content.
		View content = inflater.inflate(R.layout.pop_right, null);
		LinearLayout container = (LinearLayout) content.findViewById(R.id.pop_right_ll);
		// The last argument makes the popup focusable so it receives key and touch input.
		final PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < mItems.length; i++) {
			// Copied to a final local so each row's listener reports its own index.
			final int position = i;
			View itemView = inflater.inflate(R.layout.pop_right_item, container, false);
			TextView text = (TextView) itemView.findViewById(R.id.pop_right_item_tv);
			text.setText(mItems[i]);
			itemView.setBackgroundResource(R.drawable.right_pop_bg_selector);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the callback, so a callback that opens another
					// screen or popup does not find this one still showing.
					pop.dismiss();
					if (mResponse != null) {
						mResponse.onResult(position);
					}
				}
			});
			container.addView(itemView);
		}
		// A transparent background drawable lets outside touches and the back key dismiss the
		// popup on older platform versions.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(mAnchor);
	}
}
