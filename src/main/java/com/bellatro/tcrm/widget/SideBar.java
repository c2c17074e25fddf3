/*
 * A vertical alphabet index bar that draws its characters in equal-height cells. Touching or
 * dragging over it shows the touched character in an external TextView and scrolls a ListView to
 * that character's section through a SectionIndexer. The cell height and horizontal center are
 * recomputed on layout and whenever setIndexs replaces the characters. Touch handling turns the y
 * coordinate into a cell index. setTextView must be called before any touch, and setListView must
 * be called whenever a section indexer is set, since both are dereferenced without checks.
 */
package com.bellatro.tcrm.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.utils.DisplayUtil;

public class SideBar extends View {
    private static final char[] ALL_INDEX = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            '#'};

    /**
     * Defaults to A–Z plus '#'; setIndexs replaces it.
     */
    private char[] INDEX = ALL_INDEX;

    private float widthCenter;
    private float cellHeight;

    private int color = 0xff858c94;

    private ListView mlistView;
    private SectionIndexer sectionIndexter = null;

    private TextView mDialogText;
    private Paint paint = new Paint();
    private int mPinyinSideBar_FontSize = 0;

    private Drawable mDrawable;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setIndexs(char[] indexs) {
        this.INDEX = indexs;
        // An empty array hides the bar and skips the cell computation.
        if (INDEX.length == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // Integer division. For example, a height of 550 with 27 entries gives cells of 20,
            // leaving 10 pixels unused at the bottom.
            cellHeight = (getMeasuredHeight()) / INDEX.length;
        }
        invalidate();
    }

    private void init() {
        mPinyinSideBar_FontSize = DisplayUtil.sp2px(9);
        paint.setColor(color);
        paint.setTextSize(mPinyinSideBar_FontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        mDrawable = new ColorDrawable(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division happens before the value is stored as a float, so an odd width of 101
        // gives 50.
        widthCenter = (getMeasuredWidth()) / 2;
        cellHeight = (getMeasuredHeight()) / INDEX.length;
    }

    public void setListView(ListView _list) {
        mlistView = _list;
    }

    public void setSectionIndexter(SectionIndexer _sectionIndexter) {
        this.sectionIndexter = _sectionIndexter;
    }

    public void setTextView(TextView mDialogText) {
        this.mDialogText = mDialogText;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        final int y = (int) event.getY();
        // For example, with cellHeight 20 a touch at y=95 gives index 4, which is 'E' in the
        // default set. The clamping keeps drags above or below the bar on the first or last entry.
        int idx = (int) (y / cellHeight);
        if (idx >= INDEX.length) {
            idx = INDEX.length - 1;
        } else if (idx < 0) {
            idx = 0;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The bar shows a highlight background while it is pressed or dragged.
            setBackgroundResource(R.drawable.scrollbar_bg);
            mDialogText.setVisibility(View.VISIBLE);
            mDialogText.setText(String.valueOf(INDEX[idx]));
            // The size is given in sp, the unit TextView.setTextSize uses by default.
            mDialogText.setTextSize(34);
            if (sectionIndexter != null) {
                // The char is widened to its int code as the section argument; for example, 'A' is
                // passed as 65.
                int position = sectionIndexter.getPositionForSection(INDEX[idx]);
                // When no section is found, the method returns early: the letter stays shown and
                // the list does not move.
                if (position == -1) {
                    return true;
                }
                mlistView.setSelection(position);
            }
        } else {
            // Any action other than down or move, such as up or cancel, hides the letter bubble.
            mDialogText.setVisibility(View.INVISIBLE);
        }
        // On release, the transparent ColorDrawable replaces the highlight. setBackground exists
        // only from API 16, hence the version check.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(mDrawable);
            } else {
                setBackgroundDrawable(mDrawable);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < INDEX.length; i++) {
            // Each character's baseline sits at the bottom of its cell: entry 0 is drawn at y =
            // cellHeight, entry 1 at 2 × cellHeight.
            canvas.drawText(String.valueOf(INDEX[i]), widthCenter, (i + 1) * cellHeight, paint);
        }
        invalidate();
        super.onDraw(canvas);
    }
}
