/*
 * Adapts a mixed list of DepartStaff entries into team_user_item rows. Each Department becomes a
 * group row with its member count and an arrow, and each Member becomes a person row with an
 * avatar, a department name and two action buttons. getView reuses a recycled row through its
 * Holder, tags the clickable views, and then calls setView, which runs showView first and fills
 * the fields by subtype. Clicks go to the four listeners passed in, which read those tags to find
 * the entry.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamUserAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later changes show after
	 * notifyDataSetChanged; entries that are neither Department nor Member are bound by neither
	 * branch of setView.
	 */
	private List<DepartStaff> list;
	private Context context;
	private View.OnClickListener contentListener, memberListener, qxListener, telListener;

	private DisplayImageOptions user_options, dept_options;

	public TeamUserAdapter(Context context, List<DepartStaff> list,
			View.OnClickListener contentListener,
			View.OnClickListener memberListener, View.OnClickListener qxListener,
			View.OnClickListener telListener) {
		this.context = context;
		this.list = list;
		this.contentListener = contentListener;
		this.memberListener = memberListener;
		this.qxListener = qxListener;
		this.telListener = telListener;

		// Both option sets show their placeholder while loading, on failure and for an empty URI,
		// and cache on disk and in memory; dept_options is only ever used with a null URI, so its
		// placeholder is what department rows show.
		user_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo).showImageOnFail(R.drawable.user_photo)
				.showImageOnLoading(R.drawable.user_photo).cacheOnDisk(true)
				.cacheInMemory(true).build();

		dept_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.choose_member_dept).showImageOnFail(R.drawable.choose_member_dept)
				.showImageOnLoading(R.drawable.choose_member_dept).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DepartStaff getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.e("chao", "刷新");
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.team_user_item, null);
			holder = new Holder();
			holder.contentLl = (LinearLayout) convertView.findViewById(R.id.content_ll);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.countTv = (TextView) convertView.findViewById(R.id.count_tv);
			holder.departNameTv = (TextView) convertView.findViewById(R.id.departname_tv);
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
			holder.userCiv = (CircleImageView) convertView.findViewById(R.id.user_civ);
			holder.qxBtn = (Button) convertView.findViewById(R.id.qx_btn);
			holder.telBtn = (Button) convertView.findViewById(R.id.tel_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DepartStaff ds = getItem(position);
		// Rows are recycled, so tags are reset on every call: the listeners on contentLl get the
		// position, while qxListener and telListener get the DepartStaff itself.
		holder.contentLl.setTag(position);
		holder.qxBtn.setTag(ds);
		holder.telBtn.setTag(ds);
		setView(holder, ds);
		return convertView;
	}

	/**
	 * A recycled row may have shown the other subtype before, so each branch sets every visibility
	 * its layout depends on; on department rows the qx and tel listeners stay attached, but those
	 * buttons are hidden.
	 */
	private void setView(Holder holder, DepartStaff ds) {
		showView(holder, ds);
		if (ds instanceof Department) {
			Department d = (Department) ds;
			holder.nameTv.setText(d.deptName);
			// Passing a null URI makes the loader show the choose_member_dept placeholder from
			// dept_options instead of fetching anything.
			ImageLoader.getInstance().displayImage(null, holder.userCiv, dept_options);
			holder.countTv.setText(d.member_count + "");
			holder.departNameTv.setVisibility(View.GONE);
			holder.qxBtn.setVisibility(View.GONE);
			holder.telBtn.setVisibility(View.GONE);
			holder.contentLl.setOnClickListener(contentListener);
		} else if (ds instanceof Member) {
			Member m = (Member) ds;
			holder.nameTv.setText(m.getName());
			holder.departNameTv.setVisibility(View.VISIBLE);
			holder.departNameTv.setText(m.getDepart().deptName);
			// The avatar URL is the base image URL joined with the member's relative avatar path;
			// user_photo shows while loading or if loading fails.
			ImageLoader.getInstance().displayImage(
					BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl(),
					holder.userCiv, user_options);
			holder.qxBtn.setVisibility(View.VISIBLE);
			holder.telBtn.setVisibility(View.VISIBLE);
			holder.contentLl.setOnClickListener(memberListener);
			holder.qxBtn.setOnClickListener(qxListener);
			holder.telBtn.setOnClickListener(telListener);
		}

	}

	/**
	 * Sets count and arrow visibility apart from setView; an entry of neither subtype keeps
	 * whatever the recycled row showed last.
	 */
	private void showView(Holder holder, DepartStaff ds) {
		if (ds instanceof Department) {
			holder.countTv.setVisibility(View.VISIBLE);
			holder.arrowIv.setVisibility(View.VISIBLE);
		} else if (ds instanceof Member) {
			holder.countTv.setVisibility(View.GONE);
			holder.arrowIv.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView nameTv, countTv, departNameTv;
		ImageView arrowIv;
		CircleImageView userCiv;
		Button qxBtn, telBtn;
		LinearLayout contentLl;
	}
}
