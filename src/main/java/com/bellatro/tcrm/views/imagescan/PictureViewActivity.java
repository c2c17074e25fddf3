/*
 * Shows a full-screen, swipeable gallery built from the "data" extra. onCreate reads the addresses
 * and start index, attaches PicturePagerAdapter to the ViewPager, and keeps the "n/total" label in
 * step through the page-change listener. The adapter inflates one page per address, loads the
 * image into a zoomable PhotoView and closes the screen when the image is tapped.
 */
package com.bellatro.tcrm.views.imagescan;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.utils.ImageManager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览：左右滑动查看 extra "data"（ImageUrlsData）中的图片，从其 position 开始，可双指缩放，
 * 点图片关闭。
 */
public class PictureViewActivity extends BaseActivity {

	private String[] mUrls;
	private TextView mIndexText;

	@Override
	protected int getLayoutResource() {
		return R.layout.picture_view_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageUrlsData data = (ImageUrlsData) getIntent().getSerializableExtra("data");
		// A missing extra or a null array falls back to an empty array. The adapter's count is
		// then 0, and showIndex blanks the label instead of failing.
		mUrls = data != null && data.getUrls() != null ? data.getUrls() : new String[0];
		int position = data != null ? data.getPosition() : 0;

		mIndexText = (TextView) findViewById(R.id.picture_view_index);
		ViewPager pager = (ViewPager) findViewById(R.id.picture_view_pager);
		pager.setAdapter(new PicturePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// A start index outside the array is ignored and the pager stays on page 0.
		if (position >= 0 && position < mUrls.length) {
			pager.setCurrentItem(position);
		}
		// The label is read from the pager's actual page because the listener fires only on later
		// changes. This covers an ignored start index, and also setCurrentItem(0), which does not
		// count as a change.
		showIndex(pager.getCurrentItem());
	}

	private void showIndex(int position) {
		// Positions are 0-based, so page 0 of 3 shows "1/3". With one image or none the label is
		// empty.
		mIndexText.setText(mUrls.length > 1 ? (position + 1) + "/" + mUrls.length : "");
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without attaching, then added once at the end. The same View is
			// returned as the page key that isViewFromObject compares by identity.
			View page = LayoutInflater.from(PictureViewActivity.this).inflate(R.layout.picture_view, container, false);
			PhotoView photoView = (PhotoView) page.findViewById(R.id.picture_view_image);
			// Any tap on the picture finishes the activity, closing the gallery.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			ImageManager.displayImage("", mUrls[position], photoView);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key returned by instantiateItem is the page view itself, so it can be removed
			// directly.
			container.removeView((View) object);
		}
	}
}
