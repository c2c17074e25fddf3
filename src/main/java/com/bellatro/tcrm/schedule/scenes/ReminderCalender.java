/*
 * Delivers reminders for business records, contact birthdays, tasks and contracts as
 * notifications. Its constructor sets a repeating wake-up alarm that broadcasts
 * ACTION_CALENDER_EVENT about once a minute. On each broadcast, CalenderEventReceiver takes a time
 * window, getRemindEvents gathers due items from the ORMLite tables and the contacts provider into
 * RemindItem objects, and each item is sent to the notifier for its runtime type. The birthday and
 * task sources can be switched off by two config flags, which ConfigChangeReceiver reloads. Both
 * receivers are inner classes, so they must be created from the single instance that getInstance
 * returns.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.frame.WelcomeActivity;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ReminderCalender {
    /**
     * Action of the broadcast the minute alarm sends; CalenderEventReceiver reacts only to this
     * action.
     */
    public static final String ACTION_CALENDER_EVENT = "com.bellatro.bnote.calender.event";
    /**
     * Action ConfigChangeReceiver listens for; broadcasting it makes the receiver reread the two
     * remind flags.
     */
    public static final String ACTION_CALENDEAR_CONIFG_CHANGED = "com.bellatro.bnote.calender.config";
    /**
     * Shared singleton, set once by getInstance and never cleared.
     */
    public static ReminderCalender reminder;
    private Context mContext;
    private Handler mHandler;
    private DatabaseHelper mDbHelper;
    private Account mAccount;
    /**
     * Synchronized, so concurrent first calls build a single instance. Only the context of the
     * first call is kept, and later calls ignore their argument, so the constructor and its alarm
     * setup run once per instance.
     */
    public static synchronized ReminderCalender getInstance(Context context)
    {
        if (reminder == null)
        {
            reminder = new ReminderCalender(context);
        }
        return reminder;
    }
    private NotificationManager mNotificationManager;
    private AlarmManager mAlarmManager;
    
    private ReminderCalender(Context context)
    {
        mContext = context;
        mHandler = new Handler();
        mHelper = new ActivityHelper(context);
        mAccount = Account.getAccount(mContext);
        mDbHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both flags read true when the setting has never been saved, and they only change through
        // ConfigChangeReceiver.
        mBirthdayRemind = mHelper.getConfig("task_birthday_remind", true);
        mEventRemind = mHelper.getConfig("task_event_remind", true);
        {
            Intent intent = new Intent(ACTION_CALENDER_EVENT);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the
            // same action before this one is made, so the alarm below is tied to a fresh intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            long now = System.currentTimeMillis();
            // 距下一个整分钟的毫秒数
            now = 60 * 1000 - (now - now / (60 * 1000) * (60 * 1000));
            // ELAPSED_REALTIME_WAKEUP measures against the time since boot, so the delay is added
            // to elapsedRealtime rather than to the wall clock value.
            now = SystemClock.elapsedRealtime() + now;
            // Ticks every minute and wakes the device. Each tick rounds the current time down to
            // the minute in CalenderEventReceiver.
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    now,
                    60 * 1000,
                    pendingIntent);
        }
    }
    /**
     * Notifies about a contract using its name, and a tap opens MainActivity. Id 0 is shared with
     * calendar notifications, so a new one replaces whichever of those is showing.
     */
    private void notifContractEvent(Contract contract){
    	
    	Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        CharSequence tickerText = contract.getContractName();
        notification.tickerText = tickerText;
        notification.defaults = Notification.DEFAULT_SOUND;
        
        // 通知正文intent
        Intent intent = new Intent(mContext, MainActivity.class);
        // Flags 0 reuses an existing PendingIntent for the same MainActivity intent if one is
        // already there.
        PendingIntent contentItent = PendingIntent.getActivity(mContext,
                0,
                intent,
                0);
        
        // 正文标题
        CharSequence contentTitle = mContext.getResources()
                .getString(R.string.contract_remind_title);
        String outString = mContext.getResources()
                .getString(R.string.contract_remind_content);
        // The contract name fills the placeholder in the content format string.
        CharSequence contentText = String.format(outString, contract.getContractName());
        notification.setLatestEventInfo(mContext, contentTitle, contentText,
                contentItent);
        mNotificationManager.notify(0, notification);
    }
    /**
     * Gives each business record its own notification, which opens BizEditActivity with that
     * record. The Builder API is used only from Honeycomb on, and the compat builder covers older
     * releases with the same settings.
     */
    @SuppressLint("NewApi")
    private void notifBiz(Biz biz)
    {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        String title = mContext.getString(R.string.title_biz_remind);
        String contentText = new StringBuilder(title).append(":")
                .append(biz.getName())
                .toString();
        Resources res = mContext.getResources();
        Intent notificationIntent = new Intent(mContext, BizEditActivity.class);
        Bundle extras = new Bundle();
        // The biz travels as a Parcelable under the key BizEditActivity reads.
        extras.putParcelable("bellatro.intent.extra.BIZ_DATA", biz);
        notificationIntent.putExtras(extras);
        // The request code comes from the record id, so records with different hashes get separate
        // PendingIntents. FLAG_CANCEL_CURRENT replaces the extras of an earlier intent for the
        // same record.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                biz.id.hashCode(),
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setContentIntent(contentIntent);
            builder.setSmallIcon(icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(res, icon));
            builder.setTicker(contentText);
            builder.setWhen(when);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(contentText);
            notification = builder.build();
        } else
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setContentIntent(contentIntent);
            builder.setSmallIcon(icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(res, icon));
            builder.setTicker(contentText);
            builder.setWhen(when);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(contentText);
            notification = builder.build();
        }
        // The notification id uses the same hash, so a repeat reminder for one record replaces its
        // earlier notification rather than stacking a new one.
        mNotificationManager.notify(biz.id.hashCode(), notification);
    }
    /**
     * Shows a birthday notification that opens the contact's entry in the contacts app.
     * displayName can be null when getBirthEvents found no Contacts row for the id, and it is then
     * passed to the format as is.
     */
    protected void notifBirthDay(BirthDayInfo birth)
    {
        // The display name fills the placeholder of the birthday text, which is used both in the
        // ticker and as the content text.
        String message = mContext.getString(R.string.text_event_birthday, birth.displayName);
        Notification notification = new Notification(R.drawable.ic_launcher,
                new StringBuilder(mContext.getString(R.string.title_birthday_remind)).append(":")
                        .append(message)
                        .toString(), System.currentTimeMillis());
        // Turns on all defaults: sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        // 点击后自动清除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 用户的URI.
        Uri personUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                birth.contactId);
        // ACTION_VIEW on the contact URI hands the tap to whichever app shows contacts. NEW_TASK
        // is added because the PendingIntent starts the activity from outside any activity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(personUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                Notification.FLAG_AUTO_CANCEL);
        notification
                .setLatestEventInfo(mContext, mContext.getString(R.string.title_birthday_remind),
                        message, contentIntent);
        // Tagged by contactId, so each contact's birthday notification is shown separately.
        mNotificationManager.notify(birth.contactId, 0, notification);
    }

    /**
     * Tasks with selectedRemind 0 produce nothing. Value 1 uses a one-argument message, and any
     * other value also indexes reminder_time_array_to, so the value must be a valid index into
     * that array. The result goes to both a system-alert dialog and a notification with id 0.
     */
    protected void notifCalendarEvent(final Task task)
    {
        String event = task.getTaskDesc();
        if (task.getSelectedRemind() != 0)
        {
            if (task.getSelectedRemind() == 1)
            {
                // The text is kept in the shared message field, which the posted runnable and the
                // notification below both read.
                this.message = mContext.getResources()
                    .getString(R.string.text_calendar_remind_1, event);
            } else
            {
                String[] arrys = mContext.getResources().getStringArray(
                        R.array.reminder_time_array_to);
                this.message = mContext.getResources()
                        .getString(
                                R.string.text_calendar_remind_2,
                                event,
                                arrys[task.getSelectedRemind()]);
            }
            // The Handler was made in the constructor, so the dialog is built on the thread that
            // created the singleton. The runnable reads message when it runs, not when it was
            // posted.
            mHandler.post(new Runnable() {
                
                @Override
                public void run()
                {
                    // Only one dialog is shown at a time. While one is visible, a new reminder
                    // still gets its notification but no second dialog.
                    if((dialog == null || !dialog.isShowing()))
                    {
                        final AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                        adb.setMessage(ReminderCalender.this.message);
                        adb.setNegativeButton("确定", null);
                        dialog = adb.create();
                        // The system-alert window type lets the dialog appear over other apps even
                        // though mContext need not be an activity.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        dialog.show();
                    }
                    
                }
            });
            
            final Notification notification = new Notification(R.drawable.ic_launcher,
                    new StringBuilder(mContext.getString(R.string.title_calender_remind))
                            .append(":")
                            .append(this.message)
                            .toString(), System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_ALL;
            // 点击后自动清除
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // A non-empty token counts as logged in. That decides whether a tap opens MainActivity
            // or WelcomeActivity.
            boolean logined = !TextUtils.isEmpty(Account.getAccount(mContext).getToken());
            Intent intent;
            if (logined)
            {
                intent = new Intent(mContext, MainActivity.class);
            } else
            {
                intent = new Intent(mContext, WelcomeActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification
                    .setLatestEventInfo(mContext, mContext.getString(R.string.title_calender_remind),
                            this.message, contentIntent);
            // Id 0 is also used for contract notifications, so the newest one replaces whichever
            // of them is showing.
            mNotificationManager.notify(0, notification);
        }
    }
    /**
     * Set and read only by the runnable in notifCalendarEvent, to tell whether a reminder dialog
     * is still visible.
     */
    Dialog dialog;
    String message;
    /**
     * Merges the four sources for the window [start, end) in a fixed order: business records,
     * birthdays, tasks, then contracts. The list is not sorted. Business records and contracts are
     * always queried, birthdays only when mBirthdayRemind is set, and tasks only when mEventRemind
     * is set. Sources that return null are skipped.
     */
    private List<RemindItem> getRemindEvents(long start, long end)
    {
        List<RemindItem> events = new ArrayList<RemindItem>();
        List<Biz> bizs = getBizEvents(start, end);
        if(bizs != null)
        {
            for (Biz biz : bizs)
            {
                RemindItem item = new RemindItem();
                item.time = biz.remindTime;
                item.data = biz;
                events.add(item);
            }
        }
        List<BirthDayInfo> birthInfos = null;
        if(mBirthdayRemind){
            birthInfos = getBirthEvents(start, end);
            if(birthInfos != null){
                for (BirthDayInfo info : birthInfos)
                {
                    RemindItem item = new RemindItem();
                    item.time = info.remindTime;
                    item.data = info;
                    events.add(item);
                }
            }
        }
        List<Task> systemEvents = null;
        if (mEventRemind)
        {
            systemEvents = getSystemCalendarEvents(start, end);
            // No null check is needed here, because getSystemCalendarEvents returns an empty list
            // in every failure case.
            for (Task parcelable : systemEvents)
            {
                RemindItem item = new RemindItem();
                item.time = Long.valueOf(parcelable.getRemindTime());
                item.data = parcelable;
                events.add(item);
            }
        }
        List<Contract> contracts = getContractEvents(start, end);
        if(contracts != null && contracts.size() > 0){
        	for (Contract contract : contracts)
            {
                RemindItem item = new RemindItem();
                item.time = Long.valueOf(contract.getRemindTime());
                item.data = contract;
                events.add(item);
            }
        }
        return events;
    }
    /**
     * Contracts of the current user whose remindTime is in [now, endTime). The result is null when
     * no uid is set or the query throws, and getRemindEvents checks for that. Unlike the other
     * queries, it does not filter on syncState.
     */
    private List<Contract> getContractEvents(long now, long endTime){
    	List<Contract> scheduleList = null;
    	String uid = mAccount.getUid();
        if (TextUtils.isEmpty(uid)) return scheduleList;
    	try
        {
            Dao<Contract, String> ContractDao = mDbHelper.getDAO(Contract.class);
            QueryBuilder<Contract, String> scheduleBuilder = ContractDao.queryBuilder();
            scheduleBuilder.where()
            			   .eq("uid", uid)
            				.and()
            				.ge("remindTime", now)
            				.and()
            				.lt("remindTime", endTime);
            scheduleList = scheduleBuilder.query();
        }catch(SQLException e){
        	e.printStackTrace();
        }
        return scheduleList;
    }
    /**
     * Business records of the current user that are not marked deleted and whose remindTime is in
     * [now, endTime). The result is null when no uid is set and an empty list when the query
     * throws.
     */
    private List<Biz> getBizEvents(long now, long endTime)
    {
        List<Biz> bizes = null;
        String uid = mAccount.getUid();
        if (TextUtils.isEmpty(uid)) return bizes;
        try
        {
            Dao<Biz, String> bizDao = mDbHelper.getDAO(Biz.class);
            PreparedQuery<Biz> bizQuery = bizDao.queryBuilder()
                    .where()
                    .eq("uid", uid)
                    .and()
                    .ne("syncState", SyncState.Delete.getRemark())
                    .and()
                    .ge("remindTime", now)
                    .and()
                    .lt("remindTime", endTime)
                    .prepare();
            bizes = bizDao.query(bizQuery);
        } catch (SQLException e)
        {
            e.printStackTrace();
            bizes = new ArrayList<Biz>();
        }
        return bizes;
    }
    private ActivityHelper mHelper;
    private boolean mBirthdayRemind;
    private boolean mEventRemind;
    /**
     * Reads birthdays from the contacts provider rather than the app database, so it needs no
     * logged-in uid. The first pass keeps rows whose date falls in the window, and the second pass
     * fills in each kept contact's display name.
     */
    private List<BirthDayInfo> getBirthEvents(long now, long endTime){
    	List<BirthDayInfo> birthInfos = new ArrayList<BirthDayInfo>();
    	try{
    		String[] projection = new String[] {
                "contact_id", "data1"
            };
    		// data2 holds the contact event type, and 3 is the birthday type; data1 holds the date
    		// text.
    		String where = "mimetype='vnd.android.cursor.item/contact_event' and data2='3'";
    		Cursor cur = this.mContext.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, // Table or View name.
                    projection, // A list of columns to return, null returns all.
                    where, // An expression filtering which rows to return.
                    null, // passing null returns rows in an unordered fashion.
                    null // Specification concerning the sort order.
            );
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    if (cur.getString(cur.getColumnIndex("data1")) != null)
                    {
                        BirthDayInfo info = new BirthDayInfo();
                        info.birthday = cur.getString(cur.getColumnIndex("data1"));
                        info.remindTime = DateUtil.parseToChinaDate(info.birthday);
                        // When parsing succeeds, the date is moved into the current year while
                        // month, day and time of day stay the same, so that a birthday stored with
                        // its birth year can land in the window. A failed parse keeps
                        // Long.MIN_VALUE, which lies below any real window start.
                        if (info.remindTime != Long.MIN_VALUE)
                        {
                        	GregorianCalendar gc = new GregorianCalendar();
                        	Calendar today = Calendar.getInstance();
                        	gc.setTimeInMillis(info.remindTime);
                        	gc.set(Calendar.YEAR, today.get(Calendar.YEAR));
                        	info.remindTime = gc.getTimeInMillis();
                        }
                        info.contactId = cur.getString(cur.getColumnIndex("contact_id"));
                        // The window is usually one minute wide, so a birthday matches only on the
                        // tick whose minute covers its parsed time. For example, a date parsed to
                        // midnight is reported only by the tick whose window starts at midnight.
                        if ((info.remindTime >= now) && (info.remindTime < endTime))
                        {
                            birthInfos.add(info);
                        }
                    }
                }
                
            }
            cur.close();
            
    	}catch (Exception e)
        {
            e.printStackTrace();
        }
    	// Looks up each kept contact by _id. When no row comes back, displayName stays unset.
    	for (BirthDayInfo info : birthInfos)
        {
            Cursor cur = this.mContext.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, // Table or View
                                                           // name.
                    null, // A list of columns to return, null returns all.
                    "_id=?", // An expression filtering which rows to return.
                    new String[] {
                        info.contactId
                    },// Any arguments
                    null // Specification concerning the sort order.
            );
            if (cur != null && cur.moveToNext())
            {
                info.displayName = cur.getString(cur.getColumnIndex("display_name"));
            }
            if (cur != null)
            {
                cur.close();
            }
        }
    	return birthInfos;
    }
    /**
     * Tasks assigned to the current user through duty_id, not marked deleted, with remindTime in
     * [now, endTime). Always returns a list, which is empty when no uid is set or the query
     * throws.
     */
    private List<Task> getSystemCalendarEvents(long now, long endTime)
    {
        List<Task> scheduleList = new ArrayList<Task>();
        String uid = mAccount.getUid();
        if (TextUtils.isEmpty(uid)) return scheduleList;
        try
        {
            Dao<Task, String> scheduleDao = mDbHelper.getDAO(Task.class);
            PreparedQuery<Task> query = scheduleDao.queryBuilder()
                    .where()
                    .eq("duty_id", uid)
                    .and()
                    .ne("syncState", SyncState.Delete.getRemark())
                    .and()
                    .ge("remindTime", now)
                    .and()
                    .lt("remindTime", endTime)
                    .prepare();
            List<Task> tasks = scheduleDao.query(query);
            scheduleList.addAll(tasks);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        return scheduleList;
    }
    /**
     * Pairs a reminder time with its source object. The receiver dispatches only on the runtime
     * type of data.
     */
    static class RemindItem
    {

        public long time;

        public Parcelable data;

    }

    /**
     * Inner class, so an instance needs the singleton, for example reminder.new
     * ConfigChangeReceiver(). It updates the same flag fields that getRemindEvents reads on the
     * next tick.
     */
    public class ConfigChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(ACTION_CALENDEAR_CONIFG_CHANGED.equals(action)){
                mBirthdayRemind = mHelper.getConfig("task_birthday_remind", true);
                mEventRemind = mHelper.getConfig("task_event_remind", true);
            }
        }
        
    }
    /**
     * Handles each alarm tick: it builds the query window, collects due items, and calls the
     * notifier that matches each item's type.
     */
    public class CalenderEventReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (ACTION_CALENDER_EVENT.equals(action))
            {
                long time1;
                long time2;
                // On this one device brand the window is ten minutes wide, centred on the current
                // minute. An item in it is returned by every tick whose window covers it, not by
                // just one.
                if (Build.BRAND.equals("Xiaomi"))
                {
                    time1 = System.currentTimeMillis() / (60 * 1000) * (60 * 1000) - (5 * 60 * 1000);
                    time2 = System.currentTimeMillis() / (60 * 1000) * (60 * 1000) + (5 * 60 * 1000);
                } else
                {
                    // The start is the current time rounded down to the minute, and the window is
                    // one minute wide. Example: at 125500 ms, time1 = 120000 and time2 = 180000,
                    // so remind times from 120000 up to 179999 match.
                    time1 = System.currentTimeMillis() / (60 * 1000) * (60 * 1000);
                    time2 = time1 + (60 * 1000);
                }
                List<RemindItem> items = getRemindEvents(time1, time2);
                Logger.e("service", items.size() + "----");
                for (RemindItem remindItem : items)
                {
                    if (remindItem.data instanceof Biz)
                    {
                        Biz biz = (Biz)remindItem.data;
                        notifBiz(biz);
                    } else if (remindItem.data instanceof BirthDayInfo)
                    {
                        BirthDayInfo info = (BirthDayInfo)remindItem.data;
                        notifBirthDay(info);
                    } else if (remindItem.data instanceof Task)
                    {
                        Task schedule = (Task)remindItem.data;
                        notifCalendarEvent(schedule);
                    } else if (remindItem.data instanceof Contract)
                    {
                        Contract contract = (Contract)remindItem.data;
                        notifContractEvent(contract);
                    }
                }
            }

        }

    }
}
