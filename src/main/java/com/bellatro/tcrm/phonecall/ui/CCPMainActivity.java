/*
 * Hosts the phone-call screen: a ViewPager with a dial page and a call-record page, kept in step
 * with a bottom RadioGroup in both directions. On each resume it asks CallRecordScene for the
 * remaining call time, using itself as the HTTP callback. onHttpSuccess parses the reply into the
 * static MakeCallUtil.surplusTime and usecall fields, then rebuilds the two-line title. The Otto
 * bus is registered in onCreate and unregistered in onDestroy, and a Surplus_Time_Bus_Event also
 * redraws the title from the stored value.
 */
package com.bellatro.tcrm.phonecall.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.phonecall.adapter.TabFragmentAdapter;
import com.bellatro.tcrm.phonecall.scenes.CallRecordScene;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CCPMainActivity extends BaseActivity implements HttpCallback {

	/**
	 * DIAL and RECORD are both ViewPager positions and indexes into fragments. They only match
	 * while the dial fragment is added first and the record fragment second.
	 */
	private final int DIAL = 0x0;
	private final int RECORD = 0x1;
	RadioGroup rg;
	ViewPager vp;
	private TextView titleView;
	EditText edt_fromphone;
	EditText edt_tophone;
	Button btn_login;
	Button btn_register;
	Button btn_call;
	ArrayList<Fragment> fragments;
	/**
	 * Tracks the page the user last moved to. Both the swipe listener and the tab listener update
	 * it, so it follows either kind of navigation.
	 */
	private Fragment  currentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The call SDK is initialised before the views are built. The activity registers on the
		// bus so it receives Surplus_Time_Bus_Event title updates.
		MakeCallUtil.initSDKCore();
		NoteApplication.bus.register(this);
		initView();
	}
	
	
	@Override
	protected void onResume() {
		// Requests the remaining call time with this activity as the callback. The reply arrives
		// in onHttpSuccess, so the figure is refreshed every time the screen returns to the
		// foreground.
		CallRecordScene.getInstance(this).getSurplusTime(this);
		super.onResume();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_call_main;
	}
	
	private void initView(){
		titleView = (TextView) findViewById(R.id.header_title_view);
		// Multi-line is needed because setTitle later places the remaining-time line under the
		// title after a newline.
		titleView.setSingleLine(false);
		titleView.setText(R.string.main_call_title);
		setHeaderLeftButtonAsBack();
		
		vp = (ViewPager) findViewById(R.id.vp_dial_call);
        FragmentManager fm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        DialFragment dialFragment = new DialFragment();
        currentFragment = dialFragment;
        CallRecordFragment  callRecordFragment = new CallRecordFragment ();
        
        fragments.add(dialFragment);
        fragments.add(callRecordFragment);
        TabFragmentAdapter fmAdapter = new TabFragmentAdapter(fm, fragments);
        
        vp.setAdapter(fmAdapter);
        vp.setOverScrollMode(View.OVER_SCROLL_NEVER);
        

        
        rg = (RadioGroup) findViewById(R.id.rg_tab);
        rg.setOnCheckedChangeListener(rdCheckedListener);
        // Swiping checks the matching tab, and selecting the record page reloads its list from
        // CallRecordScene.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pageId) {

                if (pageId == DIAL) {
                    rg.check(R.id.rb_dial);
					currentFragment = fragments.get(DIAL);
                } else if (pageId == RECORD) {
                    rg.check(R.id.rb_call_record);
					currentFragment = fragments.get(RECORD);
					((CallRecordFragment)fragments.get(RECORD)).notifyDataChange();
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });
	
	}
	 //底栏的开关
    RadioGroup.OnCheckedChangeListener rdCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int checkedId) {
            // A tapped tab switches page without animation (the second argument is false). The
            // record tab reloads the call records just as a swipe to it does.
            switch (checkedId) {
                case R.id.rb_dial:	
                    vp.setCurrentItem(DIAL, false);
					currentFragment = fragments.get(DIAL);
                    break;
                case R.id.rb_call_record:
                    vp.setCurrentItem(RECORD, false);
					currentFragment = fragments.get(RECORD);
					((CallRecordFragment)fragments.get(RECORD)).notifyDataChange();
                    break;

                default:
                    break;
            }
        }
    };
	
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Ccpcall_Bus_Event) {
			Bundle bundle = event.getBundle();
			int code = bundle.getInt("code", -1);
			
		}else if(event == BusEvent.Surplus_Time_Bus_Event){
			// This event only redraws the title from MakeCallUtil.surplusTime; it sends no
			// request.
			setTitle();
		}
	}
	
	
	private void setTitle(){
		
		String title = getResources().getString(R.string.main_call_title);
		
		String subTitle = getResources().getString(R.string.call_record_surplus_time);
		
		// The count is concatenated into a string, so the resource must fill it through a string
		// placeholder.
		subTitle = String.format(subTitle, MakeCallUtil.surplusTime+"");
		
		String str = title + "\n" + subTitle;
		
		SpannableString sString = new SpannableString(str);
		
		CharacterStyle cs = new TextAppearanceSpan(CCPMainActivity.this, R.style.call_title_text_large);
		
		// Both spans split at title.length(). With a 4-character title, the large style covers 0–4
		// and the small style runs from 4 to the end, so the newline and the remaining-time text
		// are small.
		sString.setSpan(cs, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		CharacterStyle cs2 = new TextAppearanceSpan(CCPMainActivity.this, R.style.call_title_text_small);
		sString.setSpan(cs2, title.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(sString, TextView.BufferType.SPANNABLE);
		
	}
	

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate, so the bus stops delivering events to the
		// destroyed activity.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}

	



	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// Only a return code of 1 is processed; any other code leaves the stored time and the
		// title as they were.
		if(responseContent.getRetCode() == 1){
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String str = info.getData();
			if (!StringUtils.isEmpty(str)) {
				try {
					JSONObject json = new JSONObject(str);
					String time = json.optString("callTime");
					
					// A missing key makes optString return an empty string, and parseInt then
					// throws. The catch below skips the rest, so surplusTime and the title keep
					// their old values. If callTime parses but usecall does not, neither static
					// field is changed.
					int t = Integer.parseInt(time);
					MakeCallUtil.usecall = Integer.parseInt(json.optString("usecall"));
					
					// Negative balances are clamped, so a callTime of "-5" is stored and shown as
					// 0.
					if(t <=0 ){
						t = 0;
					}
					MakeCallUtil.surplusTime = t;
					setTitle();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
		
	}


	@Override
	public void onFinish(int requestId) {
		
	}


	@Override
	public int getRequestId() {
		return 0;
	}
	

}
