/*
 * A bottom-anchored popup input bar for writing a reply to a comment. show() places it over the
 * host activity's decor view and calls the helper's soft-input method. Pressing the send button or
 * the keyboard's send action checks the trimmed text, hands it to SendCallback and dismisses.
 * Dismissal clears the input and calls the soft-input method again unless backInvoking is set. The
 * context must be an Activity extending BaseActivity, because show and the dismiss listener cast
 * it to both.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.utils.StringUtils;

/**
 * 评论底部回复弹窗
 */
public class ButtomReplyLayout {

    Context context;
    Comment comments;
    String destUid;
    String destUserName;
    String dailyId;
    PopupWindow mPopupWindow;
    EditText mInputComment;
    Button mButtonSent;
    SendCallback sendCallback;
    
    /**
     * When true, the next dismissal skips the soft-input call and sets this back to false, so it
     * covers a single dismissal only.
     */
    public boolean backInvoking = false;

    public ButtomReplyLayout(Context context, SendCallback callback) {
        this.sendCallback = callback;
        this.context = context;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        if (mPopupWindow == null) {
            // Full width and wrapped height, so the input bar spans the screen bottom.
            mPopupWindow = new PopupWindow(View.inflate(context,
                    R.layout.pop_view_in_timeline_input_comment_reply_view, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mButtonSent = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_send);
            mInputComment = (EditText) mPopupWindow.getContentView().findViewById(R.id.input_comment);
            // Resize mode lets the window shrink so the keyboard does not cover the input bar.
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Focusable so the EditText inside the popup can take keyboard input.
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable is set so that, with outside touch enabled, taps outside the
            // popup and the back key dismiss it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            
            mButtonSent.setOnClickListener(sendOnClickListener);

            mInputComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            mInputComment.setOnEditorActionListener(sendOnEditorActionListener);
            // Each touch on the popup attaches the input's long-click listener again; returning
            // false leaves the touch to normal handling.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    mInputComment.setOnLongClickListener(new View.OnLongClickListener() {
                     
                        String[] items = new String[] {"粘贴"};
        
                        @Override
                        public boolean onLongClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if(which==0){
                                        paste();
                                    }
                                }
                                
                                void paste(){
                                }
                                
                            });
                            builder.show();
                            return false;
                        }
                    });

                    return false;
                }
            });
        }
        // Clearing the text here means a reopened popup starts empty, whether it was closed by
        // sending, by tapping outside or by the back key.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mInputComment.setText("");
                if(!backInvoking) {
                    ((BaseActivity) context).getHelper().showAndHideSoftInputs();
                } else {
                    backInvoking = false;
                }
            }
        });
    }

    public void setData(Comment comments, String destUid, String destUserName, String dailyId) {
        this.comments = comments;
        this.destUid = destUid;
        this.destUserName = destUserName;
        this.dailyId = dailyId;
    }

    public void setHint(String hintStr) {
        mInputComment.setHint(hintStr);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void show() {
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom edge of the decor view.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
        ((BaseActivity) context).getHelper().showAndHideSoftInputs();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
    
    View.OnClickListener sendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed, so input that is only whitespace counts as empty and shows the toast
            // without sending or dismissing.
            String content = mInputComment.getText().toString().trim();
            if (StringUtils.isEmpty(content)) {
                Toast.makeText(context, context.getString(R.string.put_a_comment), Toast.LENGTH_SHORT).show();
                return;
            }
            // With a null callback the popup still dismisses and the text is dropped.
            if(sendCallback != null) {
                sendCallback.send(content);
            }
            dismiss();
        }
    };

    TextView.OnEditorActionListener sendOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // Routes the keyboard's send key through the same click handler, so the empty-text
                // check and the dismissal match; performClick returns true because a click
                // listener is attached.
                return mButtonSent.performClick();
            }
            return false;
        }
    };
    /**
     * 评论提交回调
     */
    interface SendCallback {

        /**
         * Receives the trimmed, non-empty reply text before the popup dismisses.
         */
        void send(String content);
    }
}
