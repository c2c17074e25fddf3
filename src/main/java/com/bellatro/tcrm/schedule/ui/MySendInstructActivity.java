/*
 * Hosts the undone and done lists of sent instructs as two pages of a ViewPager, kept in step with
 * a RadioGroup of tabs. Swiping a page checks the matching radio button, and checking a button
 * jumps the pager; both paths update currentFragment. The done tab shows a dot drawable while the
 * unread count in SharePref is above zero, and the dot is checked again whenever the detail screen
 * posts an event that may have changed that count.
 */
package com.bellatro.tcrm.schedule.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.phonecall.adapter.TabFragmentAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MySendInstructActivity extends BaseActivity{

    private ViewPager vp;
    private ArrayList<Fragment> fragments;
    private Fragment currentFragment;
    private RadioGroup rg;
    /**
     * UNDONE and DONE are both the pager page and the index into fragments, so they rely on the
     * order in which the fragments are added.
     */
    private final int  UNDONE = 0;
    private final int  DONE = 1;

    private RadioButton rbDone;
    /**
     * The dot for the done tab; its bounds are set to its minimum size because
     * setCompoundDrawables draws a drawable only within bounds already set on it.
     */
    private Drawable img;

/**
    * 重写父类方法
    */
    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_my_instruct;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration is needed for onBusEvent to refresh the dot, and it is undone in onDestroy.
        NoteApplication.bus.register(this);
        initView();
    }
    
    private void initView()
    {
        setHeaderLeftButtonAsBack();;
        setHeaderTitle("我发送的指令");
        vp = (ViewPager) findViewById(R.id.vp_instruct);
        img = getResources().getDrawable(R.drawable.tap_dian);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        FragmentManager fm = this.getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        MySendUndoneFragment unDoneFragment = new MySendUndoneFragment();
        MySendDoneFragment doneFragment = new MySendDoneFragment();
        // 让第一个Fragment保存为当前的Fragment
        currentFragment = unDoneFragment;
        // The order of adding gives undone page 0 and done page 1, matching UNDONE and DONE.
        fragments.add(unDoneFragment);
        fragments.add(doneFragment);
        // Fragment的适配器，直接与ViewPager关联起来
        TabFragmentAdapter fmAdapter = new TabFragmentAdapter(fm, fragments);
        vp.setAdapter(fmAdapter);
        vp.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        rg = (RadioGroup) findViewById(R.id.rg_tab);
        rbDone = (RadioButton) findViewById(R.id.rb_done);
        // A positive unread count shows the dot on the right of the done tab, and zero clears it.
        if(SharePref.getInstructSendDianNum() > 0)
        {
            rbDone.setCompoundDrawables(null, null, img, null);
        }else
        {
            rbDone.setCompoundDrawables(null, null, null, null);
        }

        // The radio listener moves the pager and the page listener checks the radio button, so
        // both the tab row and currentFragment follow whichever control the user moves.
        rg.setOnCheckedChangeListener(rdCheckedListener);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            /** position滑动到第几页了 **/
            @Override
            public void onPageSelected(int position)
            {
                if (position == 0)
                {
                    rg.check(R.id.rb_undone);
                    currentFragment = fragments.get(UNDONE);
                }else if(position == 1)
                {
                    rg.check(R.id.rb_done);
                    currentFragment = fragments.get(DONE);
                }
            }

            /** arg0:滑动到了哪一页,arg1:位置偏移的百分比，arg2：位置偏移（在屏幕上的像素） **/
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
    }

    RadioGroup.OnCheckedChangeListener rdCheckedListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                case R.id.rb_undone:
                    // Passing false jumps to the page without the scroll animation.
                    vp.setCurrentItem(UNDONE, false);
                    currentFragment = fragments.get(UNDONE);
                    break;
                case R.id.rb_done:
                    vp.setCurrentItem(DONE, false);
                    currentFragment = fragments.get(DONE);
                    break;
            }
        }
    };

    @Subscribe
    public void onBusEvent(BusEvent event)
    {
        // Each of these three events follows a possible change to the unread count, so the dot is
        // recomputed from SharePref.
        if (event == BusEvent.Instruct_SendBus_Event || event == BusEvent.Dian_Bus_Event ||
                event == BusEvent.Instruct_SendFinish_Event)
        {
            if(SharePref.getInstructSendDianNum() > 0)
            {
                rbDone.setCompoundDrawables(null, null, img, null);
            }else
            {
                rbDone.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }
}
