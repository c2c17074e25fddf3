/*
 * Small replacement for the image chooser library's ImagePagerAdapter: the pages of
 * ImageBrowseChooseActivity, one image per path of the list (local paths, file://, content:// or
 * http URLs), loaded with Universal-Image-Loader.
 */
package com.galleno.imagechooser.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private final List<String> mPaths;
	private final Context mContext;

	public ImagePagerAdapter(List<String> paths, Context context) {
		mPaths = paths;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		String path = mPaths.get(position);
		ImageLoader.getInstance().displayImage(path.startsWith("/") ? "file://" + path : path, image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
