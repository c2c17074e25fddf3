/*
 * Shared activity base: it sets the layout from getLayoutResource, reads which activity started
 * it, registers itself with the application object, and manages a header bar of title, left and
 * right views. Each start or finish method can attach a pair of enter and exit animation resources
 * to an Intent. animRender then reads that pair back and applies it. Header clicks are routed to
 * the onHeaderLeftClick and onHeaderRightClick hooks. It also offers soft-keyboard helpers and a
 * pinyin-based name sort for several model types.
 */
package com.bellatro.tcrm.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.hx.TcrmHXSDKHelper;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Created in onCreate, so it is null before that runs.
	 */
	protected Handler mHandler;
	/**
	 * Each pair is {enter, exit} animation resources, in the order overridePendingTransition takes
	 * them.
	 */
	protected int[] slide_stop_anim = { R.anim.in_from_left, R.anim.out_to_right };
	protected int[] slide_start_anim = { R.anim.in_from_right, R.anim.out_to_left };
	protected int[] slide_top_anim = { R.anim.in_from_bottom, R.anim.out_from_top};
	protected int[] slide_bottom_anim = { R.anim.in_from_top, R.anim.out_from_bottom};
	/**
	 * Key of the extra that carries the class name of the activity that started this one.
	 */
	private static final String EXTRA_STRING_PAN = "extra_string_pan";
	private ActivityHelper mHelper;
	private InputMethodManager mInputMethodManager;
	/**
	 * Never null after onCreate; it is empty when this screen was not started through this base
	 * class's startActivity.
	 */
	private String mPan = "";
	/**
	 * The window decor view; all header lookups search it, so header methods work only after
	 * onCreate.
	 */
	private View parentView = null;
	private NoteApplication mApplication;

	protected abstract int getLayoutResource();

	protected String getPAN() {
		return this.mPan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		mPan = getIntent().getStringExtra(EXTRA_STRING_PAN);
		// Stored as an empty string so getPAN callers need no null check.
		mPan = null == mPan ? "" : mPan;
		parentView = getWindow().getDecorView();
		mHandler = new Handler();
		getNoteApplication().addActivity(this);
	}
	
	
	private TextView titleView = null;
	private TextView leftButtonView = null;
	private TextView rightButtonView = null;
	private LinearLayout headLl;
	private ImageView headTitleLeft;
	private ImageView headTitleRight;
	private ImageView headTitleSearch;

	/**
	 * Each header setter looks its view up again and caches it in a field, which the getters below
	 * return; a getter returns null until its setter has run.
	 */
	public void setHeaderTitle(int titleRes) {
		titleView = (TextView) parentView.findViewById(R.id.header_title_view);
		titleView.setText(titleRes);
	}
	
	protected void setHeaderTitle(String titleRes) {
		titleView = (TextView) parentView.findViewById(R.id.header_title_view);
		titleView.setText(titleRes);
	}
	
	protected void setHeaderTitle(SpannableString titleRes) {
		titleView = (TextView) parentView.findViewById(R.id.header_title_view);
		titleView.setText(titleRes, TextView.BufferType.SPANNABLE);
	}
	
	public void setHeaderLeftButtonAsBack() {
		setHeaderLeftButton(R.string.back_button, true);
	}
	
	protected void setHeaderLeftButtonAsCancel() {
		setHeaderLeftButton(R.string.cancel, false);
	}
	
	/**
	 * Hides or shows the left text and container according to the resource, then picks a click
	 * handler. The branches are checked in order: isback, cancel, search, back text with isback
	 * false, then any other text.
	 */
	protected void setHeaderLeftButton(int leftButtonRes, boolean isback) {
		leftButtonView = (TextView) parentView.findViewById(R.id.header_left_view);
		headLl = (LinearLayout) parentView.findViewById(R.id.head_left_ll);
		// The search resource hides the text and container; only the search icon shows, set in the
		// branch below.
		if(leftButtonRes == R.string.search){
			leftButtonView.setVisibility(View.GONE);
			headLl.setVisibility(View.GONE);
		}else{
			leftButtonView.setText(leftButtonRes);
		}

		headTitleLeft = (ImageView) parentView.findViewById(R.id.head_title_left);
		headTitleSearch = (ImageView) parentView.findViewById(R.id.head_title_search);
		if(leftButtonRes != R.string.search){
			leftButtonView.setVisibility(View.VISIBLE);
			headLl.setVisibility(View.VISIBLE);
		}
		
		// Back style: a tap on the container runs onBackPressed, which finishes with the slide-out
		// pair.
		if (isback) {
			new RelativeLayout.LayoutParams(dipToPixels(55), ViewGroup.LayoutParams.WRAP_CONTENT);
			leftButtonView.setPadding(0, 0, 10, 0);
			leftButtonView.setGravity(Gravity.CENTER);
			headLl.setOnClickListener(backClick);
			headTitleLeft.setVisibility(View.VISIBLE);
		} else if(leftButtonRes == R.string.cancel){
			leftButtonView.setGravity(Gravity.CENTER);
			headLl.setOnClickListener(cancelClick);
			headTitleLeft.setVisibility(View.GONE);
		}else if(leftButtonRes == R.string.search){
			headTitleSearch.setVisibility(View.VISIBLE);
			headTitleSearch.setOnClickListener(heanderClick);
		}else if(leftButtonRes == R.string.back_button && !isback){
			leftButtonView.setPadding(0, 0, 10, 0);
			leftButtonView.setGravity(Gravity.CENTER);
			headTitleLeft.setVisibility(View.VISIBLE);
			headLl.setOnClickListener(heanderClick);
		} else {
			headLl.setOnClickListener(heanderClick);
		}
		
	}
	
	/**
	 * Makes the right text visible and routes its taps to onHeaderRightClick.
	 */
	public void setHeaderRightButton(int rightButtonRes) {
		rightButtonView = (TextView) parentView.findViewById(R.id.header_right_view);
		rightButtonView.setText(rightButtonRes);
		rightButtonView.setVisibility(View.VISIBLE);
		rightButtonView.setOnClickListener(heanderClick);
	}
	
	protected void setHeaderRightButton(String rightButtonRes) {
		rightButtonView = (TextView) parentView.findViewById(R.id.header_right_view);
		rightButtonView.setText(rightButtonRes);
		rightButtonView.setVisibility(View.VISIBLE);
		rightButtonView.setOnClickListener(heanderClick);
	}
	
	/**
	 * The right image shares the text's route to onHeaderRightClick.
	 */
	protected void setHeaderRightButtonImg(int imageRes) {
		headTitleRight = (ImageView) parentView.findViewById(R.id.header_right_img);
		headTitleRight.setImageResource(imageRes);
		headTitleRight.setVisibility(View.VISIBLE);
		headTitleRight.setOnClickListener(heanderClick);
	}
	
	/**
	 * Fetched lazily and cached; the cast assumes the app's Application class is NoteApplication.
	 */
	public NoteApplication getNoteApplication() {
		if (mApplication == null) {
			mApplication = (NoteApplication) getApplication();
		}
		return mApplication;
	}

	public ActivityHelper getHelper() {
		if (mHelper == null) {
			mHelper = new ActivityHelper(this);
		}
		return mHelper;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		// Resets the notifier each time any screen of this base comes to the front.
		TcrmHXSDKHelper.getInstance().getNotifier().reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	@Override
	public void startActivity(Intent intent) {
		// Records this class's name so the started screen can read it through getPAN.
		intent.putExtra(EXTRA_STRING_PAN, getClass().getName());
		super.startActivity(intent);
		// Applies the animation pair only if the caller put one in the Intent, as
		// startActivityWithSlide does.
		animRender(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra(EXTRA_STRING_PAN, getClass().getName());
		super.startActivityForResult(intent, requestCode);
		animRender(intent);
	}

	public void finishWithAnim() {
		finish();
		// Uses this activity's own launch Intent, so the pair applied is the one it was started
		// with, if any.
		animRender(getIntent());
	}

	public void startActivityWithSlide(Intent intent) {
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		startActivity(intent);
	}

	/**
	 * Calls the superclass directly, so the launcher-name extra is not added and animRender does
	 * not run here.
	 */
	public void startSlideActivityResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void startSlideUpActivity(Intent intent) {
		// Goes through this class's startActivity, so the launcher-name extra is still added.
		this.startActivity(intent);
		overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
	}

	public void startSlideUpActivityResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
	}

	/**
	 * Writes the slide-out pair into this activity's own Intent so animRender can read it back
	 * after finish.
	 */
	public void finishWithSlide() {
		Intent intent = this.getIntent();
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_stop_anim);
		super.finish();
		animRender(intent);
	}

	public void finishFromTopToBottom() {
		Intent intent = this.getIntent();
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_bottom_anim);
		super.finish();
		animRender(intent);
	}

	/**
	 * Expects a two-element {enter, exit} array under the animation key; an Intent without that
	 * key changes nothing.
	 */
	public void animRender(Intent intent) {
		if (intent != null) {
			int[] arrayOfAnim = intent.getIntArrayExtra("bellatro.intent.extra.ANIM_RESOURCE");
			if (arrayOfAnim != null) {
				overridePendingTransition(arrayOfAnim[0], arrayOfAnim[1]);
			}
		}
	}

	/**
	 * Every back press finishes with the slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		finishWithSlide();
	}

	public void setOnHeadRightClickEnable(boolean enable) {
		if (rightButtonView != null) {
			rightButtonView.setEnabled(enable);
		}
	}
	
	public void setOnHeadRightClickGone() {
		if (rightButtonView != null) {
			rightButtonView.setVisibility(View.GONE);
		}
	}
	
	public TextView getTitleView() {
		return titleView;
	}

	public TextView getLeftButtonView() {
		return leftButtonView;
	}

	public TextView getRightButtonView() {
		return rightButtonView;
	}

	public ImageView getRightButtonImgView() {
		return headTitleRight;
	}

	protected void onHeaderLeftClick(){}
	protected void onHeaderRightClick(){}
	
	/**
	 * Routes clicks by view id: the left container, the left text and the search icon call
	 * onHeaderLeftClick; the right text and image call onHeaderRightClick.
	 */
	private View.OnClickListener heanderClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_left_ll:
			case R.id.header_left_view:
				onHeaderLeftClick();
				break;
			case R.id.header_right_view:
			case R.id.header_right_img:
				onHeaderRightClick();
				break;
			case R.id.head_title_search:
				onHeaderLeftClick();
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener backClick = new View.OnClickListener() {

		public void onClick(View v) {
			BaseActivity.this.onBackPressed();
		}
	};
	private View.OnClickListener cancelClick = new View.OnClickListener() {
		
		// The hook runs before finish, so a subclass can react to cancel first.
		public void onClick(View v) {
			BaseActivity.this.onHeaderLeftClick();
			finishFromTopToBottom();
		}
	};
	
	/**
	 * The cast truncates toward zero: at density 1.5, 55 dip gives 82.5 px, returned as 82.
	 */
	protected int dipToPixels(float dip) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
		return (int) px;
	}
	
	/**
	 * Sorts in place with NameComparator; elements of other types compare as equal and keep their
	 * order.
	 */
	protected <T> void sort(List<T> list) {
		Collections.sort(list, new NameComparator<T>());
	}

	/**
	 * Compares Contacts and BizCard by full name and Firm by company name, choosing the type from
	 * the left element. Only the first two characters of each name count, and they are compared
	 * after PinyinUtil.getPinyin and upper-casing in Locale.US.
	 */
	private class NameComparator<T> implements Comparator<T> {

		@Override
		public int compare(T lhs, T rhs) {
            String left = null, right = null;
            if (lhs instanceof Contacts) {
                Contacts c1 = (Contacts) lhs;
                Contacts c2 = (Contacts) rhs;
                left = c1.getFullName();
                right = c2.getFullName();
            } else if (lhs instanceof BizCard) {
                BizCard bc1 = (BizCard) lhs;
                BizCard bc2 = (BizCard) rhs;
                left = bc1.getFullName();
                right = bc2.getFullName();
            } else if (lhs instanceof Firm) {
                Firm op1 = (Firm) lhs;
                Firm op2 = (Firm) rhs;
                left = op1.getCompanyName();
                right = op2.getCompanyName();
            } else {
                return 0;
            }
			// A null name becomes empty and stays empty after the cut, so it is passed on as an
			// empty string.
			left = left == null ? "" : left;
            right = right == null ? "" : right;
			int leftLength = left.length();
			int rightLength = right.length();
			// Caps the length at 2 for the substring below: "Zhang" is cut to "Zh", and a
			// one-letter name keeps its length of 1.
			leftLength = leftLength > 1 ? 2 : leftLength;
			left = left.substring(0, leftLength);
			rightLength = rightLength > 1 ? 2 : rightLength;
			right = right.substring(0, rightLength);
			
			String leftPinyin = PinyinUtil.getPinyin(left).toUpperCase(Locale.US);
			String rightPinyin = PinyinUtil.getPinyin(right).toUpperCase(Locale.US);
			
			return leftPinyin.compareTo(rightPinyin);
		}
		
		
		
	}
	
	public final void hideSoftInput(final View inputView) {
	        // Does nothing when the input method manager reports that it is not active.
	        if (getInputMethodManager().isActive()) {
	        	if(inputView!=null){
	        		getInputMethodManager().hideSoftInputFromWindow(inputView.getWindowToken(), 0);
	        	} else {
	        		// With no view given, it uses the decor view's window token; peekDecorView can
	        		// return null if the window has no decor yet.
	        		getInputMethodManager().hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
				}
	        }
	    }
	
	public final void showSoftInput(View inputView) {
        inputView.requestFocus();
        // Requests focus first so the keyboard attaches to this view.
        getInputMethodManager().showSoftInput(inputView,InputMethodManager.SHOW_FORCED);
    }
	
	public final void showSoftInputs(View inputView) {
		InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard's state, so a call while it is showing may hide it.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public final InputMethodManager getInputMethodManager() {
        if (mInputMethodManager == null) {
        	mInputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
        }
        return mInputMethodManager;
    }

	/**
	 * Joins product names with commas and drops the trailing comma: products A and B give "A,B". A
	 * null or empty list gives "".
	 */
	protected String getProductNameArray(List<Product> productList) {
		String productStr = "";
		if(productList!=null){
			for (Product product : productList) {
				productStr += product.getName() + ",";
			}
			if (!TextUtils.isEmpty(productStr)) {
				productStr = productStr.substring(0, productStr.length() - 1);
			}
		}
		return productStr;
	}
}
