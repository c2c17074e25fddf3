/*
 * Builds a month calendar widget: a row of weekday names above a fixed grid of six weeks by seven
 * days, with each day a custom-drawn cell whose width is the screen width divided by seven. The
 * grid starts at mStartDate, which is the Monday on or before the first of the shown month.
 * updateCalendar walks 42 days from there and marks the selected day, today, days outside the
 * month, and days that have a report or plan entry. selectTime holds the chosen day in
 * milliseconds, or -1 for the all-days button, and is copied back into selectedCalendar before
 * each month change so the selection survives paging. The month buttons, the month picker on the
 * title, day taps and the all-days button each end by calling updateCalendar and then the
 * OnDateChangeListener, if one is set.
 */
package com.bellatro.tcrm.me.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.me.scenes.PlanInfo;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.widget.timepicker.TimeListener;
import com.bellatro.tcrm.widget.timepicker.TimePickPop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout implements View.OnClickListener {
    private static final int CALENDAR_CONTAINER_BACKGROUND = 0xffededed;
    /**
     * Height in dp of the weekday header row, converted with DensityUtil.dip2px.
     */
    private static final int CALENDAR_HEADER_VIEW_HEIGHT = 35;
    private static final int DAYS_OF_WEEK = 7;
    private static final int WEEKS_OF_MONTH = 6;
    /**
     * Shared by every instance and every cell. Each new CalendarView rebuilds them at a third of
     * its own cell width, so the last one built sets the size that all cells draw.
     */
    private static Bitmap mNormalMarkBitmap;
    private static Bitmap mSelectedMarkBitmap;
    private Context mContext;
    private Resources mResource;

    /**
     * Receives the selected time in milliseconds: -1 after the all-days button, or 0 from the
     * month picker when the selected day is not in the new grid.
     */
    public static interface OnDateChangeListener {
        public void onDateChanged(long time);
    }

    private ImageView nextMonthBtn;

    private OnDateChangeListener mOnDateChangeListener;
    private ImageView lastMonthBtn;
    /**
     * Keyed by dates formatted with DateUtil.DATE_PATTERN; a key that matches a grid day makes
     * that cell show the mark.
     */
    private Map<String, ReportInfo> mEvents = new HashMap<String, ReportInfo>();
    private Map<String, PlanInfo> mPlanEvents = new HashMap<String, PlanInfo>();
    /**
     * The 42 day cells in row-major order, which updateCalendar relies on: index i shows
     * mStartDate plus i days.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();

    private TextView dateTitle;
    private LinearLayout calendarContainer;
    private int mCellWidth;
    private Button allDayBtn;
    /**
     * The selected day, compared by year, month and day against each grid date in updateCalendar.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    private Calendar mCalendar = Calendar.getInstance();
    private Calendar mStartDate = Calendar.getInstance(); // always the first
                                                          // day of week of
                                                          // the month
    private Calendar mToday = Calendar.getInstance(); // calendar to hold
                                                      // today's date
    private int mCurrentYear = 0;
    /**
     * Zero-based month being shown; the paging listeners wrap it at 0 and 11, and cells whose
     * month differs from it are drawn grey.
     */
    private int mCurrentMonth = 0;
    /**
     * Only Monday is handled: for any other value, updateStartDateForMonth shifts nothing and
     * DayStyle.getWeekDay returns -1.
     */
    private int mFirstDayOfWeek = Calendar.MONDAY;
    /**
     * Set by updateCalendar when the selected day falls inside the current 42-day grid; read by
     * hasSelected and by the month picker.
     */
    private boolean isSelected;

    /**
     * Routes every cell's tap or Enter key to dayClick.
     */
    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
        @Override
        public void OnClick(DateWidgetDayCell item) {

            CalendarView.this.dayClick(item);
        }
    };

    /**
     * Pages forward one month. selectTime is copied into selectedCalendar first so the highlight
     * follows the stored selection, and December (11) wraps to January (0) of the next year. The
     * day is set to 1 together with the new month and year so a leftover day such as 31 cannot
     * roll a shorter month over into the next one.
     */
    class NextMonthOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            selectedCalendar.setTimeInMillis(selectTime);
            mCurrentMonth++;

            if (mCurrentMonth == 12) {
                mCurrentMonth = 0;
                mCurrentYear++;
            }

            // update mstartdata
            mStartDate.set(Calendar.DAY_OF_MONTH, 1);
            mStartDate.set(Calendar.MONTH, mCurrentMonth);
            mStartDate.set(Calendar.YEAR, mCurrentYear);

            // Reads month and year back from mStartDate, updates the title, and moves mStartDate
            // back to the grid's first Monday.
            updateStartDateForMonth();
            updateCalendar();

            if (mOnDateChangeListener != null) {
                // The listener gets selectTime, which may be -1 or a day outside the newly shown
                // month.
                mOnDateChangeListener.onDateChanged(selectTime);
            }
        }

    }

    /**
     * Pages back one month; January (0) wraps to December (11) of the previous year, with the same
     * day-1 handling as paging forward.
     */
    class LastMonthOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            selectedCalendar.setTimeInMillis(selectTime);
            mCurrentMonth--;

            if (mCurrentMonth == -1) {
                mCurrentMonth = 11;
                mCurrentYear--;
            }

            mStartDate.set(Calendar.DAY_OF_MONTH, 1);
            mStartDate.set(Calendar.MONTH, mCurrentMonth);
            mStartDate.set(Calendar.YEAR, mCurrentYear);

            // 对小时，分，秒，毫秒进行一次归零操作
            mStartDate.set(Calendar.HOUR_OF_DAY, 0);
            mStartDate.set(Calendar.MINUTE, 0);
            mStartDate.set(Calendar.SECOND, 0);
            mStartDate.set(Calendar.MILLISECOND, 0);
            updateStartDateForMonth();
            updateCalendar();

            if (mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(selectTime);
            }
        }
    }

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout, wires the buttons and the title, and sizes cells as the display width
     * over seven, e.g. 1080 px gives 154 px cells. The mark bitmaps are built before the grid
     * because both depend on mCellWidth, and the static text sizes set there are read when the
     * header and day cells are created.
     */
    @SuppressLint("NewApi")
    private void init(Context context) {
        mContext = context;
        mResource = getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        View.inflate(context, R.layout.calendar_view, this);
        nextMonthBtn = (ImageView) findViewById(R.id.next_month_btn);
        lastMonthBtn = (ImageView) findViewById(R.id.last_month_btn);
        allDayBtn = (Button) findViewById(R.id.all_days_btn);
        nextMonthBtn.setOnClickListener(new NextMonthOnClickListener());
        lastMonthBtn.setOnClickListener(new LastMonthOnClickListener());

        // allDayClickListener is a field initializer, which runs before the constructor body calls
        // init, so it is already set here.
        allDayBtn.setOnClickListener(allDayClickListener);

        dateTitle = (TextView) findViewById(R.id.text_title);
        calendarContainer = (LinearLayout) findViewById(R.id.calendar_cell_layout);
        dateTitle.setOnClickListener(this);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Uses the full display width rather than this view's width, so the cells assume the
        // calendar spans the screen.
        int screenWidth = display.getWidth();
        mCellWidth = screenWidth / DAYS_OF_WEEK;

        buildMarkBitmap();
        buildCalendarView();
    }

    /**
     * Sets the static text sizes for header and day cells and scales both mark drawables to a
     * square a third of a cell wide, e.g. 154 px cells give 51 px marks.
     */
    private void buildMarkBitmap() {
        DateWidgetDayHeader.fTextSize = DisplayUtil.sp2px(16);
        DateWidgetDayCell.textSize = DisplayUtil.sp2px(15);
        int markWidth = mCellWidth / 3;
        Bitmap bitmapSource = BitmapFactory.decodeResource(mResource, R.drawable.ic_report_normal);
        mNormalMarkBitmap = Bitmap.createScaledBitmap(bitmapSource, markWidth, markWidth, true);
        bitmapSource = BitmapFactory.decodeResource(mResource, R.drawable.ic_report_selected);
        mSelectedMarkBitmap = Bitmap.createScaledBitmap(bitmapSource, markWidth, markWidth, true);
        if (!bitmapSource.isRecycled()) {
            bitmapSource.recycle();
        }
    }

    /**
     * Computes today and the grid start, adds the header row and six rows of seven cells, then
     * fills them. days is cleared first so its 42 entries line up with the rows just added.
     */
    private void buildCalendarView() {
        calcTodayDateAndStartDate();

        calendarContainer.addView(generateCalendarWeekTitle());
        calendarContainer.setBackgroundColor(getResources().getColor(R.color.white));
        days.clear();
        for (int i = 0; i < WEEKS_OF_MONTH; i++) {
            calendarContainer.addView(generateCalendarRow());
        }

        updateCalendar();
    }

    /**
     * The grid opens on the month of selectedCalendar, falling back to now when it holds 0, while
     * selectTime always starts as now.
     */
    private void calcTodayDateAndStartDate() {
        long selectTimeTmp = selectedCalendar.getTimeInMillis();
        long todayTime = System.currentTimeMillis();

        if (selectTimeTmp == 0) {
            selectTimeTmp = todayTime;
        }
        selectTime = todayTime;
        mToday.setTimeInMillis(todayTime);
        mToday.setFirstDayOfWeek(mFirstDayOfWeek);

        mStartDate.setTimeInMillis(selectTimeTmp);
        mStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
        // 计算开始日期
        updateStartDateForMonth();
    }

    /**
     * Snaps mStartDate to the first of its month at midnight (milliseconds are left as they are),
     * refreshes the title, then steps back to the Monday on or before the first.
     */
    private void updateStartDateForMonth() {
        mCurrentMonth = mStartDate.get(Calendar.MONTH);
        mCurrentYear = mStartDate.get(Calendar.YEAR);
        mStartDate.set(Calendar.DAY_OF_MONTH, 1);
        // 对小时，分，秒进行归零操作
        mStartDate.set(Calendar.HOUR_OF_DAY, 0);
        mStartDate.set(Calendar.MINUTE, 0);
        mStartDate.set(Calendar.SECOND, 0);
        updateMonthDisplay();

        int currentWeek = 0;

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives the days since
        // Monday; e.g. a month starting on Wednesday (4) steps back 2 days.
        if (mFirstDayOfWeek == Calendar.MONDAY) {
            currentWeek = mStartDate.get(Calendar.DAY_OF_WEEK) - 2;
        }

        // Sunday gives -1, which becomes 6, so the grid starts on the Monday six days earlier.
        if (currentWeek < 0) {
            currentWeek = 6;
        }
        mStartDate.add(Calendar.DAY_OF_WEEK, -currentWeek);
    }

    private void updateMonthDisplay() {
        // Shows the year and the one-based month, e.g. month index 0 is shown as 1.
        String date = mStartDate.get(Calendar.YEAR) + "年 " + (mStartDate.get(Calendar.MONTH) + 1) + "月 ";

        dateTitle.setText(date);
    }

    /**
     * One header cell per weekday, Monday first, each as wide as a day cell so the columns line
     * up.
     */
    private View generateCalendarWeekTitle() {
        LinearLayout calendarHeaderView = createLayout(LinearLayout.HORIZONTAL);
        calendarHeaderView.setBackgroundColor(0xffffffff);
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            DateWidgetDayHeader calendarHeaderCell = new DateWidgetDayHeader(mContext, mCellWidth,
                    DensityUtil.dip2px(mContext, CALENDAR_HEADER_VIEW_HEIGHT));
            int weekDay = DayStyle.getWeekDay(i, mFirstDayOfWeek);
            calendarHeaderCell.setData(weekDay);
            calendarHeaderCell.setPadding(0, DensityUtil.dip2px(mContext, 3), 0, DensityUtil.dip2px(mContext, 3));
            calendarHeaderView.addView(calendarHeaderCell);
            calendarHeaderView.setPadding(0, DensityUtil.dip2px(mContext, 3), 0, DensityUtil.dip2px(mContext, 3));

        }
        return calendarHeaderView;
    }

    /**
     * Each new cell is appended to days as well as to the row, so days keeps grid order.
     */
    private View generateCalendarRow() {
        LinearLayout row = createLayout(LinearLayout.HORIZONTAL);
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            DateWidgetDayCell cell = new DateWidgetDayCell(mContext, mCellWidth, mCellWidth);
            cell.setItemClick(mOnDayCellClick);
            days.add(cell);
            row.addView(cell);
        }
        return row;
    }

    private LinearLayout createLayout(int orientation) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(orientation);
        return layout;
    }

    /**
     * Steps a scratch copy of mStartDate one day per cell. A cell is marked selected only by
     * matching year, month and day with selectedCalendar, so the time of day in selectTime does
     * not affect the match.
     */
    public void updateCalendar() {
        int selectedYear = selectedCalendar.get(Calendar.YEAR);
        int selectedMonth = selectedCalendar.get(Calendar.MONTH);
        int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

        mCalendar.setTimeInMillis(mStartDate.getTimeInMillis());
        // Reset so hasSelected stays false unless this pass finds a match.
        isSelected = false;
        for (int i = 0; i < days.size(); i++) {
            DateWidgetDayCell dayCell = days.get(i);
            // update date
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            int week = mCalendar.get(Calendar.DAY_OF_WEEK);
            boolean isToday = DateUtils.isToday(mCalendar.getTimeInMillis());
            boolean isWeekend = (week == Calendar.SATURDAY || week == Calendar.SUNDAY || (month == Calendar.JANUARY && day == 1)) ? true
                    : false;
            if (selectedDay == day && selectedMonth == month && selectedYear == year) {
                // setSelected runs before setData, so init() inside setData picks the number
                // colour from the new selected flag.
                dayCell.setSelected(true);
                isSelected = true;
            } else {
                dayCell.setSelected(false);
            }
            // Passing mCurrentMonth makes the days of neighbouring months draw grey.
            dayCell.setData(year, month, day, isToday, isWeekend, mCurrentMonth);
            // The map lookups match only if their keys were formatted with this same pattern.
            String dayString = DateFormat.format(DateUtil.DATE_PATTERN, mCalendar).toString();

            // check has event
            boolean hasEvent = false;

            ReportInfo event = mEvents.get(dayString);
            PlanInfo planEvent = mPlanEvents.get(dayString);
            // A report or a plan on the day is enough to show the mark.
            if (event != null || planEvent != null) {
                hasEvent = true;
            }
            dayCell.setShowRecordMark(hasEvent);
            // calculate to next day
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Requests a redraw once all 42 cells have changed.
        calendarContainer.invalidate();
    }

    /**
     * Maps column indexes to Calendar weekday constants and weekday names.
     */
    static final class DayStyle {
        private static final String[] WEEK_DAY_NAMES = getWeekDayNames();

        /**
         * Indexed by Calendar's weekday constants, Sunday=1 to Saturday=7, so slots 0, 8 and 9
         * stay null.
         */
        private static String[] getWeekDayNames() {
            String[] weekDayNames = new String[10];

            weekDayNames[Calendar.SUNDAY] = "周日";
            weekDayNames[Calendar.MONDAY] = "周一";
            weekDayNames[Calendar.TUESDAY] = "周二";
            weekDayNames[Calendar.WEDNESDAY] = "周三";
            weekDayNames[Calendar.THURSDAY] = "周四";
            weekDayNames[Calendar.FRIDAY] = "周五";
            weekDayNames[Calendar.SATURDAY] = "周六";
            return weekDayNames;
        }

        public static String getWeekDayName(int dayOfWeek) {
            return WEEK_DAY_NAMES[dayOfWeek];
        }

        /**
         * Column 0 gives Monday (2) through column 5, which gives Saturday (7); column 6 gives 8,
         * which wraps to Sunday (1).
         */
        public static int getWeekDay(int index, int mFirstDayOfWeek) {
            return mFirstDayOfWeek == Calendar.MONDAY ? ((index + 2) > 7 ? 1 : (index + 2)) : -1;
        }
    }

    /**
     * Draws one weekday label centred on a white rectangle.
     */
    static final class DateWidgetDayHeader extends View {

        /**
         * Static size read by the constructor, so it must be set before headers are built, as
         * buildMarkBitmap does.
         */
        public static int fTextSize;

        private Paint bgPaint = new Paint();
        private Paint fontPaint = new Paint();

        private RectF rect = new RectF();

        private int weekDay = -1;
        private int weekBgColor = 0xffffffff;
        private int weekFontColor = 0xff888888;

        public DateWidgetDayHeader(Context context, int cellWidth, int cellHeight) {
            super(context);
            setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));
            bgPaint.setColor(weekBgColor);
            fontPaint.setAntiAlias(true);
            fontPaint.setTextSize(fTextSize);
            fontPaint.setColor(weekFontColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            rect.set(0, 0, getWidth(), getHeight());
            drawDayHeader(canvas);
        }

        private void drawDayHeader(Canvas canvas) {
            canvas.drawRect(rect, bgPaint);
            String sDayName = DayStyle.getWeekDayName(weekDay);
            // Horizontal centre: half the width minus half the text width, e.g. a 154 px cell and
            // 40 px of text give x = 57.
            int iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) fontPaint.measureText(sDayName) >> 1);
            // Puts the baseline at the bottom of a text box centred in the height, then raises it
            // by the font's bottom metric.
            int iPosY = (int) (getHeight() - ((getHeight() - getTextHeight()) / 2) - fontPaint.getFontMetrics().bottom);
            canvas.drawText(sDayName, iPosX, iPosY, fontPaint);
        }

        private int getTextHeight() {
            // Ascent is negative in Android font metrics, so it is negated to add to descent.
            return (int) (-fontPaint.ascent() + fontPaint.descent());
        }

        public void setData(int weekDay) {
            this.weekDay = weekDay;
        }
    }

    /**
     * Draws one day as a coloured circle, its number and an optional mark, and reports taps and
     * Enter presses to its OnItemClick.
     */
    static final class DateWidgetDayCell extends View {

        /**
         * Static size set by buildMarkBitmap and read in init().
         */
        private static int textSize; // font size
        /**
         * Computed on the first draw from the cell width.
         */
        private int markPadding;
        private static final int NORMAL_GREEN_MONTH_COLOR = 0xff4fc332;
        private static final int UNACTIVE_MONTH_FONT_COLOR = Color.rgb(138, 138, 138);
        private static int ANIM_ALPHA_DURATION = 100;

        public interface OnItemClick {
            void OnClick(DateWidgetDayCell item);
        }

        private OnItemClick itemClick = null;

        private Paint pt = new Paint();

        private Paint reminderPaint = new Paint();
        private Paint numPaint = new Paint();
        private RectF rect = new RectF();
        private String number = "";
        private int year = 0;
        private int month = 0;
        private int day = 0;
        private boolean selected = false;
        private boolean touchedDown = false;
        private boolean isActiveMonth = false;
        private boolean isToday = false;
        private boolean showRecordMark = false;
        private int mCellHeight;
        private int mCellWidth;

        public DateWidgetDayCell(Context context, int width, int height) {
            super(context);
            setFocusable(true);
            setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }

        /**
         * Rebuilds the paints from the current flags and is called only from setData. Later rules
         * override earlier ones: black by default, grey outside the active month, white when
         * selected or pressed, and green for today unless selected or pressed.
         */
        private void init() {
            reminderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            reminderPaint.setColor(0xffffffff);

            pt.setAntiAlias(true);

            numPaint.setAntiAlias(true);
            numPaint.setShader(null);
            numPaint.setTextSize(textSize);
            numPaint.setColor(Color.BLACK);
            if (!isActiveMonth) {
                numPaint.setColor(UNACTIVE_MONTH_FONT_COLOR);
            }

            if (selected || touchedDown) {
                numPaint.setColor(Color.WHITE);
            }

            if (isToday && !selected && !touchedDown) {
                numPaint.setColor(NORMAL_GREEN_MONTH_COLOR);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Caches the size from the first draw with a positive width and height; later size
            // changes are not picked up.
            if (mCellWidth <= 0 || mCellHeight <= 0) {
                mCellWidth = getWidth();
                mCellHeight = getHeight();
            }
            rect.set(0, 0, mCellWidth, mCellHeight);

            if (markPadding <= 0) {
                float cellWidth = rect.width();
                // The mark offset is five eighths of the width, e.g. 154 px gives 77 + 19.25 = 96,
                // so a 51 px mark ends at 147, inside the cell.
                markPadding = (int) ((cellWidth / 2) + (cellWidth / 8));
            }
            // The circle is drawn first, then the number, so the mark sits on top of both.
            drawCalendarCell(canvas);
            drawCalendarNum(canvas);
            drawEventMark(canvas);
        }

        private void drawCalendarCell(Canvas canvas) {
            pt.setColor(getBgColor());

            // Both centre coordinates use the width; cells are built square, so this is the cell
            // centre, with a radius of a third of the width.
            int rd = mCellWidth / 3;
            canvas.drawCircle(mCellWidth / 2, mCellWidth / 2, rd, pt);
        }

        private void drawCalendarNum(Canvas canvas) {
            int numPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) numPaint.measureText(number) >> 1);

            // The baseline goes below the middle by one and a half text heights measured with pt,
            // then is raised by numPaint's bottom metric.
            int numPosY = (int) ((getHeight() / 2) + ((getTextHeight() * 3) / 2) - numPaint.getFontMetrics().bottom);
            canvas.drawText(number, numPosX, numPosY, numPaint);

        }

        /**
         * The selected bitmap is used when the cell is pressed, selected or today.
         */
        private void drawEventMark(Canvas canvas) {
            if (showRecordMark) {
                if (touchedDown || selected || isToday) {
                    canvas.drawBitmap(mSelectedMarkBitmap, markPadding, markPadding, null);
                } else {
                    canvas.drawBitmap(mNormalMarkBitmap, markPadding, markPadding, null);
                }
            }
        }

        /**
         * Returns true for DOWN so the view keeps receiving the gesture. UP clears the press and
         * fires the click, CANCEL clears it without clicking, and other actions such as MOVE
         * return false.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean bHandled = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bHandled = true;
                touchedDown = true;
                invalidate();

                // Fades from half to full opacity over ANIM_ALPHA_DURATION (100 ms) as press
                // feedback.
                startAlphaAnimIn(this);
            }

            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                bHandled = true;
                touchedDown = false;
                invalidate();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                bHandled = true;
                touchedDown = false;
                invalidate();
                doItemClick();
            }

            return bHandled;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            // Enter and the D-pad centre key click the cell, and the event still goes on to super.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {

                doItemClick();
            }

            return super.onKeyDown(keyCode, event);
        }

        public static void startAlphaAnimIn(View view) {
            AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
            anim.setDuration(ANIM_ALPHA_DURATION);
            anim.startNow();
            view.startAnimation(anim);
        }

        public void doItemClick() {
            if (itemClick != null) {
                itemClick.OnClick(this);
            }
        }

        /**
         * Stores the date and its text and whether month equals activeMonth, then rebuilds the
         * paints from those flags.
         */
        public void setData(int year, int month, int day, boolean isToday, boolean isWeekend, int activeMonth) {
            this.year = year;
            this.month = month;
            this.day = day;
            number = Integer.toString(day);

            isActiveMonth = (month == activeMonth);

            this.isToday = isToday;

            init();
        }

        public boolean isViewFocused() {
            // A pressed cell counts as focused, so getBgColor turns it green during a touch.
            return isFocused() || touchedDown;
        }

        public boolean isShowRecordMark() {
            return showRecordMark;
        }

        public void setShowRecordMark(boolean showRecordMark) {
            this.showRecordMark = showRecordMark;
        }

        private int getTextHeight() {
            return (int) (-pt.ascent() + pt.descent());
        }

        public int getBgColor() {
            // Green for selected, focused or pressed; a light grey disc for today; transparent
            // otherwise, so only the number shows.
            return (selected || isViewFocused()) ? NORMAL_GREEN_MONTH_COLOR : (isToday ? 0xffe9e9e9 : 0x00000000);
        }

        /**
         * Builds a Calendar from now and overwrites year, month and day, so the time of day is the
         * current time, not midnight; dayClick stores this in selectTime.
         */
        public Calendar getDate() {
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DAY_OF_MONTH, day);
            return date;
        }

        /**
         * Keeps the state in the cell's own field and redraws only on change; the number colour
         * follows only on the next setData.
         */
        @Override
        public void setSelected(boolean isSelected) {
            if (selected != isSelected) {
                selected = isSelected;
                invalidate();
            }
        }

        public void setItemClick(OnItemClick itemClick) {
            this.itemClick = itemClick;
        }
    }

    /**
     * Selects all days by passing null to dayClick.
     */
    OnClickListener allDayClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dayClick(null);
        }
    };
    /**
     * Selected time in milliseconds, or -1 for all days; copied into selectedCalendar before each
     * month change and passed to the listener.
     */
    private long selectTime;
    /**
     * Created on the first title click and reused after that.
     */
    private TimePickPop showTimerPop;

    /**
     * Null means all days: selectTime becomes -1, the all-days button is styled as pressed, and
     * the listener gets -1. A cell sets selectTime from its date, redraws the grid and returns the
     * button to its plain style.
     */
    public void dayClick(DateWidgetDayCell item) {
        if (item == null) {
            selectTime = -1;

            selectedCalendar.setTimeInMillis(selectTime);
            updateCalendar();
            allDayBtn.setTextColor(mContext.getResources().getColor(R.color.white));
            allDayBtn.setBackgroundResource(R.drawable.btn_stroke_pressed_shape);

            if (mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(selectTime);
            }
        } else {
            selectTime = item.getDate().getTimeInMillis();
            selectedCalendar.setTimeInMillis(selectTime);

            // updateCalendar then recomputes every cell against selectedCalendar, clearing the
            // previously selected cell.
            item.setSelected(true);
            updateCalendar();
            allDayBtn.setTextColor(mContext.getResources().getColor(R.color.gray));
            allDayBtn.setBackgroundResource(R.drawable.btn_stroke_shape);

            if (mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(item.getDate().getTimeInMillis());
            }
        }
    }

    class DateChoiceClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

        }

    }

    class AllDaysClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * A null map is ignored. Otherwise the given map is stored, the grid is redrawn, and the
     * listener is told selectedCalendar's time, which is -1 after the all-days button.
     */
    public void setEvents(Map<String, ReportInfo> events) {
        if (events != null) {
            mEvents = events;
            updateCalendar();

            if (mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(selectedCalendar.getTimeInMillis());
            }
        }
    }

    /**
     * Same as setEvents but for plans; a day shows the mark if either map has it.
     */
    public void setEventsByPlan(Map<String, PlanInfo> events) {
        if (events != null) {
            mPlanEvents = events;
            updateCalendar();

            if (mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(selectedCalendar.getTimeInMillis());
            }
        }
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        mOnDateChangeListener = onDateChangeListener;
    }

    /**
     * 返回当前选项的时间
     **/
    public long getSelectedTime() {
        // Returns -1 after the all-days button.
        return selectedCalendar.getTimeInMillis();
    }

    /**
     * True only when the last updateCalendar found the selected day among the 42 cells, including
     * the days of neighbouring months.
     */
    public boolean hasSelected() {
        return isSelected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_title:
                // 显示时间选择弹窗
                if (showTimerPop == null) {
                    // The picker's month is one-based, hence month - 1 below.
                    showTimerPop = new TimePickPop(mContext, new TimeListener() {

                        @Override
                        public void onShowTime(String currentTimer) {
                        }

                        @Override
                        public void showDate(int year, int month, int day) {

                            // Restores the stored selection before moving the grid, as the paging
                            // buttons do.
                            selectedCalendar.setTimeInMillis(selectTime);
                            // 跳转到其它年月
                            mStartDate.set(Calendar.DAY_OF_MONTH, 1);
                            mStartDate.set(Calendar.MONTH, month - 1);
                            mStartDate.set(Calendar.YEAR, year);

                            updateStartDateForMonth();
                            updateCalendar();
                            // The listener gets 0 instead of the selection when the selected day
                            // is not in the new grid, while the paging buttons always send
                            // selectTime.
                            long time = 0;
                            if(isSelected){
                                time = selectTime;
                            }

                            if (mOnDateChangeListener != null) {
                                mOnDateChangeListener.onDateChanged(time);
                            }
                        }

                    }, TimePickPop.Month);
                }
                showTimerPop.show();
                break;
        }
    }

    public void setHideAllButton() {
        // Only hides the button; dayClick still restyles it.
        allDayBtn.setVisibility(View.GONE);
    }
}
