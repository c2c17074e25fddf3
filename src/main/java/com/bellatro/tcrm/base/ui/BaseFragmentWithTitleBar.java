/*
 * Inflates the layout a subclass names and offers helpers that find title-bar views in it by id,
 * set their text or image, show them and attach click handling. Taps on the left text or the
 * search icon reach onHeaderLeftClick, and taps on the right text or image reach
 * onHeaderRightClick. A back-style left button calls the activity's onBackPressed instead. Every
 * helper searches parentView, so they work only after onCreateView has run, and each getter
 * returns null until its matching setter has been called. On attach, the host activity is also
 * picked up as an IndexCardCallback when it implements that interface.
 */
package com.bellatro.tcrm.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;

/**
 * 子类实现getLayoutResource()和refreshUI()来复用标题布局
 */
public abstract class BaseFragmentWithTitleBar extends BaseFragment {

    private static final String TAG = BaseFragmentWithTitleBar.class.getSimpleName();

    /**
     * Root view from onCreateView that every header setter searches; it is null before
     * onCreateView, so a setter called earlier throws NullPointerException.
     */
    private View parentView = null;

    /**
     * Filled only by setHeaderTitle; getTitleView returns null until then.
     */
    private TextView titleView = null;

    private TextView leftButtonView = null;

    private TextView rightButtonView = null;

    private ImageView headRightView;

    private ImageView headTitleLeft;

    private ImageView headTitleSearch;

    private LinearLayout leftLl;

    /**
     * Lets the host activity receive a title, a company and a root-pane flag; nothing in this
     * class calls it.
     */
    public static interface IndexCardCallback {
        void setIndexCardInfo(String title, String company, boolean isRootPane);
    }

    /**
     * Stays null when the host activity does not implement IndexCardCallback.
     */
    protected IndexCardCallback mIndexCardCallback;

    /**
     * Layout inflated as the fragment's root; the header setters expect it to contain the
     * title-bar ids they look up.
     */
    protected abstract int getLayoutResource();

    private View mTitleBarView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the mActivity field, not the activity parameter; any exception from the cast is
        // swallowed and the field keeps its previous value.
        try {
            mIndexCardCallback = (IndexCardCallback) mActivity;
        } catch (Exception e) {
            //如果activity没有实现IndexCardCallback接口，mIndexCardCallback保持为空
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is only returned here, for the framework to add to
        // the container.
        parentView = inflater.inflate(getLayoutResource(), container, false);
        // Stays null when the layout has no include_title view, because findViewById then returns
        // null.
        mTitleBarView = parentView.findViewById(R.id.include_title);
        return parentView;
    }

    public View getTitleBarView() {
        return mTitleBarView;
    }

    protected void setHeaderTitle(int titleRes) {
        // The view is looked up again on every call rather than once, so the getter reflects the
        // last setter used.
        titleView = (TextView) parentView.findViewById(R.id.header_title_view);
        titleView.setText(titleRes);
    }

    protected void setHeaderTitle(String titleRes) {
        titleView = (TextView) parentView.findViewById(R.id.header_title_view);
        titleView.setText(titleRes);
    }

    /**
     * Shows the back_button text and routes its tap to backClick rather than to onHeaderLeftClick.
     */
    protected void setHeaderLeftButtonAsBack() {
        setHeaderLeftButton(R.string.back_button, true);
    }

    protected void setHeaderLeftButton(int leftButtonRes, boolean isback) {
        leftLl = (LinearLayout) parentView.findViewById(R.id.head_left_ll);
        leftButtonView = (TextView) parentView.findViewById(R.id.header_left_view);
        headTitleLeft = (ImageView) parentView.findViewById(R.id.head_title_left);
        headTitleSearch = (ImageView) parentView.findViewById(R.id.head_title_search);
        // For the search string, the text and its container are hidden here, but the text view is
        // made visible again just below, so only the container stays hidden.
        if (leftButtonRes == R.string.search) {
            leftButtonView.setVisibility(View.GONE);
            leftLl.setVisibility(View.GONE);
        } else {
            leftButtonView.setText(leftButtonRes);
            leftLl.setVisibility(View.VISIBLE);
        }
        leftButtonView.setVisibility(View.VISIBLE);
        // In back mode, the container and arrow icon are forced visible and the text tap goes to
        // the activity's back handling, whatever text was set.
        if (isback) {
            leftLl.setVisibility(View.VISIBLE);
            leftButtonView.setOnClickListener(backClick);
            headTitleLeft.setVisibility(View.VISIBLE);
        } else {
            // The search icon takes the left tap in search mode; in that case this call gives the
            // text view no listener.
            if (leftButtonRes == R.string.search) {
                headTitleSearch.setVisibility(View.VISIBLE);
                headTitleSearch.setOnClickListener(heanderClick);
            } else {
                leftButtonView.setOnClickListener(heanderClick);
            }
        }
    }

    /**
     * Shows the right text button; its tap reaches onHeaderRightClick through heanderClick.
     */
    protected void setHeaderRightButton(int rightButtonRes) {
        rightButtonView = (TextView) parentView.findViewById(R.id.header_right_view);
        rightButtonView.setText(rightButtonRes);
        rightButtonView.setVisibility(View.VISIBLE);
        rightButtonView.setOnClickListener(heanderClick);
    }

    /**
     * The image is looked up and wired anew on each call, so calling again just swaps the picture.
     */
    protected void setHeaderRightImage(int rightImageRes) {
        headRightView = (ImageView) parentView.findViewById(R.id.header_right_img);
        headRightView.setImageResource(rightImageRes);
        headRightView.setVisibility(View.VISIBLE);
        headRightView.setOnClickListener(heanderClick);
    }

    /**
     * Empty hooks that subclasses override to react to header taps.
     */
    protected void onHeaderLeftClick() {
    }

    protected void onHeaderRightClick() {
    }

    private View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mActivity.onBackPressed();
        }
    };

    private View.OnClickListener heanderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the left text and the search icon map to the left hook, and the right image and
            // text share the right hook; any other id is ignored.
            switch (v.getId()) {
                case R.id.header_left_view:
                    onHeaderLeftClick();
                    break;
                case R.id.head_title_search:
                    onHeaderLeftClick();
                    break;
                case R.id.header_right_img:
                case R.id.header_right_view:
                    onHeaderRightClick();
                    break;
            }
        }
    };

    /**
     * Abstract so that each subclass supplies its own redraw; nothing in this class calls it.
     */
    public abstract void refreshUI();

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getLeftButtonView() {
        return leftButtonView;
    }

    public TextView getRightButtonView() {
        return rightButtonView;
    }

}
