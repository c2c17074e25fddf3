/*
 * Feeds a grid with image tiles, each taken from an ImageItem's own prepared view. In ADD state it
 * also appends one extra tile that acts as an add button. getCount decides whether that extra tile
 * exists. getView builds it fresh from a layout, hides its delete, mask, progress and retry parts,
 * and wires its image to addImageClick.
 */
package com.bellatro.tcrm.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.frame.info.ImageItem;

import java.util.List;

public class ImageTakeAdapter extends BaseAdapter {

	/**
	 * Mode values for state: ADD shows a trailing add tile while there is room, NOADD shows only
	 * the items.
	 */
	public static int ADD = 1;
	public static int NOADD = 2;

	private Context context;

	private List<ImageItem> imageItems;

	private int maxNum;

	/**
	 * Read each time the add tile is built, so setting it later affects only tiles built
	 * afterwards.
	 */
	public View.OnClickListener addImageClick;

	public int state = ADD;

	public ImageTakeAdapter(Context context, List<ImageItem> items, int maxNum) {
		this.context = context;
		this.imageItems = items;
		this.maxNum = maxNum;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getCount() {
		// Both modes cap at maxNum, and ADD adds one slot for the add tile. With maxNum 9, 3 items
		// give 4 in ADD and 3 in NOADD. With 9 or more items, both modes give 9, so the add tile
		// disappears once the grid is full.
		int count;
		if (state == ADD) {
			count = imageItems.size() >= maxNum ? maxNum : imageItems.size() + 1;
		} else {
			count = imageItems.size() >= maxNum ? maxNum : imageItems.size();
		}
		return count;
	}

	@Override
	public ImageItem getItem(int position) {
		// Returns null for the add tile's position, which equals the list size.
		return position >= imageItems.size() ? null : imageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItem imgItem = getItem(position);
		// convertView is never reused: item tiles come from each ImageItem, and the add tile is
		// inflated anew each time.
		View v = null;
		if (state == ADD) {
			if (position < imageItems.size()) {
				v = imgItem.getTagView();
			} else {
				v = View.inflate(context, R.layout.item_edit_share, null);
				ImageView imageView = (ImageView) v.findViewById(R.id.img1);
				imageView.setImageResource(R.drawable.write_share_ic);
				ImageView imageDelete = (ImageView) v.findViewById(R.id.dele1);
				ImageView imageMask = (ImageView) v.findViewById(R.id.mask);
				ProgressBar probar = (ProgressBar) v.findViewById(R.id.pb_progressbar);
				TextView retry = (TextView) v.findViewById(R.id.txt_retry);
				imageDelete.setVisibility(View.GONE);
				imageMask.setVisibility(View.GONE);
				probar.setVisibility(View.GONE);
				retry.setVisibility(View.GONE);
				imageView.setOnClickListener(addImageClick);
			}
		} else {
			v = imgItem.getTagView();
		}
		return v;
	}
}
