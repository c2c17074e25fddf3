/*
 * Lists approval requests as rows that show the approval type label, its status text, the
 * formatted creation time and the submitter's avatar. Rows are recycled through a Holder kept in
 * the default view tag. The avatar is fetched with Volley through a queue shared by every instance
 * and an in-memory bitmap cache owned by this adapter. Tapping a row reads the row's position from
 * a second, keyed view tag and opens the approval detail screen with that entry and the isFinish
 * flag.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.schedule.scenes.ApproveInfo;
import com.bellatro.tcrm.schedule.ui.MyApproveDatailActivity;
import com.bellatro.tcrm.utils.DateUtil;

import java.io.Serializable;
import java.util.List;

public class MyApproveLvAdapter extends BaseAdapter {

	protected RequestQueue mQueue;
	private static RequestQueue sQueue;
	protected ImageLoader volley_imageLoader;

	private Context context;
	private List<ApproveInfo> list;
	/**
	 * Passed unchanged to the detail screen as the "isFinish" extra; it does not affect how rows
	 * are drawn.
	 */
	private boolean isFinish;

	public MyApproveLvAdapter(Context context, List<ApproveInfo> list, boolean isFinish) {
		super();
		this.context = context;
		this.list = list;
		this.isFinish = isFinish;

		// All adapter instances share one Volley queue; each builds its own image loader, so avatars
		// stay cached in BitmapCache only while this adapter lives.
		if (sQueue == null) {
			// The application context keeps the static queue from holding on to the context passed
			// into this adapter.
			sQueue = Volley.newRequestQueue(this.context.getApplicationContext());
		}
		mQueue = sQueue;
		volley_imageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ApproveInfo getItem(int position) {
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
			convertView = View.inflate(context, R.layout.activity_approve_my_send_lv_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.headIv = (ImageView) convertView.findViewById(R.id.head_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled row is reset to empty text and the default photo before rebinding, so no
			// field from its previous item shows if a later step leaves that field unset.
			cleanHolder(holder);
		}

		ApproveInfo info = getItem(position);
		// -1 marks an approval type not covered by the switch; the label is then cleared below
		// instead of being passed to setText as a resource id.
		int name = -1;
		switch (info.getApprovalType()) {
		case Constants.APPROVE_LEAVE:
			name = R.string.approve_leave;
			break;
		case Constants.APPROVE_REIMBURSEMENT:
			name = R.string.approve_reimbursement;
			break;
		case Constants.APPROVE_EVECTION:
			name = R.string.approve_evection;
			break;
		case Constants.APPROVE_BORROW:
			name = R.string.approve_borrow;
			break;
		case Constants.APPROVE_NORMAL:
			name = R.string.approve_normal;
			break;
		case Constants.APPROVE_USE:
			name = R.string.approve_use;
			break;
		default:
			break;
		}

		Member member = ContactsScene.getInstance(context).queryMemberById(info.getUid());
		// A recycled row may still have an avatar request from its previous item in flight;
		// cancelling it stops that image from landing on this row.
		if (holder.avatarContainer != null) {
			holder.avatarContainer.cancelRequest();
			holder.avatarContainer = null;
		}
		// With no matching contact no request is made, so a recycled row keeps the default photo
		// that cleanHolder set.
		if (member != null) {
			// The listener shows user_photo while the image loads and if the load fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.headIv, R.drawable.user_photo, R.drawable.user_photo);
			holder.avatarContainer = volley_imageLoader.get(BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(), listener);
		}

		if (name != -1) {
			holder.nameTv.setText(name);
		} else {
			holder.nameTv.setText("");
		}
		// Statuses are 1-based and the array is 0-based, so status 3 reads APPROVE_STATUS[2]; a
		// status of 0 or one past the array length throws.
		holder.statusTv.setText(Constants.APPROVE_STATUS[info.getApprovalStatus() - 1]);
		holder.timeTv.setText(DateUtil.formatToMillDate(info.getCreateTime()));

		// The position goes into a keyed tag, separate from the Holder tag, and is read back at
		// click time, so a recycled view opens the item it currently shows.
		convertView.setTag(R.id.account_input, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.account_input);
				Intent intent = new Intent(context, MyApproveDatailActivity.class);
				// The cast selects the Serializable overload of putExtra.
				intent.putExtra("approveInfo", (Serializable) list.get(position));
				intent.putExtra("isFinish", isFinish);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class Holder {
		ImageView headIv;
		TextView nameTv;
		TextView statusTv;
		TextView timeTv;
		ImageLoader.ImageContainer avatarContainer;
	}

	private void cleanHolder(Holder holder) {
		if (holder != null) {
			holder.nameTv.setText("");
			holder.statusTv.setText("");
			holder.timeTv.setText("");
			holder.headIv.setImageResource(R.drawable.user_photo);
		}
	}

	/**
	 * Memory cache for Volley's ImageLoader, keyed by the string Volley passes in and bounded by
	 * total bitmap bytes rather than by entry count.
	 */
	public class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// The budget is 10 * 1024 * 1024 = 10,485,760 bytes.
			int maxSize = 10 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {

					// Each bitmap is counted by its pixel bytes: a 100x100 ARGB_8888 image uses
					// 400 * 100 = 40,000 bytes of the budget. Least recently used entries are
					// evicted once the total exceeds the limit.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}

	}

}
