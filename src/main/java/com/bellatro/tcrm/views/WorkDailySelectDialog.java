/*
 * Shows a dialog with day, week, month and cancel choices. Cancel dismisses the dialog itself. The
 * other three share the single listener given to setClick, which gets the tapped TextView and can
 * tell them apart by id; the dialog does not close on those taps itself.
 */
package com.bellatro.tcrm.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bellatro.baseframework.app.JTSelectDialog;
import com.bellatro.tcrm.R;

public class WorkDailySelectDialog extends JTSelectDialog {

    TextView tx_day,tx_week,tx_month,tx_cancel;

    public WorkDailySelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_workdaily);

        tx_day = (TextView) findViewById(R.id.tx_day);
        tx_week = (TextView) findViewById(R.id.tx_week);
        tx_month = (TextView) findViewById(R.id.tx_month);
        tx_cancel = (TextView) findViewById(R.id.tx_cancel);

        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkDailySelectDialog.this.dismiss();
            }
        });

    }

    /**
     * Until this is called the three choices do nothing; a later call replaces the listener on all
     * three.
     */
    public void setClick(View.OnClickListener onClickListener){
        tx_day.setOnClickListener(onClickListener);
        tx_week.setOnClickListener(onClickListener);
        tx_month.setOnClickListener(onClickListener);

    }

}
