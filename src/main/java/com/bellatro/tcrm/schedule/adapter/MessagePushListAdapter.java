/*
 * Fills notification rows: each call first resets every view in a possibly recycled row to a
 * default state. It then writes the common fields (sender from the contacts store, push type name,
 * content, time), and a switch on the push type adjusts labels, colors, visibility and icon.
 * Avatars come from Universal Image Loader or Picasso depending on the type, so pending requests
 * from both are cancelled before a row is reused.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.frame.info.NotifyWithPointInfo;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessagePushListAdapter extends BaseAdapter {
	
	private Context context;
	private List<NotifyWithPointInfo> list;
	
	public MessagePushListAdapter(Context context, List<NotifyWithPointInfo> list) {
		this.context = context;
		this.list = list;
	}

	private class Holder {
		TextView fromTv;
		TextView descTv;
		TextView contentTv;
		TextView typeTv;
		TextView timeTv;
		TextView statusTv;
		CircleImageView headIv;
		ImageView mImgArrow;
		/**
		 * Holds the type label's text colors from the layout, captured at inflate time so later
		 * calls can restore them after a push type has recolored the label.
		 */
		ColorStateList typeColors;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NotifyWithPointInfo getItem(int position) {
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
			convertView = View.inflate(context, R.layout.activity_message_push_list_item, null);
			
			holder.fromTv = (TextView) convertView.findViewById(R.id.from_tv);
			holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
			holder.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.headIv = (CircleImageView) convertView.findViewById(R.id.head_iv);
			holder.mImgArrow = (ImageView)convertView.findViewById(R.id.img_arrow);
			holder.typeColors = holder.typeTv.getTextColors();
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		// Each field is reset here because the switch below changes only some of them for each
		// push type. Without this, a recycled row would keep colors, visibility or text from a
		// different notification.
		holder.fromTv.setText("");
		holder.typeTv.setText("");
		holder.typeTv.setTextColor(holder.typeColors);
		// A recycled avatar view may still have a pending load from either library, which would
		// finish later and overwrite the new image.
		ImageLoader.getInstance().cancelDisplayTask(holder.headIv);
		Picasso.with(context).cancelRequest(holder.headIv);
		holder.headIv.setImageResource(R.drawable.user_photo);
		holder.descTv.setText("");
		holder.timeTv.setText("");
		holder.timeTv.setVisibility(View.VISIBLE);
		holder.statusTv.setText("");
		holder.contentTv.setText("");
		holder.contentTv.setVisibility(View.VISIBLE);
		holder.mImgArrow.setVisibility(View.GONE);
		NotifyWithPointInfo info = getItem(position);
		Member from = null;
		// With no sender id or no matching contact, from stays null, so the sender name stays
		// empty and the default avatar remains.
		if (!StringUtils.isEmpty(info.getFromId()))
			from = ContactsScene.getInstance(context).queryMemberById(info.getFromId());
		
		Logger.e("tag", info.getFromId()+"----------");
		holder.contentTv.setText(info.getPushContent());
		// Push types start at 1 and index PUSH_TYPE_NAMES from 0, so type 3 reads entry 2. A type
		// past the end of the array leaves the label empty.
		if (info.getPushType()-1 < Constants.PUSH_TYPE_NAMES.length)
			holder.typeTv.setText(Constants.PUSH_TYPE_NAMES[info.getPushType() - 1]);

		if (from != null) {
			holder.fromTv.setText(from.getName());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_photo) // resource or drawable
			.showImageForEmptyUri(R.drawable.user_photo) // resource or drawable
			.showImageOnFail(R.drawable.user_photo) // resource or drawable
			.cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(
					BaseProxy.BASE_IMAGE_URL + from.getAvatarUrl(), holder.headIv,
					options);
		}
		
		holder.timeTv.setText(DateUtil.formatToDate(info.getOperateTime()));
		// Hidden by default; only the approval success and failure cases show it.
		holder.statusTv.setVisibility(View.GONE);
		switch (info.getPushType()) {
		case Constants.PUSH_TYPE_WORK_RESULT_REPLY:
			holder.mImgArrow.setVisibility(View.VISIBLE);
			
			holder.descTv.setText("中评论：");
			holder.typeTv.setTextColor(context.getResources().getColor(
					R.color.orange));
			break;
		case Constants.PUSH_TYPE_WORK_SHARE_COMMENT:
			holder.mImgArrow.setVisibility(View.VISIBLE);
			holder.descTv.setText("中回复：");
			holder.typeTv.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case Constants.PUSH_TYPE_WORK_RESULT_COMMENT:
			holder.mImgArrow.setVisibility(View.VISIBLE);
			
			holder.descTv.setText("中回复：");
			holder.typeTv.setTextColor(context.getResources().getColor(R.color.orange));
			break;
		case Constants.PUSH_TYPE_MY_APPROVE:
			holder.mImgArrow.setVisibility(View.VISIBLE);
			holder.descTv.setText("中需要您通过：");
			// The push content holds a 1-based approval type number, for example "2" selects
			// APPROVE_TYPES[1].
			holder.contentTv.setText(Constants.APPROVE_TYPES[Integer.valueOf(info.getPushContent()) - 1]);
			holder.typeTv.setTextColor(context.getResources().getColor(R.color.red));		
			// For this type the name and avatar shown are those of the signed-in account's own
			// contact, replacing any sender values set above.
			holder.fromTv.setText(ContactsScene.getInstance(context).queryMemberById(Account.getAccount(context).getUid()).getName());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_photo) // resource or drawable
			.showImageForEmptyUri(R.drawable.user_photo) // resource or drawable
			.showImageOnFail(R.drawable.user_photo) // resource or drawable
			.cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + ContactsScene.getInstance(context).queryMemberById(Account.getAccount(context).getUid()).getAvatarUrl(), holder.headIv, options);
			break;
		case Constants.PUSH_TYPE_APPROVE_SUCCESS:
			holder.mImgArrow.setVisibility(View.VISIBLE);
			// Approval results show a fixed label and icon instead of a person; Picasso loads the
			// icon with the user photo as placeholder.
			holder.fromTv.setText("审批");
			holder.descTv.setText("");
			holder.typeTv.setText("");
			holder.statusTv.setText("已通过");
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.statusTv.setTextColor(context.getResources().getColor(R.color.green));
			holder.contentTv.setText("您的" + Constants.APPROVE_TYPES[Integer.valueOf(info.getPushContent()) - 1]);
			Picasso.with(context).load(R.drawable.approve_icon).placeholder(R.drawable.user_photo).into(holder.headIv);
			break;
		case Constants.PUSH_TYPE_APPROVE_FAILED:
			holder.mImgArrow.setVisibility(View.VISIBLE);
			holder.fromTv.setText("审批");
			holder.descTv.setText("");
			holder.typeTv.setText("");
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText("您的" + Constants.APPROVE_TYPES[Integer.valueOf(info.getPushContent()) - 1]);
			holder.statusTv.setText("被拒绝");
			holder.statusTv.setTextColor(context.getResources().getColor(R.color.red));
			Picasso.with(context).load(R.drawable.approve_icon).placeholder(R.drawable.user_photo).into(holder.headIv);
			break;
		case Constants.PUSH_TYPE_CONTRACT_STATUS_CHANGE:
			String strContract = info.getPushTitle();
			if (StringUtils.isNotEmpty(strContract)) {
				// The title is split on single spaces and joined back without them, so the spaces
				// only mark segment boundaries.
				String strShift[] = strContract.split(" ");
				strContract = "";
				for (String str : strShift) {
					strContract+=str;
				}
				SpannableString ssb = new SpannableString(strContract);
				// highlight the second, fourth and sixth of seven segments
				if (strShift.length==7) {
					// Span offsets are sums of segment lengths. For segments
					// "ab","c","de","f","g","h","i" the joined text is "abcdefghi", and the
					// colored ranges are [2,3), [5,6) and [7,8).
					ssb.setSpan(new ForegroundColorSpan(getColor(R.color.message_blue)),strShift[0].length(),(strShift[0]+strShift[1]).length() ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(getColor(R.color.message_blue)), (strShift[0]+strShift[1]+strShift[2]).length(),(strShift[0]+strShift[1]+strShift[2]+strShift[3]).length() ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(getColor(R.color.message_blue)), (strShift[0]+strShift[1]+strShift[2]+strShift[3]+strShift[4]).length(),(strShift[0]+strShift[1]+strShift[2]+strShift[3]+strShift[4]+strShift[5]).length() ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				holder.fromTv.setText(ssb);
			}
			// Contract notices show only the styled title, so the content and time views are
			// hidden.
			holder.contentTv.setVisibility(View.GONE);
			holder.timeTv.setVisibility(View.GONE);
			holder.mImgArrow.setVisibility(View.VISIBLE);
			break;
		case Constants.PUSH_TYPE_BIZ_SHARE:
			String strShare = context.getString(R.string.push_type_biz_share);
			SpannableString ssbShare = new SpannableString(strShare);
			// Colors the last two characters of the string resource blue, and only when the string
			// is longer than two characters.
			int offsetShare = 2;
			if (strShare.length() > offsetShare)
				ssbShare.setSpan(new ForegroundColorSpan(Color.BLUE), strShare.length() - offsetShare, strShare.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.typeTv.setText(ssbShare);
			holder.mImgArrow.setVisibility(View.VISIBLE);
			break;
		case Constants.PUSH_TYPE_BIZ_SHIFT:
			String strShift = context.getString(R.string.push_type_biz_shift);
			SpannableString ssbShift = new SpannableString(strShift);
			int offsetShift = 2;
			if (strShift.length() > offsetShift)
				ssbShift.setSpan(new ForegroundColorSpan(Color.BLUE), strShift.length() - offsetShift, strShift.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.typeTv.setText(ssbShift);
			holder.mImgArrow.setVisibility(View.VISIBLE);
		// The business-shift case has no break, so it continues into default, which does nothing
		// more.
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Resolves a color resource through the adapter's context; used for the contract title spans.
	 */
	public int getColor(int id){
		return context.getResources().getColor(id);
	}
}
