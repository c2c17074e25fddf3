/*
 * Orders a day's events by time in milliseconds. A customer counts at the time its birthday string
 * parses to, and a task at its task time. Any other type throws, so a list sorted with this may
 * hold only these two types.
 */
package com.bellatro.tcrm.schedule.ui;

import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.Comparator;

class CalendarEventOrderByTime implements Comparator<Object> {
    public int compare(Object obj1, Object obj2) {
        long time1;
        long time2;

        if (obj1 instanceof Customer) {
            Customer customer = (Customer) obj1;
            String birthday = customer.getBirthday();
            time1 = DateUtil.parseToChinaDate(birthday);
        } else if (obj1 instanceof Task) {
            Task task = (Task) obj1;
            time1 = task.getTaskTime();
        } else {
            throw new RuntimeException("Type parameter mismatch");
        }

        if (obj2 instanceof Customer) {
            Customer customer = (Customer) obj2;

            String birthday = customer.getBirthday();
            time2 = DateUtil.parseToChinaDate(birthday);

        } else if (obj2 instanceof Task) {
            Task task = (Task) obj2;
            time2 = task.getTaskTime();
        } else {
            throw new RuntimeException("Type parameter mismatch");
        }

        // Compared explicitly rather than by subtraction, since the difference of two long times
        // can overflow the int result.
        return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
    }
}
