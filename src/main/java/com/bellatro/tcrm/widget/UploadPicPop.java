/*
 * A full-screen popup, centered by its show methods, with two buttons. Each button reports a
 * choice through an optional UploadPopCallback and then dismisses the popup. The callback can be
 * set only through the two-argument constructor.
 */
package com.bellatro.tcrm.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bellatro.tcrm.R;

/**
 * 大图小图选择弹窗
 */
public class UploadPicPop extends PopupWindow {
    private Context context;

    private Button cancleBtn;
    private Button submitBtn;

    private View v;

    private UploadPopCallback callback;

    public UploadPicPop(Context context) {
        this.context = context;

        v = View.inflate(context, R.layout.pop_upload_pic, null);

        cancleBtn = (Button) v.findViewById(R.id.cancle_btn);
        submitBtn = (Button) v.findViewById(R.id.submit_btn);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The popup draws a color resource as its window background behind the layout.
        setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
        setOutsideTouchable(false);
        setContentView(v);

        // The button named cancle_btn reports bigPic, not a plain dismissal.
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.bigPic();
                }

                dismiss();
            }
        });

        // The button named submit_btn reports smallPic.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.smallPic();
                }

                dismiss();
            }
        });
    }

    public UploadPicPop(Context context, UploadPopCallback checkPopCallback) {
        this(context);
        // Assigning the callback after this(context) has wired the listeners works because the
        // listeners read the field at click time.
        this.callback = checkPopCallback;
    }


    public void showPop(View v){
        super.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void showPop() {
        // Requires an Activity context; showPop(View) avoids the cast by taking an explicit
        // anchor.
        Activity activity = (Activity) context;
        super.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public interface UploadPopCallback {
        void smallPic();

        void bigPic();
    }
}
