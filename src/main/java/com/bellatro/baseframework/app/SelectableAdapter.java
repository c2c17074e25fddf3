/*
 * Turns a list or array of items into rounded-row text views for a selection list. Each row's
 * position picks one of four view types, and the type chooses a top, middle, bottom or fully
 * rounded background. Rows are inflated from one text layout or recycled, and each row's text
 * comes from its item according to the item's runtime type.
 */
package com.bellatro.baseframework.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.baseframework.R;

import java.util.Arrays;
import java.util.List;

public class SelectableAdapter<T> extends BaseAdapter {

	private static final String TAG = SelectableAdapter.class.getSimpleName();

	private Resources mRes;
	private LayoutInflater mInflater;
	/**
	 * Held as given, not copied; the array constructor wraps the array with Arrays.asList, so
	 * later writes to that array appear in the rows.
	 */
	private List<T> mObjects;
	private final static int ITEM_TYPE_HEADER = 0;
	private final static int ITEM_TYPE_MIDDLE = 1;
	private final static int ITEM_TYPE_FOOTER = 2;
	private final static int ITEM_TYPE_FOUR_ROUNDED = 3;

	public SelectableAdapter(Context context, T[] objects) {
		init(context, Arrays.asList(objects));
	}

	public SelectableAdapter(Context context, List<T> object) {
		init(context, object);
	}

	private void init(Context context, List<T> objects) {
		mObjects = objects;
		mRes = context.getResources();
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mObjects.size();
	}

	public T getItem(int position) {
		return mObjects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks up the item by equals and returns -1 when it is absent.
	 */
	public int getPosition(T item) {
		return mObjects.indexOf(item);
	}

	// A single item is rounded on all sides; otherwise the first and last items get the top and bottom shapes.
	public int getItemViewType(int position) {
		// With three items, positions 0, 1 and 2 map to header, middle and footer; with two, only
		// header and footer occur.
		int resultType = ITEM_TYPE_MIDDLE;
		int count = getCount();
		if (count == 1) {
			resultType = ITEM_TYPE_FOUR_ROUNDED;
		} else {
			if (position == 0) {
				resultType = ITEM_TYPE_HEADER;
			} else if (position == (count - 1)) {
				resultType = ITEM_TYPE_FOOTER;
			}
		}

		return resultType;
	}

	/**
	 * Must match the four type constants 0 to 3, since ListView recycles views per type.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		final int viewType = getItemViewType(position);
		Drawable backgournd = null;
		if (viewType == ITEM_TYPE_HEADER) {
			backgournd = mRes.getDrawable(R.drawable.selector_selectable_dialog_top);
		} else if (viewType == ITEM_TYPE_FOOTER) {
			backgournd = mRes.getDrawable(R.drawable.selector_selectable_dialog_bottom);
		} else if (viewType == ITEM_TYPE_FOUR_ROUNDED) {
			backgournd = mRes.getDrawable(R.drawable.selector_selectable_dialog_cancel);
		} else {
			backgournd = mRes.getDrawable(R.drawable.selector_selectable_dialog_middle);
		}

		TextView convertedTextView = null;
		// Reused views get their background and text reset below, so a recycled row carries no old
		// state.
		if (convertView == null) {
			convertedTextView = (TextView) mInflater.inflate(R.layout.selectable_dialog_text, parent, false);
		} else {
			convertedTextView = (TextView) convertView;
		}

		// setBackground exists only from Jelly Bean on, which is why the method suppresses the
		// NewApi lint check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			convertedTextView.setBackgroundDrawable(backgournd);
		} else {
			convertedTextView.setBackground(backgournd);
		}

		T object = getItem(position);
		if (object instanceof CharSequence) {
			convertedTextView.setText((CharSequence) object);
		} else if (object instanceof Integer) {
			int resId = (Integer) object;
			convertedTextView.setText(resId);
		} else {
			convertedTextView.setText(object.toString());
		}
		return convertedTextView;
	}
}
