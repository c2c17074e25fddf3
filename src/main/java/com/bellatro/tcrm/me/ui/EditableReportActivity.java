/*
 * Lets the user write a new daily report or edit one passed in as a ReportInfo parcel, showing the
 * report's day as yyyy-MM-dd. Saving sends the text, the report's createTime and the new flag to
 * MeScene.submitReport; a false return is reported at once, and the server outcome arrives through
 * the HttpCallback methods. A non-success response on the success path is handed on to
 * onHttpFailtrue, so both paths share the sign-out and failure handling.
 */
package com.bellatro.tcrm.me.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;

import java.util.List;

public class EditableReportActivity extends BaseActivity implements HttpCallback{
    private static final String TAG = EditableReportActivity.class.getSimpleName();
    
    private EditText contentEdit;
    private TextView systemTimeTxt;
    private boolean isNew;
    /**
     * Null means a new report; otherwise it supplies createTime and content from the parcel, which
     * carries only the report's scalar fields.
     */
    private ReportInfo mReportInfo;
    private long createTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

        setHeaderRightButton(R.string.save_button);
        setHeaderLeftButtonAsBack();

		mReportInfo = getIntent().getParcelableExtra("bellatro.intent.extra.REPORT_DATA");
        contentEdit = (EditText) findViewById(R.id.report_content);
        systemTimeTxt = (TextView) findViewById(R.id.system_date);

		if (mReportInfo == null) {
			isNew = true;
			setHeaderTitle(R.string.write_report);
			// A new report uses the createTime extra, falling back to the current time when it is
			// absent.
			createTime = getIntent().getLongExtra("createTime", System.currentTimeMillis());
		} else {
			isNew = false;
			setHeaderTitle(R.string.edit_report);
			createTime = mReportInfo.createTime;
			contentEdit.setText(mReportInfo.getContent());
		}
		// Only the date part of createTime is shown; this screen cannot change it, so the report
		// keeps the createTime it started with.
		String day = DateFormat.format("yyyy-MM-dd", createTime).toString();
		systemTimeTxt.setText(day);
        
		
        
    }
    
    @Override
    protected void onHeaderRightClick() {
    	submitReport();
    }
    
    private void submitReport() {
        MeScene scene = new MeScene(this);
    	
    	String content = contentEdit.getText().toString();
    	if (TextUtils.isEmpty(content)) {
    		Toast.makeText(this, "提交内容不能为空", Toast.LENGTH_SHORT).show();
    	} else {
            // A false result shows a save-failure toast right away.
            boolean result = scene.submitReport(this, content,
                    createTime, isNew);
            if (!result) {
                Toast.makeText(this, "汇报保存失败", Toast.LENGTH_SHORT).show();
            }
    	}
    }

    @Override
    public int getRequestId() {
        return 0;
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            Toast.makeText(this, "汇报提交成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            onBackPressed();
        } else {
            // Reuses the failure path with a null error, so the first error decides between
            // sign-out and the failure toast.
            onHttpFailtrue(requestId, null, responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        // Only responses not marked successful are handled, and only their first error is
        // inspected.
        if (!responseContent.isSuccess()) {
            List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
            HttpResponseBaseInfo.Error e = errors.get(0);
            String id = e.getMessgeId();
            // An invalid token means the account signed in elsewhere: every activity is closed and
            // the user is signed out.
            if ("user.token.invalid".equals(id)) {
                Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                getNoteApplication().closeAllActivity();
                MeScene mMeScene = new MeScene(this);
                mMeScene.signOut(this);
            } else {
            	Toast.makeText(this, "汇报提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFinish(int requestId) {
    }

	@Override
	protected int getLayoutResource() {
		return R.layout.write_report;
	}
}
