/*
 * Shows a list dialog with a title and one button per item, fed by either a plain String array or
 * a SpannableString array. The inner adapter uses arr when it is non-null and spanarr otherwise,
 * for both the count and each row. A tap on any row hands that row's text to the callback set with
 * setOnItemClick. The dialog closes itself when it is re-created from saved state.
 */
package com.bellatro.tcrm.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.R;

/**
 * 这是列表形式的dilog
 * 
 */
public class CustomDialogFragment extends DialogFragment{

	TextView txt_title;
	ListView list_select;
	String title;
	String[] arr;
	SpannableString[] spanarr;
	onItemClick itemClick;
	
	/**
	 * The framework re-creates the dialog with this constructor when the activity is rebuilt. The
	 * items and the click callback are not kept, so that dialog closes at once (see onCreate).
	 */
	public CustomDialogFragment() {
		this(null, new String[0]);
	}

	public CustomDialogFragment(String title, String[] arr) {
		this.title = title;
		this.arr = arr;
	}
	
	public CustomDialogFragment(String title, SpannableString[] spanarr) {
		this.title = title;
		this.spanarr = spanarr;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the framework re-created the fragment through the no-argument
		// constructor, so it holds an empty list and no callback.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestWindowFeature has to run before the dialog's content is set, so it comes before
		// anything else here.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_custom_fragment, container);
		txt_title = (TextView) view.findViewById(R.id.txt_dialog_title);
		txt_title.setText(title);
		list_select = (ListView) view.findViewById(R.id.list_dialog_select);
		list_select.setAdapter(new DialogAdapter());
		// Color 0 is fully transparent, so only the inflated layout's own background shows around
		// the list.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return view;
	}
	
	public void setOnItemClick(onItemClick itemClick) {
		this.itemClick = itemClick;
	}
	
	class DialogAdapter extends BaseAdapter implements View.OnClickListener{

		@Override
		public int getCount() {
			// arr wins whenever it is set; each two-argument constructor sets only one of the
			// arrays, so the other one stays null.
			return arr==null?spanarr.length:arr.length;
		}

		@Override
		public Object getItem(int position) {
			return arr==null?spanarr[position]:arr[position];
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
				convertView = View.inflate(getActivity(), R.layout.item_dialog_fragment, null);
				holder.btn = (Button) convertView.findViewById(R.id.btn_item_dialog_fragment);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (arr==null) {
				String text = spanarr[position].toString();
				// The tag keeps the plain text of the span, so onClick can cast it to String for
				// both kinds of item.
				holder.btn.setTag(text);
				holder.btn.setText(spanarr[position],TextView.BufferType.SPANNABLE);
			}else {
				String text = arr[position];
				holder.btn.setTag(text);
				holder.btn.setText(text);
				// Only plain-string rows get the green colour; spannable rows keep whatever
				// colours their spans carry.
				holder.btn.setTextColor(getResources().getColor(R.color.green_text_dialog));
			}
			// The adapter is the click listener for every row button, so there is one shared
			// handler.
			holder.btn.setOnClickListener(this);
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			//回调拿到点击项的文本
			String tag = (String) v.getTag();
			if (itemClick != null) {
				itemClick.onClick(v,tag);
			}
		}
		class ViewHolder{
			Button btn ;
		}
	}
	
	public interface onItemClick{
		void onClick(View v,String tag);
		
	}
}
