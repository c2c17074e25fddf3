/*
 * Lists chat groups, each row showing the group name and up to five member avatars, with a layout
 * chosen by member count. Each row looks the group up again in the group manager by id, so the
 * name and members shown are the manager's copy, not the copy in the adapter list. getItemViewType
 * and creatGroupView pick layouts by the same count rules, so a recycled view has the icon slots
 * its row uses. Avatars come through a Volley ImageLoader backed by an LRU bitmap cache, and each
 * image view keeps its pending request as its tag so that a rebind cancels it.
 */
package com.bellatro.tcrm.message.adapter;

import android.content.Context;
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
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.views.CircleImageView;

import java.util.List;

/**
 * 群组列表界面适配器
 * 
 */
public class MessageGroupListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Adapter items, of which only the group id is read. What each row shows comes from the group
	 * manager.
	 */
	List<EMGroup> list;
	ContactsScene mContactsScene;

	protected ImageLoader volley_imageLoader;
	protected RequestQueue mQueue;
	/**
	 * Static, so the queue is created once and reused by later adapters. It is built from the
	 * application context.
	 */
	private static RequestQueue sQueue;
	
	/**
	 * Row view types: 0 for no members, 1 to 3 for two to four members, and 4 for one member or
	 * five and more.
	 */
	private static final int MESSAGE_TYPE_GROUP_1 = 0; 
	private static final int MESSAGE_TYPE_GROUP_2 = 1; 
	private static final int MESSAGE_TYPE_GROUP_3 = 2; 
	private static final int MESSAGE_TYPE_GROUP_4 = 3; 
	private static final int MESSAGE_TYPE_GROUP_5 = 4; 

	public MessageGroupListAdapter(Context context, List<EMGroup> list) {
		this.context = context;
		this.list = list;
		this.mContactsScene = ContactsScene.getInstance(context);
		// All adapter instances share one request queue, but each builds its own memory cache, so
		// cached avatars are not shared between instances.
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		mQueue = sQueue;
		volley_imageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	public void setContacts(List<EMGroup> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int pos) {
		return list.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Looking the group up by id gives the manager's current name and member list for this
		// row.
		EMGroup emGroup = (EMGroup) getItem(position);
		EMGroup group = EMGroupManager.getInstance().getGroup(
				emGroup.getGroupId());
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The member count picks a layout only when a view is new. A recycled view has the
			// same view type, which getItemViewType derives from the same count.
			convertView = creatGroupView(group.getMembers().size(), holder);
			holder.txName = (TextView)convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.txName.setText(group.getGroupName());
		
		final List<String> membersid = group.getMembers();
		// With no members the one-icon layout holds just the first slot, which gets the default
		// photo.
		if (membersid.size() == 0) {
			holder.imgGroupIcon1.setImageResource(R.drawable.user_photo);
		} else if (membersid.size() == 1) {
			showUserAvatar(holder.imgGroupIcon1, null);
			showUserAvatar(holder.imgGroupIcon2, null);
			showUserAvatar(holder.imgGroupIcon3, null);
			showUserAvatar(holder.imgGroupIcon4, null);
			showUserAvatar(holder.imgGroupIcon5, null);
			holder.imgGroupIcon1.setImageResource(R.drawable.user_photo);
		} else if (membersid.size() == 2) {
			showUserAvatar(holder.imgGroupIcon1,membersid.get(0));
			showUserAvatar(holder.imgGroupIcon2,membersid.get(1));
		} else if (membersid.size() == 3) {
			showUserAvatar(holder.imgGroupIcon1,membersid.get(0));
			showUserAvatar(holder.imgGroupIcon2,membersid.get(1));
			showUserAvatar(holder.imgGroupIcon3,membersid.get(2));
		} else if (membersid.size() == 4) {
			showUserAvatar(holder.imgGroupIcon1,membersid.get(0));
			showUserAvatar(holder.imgGroupIcon2,membersid.get(1));
			showUserAvatar(holder.imgGroupIcon3,membersid.get(2));
			showUserAvatar(holder.imgGroupIcon4,membersid.get(3));
		} else {
			showUserAvatar(holder.imgGroupIcon1,membersid.get(0));
			showUserAvatar(holder.imgGroupIcon2,membersid.get(1));
			showUserAvatar(holder.imgGroupIcon3,membersid.get(2));
			showUserAvatar(holder.imgGroupIcon4,membersid.get(3));
			showUserAvatar(holder.imgGroupIcon5,membersid.get(4));
		}

		return convertView;
	}
	
	class ViewHolder{
		public CircleImageView imgGroupIcon1;
		public CircleImageView imgGroupIcon2;
		public CircleImageView imgGroupIcon3;
		public CircleImageView imgGroupIcon4;
		public CircleImageView imgGroupIcon5;
		public TextView txName;
	}
	
	/**
	 * Inflates the layout for a member count and fills only the holder slots that layout contains.
	 * Any other slot stays null, so getView may touch only the slots for the same count. A group
	 * of one falls into the final branch, the same as five or more.
	 */
	public View creatGroupView(int membersize,ViewHolder holder){
		View convertView;
		if(membersize == 0){
			convertView = View.inflate(context, R.layout.item_group_1, null);
			holder.imgGroupIcon1 = (CircleImageView)convertView.findViewById(R.id.user_group_icon1);
		}else if(membersize == 2){
			convertView = View.inflate(context, R.layout.item_group_2, null);
			holder.imgGroupIcon1 = (CircleImageView)convertView.findViewById(R.id.user_group_icon1);
			holder.imgGroupIcon2 = (CircleImageView)convertView.findViewById(R.id.user_group_icon2);
		}else if(membersize == 3){
			convertView = View.inflate(context, R.layout.item_group_3, null);
			holder.imgGroupIcon1 = (CircleImageView)convertView.findViewById(R.id.user_group_icon1);
			holder.imgGroupIcon2 = (CircleImageView)convertView.findViewById(R.id.user_group_icon2);
			holder.imgGroupIcon3 = (CircleImageView)convertView.findViewById(R.id.user_group_icon3);
		}else if(membersize == 4){
			convertView = View.inflate(context, R.layout.item_group_4, null);
			holder.imgGroupIcon1 = (CircleImageView)convertView.findViewById(R.id.user_group_icon1);
			holder.imgGroupIcon2 = (CircleImageView)convertView.findViewById(R.id.user_group_icon2);
			holder.imgGroupIcon3 = (CircleImageView)convertView.findViewById(R.id.user_group_icon3);
			holder.imgGroupIcon4 = (CircleImageView)convertView.findViewById(R.id.user_group_icon4);
		}else{
			convertView = View.inflate(context, R.layout.item_group_5, null);
			holder.imgGroupIcon1 = (CircleImageView)convertView.findViewById(R.id.user_group_icon1);
			holder.imgGroupIcon2 = (CircleImageView)convertView.findViewById(R.id.user_group_icon2);
			holder.imgGroupIcon3 = (CircleImageView)convertView.findViewById(R.id.user_group_icon3);
			holder.imgGroupIcon4 = (CircleImageView)convertView.findViewById(R.id.user_group_icon4);
			holder.imgGroupIcon5 = (CircleImageView)convertView.findViewById(R.id.user_group_icon5);
		}
		return convertView;
	}
	
	private void showUserAvatar(ImageView iamgeView, String hxUserId) {
		// For an id with no known member no request is made and the placeholder is shown.
		Object previous = iamgeView.getTag();
		if (previous instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) previous).cancelRequest();
		}
		iamgeView.setTag(null);
		Member member = hxUserId == null ? null : mContactsScene.queryMemberByHxID(hxUserId);
		if(member != null){
			// The listener shows the default photo both while the request is in progress and if it
			// fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iamgeView,
					R.drawable.user_photo, R.drawable.user_photo);
			// The returned container is stored as the tag so the next bind of this view can cancel
			// it.
			iamgeView.setTag(volley_imageLoader.get(BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(), listener));
		} else {
			iamgeView.setImageResource(R.drawable.user_photo);
		}
	}
	
	 @Override
     public int getViewTypeCount()
     {
         // The framework only needs every type from getItemViewType to fall below this count. The
         // types returned here range from 0 to 4.
         return 9;
     }
	
	@Override
	public int getItemViewType(int position) {
		// These branches must match creatGroupView so that each view type maps to exactly one
		// layout.
		EMGroup emGroup = (EMGroup) getItem(position);
		EMGroup group = EMGroupManager.getInstance().getGroup(
				emGroup.getGroupId());
		int type;
		int membersize = group.getMembers().size();
		if(membersize == 0){
			type = MESSAGE_TYPE_GROUP_1;
		}else if(membersize == 2){
			type = MESSAGE_TYPE_GROUP_2;
		}else if(membersize == 3){
			type = MESSAGE_TYPE_GROUP_3;
		}else if(membersize == 4){
			type = MESSAGE_TYPE_GROUP_4;
		}else{
			type = MESSAGE_TYPE_GROUP_5;
		}
		return type;
	}
	
	/**
	 * A memory-only cache keyed by the string Volley passes in, bounded by the total bytes of its
	 * bitmaps.
	 */
	public class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// 10 MiB, counted in the units sizeOf returns.
			int maxSize = 10 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Bytes per row times the number of rows, so a 100x100 ARGB_8888 bitmap counts
					// as 400 * 100 = 40,000 bytes.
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
