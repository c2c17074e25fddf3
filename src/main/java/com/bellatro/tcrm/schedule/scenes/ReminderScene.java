/*
 * Lists the current account's upcoming reminders for display, in contrast to the per-minute
 * windows used for notifications. The ORMLite queries return rows whose remindTime is strictly
 * after the moment of the call, in ascending remindTime order. Birthdays come from the app's
 * customer table and match today's month and day. Account, context and database helper come from
 * BaseScene.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReminderScene extends BaseScene {

    public ReminderScene(Context context) {
        super(context);
    }

    private DatabaseHelper mDbHelper;

    {
        mDbHelper = getDbHelper(mContext);
    }

    /**
     * Business records that are not marked deleted, sorted by remindTime in ascending order. A
     * reminder due exactly now is excluded by gt. The result is null when no uid is set and an
     * empty list when the query throws.
     */
    public List<Biz> getBizEvents() {
        List<Biz> bizes = null;
        String uid = mAccount.getUid();
        if (TextUtils.isEmpty(uid))
            return bizes;
        try {
            Dao<Biz, String> bizDao = mDbHelper.getDAO(Biz.class);
            PreparedQuery<Biz> bizQuery = bizDao.queryBuilder()
                    .orderBy("remindTime", true).where()
                    .eq("uid", uid)
                    .and()
                    .ne("syncState", SyncState.Delete.getRemark())
                    .and().gt("remindTime", System.currentTimeMillis())
                    .prepare();
            bizes = bizDao.query(bizQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            bizes = new ArrayList<Biz>();
        }
        return bizes;
    }

    /**
     * Tasks assigned through duty_id with the same filters and order as the business records. The
     * result is never null, only empty on a missing uid or a query error.
     */
    public List<Task> getTaskEvents() {
        List<Task> scheduleList = new ArrayList<Task>();
        String uid = mAccount.getUid();
        if (TextUtils.isEmpty(uid))
            return scheduleList;
        try {
            Dao<Task, String> scheduleDao = mDbHelper.getDAO(Task.class);
            PreparedQuery<Task> query = scheduleDao.queryBuilder()
                    .orderBy("remindTime", true).where()
                    .eq("duty_id", uid)
                    .and()
                    .ne("syncState", SyncState.Delete.getRemark())
                    .and().gt("remindTime", System.currentTimeMillis())
                    .prepare();
            List<Task> tasks = scheduleDao.query(query);
            scheduleList.addAll(tasks);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scheduleList;
    }

    /**
     * The result is null when no uid is set or the query throws. Contracts are not filtered on
     * syncState.
     */
    public List<Contract> getContractEvents() {
        List<Contract> scheduleList = null;
        String uid = mAccount.getUid();
        if (TextUtils.isEmpty(uid))
            return scheduleList;
        try {
            Dao<Contract, String> ContractDao = mDbHelper
                    .getDAO(Contract.class);
            QueryBuilder<Contract, String> scheduleBuilder = ContractDao
                    .queryBuilder().orderBy("remindTime", true);
            scheduleBuilder.where().eq("uid", uid).and()
                    .gt("remindTime", System.currentTimeMillis());
            scheduleList = scheduleBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return scheduleList;
    }

    /**
     * Matches customers of the current company and uid whose birthday text ends with today's
     * month-and-day text, so the year part of the stored value does not matter. contactId holds
     * the customer id here, not a contacts-provider id. There is no check for an empty uid, so an
     * empty uid simply goes into the query.
     */
    public List<BirthDayInfo> getBirthEvents() {
        List<BirthDayInfo> birthInfos = new ArrayList<BirthDayInfo>();
        try {
            Dao<Customer, String> customerDao = this.mDbHelper
                    .getDAO(Customer.class);
            QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
            builder.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("uid", mAccount.getUid())
                    .and().ne("syncState", SyncState.Delete.getRemark())
                    .and().like("birthday", "%" + DateUtil.formatToMonthAndDay(System.currentTimeMillis()));
            List<Customer> customers = builder.query();
            for (Customer customer : customers)
            {
                BirthDayInfo birth = new BirthDayInfo();
                birth.birthday = customer.getBirthday();
                birth.contactId = customer.id;
                birth.displayName = customer.getFullName();
                birthInfos.add(birth);
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return birthInfos;
    }


}
