/*
 * Shows a first-run guide: a ViewPager pages through five full-screen images while a row of small
 * dots marks the current page. onCreate works out the dot size and spacing in pixels, then builds
 * one ImageView and one dot per image id and hands the prebuilt views to a PagerAdapter. A
 * page-change listener recolors the dots. Two text buttons leave the guide for the free trial
 * screen or the login screen, finishing this activity.
 */
package com.bellatro.tcrm.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.sign.ui.FreeTryOutActivity;
import com.bellatro.tcrm.sign.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public final class IntroductionActivity extends BaseActivity implements View.OnClickListener {
    private TextView freeUse;
    private TextView goLogin;
    private ViewPager mGuidePager;
    /**
     * Page views and indicator dots are filled in the same loop, so index i in each list belongs
     * to the same image; the adapter and the dot highlighting rely on that match.
     */
    private final List<View> mPageViews = new ArrayList<View>();
    private final List<View> mIndicatorDots = new ArrayList<View>();
    /**
     * Pixel sizes for the dots stay 0 until init runs, so init must come before initView or every
     * dot would be laid out zero-sized.
     */
    private int mMargin = 0;
    private int mSize = 0;

    /**
     * Activity's life cycle method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initView();
    }

    private void init() {
        mSize = dipToPixels(8);
        mMargin = dipToPixels(4);
    }

    private void initView() {
        mGuidePager = (ViewPager) findViewById(R.id.guidePager);
        final LinearLayout mGuideIndicatorContainer = (LinearLayout) findViewById(R.id.guideIndicatorContainer);
        freeUse = (TextView) findViewById(R.id.freeUse);
        goLogin = (TextView) findViewById(R.id.goLogin);
        goLogin.setOnClickListener(this);
        freeUse.setOnClickListener(this);

        mPageViews.clear();
        // There is one page and one dot per entry in imgIds, which is already set because field
        // initializers run before onCreate; five ids give five pages and five dots.
        for (int i = 0; i < imgIds.length; i++) {
            addView(i);
            addIndicator(mGuideIndicatorContainer, i);
        }
        // The pager opens on page 0, so the first dot starts highlighted before any page change
        // arrives.
        setFocusedIndicator(0);
        mGuidePager.setAdapter(guidePagerAdapter);
        mGuidePager.setOnPageChangeListener(guidePageChangeListener);
    }

    private void addView(int index) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imgIds[index]);
        mPageViews.add(imageView);
    }

    private void addIndicator(final LinearLayout mGuideIndicatorContainer, int index) {
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each dot is an 8dp square with 4dp on both sides, so neighbouring dots sit 16dp apart
        // centre to centre.
        params.width = mSize;
        params.height = mSize;
        params.leftMargin = mMargin;
        params.rightMargin = mMargin;
        view.setLayoutParams(params);
        mIndicatorDots.add(view);
        mGuideIndicatorContainer.addView(view);
    }

    private void setFocusedIndicator(int forusIndex) {
        final int size = mIndicatorDots.size();
        for (int i = 0; i < size; i++) {
            View indicatorDot = mIndicatorDots.get(i);
            // Only the dot whose index equals the page position gets the selected drawable; for
            // position 2 of five, dots 0, 1, 3 and 4 get the normal one.
            indicatorDot.setBackgroundResource(forusIndex != i ? R.drawable.indicator_dot_normal
                    : R.drawable.indicator_dot_selected);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.introduction;
    }

    /**
     * The adapter serves the views built in initView rather than creating new ones.
     * instantiateItem adds the stored view to the pager and returns that same view as the key,
     * isViewFromObject matches it by identity, and destroyItem removes it so it can be added again
     * later.
     */
    private PagerAdapter guidePagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int pos) {
            View imageView = mPageViews.get(pos);
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };

    private ViewPager.OnPageChangeListener guidePageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setFocusedIndicator(position);
        }

    };

    private int[] imgIds = new int[] { R.drawable.introduction1, R.drawable.introduction2,
            R.drawable.introduction3, R.drawable.introduction4, R.drawable.introduction5 };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons finish the guide after starting the next screen, so pressing back there
        // does not return to the pager.
        switch (id) {
        case R.id.freeUse:
            startActivityWithSlide(new Intent(this, FreeTryOutActivity.class));
            finish();
            break;
        case R.id.goLogin:
            startActivityWithSlide(new Intent(this, LoginActivity.class));
            finish();
            break;

        default:
            break;
        }
    }
}
