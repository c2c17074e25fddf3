/*
 * Lets the user write a new work plan or edit an existing one, chosen by the edit type extra, and
 * pick its date from a popup time picker. Saving passes the text, the current time, the chosen
 * plan time, the new flag and the plan id to MeScene.submitPlan, and the activity implements
 * HttpCallback to handle the response. For new plans the typed text is saved as a draft in
 * SharePref on every pause and shown again on the next new plan, and a successful submit empties
 * the field so the stored draft is cleared too.
 */
package com.bellatro.tcrm.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.widget.timepicker.LimitTimePickPop;
import com.bellatro.tcrm.widget.timepicker.TimeListener;

import java.util.List;

public class EditablePlanActivity extends BaseActivity implements HttpCallback {
    private static final String TAG = EditablePlanActivity.class.getSimpleName();
    
    /**
     * Extras read in onCreate: the edit type (TYPE_NEW or TYPE_UPDATE), the plan text, its time in
     * milliseconds and the plan id.
     */
    public static final String EXTRA_EDIT_TYPE = "extra_edit_type";

	public static final String EXTRA_CONTENT = "extra_content";
	public static final String EXTRA_TIME = "extra_time";
	public static final String EXTRA_ID = "extra_id";
	public static final int TYPE_NEW = 1;
	public static final int TYPE_UPDATE = 2;
    
    private LimitTimePickPop showTimerPop;
    private TextView systemTimeTxt;
    private EditText contentEdit;
    /**
     * True only for TYPE_NEW; decides whether onPause stores a draft and is passed on to
     * submitPlan.
     */
    private boolean isNew;
    private int type_edit;
	private String content;
	private long planTime;
	private String planId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

        setHeaderRightButton(R.string.save_button);
        setHeaderLeftButtonAsBack();

		Intent intent = getIntent();
		// A missing type defaults to TYPE_NEW; a value other than 1 or 2 leaves isNew false and
		// sets no title.
		type_edit = intent.getIntExtra(EXTRA_EDIT_TYPE, TYPE_NEW);
        content = intent.getStringExtra(EXTRA_CONTENT);
        // planTime is 0 when the extra is missing and changes later only through the picker.
        planTime = intent.getLongExtra(EXTRA_TIME, 0L);
		planId = intent.getStringExtra(EXTRA_ID);

        contentEdit = (EditText) findViewById(R.id.report_content);
        systemTimeTxt = (TextView) findViewById(R.id.system_date);

		if (type_edit == TYPE_UPDATE) {
			isNew = false;
			setHeaderTitle(R.string.edit_plan);
		} else if (type_edit == TYPE_NEW){
			isNew = true;
            // A new plan ignores EXTRA_CONTENT and shows the saved draft instead.
            content = SharePref.getWorkPlan();
			setHeaderTitle(R.string.write_plan);
		}
		
		systemTimeTxt.setText(DateUtil.formatToChinaDate(planTime));
		contentEdit.setText(content);
        systemTimeTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showTimerPick();
            }
        });
        
    }
    
    
    private void showTimerPick() {
        // The popup is built on the first tap and reused afterwards, so its listener and arguments
        // are fixed from then on.
        if (showTimerPop == null) {
            
            showTimerPop = new LimitTimePickPop(this, new TimeListener() {
                
                @Override
                public void showDate(int currentYear, int currentMonth, int currentDay) {
                
                }
                
                @Override
                public void onShowTime(String strTime) {
                Logger.d("debug", "date = " + strTime);
                    systemTimeTxt.setText(strTime);
                    // Keeps the shown text and planTime in step: the picked string is parsed back
                    // to the millisecond value sent on submit.
                    planTime = DateUtil.parseToChinaDate(strTime);
                }
            }, LimitTimePickPop.Day, false, System.currentTimeMillis());
        }
        showTimerPop.show();
    }
    @Override
    protected void onHeaderRightClick() {
    	submitPlan();
    }
    
    private void submitPlan() {
        MeScene scene = new MeScene(this);
    	
    	String content = contentEdit.getText().toString();
    	// Empty text shows a toast saying the content can't be empty and sends nothing.
    	if (TextUtils.isEmpty(content)) {
    		Toast.makeText(this, "提交内容不能为空", Toast.LENGTH_SHORT).show();
    	} else {
            // The submit time is taken now, separate from planTime, the date the plan is for;
            // planId is null for a new plan unless the intent supplied one.
            scene.submitPlan(this, content, System.currentTimeMillis(), 
            		planTime, isNew,planId);
    	}
    }

    @Override
    public int getRequestId() {
        return 0;
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
        	getHelper().hideSoftInput(contentEdit);
        	// 提交成功后清空，onPause 随之清掉草稿
        	contentEdit.setText("");
            Toast.makeText(this, "计划提交成功", Toast.LENGTH_SHORT).show();
            // The result is set before leaving so it is in place when the activity finishes.
            setResult(RESULT_OK);
            onBackPressed();
        } else {
        	// Only the first error is checked: the message workplan.is.exist means a plan was
        	// already written today and gets its own toast, and any other shows the generic save
        	// failure.
        	List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
    		HttpResponseBaseInfo.Error e = errors.get(0);
    		if (e != null && e.getMessage().equals("workplan.is.exist")) {
    			Toast.makeText(this, "你今天已经写过计划", Toast.LENGTH_SHORT).show();
    		}else{
            	Toast.makeText(this, getString(R.string.share_save_faild), Toast.LENGTH_SHORT).show();
    		}
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        // The generic failure toast is shown for every failure, before the token check.
        Toast.makeText(this, getString(R.string.share_save_faild), Toast.LENGTH_SHORT).show();
        if (!responseContent.isSuccess()) {
            List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
            HttpResponseBaseInfo.Error e = errors.get(0);
            String id = e.getMessgeId();
            // An invalid token means the account signed in on another device: after a long toast
            // every activity is closed and the user is signed out.
            if ("user.token.invalid".equals(id)) {
                Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                getNoteApplication().closeAllActivity();
                MeScene mMeScene = new MeScene(this);
                mMeScene.signOut(this);
            } 
            
        }
    }

    @Override
    public void onFinish(int requestId) {
    }


	@Override
	protected void onPause() {
		// 新建计划时保存草稿，下次新建时自动填入
		if (isNew) {
			SharePref.setWorkPlan(contentEdit.getText().toString());
		}
		super.onPause();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.write_plan;
	}
}
