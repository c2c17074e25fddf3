/*
 * Builds a placeholder for empty screens from a text, an image and a button inflated from
 * empty_view. All three start hidden, and each becomes visible only when a custom attribute or a
 * setter gives it content. The setters only ever make a child visible; none of them hides it
 * again.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.utils.StringUtils;

/**
 * Description:
 * 控件使用说明:
 *
 * 自定义属性依次为: 文本内容, 按钮内容, 图片资源
 *
 * 调用方法:
 *     setTextEmpty(...);  显示文本
 *     setImageEmpty(...);  显示图片
 *     setButtonEmpty(...);  显示按钮,以及设置按钮点击事件
 *				
 */

public class EmptyView extends RelativeLayout {

	private TextView mTvEmpty;
	private ImageView mImgEmpty;
	private Button mBtnEmpty;

	public EmptyView(Context context) {
		super(context);
		initView(context, null, 0, 0);
	}


	public EmptyView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView(context, attrs, defStyle, defStyleRes);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle, 0);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0, 0);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

		// Inflating with this as the root attaches the children, so the findViewById calls below
		// can find them.
		LayoutInflater.from(context).inflate(R.layout.empty_view, this);

		//实例化控件
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mImgEmpty = (ImageView) findViewById(R.id.img_empty);
		mBtnEmpty = (Button) findViewById(R.id.btn_empty);
		//设置默认不显示任何控件
		invisibleView();
		//获取自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.empty_view);
		//自定义属性:空文本提示
		String tvText = typedArray.getString(0);
		//按钮文本
		String btnText = typedArray.getString(1);
		//图片资源
		int imgResId = typedArray.getResourceId(2, 0);

		/*判断自定义控件属性,并设置*/
		if (StringUtils.isNotEmpty(tvText)) {
			// Attribute indexes 0, 1 and 2 follow the order of the empty_view styleable; a missing
			// or empty string leaves that child hidden.
			mTvEmpty.setText(tvText);
			mTvEmpty.setVisibility(VISIBLE);
		}
		if (StringUtils.isNotEmpty(btnText)) {
			mBtnEmpty.setText(btnText);
			mBtnEmpty.setVisibility(VISIBLE);
		}
		// A resource id of 0, the default when the image attribute is absent, leaves the image
		// hidden.
		if (imgResId > 0) {
			mImgEmpty.setBackgroundResource(imgResId);
			mImgEmpty.setVisibility(VISIBLE);
		}
		// The TypedArray is returned to the pool only after all three values have been read.
		typedArray.recycle();
	}

	/**
	 * 初始设置控件不显示
	 */
	private void invisibleView() {
		// INVISIBLE rather than GONE keeps each hidden child's space in the layout, so the visible
		// ones stay in place.
		mTvEmpty.setVisibility(INVISIBLE);
		mImgEmpty.setVisibility(INVISIBLE);
		mBtnEmpty.setVisibility(INVISIBLE);
	}

    /*==================================================================
    -------------  Text
    -------------------------------------------------------------------*/
	/**
	 * 设置空白时默认显示文本
	 */
	public void setTextEmpty(String txt) {
		mTvEmpty.setText(txt);
		mTvEmpty.setVisibility(VISIBLE);
	}

	/**
	 * 设置空白时默认显示文本
	 */
	public void setTextEmpty(int txt) {
		// This overload takes a string resource id, not a number to display.
		mTvEmpty.setText(txt);
		mTvEmpty.setVisibility(VISIBLE);
	}

	/*==================================================================
    -------------  Image
    -------------------------------------------------------------------*/
	/**
	 * 设置空白时默认显示图片
	 */
	public void setImageEmpty(int bgResId) {
		// The image is set as the background, not as the source, so it stretches to the view's
		// size.
		mImgEmpty.setBackgroundResource(bgResId);
		mImgEmpty.setVisibility(VISIBLE);
	}

	/*==================================================================
    -------------  Button
    -------------------------------------------------------------------*/

    /**
     * 设置按钮点击事件(listener为null时不设置)
     */
    public void setButtonClickListener(OnClickListener listener) {

        // A null listener leaves any listener set earlier in place.
        if (listener != null) {
			mBtnEmpty.setOnClickListener(listener);
        }

    }

	/**
	 * 设置空白时默认显示按钮(显示一个按钮,并设置按钮文本和点击响应事件)
	 */
	public void setButtonEmpty(String text, OnClickListener listener) {
		mBtnEmpty.setText(text);
		mBtnEmpty.setVisibility(VISIBLE);
        // The button is shown with its new text even when no listener is passed.
        setButtonClickListener(listener);

	}

	/**
	 * 设置空白时默认显示按钮(显示一个按钮,并设置按钮文本和点击响应事件)
	 */
	public void setButtonEmpty(int text, OnClickListener listener) {
		mBtnEmpty.setText(text);
		mBtnEmpty.setVisibility(VISIBLE);
        setButtonClickListener(listener);

	}

}
