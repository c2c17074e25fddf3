/*
 * Fills a grid of office entries, each cell holding an icon, a label resource and a notification
 * dot. Clicks go to the externally assigned officeClickListener, which can find the cell's index
 * in the view tag keyed by name_tv. setDataChange swaps the list and redraws.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.scenes.OfficeInfo;

import java.util.List;

public class OfficeAdapter extends BaseAdapter {

	/**
	 * Set this before rows are bound. Each getView attaches whatever this field holds at that
	 * moment, so a later change reaches only rows bound afterwards.
	 */
	public View.OnClickListener officeClickListener;

	private Context context;
	private List<OfficeInfo> list;

	public OfficeAdapter(Context context, List<OfficeInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setDataChange(List<OfficeInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OfficeInfo getItem(int position) {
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
			holder = new Holder();
			convertView = View.inflate(context, R.layout.activity_approve_gv_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.dianIv = (ImageView) convertView.findViewById(R.id.dian_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		OfficeInfo info = getItem(position);
		// getName returns a string resource id. Since 0 is not a valid resource id, it marks an
		// empty filler cell that gets blank text, the office_emp image, no dot and a white
		// background.
		if (info.getName() == 0) {
			holder.nameTv.setText("");
			holder.iv.setImageResource(R.drawable.office_emp);
			holder.dianIv.setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			// setText(int) resolves the id as a string resource.
			holder.nameTv.setText(info.getName());
			holder.iv.setImageResource(info.getImg());

			// The dot shows only when isNotify is true.
			if (info.isNotify()) {
				holder.dianIv.setVisibility(View.VISIBLE);
			} else {
				holder.dianIv.setVisibility(View.GONE);
			}

		}

		// Keyed under name_tv so it does not replace the Holder stored in the default tag.
		convertView.setTag(R.id.name_tv, position);
		convertView.setOnClickListener(officeClickListener);

		return convertView;
	}

	private class Holder {
		TextView nameTv;
		ImageView iv;
		ImageView dianIv;
	}

}
