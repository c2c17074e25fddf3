/*
 * Shows a two-wheel picker for choosing a year and a week within that year, and turns the choice
 * into the week's first and last day strings. The year wheel spans START_YEAR to END_YEAR, and
 * each year change reloads the week list from DateUtil through getWeeks, which cuts END_YEAR's
 * list off at the current week. screenheight should be set before initDateTimePicker, and
 * initDateTimePicker must run before the color, background and date getters, because it is what
 * finds the wheels in the view.
 */
package com.bellatro.tcrm.widget.timepicker;

import android.view.View;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelMainForWeek
{

    private View view;
    private WheelView wv_week;
    private WheelView wv_year;
    private Calendar calendar;
    /**
     * Static, so shared by every instance, and computed once when the class loads; the default is
     * the previous calendar year.
     */
    private static int START_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1;
    private boolean hasSelectTime;
    /**
     * Shared by getWeeks, the week wheel's adapter and getLable, and replaced each time the year
     * changes.
     */
    private List<String> weeks;
    private static int END_YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Scales the wheel text size in initDateTimePicker; a value left at 0 gives a text size of 0.
     */
    public int screenheight;

    public View getView()
    {
        return view;
    }

    public void setView(View view)
    {
        this.view = view;
    }

    public static int getSTART_YEAR()
    {
        return START_YEAR;
    }

    /**
     * Changes the range for all instances, and only takes effect on the next initDateTimePicker
     * call.
     */
    public static void setSTART_YEAR(int sTART_YEAR)
    {
        START_YEAR = sTART_YEAR;
    }

    public static int getEND_YEAR()
    {
        return END_YEAR;
    }

    public static void setEND_YEAR(int eND_YEAR)
    {
        END_YEAR = eND_YEAR;
    }

    public WheelMainForWeek(View view)
    {
        super();
        this.view = view;
        this.hasSelectTime = false;
        calendar = Calendar.getInstance();
        setView(view);
    }

    /**
     * hasSelectTime true selects the smaller text size in initDateTimePicker.
     */
    public WheelMainForWeek(View view, boolean hasSelectTime)
    {
        super();
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        calendar = Calendar.getInstance();
        setView(view);
    }

    public void initDateTimePicker(int year, int month, int day)
    {
        initDateTimePicker();
    }

    public void initDateTimePicker()
    {
        calendar.setTime(new Date());
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCyclic(false);
        wv_year.setLabel("年");
        // Item 1 is START_YEAR + 1, which with the default bounds is END_YEAR, the current year.
        wv_year.setCurrentItem(1);

        wv_week = (WheelView) view.findViewById(R.id.month);
        // Fills weeks for END_YEAR and returns the current week's position, so the week wheel
        // opens on it.
        int index = getWeeks(END_YEAR);
        wv_week.setAdapter(new ArrayWheelAdapter<>(weeks.toArray()));
        wv_week.setCyclic(false);
        wv_week.setCurrentItem(index);

        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener()
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // Year wheel positions are offsets from START_YEAR: position 0 is START_YEAR and
                // position 1 is START_YEAR + 1.
                int year_num = newValue + START_YEAR;
                int index = getWeeks(year_num);
                wv_week.setAdapter(new ArrayWheelAdapter<>(weeks.toArray()));
                // getWeeks returns -1 for every year except END_YEAR, so other years open on their
                // first week.
                wv_week.setCurrentItem(index >= 0 ? index : 0);
            }
        };

        OnWheelChangedListener wheelListener_week = new OnWheelChangedListener()
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
            }
        };

        wv_year.addChangingListener(wheelListener_year);
        wv_week.addChangingListener(wheelListener_week);

        // Text size is 3% or 4% of screenheight, divided first: 1920 gives 19 * 3 = 57 or 19 * 4 =
        // 76, and anything under 100 gives 0.
        int textSize = 0;
        if (hasSelectTime)
        {
            textSize = (screenheight / 100) * 3;
        }
        else
        {
            textSize = (screenheight / 100) * 4;
        }

        wv_week.setCurrentTextSize(textSize);
        wv_year.setCurrentTextSize(textSize);
        wv_week.setItemsTextSize(textSize);
        wv_year.setItemsTextSize(textSize);

    }

    /**
     * Loads the year's weeks into the field and returns the position to select: the current week
     * for END_YEAR (0 if not found), and -1 otherwise.
     */
    private int getWeeks(int year_num)
    {
    
        Logger.e("wheel", END_YEAR + "----");
        weeks = DateUtil.getWeeksByYear(year_num);
        int index = -1;
        if (END_YEAR == year_num)
        {
            // In the current year, drop the weeks after the current week
            for (int i = weeks.size() - 1; i >= 0; i--)
            {
                // Matching needs exact string equality with DateUtil.getNowWeeks(); an empty value
                // never matches.
                if (!StringUtils.isEmpty(DateUtil.getNowWeeks()) && DateUtil.getNowWeeks().equals(weeks.get(i)))
                {
                    if (index == -1 && i + 1 < weeks.size())
                    {
                        weeks.remove(i + 1);
                    }
                    index = i;
                    break;
                }
                else
                {
                    if (index == -1)
                    {
                        if (i + 1 < weeks.size())
                        {
                            weeks.remove(i + 1);
                        }
                    }
                }
            }
            // With no match, the loop has removed every entry but the first, so position 0 is the
            // only choice.
            if (index < 0)
            {
                index = 0;
            }
            return index;
        }
        return index;
    }

    /**
     * Like the two setters below, it needs initDateTimePicker to have run first, or the wheels are
     * still null.
     */
    public void setCurrentTextColor(int color)
    {
        wv_year.setCurrentItemTextColor(color);
        wv_week.setCurrentItemTextColor(color);
    }

    public void setOtherItemsTextColor(int color)
    {
        wv_year.setItemsTextColor(color);
        wv_week.setItemsTextColor(color);
    }

    public void setBackGroundRes(int resId)
    {
        wv_year.setBackgroudRes(resId);
        wv_week.setBackgroudRes(resId);
    }

    public String getFirstDate()
    {
        // The week position plus 1 is the 1-based week number, and the year position plus
        // START_YEAR is the year.
        return DateUtil.getYearWeekFirstDayStr(wv_year.getCurrentItem() + START_YEAR, wv_week.getCurrentItem() + 1);
    }

    public String getLastDate()
    {
        return DateUtil.getYearWeekEndDayStr(wv_year.getCurrentItem() + START_YEAR, wv_week.getCurrentItem() + 1);
    }

    public String getLable()
    {
        // Reads from the week list of the year currently shown.
        return weeks.get(wv_week.getCurrentItem());
    }
}
