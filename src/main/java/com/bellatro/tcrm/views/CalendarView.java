/*
 * Draws a month calendar: a weekday header row over six rows of seven custom-drawn day cells, a
 * year-and-month title, previous/next arrows, and a month picker opened from the title. mStartDate
 * holds the Monday that begins the grid. updateCalendar walks 42 days from it and gives each cell
 * its date, its today and selected state, and event marks looked up by formatted date in mEvents.
 * Taps, arrows and the picker write selectedCalendar (0 meaning no selection), rerun
 * updateCalendar and report the resulting time to the OnDateChangeListener.
 */
package com.bellatro.tcrm.views;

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
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.widget.timepicker.TimeListener;
import com.bellatro.tcrm.widget.timepicker.TimePickPop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义日历控件
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Seven columns by six rows gives 42 cells. That is enough for any month, since a 31-day month
     * starting on a Sunday spans six Monday-first rows.
     */
    private static final int DAYS_OF_WEEK = 7;
    private static final int WEEKS_OF_MONTH = 6;
    /**
     * Header row height in dp, converted to pixels with DensityUtil.dip2px when the headers are
     * built.
     */
    private static final int CALENDAR_HEADER_VIEW_HEIGHT = 35;
    private static final int CALENDAR_CONTAINER_BACKGROUND = 0xFFEDEDED;
    /**
     * These mark bitmaps are static, so all CalendarView instances share them. buildMarkBitmap
     * reassigns them on every construction and onDetachedFromWindow recycles them.
     */
    private static Bitmap mGiftMarkBitmap;
    private static Bitmap mGiftWhiteMarkBitmap;
    private static Bitmap mAlarmMarkBitmap;
    private static Bitmap mAlarmWhiteMarkBitmap;
    
    private boolean showBirthday = true;
    private boolean birthdayRemind = true;
    private boolean eventRemind = true;
    /**
     * Time of the last tapped cell, or the current time set at construction. The month picker
     * copies it back into selectedCalendar.
     */
    private long selectTime;
    /**
     * Set by updateCalendar when the selected date falls among the 42 visible cells. The month
     * picker uses it to choose between reporting selectTime or 0.
     */
    private boolean isSelected;
    
    private Button mBtnAll;

    /**
     * Side length in pixels of each square day cell, derived from the screen width in init.
     */
    private int mCellWidth;
    private Context mContext;
    private Resources mResource;
    /**
     * Keys are dates formatted with DateUtil.DATE_PATTERN. Values may mix Customer and Task
     * objects, and the object types decide which marks a cell shows.
     */
    private Map<String, List<Object>> mEvents = new HashMap<String, List<Object>>();
    // 日期的选择项
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
    // 选中的日期
    private Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Scratch cursor that updateCalendar advances one day per cell, starting from mStartDate.
     */
    private Calendar mCalendar = Calendar.getInstance();
    // 当月的开始时间
    private Calendar mStartDate = Calendar.getInstance();
    private Calendar mToday = Calendar.getInstance();
    // 当前年
    private int mCurrentYear = 0;
    // 当前月
    private int mCurrentMonth = 0;
    /**
     * The grid offset in updateStartDateForMonth and the header labels in DayStyle.getWeekDay are
     * only computed for Calendar.MONDAY.
     */
    private int mFirstDayOfWeek = Calendar.MONDAY;

    private ImageView nextMonthBtn;
    private ImageView lastMonthBtn;
    private LinearLayout calendarContainer;
    private TextView topDate;
    private OnDateChangeListener mOnDateChangeListener;
    /**
     * Created on the first title tap and reused for later taps.
     */
    private TimePickPop showTimerPop;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("NewApi")
	private void init(Context context) {
        mContext = context;
        mResource = getResources();
        // 屏蔽硬件加速
        if (Build.VERSION.SDK_INT >= 11)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Inflates the layout into this LinearLayout itself; the findViewById calls below depend
        // on ids defined in that layout.
        View.inflate(context, R.layout.calendar_view_new, this);
        nextMonthBtn = (ImageView) findViewById(R.id.next_month_btn);
        lastMonthBtn = (ImageView) findViewById(R.id.last_month_btn);
        nextMonthBtn.setOnClickListener(new NextMonthOnClickListener());
        lastMonthBtn.setOnClickListener(new LastMonthOnClickListener());
        topDate = (TextView) findViewById(R.id.text_title);
        mBtnAll = (Button) findViewById(R.id.btn_all);
        topDate.setOnClickListener(this);
        calendarContainer = (LinearLayout) findViewById(R.id.calendar_cell_layout);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Integer division plus one, e.g. a 1080-pixel-wide screen gives 1080 / 7 = 154, plus 1 =
        // 155 pixels per cell.
        mCellWidth = (screenWidth) / DAYS_OF_WEEK + 1;
        
        // Must run after mCellWidth is known, because the mark size derives from it. It must also
        // run before buildCalendarView, because it sets the static text sizes that the header
        // constructor and the cell init read.
        buildMarkBitmap();
        buildCalendarView();
    }
    
    public void setAllClickListener(OnClickListener l) {
		if (mBtnAll != null) {
			mBtnAll.setOnClickListener(l);
		}
	}
    
    private void buildMarkBitmap() {
        // Static sizes shared by every header and cell; headers read theirs once, in their
        // constructor.
        DateWidgetDayHeader.fTextSize = DisplayUtil.sp2px(16f);
        DateWidgetDayCell.fTextSize = DisplayUtil.sp2px(15f);
        // Marks are a third of the cell width, e.g. 155 / 3 = 51 pixels square.
        int markSize = mCellWidth / 3;
        Bitmap markDefault = BitmapFactory.decodeResource(mResource, R.drawable.ic_gift_normal);
        mGiftMarkBitmap = Bitmap.createScaledBitmap(markDefault, markSize, markSize, true);
        
        markDefault = BitmapFactory.decodeResource(mResource, R.drawable.ic_gift_selected);
        mGiftWhiteMarkBitmap = Bitmap.createScaledBitmap(markDefault, markSize, markSize, true);
        markDefault = BitmapFactory.decodeResource(mResource, R.drawable.ic_clock_green);
        mAlarmMarkBitmap = Bitmap.createScaledBitmap(markDefault, markSize, markSize, true);
        
        markDefault = BitmapFactory.decodeResource(mResource, R.drawable.ic_clock_white);
        mAlarmWhiteMarkBitmap = Bitmap.createScaledBitmap(markDefault, markSize, markSize, true);
        if (!markDefault.isRecycled()) {
            markDefault.recycle();
        }
    }

    // 创建日历主体
    private void buildCalendarView() {
        // Positions mStartDate and writes the title before any row exists.
        calcTodayDateAndStartDate();
        // The weekday header is added first so the six date rows appear below it.
        calendarContainer.addView(this.generateCalendarWeekTitle());
        calendarContainer.setBackgroundColor(getResources().getColor(R.color.white));
        // generateCalendarRow appends each new cell to days, so the list's order is the grid's
        // order row by row. updateCalendar relies on that order when it hands out consecutive
        // dates.
        days.clear();
        for (int i = 0; i < WEEKS_OF_MONTH; i++) {
            View v1 = generateCalendarRow();
            calendarContainer.addView(v1);
        }
        updateCalendar();
    }

    private void calcTodayDateAndStartDate() {
        // selectedCalendar starts at the current time. A value of 0 means no selection, and the
        // grid then opens on the current month.
        long selectDate = selectedCalendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        if(selectDate == 0) {
            selectDate = now;
        }
        selectTime = now;
        mToday.setTimeInMillis(now);
        mToday.setFirstDayOfWeek(mFirstDayOfWeek);
        mStartDate.setTimeInMillis(selectDate);
        mStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
        updateStartDateForMonth();
    }

    // 申请一个日期计算对象，计算当月开始的日期
    private void updateStartDateForMonth() {
        mCurrentMonth = mStartDate.get(Calendar.MONTH);
        mCurrentYear = mStartDate.get(Calendar.YEAR);
        mStartDate.set(Calendar.DATE, 1);// 设置成1号，很重要
        mStartDate.set(Calendar.HOUR_OF_DAY, 0);// 时
        mStartDate.set(Calendar.MINUTE, 0);// 分
        mStartDate.set(Calendar.SECOND, 0);// 秒
        // 更新当月的日期
        this.updateMonthDisplay();
        // 因为1号所在的位置并不确定，
        // 如当第一天是星期一时，一号则是在第一行的第一个位置
        // 当第一天为星期二时，一号则为第一行第二列
        // 所以把日期计算的对象向前推到第一行的第一天
        int day = 0;
        // Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, day becomes 2, and the start moves
        // back two days to the Monday.
        if (mFirstDayOfWeek == Calendar.MONDAY) {
            day = mStartDate.get(Calendar.DAY_OF_WEEK) - 2;
        }
        // When the 1st is a Sunday, DAY_OF_WEEK is 1 and the subtraction gives -1. The 1st then
        // sits in the seventh column, so the start moves back six days.
        if (day < 0)
            day = 6;
        mStartDate.add(Calendar.DAY_OF_WEEK, -day);// 让天数向前推day天，
    }

    // 显示当前日期
    private void updateMonthDisplay() {
        // Calendar months are 0-based, hence the +1 before the 月 suffix.
        String date = new StringBuilder(String.valueOf(mStartDate.get(Calendar.YEAR))).append("年")
                .append(mStartDate.get(Calendar.MONTH) + 1).append("月 ").toString();
        topDate.setText(date);
    }

    // 生成日历标题，周一~周日
    private View generateCalendarWeekTitle() {
        LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        for (int day = 0; day < DAYS_OF_WEEK; day++) {
            // Each header has the cell width and a 35 dp height, so the columns line up with the
            // date cells below.
            DateWidgetDayHeader dateWidgetDayHeader = new DateWidgetDayHeader(mContext, mCellWidth,
                    DensityUtil.dip2px(mContext, CALENDAR_HEADER_VIEW_HEIGHT));
            // Converts the column index into a Calendar day constant that indexes the name table.
            int weekDay = DayStyle.getWeekDay(day, mFirstDayOfWeek);
            dateWidgetDayHeader.setData(weekDay);
            dateWidgetDayHeader.setPadding(0,DensityUtil.dip2px(mContext, 3),0,DensityUtil.dip2px(mContext, 3));
            layout.addView(dateWidgetDayHeader);
            layout.setPadding(0,DensityUtil.dip2px(mContext, 3),0,DensityUtil.dip2px(mContext, 3));
        }
        return layout;
    }

    // 创建日历表格的每一行
    private View generateCalendarRow() {
        LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
        for (int day = 0; day < DAYS_OF_WEEK; day++) {
            DateWidgetDayCell dateWidgetDayCell = new DateWidgetDayCell(mContext, mCellWidth,
                    mCellWidth);
            // Each cell reports taps through mOnDayCellClick, which updates the selection and
            // notifies the listener.
            dateWidgetDayCell.setItemClick(mOnDayCellClick);
            days.add(dateWidgetDayCell);
            layout.addView(dateWidgetDayCell);
        }
        return layout;
    }

    private LinearLayout createLayout(int orientation) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(orientation);
        return layout;
    }

    // 更新日历
    public DateWidgetDayCell updateCalendar() {
        // Returns the cell matching selectedCalendar. It returns null when nothing is selected or
        // the selected date lies outside the 42 visible days.
        DateWidgetDayCell clickDay = null;
        // 当前选择的日期
        boolean hasSelectdDay = false;
        // 选择的时间
        long selectDate = selectedCalendar.getTimeInMillis();
        // 0 is the no-selection value that the month arrows write.
        if (selectDate != 0) {
            hasSelectdDay = true;
        }
        int selectYear = selectedCalendar.get(Calendar.YEAR);
        int selectMonth = selectedCalendar.get(Calendar.MONTH);
        int selectDay = selectedCalendar.get(Calendar.DATE);

        // 更新日历上的日期
        mCalendar.setTimeInMillis(mStartDate.getTimeInMillis());
        boolean isToday;
        isSelected = false;
        for (int i = 0; i < days.size(); i++) {
            DateWidgetDayCell dateWidgetDayCell = days.get(i);
            int thisYear = mCalendar.get(Calendar.YEAR);
            int thisMonth = mCalendar.get(Calendar.MONTH);
            int thisDay = mCalendar.get(Calendar.DATE);
            // DateUtils.isToday compares against the system's current time, not against mToday.
            isToday = DateUtils.isToday(mCalendar.getTimeInMillis());
            // Compares year, month and day only, so differences in time of day do not matter.
            if (hasSelectdDay && (selectDay == thisDay) && (selectMonth == thisMonth)
                    && (selectYear == thisYear)) {
                isSelected = true;
                dateWidgetDayCell.setSelected(true);
            } else {
                dateWidgetDayCell.setSelected(false);
            }
            // selected was just set above, so this picks out the one matching cell.
            if(hasSelectdDay && dateWidgetDayCell.selected) {
                clickDay = dateWidgetDayCell;
            }
            // Passing mCurrentMonth lets the cell grey out days from the previous or next month.
            dateWidgetDayCell.setData(thisYear, thisMonth, thisDay, isToday, mCurrentMonth);
            // The format must match the keys supplied through setHasEventDates, or no marks
            // appear.
            String dayString = DateFormat.format(DateUtil.DATE_PATTERN, mCalendar).toString();
            List<Object> list = mEvents.get(dayString);
            if(list!= null) {
                // 先清除上一次显示留下的标记
                dateWidgetDayCell.showGiftMark = false;
                dateWidgetDayCell.showAlarmMark = false;
                // A day can hold both types and get both flags. drawEventMark paints the Task dot
                // after the Customer dot at the same spot.
                for(Object o : list) {
                    if(o instanceof Customer) {
                        dateWidgetDayCell.showGiftMark = true;
                    } else if(o instanceof Task) {
                        dateWidgetDayCell.showAlarmMark = true;
                    }
                }
            } else {
                dateWidgetDayCell.showGiftMark = false;
                dateWidgetDayCell.showAlarmMark = false;
            }
            // Adding to DATE rolls across month and year ends, e.g. the 31st becomes the 1st of
            // the next month.
            mCalendar.add(Calendar.DATE, 1);
        }
        // 更新视图
        calendarContainer.invalidate();
        return  clickDay;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Recycles the static bitmaps shared by all instances; constructing a new CalendarView
    	// decodes them again.
    	mGiftMarkBitmap.recycle();
    	mGiftWhiteMarkBitmap.recycle();
    	mAlarmMarkBitmap.recycle();
    	mAlarmWhiteMarkBitmap.recycle();
    }

    // 监听选择日期的点击事件
    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
        public void OnClick(DateWidgetDayCell item) {
            // Also stored in selectTime so that a later month pick can restore this selection.
            // getDate keeps the current time of day.
            selectTime = item.getDate().getTimeInMillis();
            selectedCalendar.setTimeInMillis(selectTime);
            // updateCalendar then recomputes the selection for every cell, which clears the
            // previously selected one.
            item.setSelected(true);
            updateCalendar();
            if(mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(item.getDate().getTimeInMillis());
            }
        }
    };

    class NextMonthOnClickListener implements OnClickListener {

        public void onClick(View v) {
            // Changing month clears the selection, so the listener receives 0.
            selectedCalendar.setTimeInMillis(0);
            mCurrentMonth = mCurrentMonth + 1;
            // Example: December (11) plus one gives 12, which wraps to January (0) of the next
            // year.
            if (mCurrentMonth == 12) {
                mCurrentMonth = 0;
                mCurrentYear = mCurrentYear + 1;
            }
            // The day is set to 1 before the month, because mStartDate may sit on a day such as
            // the 31st. Setting a shorter month first would roll over into the following month.
            mStartDate.set(Calendar.DATE, 1);
            mStartDate.set(Calendar.MONTH, mCurrentMonth);
            mStartDate.set(Calendar.YEAR, mCurrentYear);

            // Re-reads the year and month from mStartDate, updates the title, and moves back to
            // the Monday that starts the grid.
            updateStartDateForMonth();
            updateCalendar();
            if(mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(0);
            }
        }
    }

    // 用户界面顶部，选择前一月
    class LastMonthOnClickListener implements OnClickListener {

        public void onClick(View v) {
            selectedCalendar.setTimeInMillis(0);
            mCurrentMonth = mCurrentMonth - 1;
            // Example: January (0) minus one gives -1, which wraps to December (11) of the
            // previous year.
            if (-1 == mCurrentMonth) {
                mCurrentMonth = 11;
                mCurrentYear = mCurrentYear - 1;
            }
            mStartDate.set(Calendar.DATE, 1);
            mStartDate.set(Calendar.MONTH, mCurrentMonth);
            mStartDate.set(Calendar.YEAR, mCurrentYear);
            mStartDate.set(Calendar.HOUR_OF_DAY, 0);// 时
            mStartDate.set(Calendar.MINUTE, 0);// 分
            mStartDate.set(Calendar.SECOND, 0);// 秒
            mStartDate.set(Calendar.MILLISECOND, 0);// 毫秒
            updateStartDateForMonth();
            updateCalendar();
            if(mOnDateChangeListener != null) {
                mOnDateChangeListener.onDateChanged(0);
            }
        }
    }

    final static class DayStyle {

        /**
         * Indexed directly by Calendar day constants, SUNDAY = 1 through SATURDAY = 7, so the
         * other slots stay null.
         */
        final private static String[] WEEK_DAY_NAMES = getWeekDayNames();

        private static String[] getWeekDayNames() {
            String[] vec = new String[10];
            vec[1] = "周日";
            vec[2] = "周一";
            vec[3] = "周二";
            vec[4] = "周三";
            vec[5] = "周四";
            vec[6] = "周五";
            vec[7] = "周六";
            return vec;
        }

        public static String getWeekDayName(int day) {
            return WEEK_DAY_NAMES[day];
        }

        /**
         * Monday-first mapping: position 0 gives 2 (MONDAY) and position 5 gives 7 (SATURDAY).
         * Position 6 gives 8, which exceeds 7 and becomes SUNDAY (1). Any other firstDayOfWeek
         * returns -1.
         */
        public static int getWeekDay(int position, int firstDayOfWeek) {
            int resultDay = -1;
            if (firstDayOfWeek == Calendar.MONDAY) {
                resultDay = position + 2;
                if (resultDay > 7) {
                    resultDay = Calendar.SUNDAY;
                }
            }
            return resultDay;
        }
    }

    static final class DateWidgetDayCell extends View {

        /**
         * Used for the selected or pressed background, the text of today's date and the Task dot.
         */
        private static final int NORMAL_GREEN_MONTH_COLOR = 0xFF4FC332;
        private static final int UNACTIVE_MONTH_FONT_COLOR = Color.rgb(138, 138, 138);
        private static final int ANIM_ALPHA_DURATION = 100;
        /**
         * Set by the outer buildMarkBitmap before any cell is created.
         */
        private static int fTextSize; // DATE FONT SIZE
        private OnItemClick itemClick = null;
        private Paint pt = new Paint(); // 画笔
        private Paint reminderPaint = new Paint();
        private Paint numPaint = new Paint();
        private RectF rect = new RectF(); // 区域
        private String number = ""; // 日期
        private int mCellHeight;
        private int mCellWidth;
        private int year = 0;
        private int month = 0;
        private int day = 0;

        private int giftMarkPadding;
        private int alarmMarkPadding;

        private boolean showGiftMark = false;
        private boolean showAlarmMark = false;
        
        private boolean selected = false;
        /**
         * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, the cell gets the
         * same green background as a selected one.
         */
        private boolean touchedDown = false;
        private boolean isActiveMonth = false; // 是否为当前月
        private boolean isToday = false;

        public DateWidgetDayCell(Context context, int width, int height) {
            super(context);
            this.setFocusable(true);
            LayoutParams params = new LayoutParams(width, height);
            this.setLayoutParams(params);
        }

        // 初始化画笔
        private void init() {
            // Later assignments below win. Text starts black, turns grey outside the shown month,
            // white when selected or pressed, and green for today unless selected or pressed.
            reminderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            reminderPaint.setColor(Color.WHITE);
            pt.setAntiAlias(true);
            numPaint.setAntiAlias(true);
            numPaint.setShader(null);
            numPaint.setTextSize(fTextSize);
            numPaint.setColor(Color.BLACK);
            if(!isActiveMonth) {
                numPaint.setColor(UNACTIVE_MONTH_FONT_COLOR);
            }
            if (selected || touchedDown) {
                numPaint.setColor(Color.WHITE);
            }
            if(isToday && !selected && !touchedDown) {
                // 今天的文本颜色
                numPaint.setColor(NORMAL_GREEN_MONTH_COLOR);
            }
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // On the first draw the cell takes its size from the laid-out view and keeps it for
            // later draws.
            if (mCellWidth <= 0 || mCellHeight <= 0) {
                mCellWidth = getWidth();
                mCellHeight = getHeight();
            }
            rect.set(0, 0, this.mCellWidth, this.mCellHeight);
            if(alarmMarkPadding <= 0 || giftMarkPadding <= 0) {
                float width = rect.width();
                alarmMarkPadding = (int) (width/2 + width/8);
                giftMarkPadding = (int) (width/2 - mGiftMarkBitmap.getWidth() - width/8);
            }
            // Drawn in this order so the number sits on the background circle and the marks sit on
            // top.
            this.drawCalendarCell(canvas);
            this.drawCalendarNum(canvas);
            this.drawEventMark(canvas);

        }

        private void drawCalendarCell(Canvas canvas) {
            // 绘制圆形背景
            pt.setColor(getBgColor());
            // Example: width 155 gives radius 51 centred at (77, 77). The centre uses the width on
            // both axes because cells are built square.
            int radius = mCellWidth*1/3;

            canvas.drawCircle(mCellWidth/2, mCellWidth/2, radius, pt);
        }

        private void drawCalendarNum(Canvas canvas) {
            // 计算文本x（居中）
            int iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) numPaint.measureText(number)>>1) ;
            // 文本y
            int iPosY = (int) (this.getHeight()/2 + this.getTextHeight()*3/2 - numPaint.getFontMetrics().bottom);
            canvas.drawText(number, iPosX, iPosY, numPaint);

        }

        private void drawEventMark(Canvas canvas) {
            if(showGiftMark) {
                // The dot radius is a fifteenth of the width, e.g. 155 / 15 = 10. Its centre is at
                // y = 145, so the dot touches the cell's bottom edge.
                int radius = mCellWidth/15;
                pt.setColor(0xffffff00);
                canvas.drawCircle(mCellWidth/2, mCellWidth - radius, radius, pt);
            }

            if(showAlarmMark) {
            	int radius = mCellWidth/15;
                pt.setColor(NORMAL_GREEN_MONTH_COLOR);
                canvas.drawCircle(mCellWidth/2, mCellWidth - radius, radius, pt);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
            // ACTION_MOVE and other actions return false.
            boolean bHandled = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bHandled = true;// true = 禁止继续传播
                touchedDown = true;
                invalidate();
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
                // The click fires on release, after the pressed state is cleared and a redraw is
                // requested.
                doItemClick();
            }
            return bHandled;
        }

        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // D-pad centre and Enter select the cell too; the key still goes to super.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                doItemClick();
            }
            return super.onKeyDown(keyCode, event);
        }

        // 设置向里的透明度渐变
        public static void startAlphaAnimIn(View view) {
            // Fades from half to full opacity over ANIM_ALPHA_DURATION (100 ms) when the cell is
            // pressed.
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

        // 设置日期参数
        public void setData(int year, int month, int day, boolean isToday, int currMonth) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.number = Integer.toString(day);
            // Comparing the month alone is enough because the grid only spans the shown month and
            // its two neighbours.
            isActiveMonth = currMonth == this.month ? true : false;
            this.isToday = isToday;

            // Re-derives the text colour from the new flags each time the data changes.
            init();
        }

        public boolean isViewFocused(){
            // Focus or an active press both count as highlighted for the background colour.
            return isFocused()||touchedDown;
        }

        // 获取文本的高度
        private int getTextHeight() {
            return (int) (-pt.ascent() + pt.descent());
        }

        // 获取背景色
        public int getBgColor() {
            // Green for selected, focused or pressed. Light grey for today. Otherwise 0, which is
            // fully transparent, so no circle shows.
            int colorFocus = NORMAL_GREEN_MONTH_COLOR;// 获取焦点绿色
            if (selected || isViewFocused()) {
                // 获取焦点
                return colorFocus;
            }
            if(isToday) {
                return 0xFFE9E9E9;
            }
            return 0;
        }

        // 日期天数，1号 2号 3号 ....
        public Calendar getDate() {
            // A fresh Calendar with the current time of day; only year, month and day are
            // replaced.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            return calendar;
        }

        public void setSelected(boolean selected) {
            // Invalidates only on a real change, so repeated calls with the same value do not
            // redraw.
            if(this.selected != selected) {
                this.selected = selected;
                invalidate();
            }
        }

        public void setItemClick(OnItemClick onItemClick) {
            this.itemClick = onItemClick;
        }

        // 日期选项可以点击
        public static interface OnItemClick {
            public void OnClick(DateWidgetDayCell item);
        }
    }

    final static class DateWidgetDayHeader extends View {

        private int weekBgColor = 0xFFFFFFFF; // 周一到周日背景色
        private int weekFontColor = 0xFF888888; // 字体颜色
        private int weekDay = -1;
        private Paint bgPaint = new Paint();
        private Paint fontPaint = new Paint();
        public static int fTextSize; // DATE FONT SIZE
        private RectF rect = new RectF();

        public DateWidgetDayHeader(Context context, int width, int height) {
            super(context);
            LayoutParams param = new LayoutParams(width, height);
            this.setLayoutParams(param);
            bgPaint.setColor(weekBgColor);
            fontPaint.setAntiAlias(true);
            // The text size is read here, so DateWidgetDayHeader.fTextSize must be set before any
            // header is constructed.
            fontPaint.setTextSize(fTextSize);
            fontPaint.setColor(weekFontColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            rect.set(0, 0, this.getWidth(), this.getHeight());
            // A one-pixel inset on each side leaves a thin gap between neighbouring headers.
            rect.inset(1, 1);
            this.drawDayHeader(canvas);

        }

        private void drawDayHeader(Canvas canvas) {
            canvas.drawRect(rect, bgPaint);
            // weekDay must be set through setData before drawing, because it indexes
            // WEEK_DAY_NAMES.
            String sDayName = DayStyle.getWeekDayName(weekDay);
            // 计算文本x
            int iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) fontPaint.measureText(sDayName)>>1);
            // 文本y
            int iPosY = (int) (this.getHeight()  - (this.getHeight() - this.getTextHeight())/2 - fontPaint.getFontMetrics().bottom);
            canvas.drawText(sDayName, iPosX, iPosY, fontPaint);
        }

        // 获取文本的高度
        private int getTextHeight() {
            return (int) (-fontPaint.ascent() + fontPaint.descent());
        }

        public void setData(int day) {
           weekDay = day;
        }

    }

    public interface OnDateChangeListener {
        void onDateChanged(long time);
    }

    public void setHasEventDates(Map<String, List<Object>> eventDates) {
        // Keeps a reference to the caller's map rather than copying it. The grid is refilled at
        // once and the current selection, or 0, is re-reported.
        mEvents = eventDates;
        updateCalendar();
        if(mOnDateChangeListener != null) {
            mOnDateChangeListener.onDateChanged(selectedCalendar.getTimeInMillis());
        }
    }

    public void setOnDateChangeListener(OnDateChangeListener l) {
        mOnDateChangeListener = l;
    }

    public long getSelectedTime() {
        // Returns 0 after a month arrow has cleared the selection.
        return selectedCalendar.getTimeInMillis();
    }

    /**
     * @return the showBirthday
     */
    public boolean isShowBirthday() {
        return showBirthday;
    }

    /**
     * @param showBirthday the showBirthday to set
     */
    public void setShowBirthday(boolean showBirthday) {
        this.showBirthday = showBirthday;
    }

    /**
     * @return the birthdayRemind
     */
    public boolean isBirthdayRemind() {
        return birthdayRemind;
    }

    /**
     * @param birthdayRemind the birthdayRemind to set
     */
    public void setBirthdayRemind(boolean birthdayRemind) {
        this.birthdayRemind = birthdayRemind;
    }

    /**
     * @return the eventRemind
     */
    public boolean isEventRemind() {
        return eventRemind;
    }

    /**
     * @param eventRemind the eventRemind to set
     */
    public void setEventRemind(boolean eventRemind) {
        this.eventRemind = eventRemind;
    }

	@Override
	public void onClick(View v) {
		// Only the title is registered with this listener, so other ids are ignored.
		if (v.getId() == R.id.text_title) {
			if (showTimerPop == null) {
				showTimerPop = new TimePickPop(mContext, new TimeListener() {

					@Override
					public void onShowTime(String time) {
					}

					@Override
					public void showDate(int year, int month, int day) {

						// Restores the last tapped or initial time before the grid moves.
						// isSelected then tells whether that time falls in the new grid.
						selectedCalendar.setTimeInMillis(selectTime);

						mStartDate.set(Calendar.DATE, 1);
						// The picker's month is 1-based while Calendar's is 0-based. The day is
						// set to 1 first, as in the arrow handlers.
						mStartDate.set(Calendar.MONTH, month - 1);
						mStartDate.set(Calendar.YEAR, year);
						updateStartDateForMonth();
						updateCalendar();
						long time = 0;
						// Reports the restored selection only when it is visible in the new grid,
						// otherwise 0.
						if (isSelected) {
							time = selectTime;
						}
						if (mOnDateChangeListener != null) {
							mOnDateChangeListener.onDateChanged(time);
						}
					}
				}, TimePickPop.Month);
			}
			showTimerPop.show();
		}
	}
}
