/*
 * Shows the image paths passed in the intent in a swipeable pager, with a "current of total"
 * counter. The user can delete the shown image or mark it as the front image, and either action
 * returns the remaining list and the front position to the caller at once. Back returns a
 * cancelled result. mPageIndex follows the visible page, and mFront tracks the front image's
 * position in mDatas.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galleno.imagechooser.R;
import com.galleno.imagechooser.ui.adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class ImageBrowseChooseActivity extends Activity {
	public static final String EXTRA_IMAGES = "extra_images";

	public static final String EXTRA_CHECK_IMAGES = "extra_check_images";

	public static final String EXTRA_INDEX = "extra_index";
	private ArrayList<String> mDatas = new ArrayList<String>();
	private int mPageIndex = 0;
	/**
	 * Position in mDatas of the front image. It is read from and returned under the "front_index"
	 * key.
	 */
	private int mFront = 0;

	private ImagePagerAdapter mImageAdapter = null;

	private ViewPager mViewPager = null;

	private TextView mTextIndex;

	private TextView mTextBack;

	private TextView mTextOk;

	private TextView mTextDel;

	private TextView mTextSetFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse_choose);

		mViewPager = (ViewPager) findViewById(R.id.image_vp);
		mTextIndex = (TextView) findViewById(R.id.ic_text_index);
		mTextBack = (TextView) findViewById(R.id.ic_text_back);
		mTextDel = (TextView) findViewById(R.id.text_del);
		mTextSetFront = (TextView) findViewById(R.id.text_set_front);
		mTextOk = (TextView) findViewById(R.id.ic_text_ok);
		// Hidden, so results are sent only through set-front and delete.
		mTextOk.setVisibility(View.GONE);

		mTextOk.setOnClickListener(mOkOnClick);
		mTextSetFront.setOnClickListener(mSetFrontOnClick);
		mTextDel.setOnClickListener(mDelOnClick);
		mTextBack.setOnClickListener(mBackOnClick);
		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_IMAGES)) {
			// The list received from the intent is edited in place by delete and returned in the
			// result.
			mDatas = intent.getStringArrayListExtra(EXTRA_IMAGES);
			mPageIndex = intent.getIntExtra(EXTRA_INDEX, 0);
			mFront = intent.getIntExtra("front_index", 0);
			mImageAdapter = new ImagePagerAdapter(mDatas,
					ImageBrowseChooseActivity.this);
			mViewPager.setAdapter(mImageAdapter);
			mViewPager.setCurrentItem(mPageIndex);
			mViewPager.setOnPageChangeListener(mPageChangeListener);
		}
		// Counter is 1-based; without EXTRA_IMAGES it shows 1 of 0 over an empty list.
		mTextIndex.setText(getString(R.string.text_ok2, mPageIndex + 1,
				mDatas.size()));
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the exit slide applies to this closing activity.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	OnClickListener mOkOnClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent d = new Intent();
			// The caller reads the result back under "gallery_list" and "front_index".
			d.putStringArrayListExtra("gallery_list", mDatas);
			d.putExtra("front_index", mFront);
			setResult(Activity.RESULT_OK, d);
			finish();
		}

	};

	OnClickListener mBackOnClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

	};

	OnClickListener mSetFrontOnClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Marks the page currently shown, as kept up to date by mPageChangeListener.
			mFront = mPageIndex;
			Toast.makeText(getApplicationContext(),
					R.string.text_set_front_mes, Toast.LENGTH_LONG).show();
			mOkOnClick.onClick(arg0);
		}

	};

	OnClickListener mDelOnClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Keeps mFront on the same image after removal. With front 3, deleting 1 gives front
			// 2; deleting the front image resets it to 0, and deleting a later image leaves it as
			// it is.
			if (mPageIndex == mFront) {
				mFront = 0;
			} else if (mPageIndex < mFront) {
				mFront--;
			}
			mDatas.remove(mPageIndex);
			if (mDatas.size() == 0) {
				mOkOnClick.onClick(arg0);
			} else {
				mOkOnClick.onClick(arg0);
			}
		}

	};

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Keeps mPageIndex in step with the visible page, so delete and set-front act on what
			// the user sees.
			mPageIndex = arg0;
			mTextIndex.setText(getString(R.string.text_ok2, mPageIndex + 1,
					mDatas.size()));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
