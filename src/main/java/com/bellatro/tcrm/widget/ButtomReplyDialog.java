/*
 * Bottom-anchored, full-width dialog for typing a reply to a comment. Send, by button or by the
 * keyboard's send action, trims the input and warns with a toast when it is empty; otherwise it
 * hands the text to the SendCallback and dismisses. Closing hides the soft keyboard, then the
 * dismiss listener empties the input and tells the callback. Showing tells the callback and opens
 * the keyboard shortly afterwards. The context is cast to BaseActivity for the window manager and
 * the input helper, so it must be one.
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
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.WorkDailyRootLayout;

public class ButtomReplyDialog extends Dialog {

    EditText mInputComment;
    Button mButtonSent;

    SendCallback sendCallback ;

    Context context;

    /**
     * Turned on when the dialog is closed by send or by the back key and never turned off here; an
     * outside touch does not set it.
     */
    public boolean backInvoking = false;

    public boolean isShowing = false;

    public Comment comments;
    public String destUid;
    public String destUserName;
    public String dailyId;
    /**
     * Tied to the creating thread's looper, which is where the delayed show task later runs.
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
                // Routes the IME send key through the button's listener, so the empty check and
                // dismissal stay in one place.
                return mButtonSent.performClick();
            }

            return false;
        }
    };


    DialogInterface.OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Send has read the text before dismissal, so emptying the field here only prepares it
            // for the next show.
            mInputComment.setText("");

            if(sendCallback != null )
                sendCallback.dismiss();
        }
    };


    public ButtomReplyDialog(Context context, int theme,SendCallback callback) {
        super(context, theme);
        this.context = context ;
        sendCallback = callback ;
        init();
    }

    public ButtomReplyDialog(Context context, SendCallback callback) {
        super(context);

        // A window feature must be requested before content is set, and init sets it, so this call
        // must precede init; the themed constructor skips it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context ;
        sendCallback = callback ;
        init();
    }

    private void init( ){

        WorkDailyRootLayout view = (WorkDailyRootLayout) LayoutInflater.from(context).inflate(R.layout.pop_view_in_timeline_input_comment_reply_view, null);

        mButtonSent = (Button) view.findViewById(R.id.btn_send);
        mInputComment = (EditText) view.findViewById(R.id.input_comment);

        // The root layout forwards the back key, which closes the dialog like a send and marks
        // backInvoking first.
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
        // Bottom gravity with the full display width keeps the dialog along the lower screen edge.
        lp.gravity = Gravity.BOTTOM;
        setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(lp);

    }

    /**
     * Keeps the reply target in public fields that the caller reads back later; the dialog itself
     * never uses them.
     */
    public void setData( Comment comments, String destUid, String destUserName, String dailyId) {
        this.comments = comments;
        this.destUid = destUid;
        this.destUserName = destUserName;
        this.dailyId = dailyId;
    }

    public void setHint(String hint) {
        mInputComment.setHint(hint);
    }

    /**
     * Each dismissal through this method hides the keyboard on the input before the window goes
     * away.
     */
    @Override
    public void dismiss() {
        ((BaseActivity)context).getHelper().hideSoftInput(mInputComment);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Waiting 100 ms lets super.show() finish bringing the window up before the callback runs
        // and the keyboard is requested.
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
