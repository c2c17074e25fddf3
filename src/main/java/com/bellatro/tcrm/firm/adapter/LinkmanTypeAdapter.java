/*
 * Lists FirmType names as rows, each with a delete button, and leaves both actions to listeners
 * supplied by the caller. Each bind records the row position on the views so the shared listeners
 * know which type was clicked.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.firm.ui.FirmType;

import java.util.List;

public class LinkmanTypeAdapter extends BaseAdapter {
	private List<FirmType> list;
	private Context context;
	private View.OnClickListener delListener,contentListener;
	public LinkmanTypeAdapter(Context context,List<FirmType> list,View.OnClickListener delListener,View.OnClickListener contentListener){
		this.context = context;
		this.list = list;
		this.delListener = delListener;
		this.contentListener = contentListener;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FirmType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.linkman_type_item, null);
			holder = new Holder();
			holder.linkmanTypeTitleTv = (TextView)convertView.findViewById(R.id.linkman_type_title_tv);
			holder.delBtn = (Button)convertView.findViewById(R.id.del_btn);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		holder.linkmanTypeTitleTv.setText(list.get(position).getTypeName());
		// The delete button's plain tag is the row position, so delListener can read the index
		// directly from it; it is rewritten each bind because buttons are recycled.
		holder.delBtn.setTag(position);
		holder.delBtn.setOnClickListener(delListener);
		// A fixed id plus a position tag under R.id.editText1 let contentListener recognise a row
		// click and find its index, while the plain tag stays free for the Holder.
		convertView.setId(R.id.editText1);
		convertView.setTag(R.id.editText1, position);
		convertView.setOnClickListener(contentListener);
		
		return convertView;
	}

	private class Holder{
		TextView linkmanTypeTitleTv;
		Button delBtn;
	}
}
