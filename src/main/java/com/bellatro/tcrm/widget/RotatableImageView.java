/*
 * Wraps a PhotoView with zoom-in, zoom-out and rotate buttons, all inflated from one layout into
 * this RelativeLayout. Each constructor calls init, which connects the three buttons to this
 * view's onClick. getPhotoView exposes the inner PhotoView so callers can load the image into it.
 */
package com.bellatro.tcrm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellatro.tcrm.R;

import uk.co.senab.photoview.PhotoView;

public class RotatableImageView extends RelativeLayout implements OnClickListener{

	private PhotoView mPhotoView;
	private ImageView mImgZoomIn;
	private ImageView mImgZoomOut;
	private ImageView mImgRotate;
	/**
	 * Accumulated angle in degrees. It starts at 0 and grows by 90 per rotate tap without being
	 * reset, so four taps give 360.
	 */
	private float currentRotation;
	
	public RotatableImageView(Context context) {
		super(context);
		init(context);
	}

	public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		inflate(context, R.layout.bizcard_image, this);
		
		mPhotoView = (PhotoView) findViewById(R.id.card_image);
		mImgZoomIn = (ImageView) findViewById(R.id.imgZoomIn);
		mImgZoomOut = (ImageView) findViewById(R.id.imgZoomOut);
		mImgRotate = (ImageView) findViewById(R.id.imgRotate);
		
		mImgZoomIn.setOnClickListener(this);
		mImgZoomOut.setOnClickListener(this);
		mImgRotate.setOnClickListener(this);
	}

	public PhotoView getPhotoView() {
		return mPhotoView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgZoomIn:
		{
			// Steps up by 0.5 with a cap of 3. For example, a scale of 2.8 becomes 3.3 and is
			// clamped to 3.
			float scale = mPhotoView.getScale() + 0.5f;
			if(scale > 3)
				scale = 3;
			mPhotoView.setScale(scale);
		}
			break;
		case R.id.imgZoomOut:
		{
			// Steps down by 0.5 with a floor of 1. For example, 1.2 becomes 0.7 and is raised to
			// 1.
			float scale = mPhotoView.getScale() - 0.5f;
			if(scale < 1)
				scale = 1;
			mPhotoView.setScale(scale);
		}
			break;
		case R.id.imgRotate:
		{
			currentRotation += 90;
			mPhotoView.setPhotoViewRotation(currentRotation);
		}		
			break;
		}
	}
}
