/*
 * A customer map list item that slides a bottom panel open or shut and shows selection
 * decorations. Its child views are looked up only once inflation finishes, so the item must be
 * inflated from XML before any other call. The panel slides by animating its top margin between
 * minus the stored height and zero, so the height should be set before an animator is built. Click
 * handlers are stored first and are attached only when the item is shown as selected.
 */
package com.bellatro.tcrm.contacts.customermap.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bellatro.tcrm.R;

/**
 * 客户地图自定义view
 * @ModelName:CusMapItemView
 * @ClassName:CusMapItemView
 */
public class CusMapItemView extends LinearLayout {
	private View bottom_layout;
	private View devider_top;
	private View devider_bottom;
	private View selectView;
	private View checkCus;
	private View guideToCus;
	private boolean isSelect = false;
	private Context context;
	private OnClickListener checkCusListener;
	private OnClickListener guideCusListener;
	ValueAnimator openAnim;
	ValueAnimator closeAnim;
	/**
	 * Panel height in pixels, read when each animator is built; a value of zero leaves both
	 * animations with nothing to move.
	 */
	private int bottomHeight;

    public CusMapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**设置导航布局view的高度
     * @param height 
     */
    public void setBottomHeight(int height){
    	bottomHeight = height;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bottom_layout = findViewById(R.id.bottom_layout);
        devider_top = findViewById(R.id.devider_top);
        devider_bottom = findViewById(R.id.devider_bottom);
        selectView = findViewById(R.id.selectView);
        checkCus = findViewById(R.id.checkCus);
        guideToCus = findViewById(R.id.guideToCus);
    }

    /**设置布局的监听
     * @param checkCusListener
     * @param guideCusListener
     */
	public void setOnClickListener(OnClickListener checkCusListener,OnClickListener guideCusListener) {
		// These are only stored here; startSelectAnimation attaches them to the two buttons when
		// the item is selected.
		this.checkCusListener = checkCusListener;
		this.guideCusListener  = guideCusListener;
	}
	
	/**设置是选中状态
	 * @param isSelect
	 */
	public void setSelect(boolean isSelect){
		if(this.isSelect != isSelect){
			this.isSelect = isSelect;
		}
	}
	
	@SuppressLint("NewApi")
	public ValueAnimator getOpenAnim() {
		// Each call builds a new animator with its own listener. For example, with a height of 120
		// the margin runs from -120 to 0, bringing the panel fully into place.
		openAnim = ValueAnimator.ofInt(0,bottomHeight);
		openAnim.setDuration(200L);
		openAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) bottom_layout.getLayoutParams();
				// Subtracting the height makes the margin reach zero exactly when the animated
				// value reaches the full height.
				param.topMargin = (Integer) animation.getAnimatedValue() - bottomHeight;
				bottom_layout.setLayoutParams(param);
			}
		});
		return openAnim;
	}
	@SuppressLint("NewApi")
	public ValueAnimator getCloseAnim() {
		// The reverse of the open animator: with a height of 120 the margin runs from 0 to -120,
		// moving the panel up by its full height.
		closeAnim = ValueAnimator.ofInt(bottomHeight,0);
		closeAnim.setDuration(200L);
		closeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) bottom_layout.getLayoutParams();
				param.topMargin = (Integer) animation.getAnimatedValue() - bottomHeight;
				bottom_layout.setLayoutParams(param);
				
			}
		});
		return closeAnim;
	}

    /**开启或者隐藏下方动画view
     * @param isSelect
     * @param position
     */
	public void startSelectAnimation(boolean isSelect,int position) {
		// The panel is made visible in both branches, and the close animation's margin is what
		// moves it away.
		this.bottom_layout.setVisibility(View.VISIBLE);
		
		if(isSelect){
			// The first row, at position 0, gets no top divider.
			if(position == 0){
				devider_top.setVisibility(View.GONE);
			}else{
				devider_top.setVisibility(View.VISIBLE);
			}
			devider_bottom.setVisibility(View.VISIBLE);
			selectView.setVisibility(View.VISIBLE);
			checkCus.setOnClickListener(checkCusListener);
			guideToCus.setOnClickListener(guideCusListener);
		}else{
			devider_top.setVisibility(View.GONE);
			devider_bottom.setVisibility(View.GONE);
			selectView.setVisibility(View.GONE);
			// Clearing the listeners stops taps on an unselected item's buttons from reaching the
			// handlers.
			checkCus.setOnClickListener(null);
			guideToCus.setOnClickListener(null);
		}
	}
}
