/*
 * Shows a chat group's members followed by action cells: one add cell for an ordinary member, or
 * an add cell and a remove cell when the current user owns the group. Each member id is resolved
 * through the contacts scene to a name and avatar URL, and the shared Universal Image Loader loads
 * avatars asynchronously. The caller sets the three click listeners and the delete-mode flag as
 * public fields, and must refresh the list for changes to show. Each member cell's delete badge
 * carries that member's id as its tag for the delete listener.
 */
package com.bellatro.tcrm.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	/**
	 * When true, member cells show their delete badge. It is read on each getView call, so after
	 * changing it the list must be notified before it takes effect.
	 */
	public boolean isInDeleteMode;
	private List<String> list;
	private Context context;
	/**
	 * The number of action cells after the members. It is computed once in the constructor from
	 * ownership.
	 */
	private int addSize = 0;
	EMGroup group;
	private boolean isOwer;
	/**
	 * The caller assigns these after construction, and a null listener leaves its cell with no
	 * click action. onDeleteUserClickListener receives the badge view, whose tag is the member's
	 * id.
	 */
	public View.OnClickListener onAddClickListener,onDeleteUserClickListener,onDeleteClickListener;
	ContactsScene mContactsScene;
	private DisplayImageOptions user_options;
	private DisplayImageOptions add_deflaut_options;

	public GroupAdapter(Context context, EMGroup group, List<String> list) {
		this.context = context;
		this.list = list;
		this.group = group;
		mContactsScene = ContactsScene.getInstance(context);
		this.isInDeleteMode = false;
		// Ownership is decided once here. It fixes how many action cells follow the members and
		// which of them appear.
		this.isOwer = group.getOwner().equals(
				EMChatManager.getInstance().getCurrentUser());
		// the owner gets both an add and a remove button, others only add
		addSize = isOwer ? 2 : 1;

		// Member avatars show the default photo while loading, on failure and for an empty URI,
		// and they are cached in memory and on disk.
		user_options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo)
				.showImageOnLoading(R.drawable.user_photo).cacheOnDisk(true)
				.cacheInMemory(true).build();
		// Only ever used with a null URI on action cells, where it stops a load still bound to a
		// recycled image view.
		add_deflaut_options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.smiley_add_btn)
				.showImageOnFail(R.drawable.smiley_add_btn)
				.showImageOnLoading(R.drawable.smiley_add_btn).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	/**
	 * Replaces the members and the group, then redraws. Ownership and the action-cell count keep
	 * the values set in the constructor.
	 */
	public void setList(EMGroup group, List<String> list) {
		this.list = list;
		this.group = group;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An owner with 3 members gets 5 cells: positions 0 to 2 are members, 3 is the add cell
		// and 4 is the remove cell.
		return list.size() + addSize;
	}

	@Override
	public Object getItem(int pos) {
		// Only member positions (below list size) have a backing item, so action-cell positions
		// must not be passed here.
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The button cells get their own type, so a view that showed a member is never reused as
		// + or −.
		return position < list.size() ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item_group, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.badgeDeleteView = (ImageView) convertView
					.findViewById(R.id.badge_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is looked up on each call instead of being kept in the holder. Cell click listeners
		// go on this container, not on the image.
		LinearLayout button = (LinearLayout)convertView.findViewById(R.id.button_avatar);

		if (isOwer) {
			// For the owner the last position is the remove cell and the one before it is the add
			// cell. With 3 members getCount is 5, so 4 is remove and 3 is add.
			if (position == getCount() - 1) {
				holder.textView.setText("");
				ImageLoader.getInstance().displayImage(null, holder.imageView, add_deflaut_options);
				// Clearing the foreground drawable left by the empty-URI display lets the
				// background set next show as the button image.
				holder.imageView.setImageDrawable(null);
				holder.imageView
						.setBackgroundResource(R.drawable.smiley_minus_btn);
				if (!isOwer) {
					convertView.setVisibility(View.INVISIBLE);
				} else {
					// GONE hides the badge entirely on action cells, so it takes no space and
					// cannot be tapped.
					holder.badgeDeleteView.setVisibility(View.GONE);
					button.setOnClickListener(onDeleteClickListener);
				}
			} else if (position == getCount() - 2) {
				holder.textView.setText("");
				ImageLoader.getInstance().displayImage(null, holder.imageView, add_deflaut_options);
				holder.imageView.setImageDrawable(null);
				holder.imageView.setBackgroundResource(R.drawable.smiley_add_btn);
				if (!isOwer) {
					convertView.setVisibility(View.INVISIBLE);
				} else {
					holder.badgeDeleteView.setVisibility(View.GONE);
					button.setOnClickListener(onAddClickListener);
				}
			} else {
				// A recycled member view may still hold a listener, so it is dropped here and only
				// the badge stays clickable.
				button.setOnClickListener(null);
				if (isInDeleteMode) {
					holder.badgeDeleteView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the badge's space, so the cell layout stays
					// the same in and out of delete mode.
					holder.badgeDeleteView.setVisibility(View.INVISIBLE);
				}
				String hxUserId = (String) getItem(position);
				// The id may not be in the local contacts. In that case the cell shows a blank
				// name and the default photo.
				Member member = mContactsScene.queryMemberByHxID(hxUserId);
				if(member != null){
					holder.textView.setText(member.getFullName());
					holder.badgeDeleteView.setTag(hxUserId);
					holder.badgeDeleteView.setOnClickListener(onDeleteUserClickListener);
					ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(),
	 						holder.imageView,user_options);
				}else{
					holder.textView.setText("");
					// Tag and listener are cleared so a recycled badge cannot delete a member from
					// an earlier binding.
					holder.badgeDeleteView.setTag(null);
					holder.badgeDeleteView.setOnClickListener(null);
					holder.imageView.setImageResource(R.drawable.user_photo);
				}
			}
		} else {
			if (position == getCount() - 1) {
				holder.textView.setText("");
				ImageLoader.getInstance().displayImage(null,
						holder.imageView,add_deflaut_options);
				holder.imageView.setImageDrawable(null);
				holder.imageView.setBackgroundResource(R.drawable.smiley_add_btn);
				holder.badgeDeleteView.setVisibility(View.GONE);
				button.setOnClickListener(onAddClickListener);
			} else { 
				button.setOnClickListener(null);
				holder.imageView.setBackgroundDrawable(null);
				if (isInDeleteMode) {
					holder.badgeDeleteView.setVisibility(View.VISIBLE);
				} else {
					holder.badgeDeleteView.setVisibility(View.INVISIBLE);
				}
				String hxUserId = (String) getItem(position);
				Member member = mContactsScene.queryMemberByHxID(hxUserId);
				if(member != null){
					holder.textView.setText(member.getFullName());
					holder.badgeDeleteView.setTag(hxUserId);
					holder.badgeDeleteView.setOnClickListener(onDeleteUserClickListener);
					ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(),
	 						holder.imageView,user_options);
				}else{
					holder.textView.setText("");
					holder.imageView.setImageResource(R.drawable.user_photo);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
	}

}
