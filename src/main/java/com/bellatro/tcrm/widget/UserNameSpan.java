/*
 * A clickable text span holding a user id and display name that paints its text in fixed green
 * without an underline; its click handler does nothing.
 */
package com.bellatro.tcrm.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UserNameSpan extends ClickableSpan {

    public static final int LINK_COLOR = Color.parseColor("#23A801");// 绿色
    public String uid;
    public String name;

    public UserNameSpan(String uid, String linkString) {
        this.uid = uid;
        name = linkString;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(LINK_COLOR);
        ds.setUnderlineText(false);
    }
}
