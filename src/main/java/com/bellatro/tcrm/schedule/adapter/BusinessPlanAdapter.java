/*
 * Binds a list of business-plan records to list rows: getView inflates a row layout or reuses a
 * recycled one through a holder, and initReportView then writes every field of the record at that
 * position into it. The caller can replace the whole list with setList, which asks the list view
 * to redraw. Avatars load asynchronously through Universal Image Loader, using one set of display
 * options built once in the constructor and shared by all rows.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.schedule.scenes.BussinessPlanInfo;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BusinessPlanAdapter extends BaseAdapter {
	public static final int GRADE_TYPE_FIRST = 0;
	public static final int GRADE_TYPE_SECOND = 1;
	public static final int GRADE_TYPE_THIRD = 2;
	
	public static final int GROUP_FIRST = 0;
	public static final int GROUP_MID = 1;
	public static final int GROUP_LAST = 2;
	/**
	 * May be null; getCount then reports zero rows, so getItem is never asked for a position.
	 */
	public List<BussinessPlanInfo> reports;
	public View.OnClickListener openCommentPopClick;
    private Context mContext;
    private boolean thisType=true;
	ContactsScene mContactsScene;
	ActivityHelper helper;
	
	public boolean isThisType() {
        return thisType;
    }
    public void setThisType(boolean thisType) {
        this.thisType = thisType;
    }
    
	/**
	 * The same list reference is kept, so changes the caller makes to it appear only after
	 * notifyDataSetChanged or setList.
	 */
	public BusinessPlanAdapter(Context context,int gradeCount,List<BussinessPlanInfo> t) {
		mContext = context;
		this.reports = t;
		mContactsScene = ContactsScene.getInstance(context);
		helper = new ActivityHelper(context);
		// The user_photo drawable covers all three cases (loading, empty URI, failed load), so a
		// row never shows a blank avatar. Loaded bitmaps are kept in memory so scrolling back does
		// not fetch them again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_photo) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.user_photo) // resource or
																// drawable
				.showImageOnFail(R.drawable.user_photo) // resource or drawable
				.cacheInMemory(true).build();
	}

	/**
	 * Swaps the backing list by reference and notifies observers, so the list view asks getCount
	 * and getView again for the new data.
	 */
	public void setList(List<BussinessPlanInfo> list) {
		this.reports = list;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReportViewHolder holder;
			// A new row gets its child views looked up once and cached in a holder stored as the
			// view's tag. A recycled row reads them back from that tag instead.
			if (convertView == null) {
				holder = new ReportViewHolder();
				convertView = View.inflate(mContext, R.layout.item_business_plan, null);
				holder.imgIcon = (ImageView)convertView.findViewById(R.id.user_icon);
				holder.txName = (TextView)convertView.findViewById(R.id.txName);
				holder.txInfo = (TextView)convertView.findViewById(R.id.txInfo);
				holder.txTime = (TextView)convertView.findViewById(R.id.txTime);
				holder.txStartTime = (TextView)convertView.findViewById(R.id.txStartTime);
				holder.txStartWeek = (TextView)convertView.findViewById(R.id.txStartWeek);
				holder.tvBetweenDays = (TextView)convertView.findViewById(R.id.tvBetweenDays);
				holder.txEndTime = (TextView)convertView.findViewById(R.id.txEndTime);
				holder.txEndWeek = (TextView)convertView.findViewById(R.id.txEndWeek);
				holder.txBussinessObject = (TextView)convertView.findViewById(R.id.txBussinessObject);
				holder.txBussinessAddress = (TextView)convertView.findViewById(R.id.txBussinessAddress);
				holder.txBussinessObjective = (TextView)convertView.findViewById(R.id.txBussinessObjective);
				holder.txBussinessResult = (TextView)convertView.findViewById(R.id.txBussinessResult);
				convertView.setTag(holder);
			}else {
				holder = (ReportViewHolder) convertView.getTag();
			}
			// Binding runs for fresh and recycled rows alike and overwrites every field, so a
			// reused row never keeps text from the record it showed before.
			initReportView(position, holder);
		return convertView;
	}
	
	DisplayImageOptions options;
	
	private void initReportView(int position,ReportViewHolder holder)
	{
		BussinessPlanInfo bean = getItem(position);
		// The full image URL is the shared base URL followed by the record's avatar path; the
		// shared options supply the placeholder.
		ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL+bean.getAvatarUrl(),
				holder.imgIcon, options);
		holder.txName.setText(bean.getCreator());
		holder.txInfo.setText(bean.getDepartment());
		holder.txTime.setText(DateUtil.formatToDate(bean.getCreateTime()));
		holder.txStartTime.setText(DateUtil.formatToDate(bean.getStartTime()));
		holder.txStartWeek.setText(DateUtil.getWeek(bean.getStartTime()));
		// The text between the two dates is computed by DateUtil from the start and end times of
		// the same record.
		holder.tvBetweenDays.setText(DateUtil.getBetweenDays(bean.getStartTime(), bean.getEndTime()));
		holder.txEndTime.setText(DateUtil.formatToDate(bean.getEndTime()));
		holder.txEndWeek.setText(DateUtil.getWeek(bean.getEndTime()));
		holder.txBussinessObject.setText(bean.getCompanyName());
		// Address and address detail are joined with a newline, so they appear on two lines of one
		// TextView.
		holder.txBussinessAddress.setText(bean.getAddress()+"\n"+bean.getAddressDetail());
		holder.txBussinessObjective.setText(bean.getStrGoal());
		holder.txBussinessResult.setText(bean.getResultBack());
	}
	
	@Override
	public int getCount() {
		return reports != null ? reports.size() : 0;
	}

	@Override
	public BussinessPlanInfo getItem(int position) {
		// Does no bounds or null check; the list view only passes positions below getCount.
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the child views of one inflated row so binding avoids repeated findViewById lookups.
	 */
	class ReportViewHolder {
		ImageView imgIcon;
		TextView txName,txInfo,txTime,txStartTime,txStartWeek,tvBetweenDays,txEndTime,txEndWeek,txBussinessObject,txBussinessAddress,txBussinessObjective,txBussinessResult;
	}
}
