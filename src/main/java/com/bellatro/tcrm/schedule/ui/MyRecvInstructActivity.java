/*
 * Hosts the unfinished and finished received-instruction lists as two ViewPager pages, with a
 * RadioGroup acting as tabs. The two are kept in step both ways: checking a button switches the
 * page without animation, and swiping checks the matching button. currentFragment follows
 * whichever page is shown. A red-dot drawable on the unfinished tab reflects the stored unread
 * count. The count is checked at startup and again whenever the bus posts a received-instruction
 * or dot event, so the activity stays registered on the bus from onCreate to onDestroy.
 */
package com.bellatro.tcrm.schedule.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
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

/**
 * 我收到的指令Activity
 */
public class MyRecvInstructActivity extends BaseActivity {

    private RadioGroup rg;
    private RadioButton rbUndone;
    private RadioButton rbDone;
    private ArrayList<Fragment> fragments;
    private Fragment currentFragment;
    private ViewPager vp;
    /**
     * UNDONE and DONE serve as both page numbers and indexes into fragments, so the add order in
     * initView must match them.
     */
    private final int UNDONE = 0;
    private final int DONE = 1;
    /**
     * Shared red-dot drawable; setCompoundDrawables draws it at whatever bounds it carries, so
     * initView gives it its minimum size once.
     */
    Drawable img;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_instruct;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteApplication.bus.register(this);
        initView();
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderTitle("我收到的指令");
        vp = (ViewPager) findViewById(R.id.vp_instruct);
        FragmentManager fm = getSupportFragmentManager();
        fragments = new ArrayList<>();
        MyRecvUndoneFragment unDoneFragment = new MyRecvUndoneFragment();
        MyRecvDoneFragment doneFragment = new MyRecvDoneFragment();
        // Starts on the unfinished list, matching the pager's initial page 0.
        currentFragment = unDoneFragment;
        fragments.add(unDoneFragment);
        fragments.add(doneFragment);
        img = getResources().getDrawable(R.drawable.tap_dian);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        TabFragmentAdapter fmAdapter = new TabFragmentAdapter(fm, fragments);
        vp.setAdapter(fmAdapter);

        vp.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rg = (RadioGroup) findViewById(R.id.rg_tab);
        rbUndone = (RadioButton) findViewById(R.id.rb_undone);
        rbDone = (RadioButton) findViewById(R.id.rb_done);

        //设置小红点
        if (SharePref.getInstructRecvDianNum() > 0) {
            rbUndone.setCompoundDrawables(null, null, img, null);
        } else {
            rbUndone.setCompoundDrawables(null, null, null, null);
        }

        rg.setOnCheckedChangeListener(rdCheckedListener);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageId) { //参数pageId为当前选择的页码
                if (pageId == 0) {
                    // rg.check fires rdCheckedListener, which sets the already-shown page again,
                    // so both listeners end on the same page.
                    rg.check(R.id.rb_undone);
                    currentFragment = fragments.get(0);
                } else if (pageId == 1) {
                    rg.check(R.id.rb_done);
                    currentFragment = fragments.get(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    RadioGroup.OnCheckedChangeListener rdCheckedListener = new RadioGroup.OnCheckedChangeListener() { //监听函数

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) { //参数checkedId为所单击的checkbutton的id
            switch (checkedId) {
                case R.id.rb_undone:
                    vp.setCurrentItem(UNDONE, false); //true加载动画
                    currentFragment = fragments.get(UNDONE);
                    break;

                case R.id.rb_done:
                    vp.setCurrentItem(DONE, false); //true加载动画
                    currentFragment = fragments.get(DONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Both event types lead to the same re-read of the stored count.
        if (event == BusEvent.Instruct_RecvBus_Event || event == BusEvent.Dian_Bus_Event) {
            if (SharePref.getInstructRecvDianNum() > 0) {
                rbUndone.setCompoundDrawables(null, null, img, null);
            } else {
                rbUndone.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }
}
