/*
 * Bottom-anchored, full-width dialog for typing a reply to a plan comment. Tapping send, or the
 * keyboard's send action, trims the input and shows a toast if nothing is left; otherwise it
 * passes the text to the SendCallback and dismisses. Dismissal hides the soft keyboard, then the
 * dismiss listener clears the input and notifies the callback. Showing notifies the callback and
 * raises the keyboard after a short delay. The context must be a BaseActivity, because the window
 * manager and the input helper come from it.
 */
package com.bellatro.tcrm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.schedule.scenes.PlanComment;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.WorkDailyRootLayout;

public class ButtomPlanReplyDialog extends Dialog {

    EditText mInputComment;
    Button mButtonSent;

    SendCallback sendCallback ;

    Context context;

    /**
     * Set to true when the dialog closes through send or the back key and never reset here;
     * closing by a touch outside leaves it unchanged.
     */
    public boolean backInvoking = false;

    public boolean isShowing = false;

    public PlanComment   comments;
    public String destUid;
    public String destUserName;
    public String dailyId;
    /**
     * Bound to the thread that builds the dialog, so the delayed show task runs on that thread.
     */
    final Handler handler = new Handler();

    View.OnClickListener sendOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            String text = mInputComment.getText().toString().trim();
            if(StringUtils.isEmpty(text)) {
                Toast.makeText(context, context.getString(R.string.put_a_comment),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (sendCallback != null)
                    sendCallback.send(text);

                backInvoking = true;
                dismiss();

            }

        }
    };

    TextView.OnEditorActionListener sendOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // Reuses the click path, so the IME send key gets the same empty check and
                // dismissal as the button.
                return mButtonSent.performClick();
            }

            return false;
        }
    };


    DialogInterface.OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs after send has already read the text, so clearing here leaves the field empty
            // for the next show.
            mInputComment.setText("");

            if(sendCallback != null )
                sendCallback.dismiss();
        }
    };


    public ButtomPlanReplyDialog(Context context, int theme,SendCallback callback) {
        super(context, theme);
        this.context = context ;
        sendCallback = callback ;
        init();
    }

    public ButtomPlanReplyDialog(Context context, SendCallback callback) {
        super(context);

        // Has to come before init, because init calls setContentView and a window feature cannot
        // be requested once content is set; the themed constructor does not request it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context ;
        sendCallback = callback ;
        init();
    }

    private void init( ){

        WorkDailyRootLayout view = (WorkDailyRootLayout) LayoutInflater.from(context).inflate(R.layout.pop_view_in_timeline_input_comment_reply_view, null);

        mButtonSent = (Button) view.findViewById(R.id.btn_send);
        mInputComment = (EditText) view.findViewById(R.id.input_comment);

        // The root layout reports the back key, and this closes the dialog the same way send does,
        // marking backInvoking first.
        view.setKeyBackListener(new WorkDailyRootLayout.KeyBackListener() {

            @Override
            public void onKeyBackDown() {
                backInvoking = true;

                dismiss();
            }
        });

        setContentView(view);

        setOnDismissListener(dismissListener);

        mButtonSent.setOnClickListener(sendOnClickListener);
        mInputComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mInputComment.setOnEditorActionListener(sendOnEditorActionListener);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = ((BaseActivity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        lp.width = display.getWidth(); //设置宽度
        // Full display width plus bottom gravity pin the dialog to the lower edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(lp);

    }

    /**
     * Stores the reply target in public fields for the caller to read back; nothing in this class
     * reads them.
     */
    public void setData( PlanComment comments, String destUid, String destUserName, String dailyId) {
        this.comments = comments;
        this.destUid = destUid;
        this.destUserName = destUserName;
        this.dailyId = dailyId;
    }

    public void setHint(String hint) {
        mInputComment.setHint(hint);
    }

    /**
     * Every dismissal through this method, whether by send, back key or a direct call, hides the
     * keyboard before the window closes.
     */
    @Override
    public void dismiss() {
        ((BaseActivity)context).getHelper().hideSoftInput(mInputComment);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The 100 ms delay runs the callback and the keyboard request after super.show() has
        // returned and the dialog window is up.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(sendCallback != null )
                    sendCallback.show();

                ((BaseActivity)context).getHelper().showSoftInputs(mInputComment);
            }
        }, 100);
    }

    public interface SendCallback{

        public void send(String text);
        public void dismiss();
        public void show();

    }

}
