/*
 * Shows a row of document folders as a path. The first entry has no arrow and every later entry
 * has an arrow before its name. The last entry has a gray arrow and darker green text, which marks
 * the current folder. Each row stores its position as a keyed tag and shares the single click
 * listener the caller assigns to folderItemOnClick.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.me.scenes.DocumentInfo;

import java.util.List;

public class DocFolderAdapter extends BaseAdapter {
	
	List<DocumentInfo> docFolders; 
	Context context;
	
	public DocFolderAdapter(Context context, List<DocumentInfo> docFolders)
	{
		this.context = context;
		this.docFolders = docFolders;
	}

	@Override
	public int getCount() {
		// The list must be non-null; no null guard is applied here.
		return docFolders.size();
	}

	@Override
	public DocumentInfo getItem(int position) {
		return docFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		DocumentInfo info = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dept_item, null);
			holder = new Holder();
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Example with three folders: position 0 gets no arrow and light green text, position 1 a
		// green arrow and light green text, position 2 a gray arrow and green text. A
		// single-folder list meets the first branch: no arrow, green text.
		if(position == 0 && position == docFolders.size() - 1)
		{
			holder.arrowIv.setVisibility(View.GONE);
			holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_green_color));
		}
		else if (position == 0)
		{
			holder.arrowIv.setVisibility(View.GONE);
			holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_light_green_color));
		}
		else if (position == docFolders.size()-1)
		{
			holder.arrowIv.setVisibility(View.VISIBLE);
			holder.arrowIv.setImageResource(R.drawable.arrow_right_gray);
			holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_green_color));
		}
		else
		{
			holder.arrowIv.setVisibility(View.VISIBLE);
			holder.arrowIv.setImageResource(R.drawable.arrow_right_green);
			holder.titleTv.setTextColor(context.getResources().getColor(R.color.text_light_green_color));
		}
		holder.titleTv.setText(info.getDocName());
		// The position goes under the title_tv key, so the untagged slot still holds the holder;
		// the click listener can read the position back from the clicked row.
		convertView.setTag(R.id.title_tv, position);
		convertView.setOnClickListener(folderItemOnClick);
		return convertView;
	}
	/**
	 * Must be assigned before rows are drawn, because each row picks up the current value when
	 * getView binds it.
	 */
	public View.OnClickListener folderItemOnClick;
	private class Holder {
		TextView titleTv;
		ImageView arrowIv;
	}
}
