/*
 * Fragment counterpart of the activity base: it keeps the host activity, the account and a Handler
 * from onAttach, and offers start and finish helpers that apply slide animations on that host.
 * Animation pairs travel in an Intent extra and are applied by animRender, or are set directly
 * through overridePendingTransition. Because of onAttach, these helpers work only while the
 * fragment is attached.
 */
package com.bellatro.tcrm.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.utils.ActivityHelper;

public class BaseFragment extends Fragment {
	/**
	 * Set in onAttach and never cleared here; animRender and the finish helpers use it.
	 */
	protected Activity mActivity;
	private ActivityHelper mHelper;
	protected Account mAccount;
	protected Handler mHandler;
	protected int[] slide_stop_anim = { R.anim.in_from_left, R.anim.out_to_right };
	protected int[] slide_start_anim = { R.anim.in_from_right, R.anim.out_to_left };
	protected int[] slide_top_anim = { R.anim.in_from_bottom, R.anim.out_from_top };
	protected int[] slide_bottom_anim = { R.anim.in_from_top, R.anim.out_from_bottom };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// Loaded once for each attach from the host activity.
		mAccount = Account.getAccount(mActivity);
		mHandler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public ActivityHelper getHelper() {
		if (mHelper == null) {
			mHelper = new ActivityHelper(mActivity);
		}
		return mHelper;
	}

	/**
	 * Sets the slide transition directly on the host after starting.
	 */
	public void startSlideActivity(Intent intent) {
		super.startActivity(intent);
		this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void startSlideActivityResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Uses the reverse pair of startSlideActivity, entering from the left.
	 */
	public void startLeftSlideActivity(Intent intent) {
		super.startActivity(intent);
		this.getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Applies a pair only if the caller put one in the Intent, as startActivityWithSlide does.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		animRender(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		animRender(intent);
	}

	public void finishWithAnim() {
		mActivity.finish();
		animRender(mActivity.getIntent());
	}

	public void startActivityWithSlide(Intent intent) {
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		startActivity(intent);
	}

	public void startActivityWithSlideForResult(Intent intent, int requestCode) {
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Puts the slide-out pair into the host's own Intent, finishes the host, then applies that
	 * pair.
	 */
	public void finishWithSlide() {
		Intent intent = mActivity.getIntent();
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_stop_anim);
		mActivity.finish();
		animRender(intent);
	}

	/**
	 * Reads a two-element {enter, exit} array; a null Intent or a missing extra leaves the
	 * transition unchanged.
	 */
	private void animRender(Intent intent) {
		if (intent != null) {
			int[] arrayOfAnim = intent.getIntArrayExtra("bellatro.intent.extra.ANIM_RESOURCE");
			if (arrayOfAnim != null) {
				mActivity.overridePendingTransition(arrayOfAnim[0], arrayOfAnim[1]);
			}
		}
	}

}
