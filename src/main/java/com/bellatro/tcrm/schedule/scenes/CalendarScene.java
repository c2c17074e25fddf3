/*
 * Collects calendar entries and sends the app's schedule and office requests. getEvents fills a
 * map that the caller supplies. The map is keyed by a formatted day string and holds customer
 * birthdays and tasks taken from the contacts and task singletons, so the calendar can fetch all
 * entries for one day with a single lookup. Every other public method builds a JTHttpRequestParams
 * with the inherited account's token and uid at top level. Most of them also nest a HashMap of
 * fields as JSON under a key such as data, then send it through the shared proxy, and the
 * inherited default handler passes the response to the callback. The public methods return
 * nothing, so results reach the caller only through the callback or the filled map.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scene object that holds one Context and one proxy for its lifetime. mAccount and
 * getDefaultHttpResponseHandle are not declared here, so they come from BaseScene, and every
 * request method depends on mAccount already holding a token and uid.
 */
public class CalendarScene extends BaseScene {
    /**
     * Kept so the contact and task singletons can be looked up by context when building calendar
     * events, and so the proxy can be built from it.
     */
    private Context mContext;
    /**
     * One proxy per scene instance, shared by every request method below; each call only passes a
     * path, params and a response handler to it.
     */
    private JTHttpProxy mProxy;

    public CalendarScene(Context context) {
        super(context);
        mContext = context;
        // The proxy is created once here, so requests from one scene all go through the same
        // instance.
        mProxy = new JTHttpProxy(mContext);
    }

    /**
     * 获取日历所需要显示的事件
     *
     * @param events
     */
    public void getEvents(ActivityHelper mhelper, Map<String, List<Object>> events) {
        // 根据配置决定是否显示客户生日
        boolean isShowBirthday = mhelper.getConfig("task_show_birthday", true);
        // The config value defaults to true, so birthdays are shown unless the flag is stored as
        // false. Birthdays go in before tasks, so in any day's list the customers come first and
        // the tasks follow.
        if (isShowBirthday) {
            getCustomerEvents(events);
        }
        // Tasks are always added, whatever the birthday flag says; the caller's map is changed in
        // place and nothing is returned.
        getTaskEvents(events);
    }

    /**
     * Adds each customer with a non-empty birthday to the list under that birthday's key for the
     * current year. Customers born on the same month and day in different years land in the same
     * list.
     */
    private void getCustomerEvents(Map<String, List<Object>> events) {
        // 将有生日的联系人加入到events中，以生日日期作为key
        List<Customer> customers = ContactsScene.getInstance(mContext).getCustomerList();
        // Each customer can add at most one entry, so two customers sharing a birthday give a list
        // of two under one key.
        for (Customer customer : customers) {
            String birthday = customer.getBirthday();
            // Customers with a null or empty birthday are skipped; TextUtils.isEmpty treats both
            // the same.
            if (!TextUtils.isEmpty(birthday)) {
                String key = generateBirthdayKey(birthday);
                // The list may already exist from an earlier customer or from entries the caller
                // put in before this call, so new items are appended rather than replacing it.
                List<Object> values = events.get(key);
                if (values == null) {
                    values = new ArrayList<Object>();
                }
                values.add(customer);
                // Storing the list is needed for a newly created one; for an existing list it puts
                // back the same reference and changes nothing else.
                events.put(key, values);
            }
        }

    }

    /**
     * Adds each task whose time is positive under the day string formatted from that time. The
     * pattern is the same one used for birthdays, so a birthday and a task on the same day share
     * one list.
     */
    private void getTaskEvents(Map<String, List<Object>> events) {
        // 将有任务时间的任务加入到events中，每一天的时间用自己的key
        List<Task> tasks = TaskScene.getInstance(mContext).queryTasks();
        for (Task task : tasks) {
            long taskTime = task.getTaskTime();
            // A task time of zero or less is treated as unset and the task is left off the
            // calendar.
            if (taskTime > 0) {
                // DateFormat.format renders the millisecond time in the device's default time
                // zone, so the day a task falls on can change with the device's zone.
                String key =
                        DateFormat.format(DateUtil.DATE_PATTERN, taskTime)
                                .toString();
                List<Object> values = events.get(key);
                if (values == null) {
                    values = new ArrayList<Object>();
                }
                values.add(task);
                events.put(key, values);
            }
        }
    }

    /**
     * Turns a stored birthday string into this year's day key: it parses the string to
     * milliseconds, keeps the month, day and time of day, and swaps in the current year before
     * formatting.
     */
    private String generateBirthdayKey(String birthday) {
        // 通过时间转换，将不同年份的用户同一天生日的按照当前年份的生日显示在日历上
        long milliseconds = DateUtil.parseToChinaDate(birthday);
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(milliseconds);
        // The year is read from a fresh Calendar on each call, so keys follow the device clock
        // when events are rebuilt.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // GregorianCalendar is lenient by default. If a leap-day birthday is moved into a non-leap
        // current year, it rolls over to the first day of the following month instead of throwing.
        calendar.set(Calendar.YEAR, year);

        // Formatting with the same DATE_PATTERN as getTaskEvents is what makes birthday keys and
        // task keys comparable as map keys.
        return DateFormat.format(DateUtil.DATE_PATTERN, calendar)
                        .toString();
    }

    /**
     * 提交审核信息
     *
     * @param approveInfo
     * @param callback
     */
    public void addApprove(ApproveInfo approveInfo, HttpCallback callback) {
        // Sends a new approval with the fields read from approveInfo. The keys written below,
        // including datail, are the names the server is sent, so they must not be renamed on this
        // side alone.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("approvalType", approveInfo.getApprovalType());
        approveMap.put("startTime", approveInfo.getStartTime());
        approveMap.put("endTime", approveInfo.getEndTime());
        approveMap.put("content", approveInfo.getContent());
        approveMap.put("days", approveInfo.getDays());
        approveMap.put("picUrl", approveInfo.getPicUrl());
        approveMap.put("datail", approveInfo.getDatail());
        // The money field is left out entirely when null; otherwise it is sent as a double, turned
        // from the wrapper's doubleValue.
        if (approveInfo.getMoney() != null) {
            approveMap.put("money", approveInfo.getMoney().doubleValue());
        }
        // area
        approveMap.put("area", approveInfo.getArea());
        // The approver id collection is turned into an array before it goes into the JSON map; it
        // must not be null here or toArray throws.
        approveMap.put("approveUserIds", approveInfo.getApproveUserIds().toArray());
        // All approval fields travel as one JSON object under data, next to the top-level token
        // and uid.
        params.putJsonData("data", approveMap);
        mProxy.post("approve/saveApprove", params, getDefaultHttpResponseHandle(callback));
    }

    /**
     * 请求审核列表
     *
     * @param pageNum
     * @param url
     * @param callback
     */
    public void getApproveList(Integer pageNum, String url, HttpCallback callback) {
        // Requests one page of approvals from a path the caller chooses, so one method can serve
        // the different approval lists. The page size is fixed at 20 and the current uid is sent
        // both at top level and inside data.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("pageNo", pageNum);
        approveMap.put("pageSize", 20);
        params.putJsonData("data", approveMap);
        mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 请求审核详情
     *
     * @param approveId 审核Id
     * @param callback
     */
    public void getApproveDatail(String approveId, HttpCallback callback) {
        // The approval id is sent as a plain top-level parameter rather than inside a JSON data
        // object, unlike the list and save calls.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("approveId", approveId);
        mProxy.post("approve/queryApproveDetail", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 进行审核处理
     *
     * @param approveId 审核Id
     * @param status    审核状态
     * @param content   审核内容
     * @param callback
     */
    public void approve(String approveId, Integer status, String content, HttpCallback callback) {
        // Posts an approval decision. The status Integer is passed through unchanged, so the
        // caller must supply a value the server accepts, and a null content is still sent as a
        // key.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("approveId", approveId);
        approveMap.put("approveStatus", status);
        approveMap.put("content", content);
        params.putJsonData("data", approveMap);
        mProxy.post("approve/saveApproveResult", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 撤回审核
     *
     * @param approveId 审核ID
     * @param callback
     */
    public void reBackApprove(String approveId, HttpCallback callback) {
        // Revoking sends only the approval id next to token and uid; there is no JSON body.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("approveId", approveId);
        mProxy.post("approve/revokeApprove", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 请求工作分享详情
     *
     * @param workShareId 工作分享Id
     * @param callback
     */
    public void getWorkShareDetail(String workShareId, HttpCallback callback) {
        // Work share details are looked up by the id passed as shareId, a top-level parameter.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("shareId", workShareId);
        mProxy.post("workshare/selectById", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 请求日报详情
     *
     * @param dailyId 日报Id
     * @param callback
     */
    public void getWorkDailyDetail(String dailyId, HttpCallback callback) {
        // The daily report id is sent as the top-level dailyId parameter with no JSON body.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("dailyId", dailyId);
        mProxy.post("workDaily/selectDailyById", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 请求计划（周计划，月计划）详情
     *
     * @param planId 周计划，月计划
     * @param callback
     */
    public void getWorkPlanDetail(String planId, HttpCallback callback) {
        // Weekly and monthly plans share one detail path; the plan id alone tells them apart.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("planId", planId);
        mProxy.post("workPlan/selectPlanById", params, getDefaultHttpResponseHandle(callback));
    }

    /**
     * The only request here sent with the proxy's get instead of post; the company id goes as a
     * plain parameter.
     */
    public void getHKList(String companyId, HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("companyId", companyId);
        mProxy.get("getcustomer/productList", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 获取工作分享 集合
     *
     * @param pageNo
     * @param callback
     */
    public void getWorkShare(int pageNo, String[] loadUid, HttpCallback callback) {
        // The selected uid array is placed into the map as is, so a null array still adds the
        // selectedUids key. Pages hold 20 items.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("pageNo", pageNo);
        approveMap.put("pageSize", 20);
        approveMap.put("selectedUids", loadUid);
        params.putJsonData("data", approveMap);
        mProxy.post("workshare/queryForPage", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 工作分享 评论
     *
     * @param commentContent 评论内容
     * @param workShareId    工作分享ID
     * @param callback
     */
    public void pushComment(String commentContent, String workShareId, String replay, String replayUid, HttpCallback callback) {
        // The map is typed String to String, since every field here is text. A reply target's name
        // and uid are each added only when that value is not empty, so a plain comment on a share
        // sends just the content and share id.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, String> approveMap = new HashMap<String, String>();
        approveMap.put("commentContent", commentContent);
        approveMap.put("workShareId", workShareId);
        if (StringUtils.isNotEmpty(replay)) {
            approveMap.put("destUserName", replay);
        }
        if (StringUtils.isNotEmpty(replayUid)) {
            approveMap.put("destUid", replayUid);
        }
        params.putJsonData("data", approveMap);
        mProxy.post("workshare/comment/save", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 发布工作分享
     *
     * @param content 分享内容
     * @param userIds 用户ID集合（不含自己时会加入自己）
     * @param callback
     */
    public void pushWorkShare(String content, List<String> userIds, String iconUrl, HttpCallback callback) {
        // Before sending, the caller's own list is changed: when it is non-empty and lacks the
        // current uid, the uid is appended. The caller therefore sees the extra entry after the
        // call, and userIds must not be null.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        // An empty list is left empty, so the current user is not added. For example, an empty
        // list sends no userIds key, while a list holding one other user's id is sent with two
        // ids.
        if (userIds.size() > 0) {
            boolean isHaveSelf = false;
            for (String ids : userIds) {
                // String equality on each id. A null entry in the list would throw here, because
                // equals is called on the entry.
                if (ids.equals(mAccount.getUid())) {
                    isHaveSelf = true;
                    break;
                }
            }
            if (!isHaveSelf) {
                userIds.add(mAccount.getUid());
            }
        }
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("content", content);
        // Checked again after the possible append; the list is sent as an array only when it holds
        // at least one id.
        if (userIds.size() > 0) {
            approveMap.put("userIds", userIds.toArray());
        }
        // The picture url is sent only when it is not empty.
        if (StringUtils.isNotEmpty(iconUrl)) {
            approveMap.put("picUrl", iconUrl);
        }
        params.putJsonData("data", approveMap);
        mProxy.post("workshare/save", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 获取日报 集合
     *
     * @param pageNo   页码
     * @param callback
     */
    public void getWorkDaily(int pageNo, String[] Uids,long workTime, HttpCallback callback) {
        // Sends 20-item pages for the selected uids. A workTime of -1 leaves out the watchTime
        // key, while any other value, zero included, is sent.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("pageNo", pageNo);
        approveMap.put("pageSize", 20);
        approveMap.put("selectedUids", Uids);
        // -1 is the only sentinel here. For example, workTime 0 still sends watchTime 0, whereas
        // getBusinessPlans leaves out every value that is not positive.
        if (workTime != -1) {
            approveMap.put("watchTime", workTime);
        }
        params.putJsonData("data", approveMap);
        mProxy.post("workDaily/queryForPage", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 获取周计划/月计划 集合
     *
     * @param pageNo   页码
     * @param callback
     */
    public void getWorkPlans(int pageNo, String[] Uids, long nextTime, HttpCallback callback) {
        // Same paging and -1 sentinel rule as getWorkDaily, but the value goes in from nextTime
        // and is still sent under the watchTime key.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("pageNo", pageNo);
        approveMap.put("pageSize", 20);
        approveMap.put("selectedUids", Uids);
        if (nextTime != -1) {
            approveMap.put("watchTime", nextTime);
        }
        params.putJsonData("data", approveMap);
        mProxy.post("workPlan/queryForPage", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 获取单个用户周计划/月计划 集合
     *
     * @param pageNo   页码
     * @param uid      uid
     * @param callback
     */
    public void getWorkPlansById(int pageNo, String uid, HttpCallback callback) {
        // Fetches plans for one given uid rather than a selection. The target uid sits inside
        // data, while the caller's own uid stays at top level.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("pageNo", pageNo);
        approveMap.put("pageSize", 20);
        approveMap.put("uid", uid);
        params.putJsonData("data", approveMap);
        mProxy.post("workPlan/selectByUidForPage", params, getDefaultHttpResponseHandle(callback));
    }



/*    List<String> businessIds              业务ID集合
    List<String> selectedUids             接收方ID集合*/

    public void pushWorkDaily(String id,
                              String content,
                              String createTime,
                              String updateTime,
                              String companyId,
                              int dailyType,
                              List<String> businessIds,
                              List<String> selectedUids,
                              HttpCallback callback) {
        // Builds a daily report body under the workDaily key rather than data. The uid inside it
        // is always the signed-in user's, whatever the other arguments say.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", id);
        approveMap.put("content", content);
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("createTime", createTime);
        approveMap.put("updateTime", updateTime);
        approveMap.put("companyId", companyId);
        approveMap.put("dailyType", dailyType);
        // Business ids and receiver uids are added only when not null, so an empty list is still
        // sent as an empty array while null omits the key. Both are put as List objects, not
        // arrays.
        if (businessIds != null) {
            approveMap.put("businessIds", businessIds);
        }
        if (selectedUids != null) {
            approveMap.put("selectedUids", selectedUids);
        }
        params.putJsonData("workDaily", approveMap);
        mProxy.post("workDaily/insert", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 添加周计划和月计划
     *
     * @param id
     * @param content
     * @param createTime
     * @param updateTime
     * @param companyId
     * @param callback
     */
    public void createWorkPlan(String id,
                               String content,
                               String createTime,
                               String updateTime,
                               String companyId,
                               HttpCallback callback) {
        // Sends id, content, the current uid, times and company id under the workDaily key to
        // workDaily/insert; it has no daily type, business ids or receivers.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", id);
        approveMap.put("content", content);
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("createTime", createTime);
        approveMap.put("updateTime", updateTime);
        approveMap.put("companyId", companyId);
        params.putJsonData("workDaily", approveMap);
        mProxy.post("workDaily/insert", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 编辑日报
     *
     * @param id
     * @param content
     * @param createTime
     * @param updateTime
     * @param companyId
     * @param dailyType
     * @param businessIds
     * @param selectedUids
     * @param callback
     */
    public void updateWorkDaily(String id,
                                String content,
                                String createTime,
                                String updateTime,
                                String companyId,
                                int dailyType,
                                List<String> businessIds,
                                List<String> selectedUids,
                                HttpCallback callback) {
        // Builds the same body as pushWorkDaily, with the same rules for null lists, and posts it
        // to the update path instead of insert.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", id);
        approveMap.put("content", content);
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("createTime", createTime);
        approveMap.put("updateTime", updateTime);
        approveMap.put("companyId", companyId);
        approveMap.put("dailyType", dailyType);
        if (businessIds != null) {
            approveMap.put("businessIds", businessIds);
        }
        if (selectedUids != null) {
            approveMap.put("selectedUids", selectedUids);
        }
        params.putJsonData("workDaily", approveMap);
        mProxy.post("workDaily/update", params, getDefaultHttpResponseHandle(callback));
    }

    /**
     * 日报评论
     *
     * @param id
     * @param grade
     * @param dailyId
     * @param comment
     * @param dailyTime
     * @param logCrTime
     * @param callback
     */
    public void commentWorkDaily(String id,
                                 float grade,
                                 String dailyId,
                                 String comment,
                                 long dailyTime,
                                 long logCrTime,
                                 HttpCallback callback) {
        // The grade goes in as a float, and logCrTime is sent under createTime while dailyTime
        // keeps its own name. The commenter's uid is taken from the account, not from the
        // arguments.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", id);
        approveMap.put("grade", grade);
        approveMap.put("comment", comment);
        approveMap.put("dailyId", dailyId);
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("dailyTime", dailyTime);
        approveMap.put("createTime", logCrTime);
        params.putJsonData("data", approveMap);
        mProxy.post("dailyComment/insert", params, getDefaultHttpResponseHandle(callback));
    }

    /**
     * 计划评论
     *
     * @param id
     * @param grade
     * @param planId
     * @param comment
     * @param planTime
     * @param logCrTime
     * @param callback
     */
    public void commentWorkPlan(String id,
                                float grade,
                                String planId,
                                String comment,
                                long planTime,
                                long logCrTime,
                                HttpCallback callback) {
        // Mirrors commentWorkDaily for plans: planId and planTime replace the daily fields, and it
        // posts to the plan comment path.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", id);
        approveMap.put("grade", grade);
        approveMap.put("comment", comment);
        approveMap.put("planId", planId);
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("planTime", planTime);
        approveMap.put("createTime", logCrTime);
        params.putJsonData("data", approveMap);
        mProxy.post("planComment/insert", params, getDefaultHttpResponseHandle(callback));
    }


    // 日志评论回复
    public void commentReplayWorkDaily(String id,    //被回复评论ID
                                       String content,   //回复评论内容
                                       String destUid,  //被回复人Uid
                                       String destName, //被回复人Name
                                       String dailyId,   //日志ID
                                       HttpCallback callback) {
        // Replies to a daily comment. The id argument is sent as commentId, and every field is put
        // even when null, since no argument is checked here.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("commentId", id);
        approveMap.put("replyContent", content);
        approveMap.put("destUid", destUid);
        approveMap.put("destUserName", destName);
        approveMap.put("dailyId", dailyId);
        params.putJsonData("data", approveMap);
        mProxy.post("commentReply/insert", params, getDefaultHttpResponseHandle(callback));
    }


    // 评论回复
    public void commentReplayWorkPlan(String id,    //被回复评论ID
                                      String content,   //回复评论内容
                                      String destUid,  //被回复人Uid
                                      String destName, //被回复人Name
                                      String planId,   //计划ID
                                      HttpCallback callback) {
        // Same body as commentReplayWorkDaily except the last field is planId; it posts to the
        // workplan reply path.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("commentId", id);
        approveMap.put("replyContent", content);
        approveMap.put("destUid", destUid);
        approveMap.put("destUserName", destName);
        approveMap.put("planId", planId);
        params.putJsonData("data", approveMap);
        mProxy.post("workplan/commentReply/insert", params, getDefaultHttpResponseHandle(callback));
    }



    // 评论回复删除
    public void commentReplayDeleteWorkDaily(String id,    //回复ID
                                       HttpCallback callback) {
        // Deletes a reply to a daily comment by id, sent as a top-level parameter with no JSON
        // body.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("id", id);
        mProxy.post("commentReply/delete", params, getDefaultHttpResponseHandle(callback));
    }


    // 评论回复删除
    public void commentReplayDeleteWorkPlan(String id,    //回复ID
                                      HttpCallback callback) {
        // Deletes a plan comment reply by id, sent as a plain top-level parameter.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("id", id);
        mProxy.post("workplan/commentReply/delete", params, getDefaultHttpResponseHandle(callback));
    }


    // 日志评论删除
    public void commentDeleteWorkDaily(String id,    //评论ID
                                             HttpCallback callback) {
        // Deletes a daily comment by id, sent as a plain top-level parameter.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("id", id);
        mProxy.post("dailyComment/delete", params, getDefaultHttpResponseHandle(callback));
    }


    // 计划评论删除
    public void commentDeleteWorkPlan(String id,    //评论ID
                                    HttpCallback callback) {
        // Deletes a plan comment by id, sent as a plain top-level parameter.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("id", id);
        mProxy.post("planComment/delete", params, getDefaultHttpResponseHandle(callback));
    }


    // 获取打卡数据
    public void getAttendance(HttpCallback callback, String lng, String lat) {
        // Longitude and latitude arrive as strings and go into data unchanged, along with the
        // current uid.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, String> approveMap = new HashMap<String, String>();
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("longitude", lng);
        approveMap.put("latitude", lat);
        params.putJsonData("data", approveMap);
        mProxy.post("v2/attendance/query", params, getDefaultHttpResponseHandle(callback));
    }

    // 保存打卡
    public void saveAttendance(String addressId, int recourdType, String address,
                               String remark, double x, double y, HttpCallback callback) {
        // The x argument is sent as longitude and y as latitude, each turned into text with
        // String.valueOf. For example, x 1.5 becomes the string "1.5". The addressId is sent under
        // id.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", addressId);
        approveMap.put("punchCardType", recourdType);
        approveMap.put("address", address);
        approveMap.put("remark", remark);
        approveMap.put("longitude", String.valueOf(x));
        approveMap.put("latitude", String.valueOf(y));
        // mapType is fixed at 1 for every clock-in.
        approveMap.put("mapType", 1);
        params.putJsonData("data", approveMap);
        mProxy.post("attendance/save", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 是否有新消息
     *
     * @param callback
     */
    public void hasNewList(Long lastTime, HttpCallback callback) {
        // The time is joined into a string, so a null lastTime would be sent as the text null. The
        // log line only formats the time for output.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("lastCheckTime", "" + lastTime);
        Logger.e("CalendarScene", "new msg time = " + DateUtil.formatToMillDate(lastTime));
        params.putJsonData("data", approveMap);
        mProxy.post("check/haveNew", params, getDefaultHttpResponseHandle(callback));
    }

    // 小红点
    public void hasNewPointList(HttpCallback callback) {
        // Sends one last-sync time per section, eight in all, each read from SharePref and turned
        // into text. The server can then report which sections changed since each stored time.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("myApprove", "" + SharePref.getApproveDianSyncTime());
        approveMap.put("needMyApprove", "" + SharePref.getNeedApproveDianSyncTime());
        approveMap.put("workdaily", "" + SharePref.getWorkDailyDianSyncTime());
        approveMap.put("workdoc", "" + SharePref.getWorkDocDianSyncTime());
        approveMap.put("workplan", "" + SharePref.getWorkPlanDianSyncTime());
        approveMap.put("workshare", "" + SharePref.getWorkShareDianSyncTime());
        approveMap.put("instruct_receive", "" + SharePref.getInstructRecvSyncTime());
        approveMap.put("instruct_send", "" + SharePref.getInstructSendSyncTime());
        params.putJsonData("data", approveMap);
        mProxy.post("check/havaUpdate", params, getDefaultHttpResponseHandle(callback));
    }


    /**
     * 获取新的消息列表
     *
     * @param lastTime
     * @param callback
     */
    public void getNewList(Long lastTime, HttpCallback callback) {
        // Same body as hasNewList, with lastCheckTime as a string, but it posts to the list path
        // and logs at debug level instead of error.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());

        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        Logger.d("CalendarScene", "getNewList = " + DateUtil.formatToMillDate(lastTime));
        approveMap.put("lastCheckTime", "" + lastTime);
        params.putJsonData("data", approveMap);
        mProxy.post("v215/check/newList", params, getDefaultHttpResponseHandle(callback));
    }

    /**
     * 新建行程安排/拜访
     *
     * @param isPlanTrip    false:拜访, true:行程安排
     * @param planId        行程安排ID参数
     * @param companyId     公司ID
     * @param companyName   公司名称
     * @param beginTime     开始时间
     * @param endTime       结束时间
     * @param businessPlace 地域
     * @param area          详细地址
     * @param planContent   计划内容
     * @param remark        备注
     * @param callback
     */
    public void createBusinessPlan(boolean isPlanTrip,
                                   String planId,
                                   String beginTime,
                                   String endTime,
                                   String companyName,
                                   String businessPlace,
                                   String area,
                                   String planContent,
                                   String remark,
                                   String companyId,
                                   String latitude,
                                   String longitude,
                                   HttpCallback callback) {
        // One field map serves both kinds of plan. The flag decides whether the goal is stored as
        // tripGoal or visitGoal, which JSON key wraps the map, and which insert path is called, so
        // all three must stay in step.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", planId);
        approveMap.put("startTime", beginTime);
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("endTime", endTime);
        approveMap.put("companyName", companyName);
        approveMap.put("companyId", companyId);
        approveMap.put("latitude", latitude);
        approveMap.put("longitude", longitude);
        // businessPlace is sent as address and area as addressDetail, and the remark goes in under
        // resultBack.
        approveMap.put("address", businessPlace);
        approveMap.put("addressDetail", area);
        approveMap.put("resultBack", remark);
        // true selects the trip branch with planTrip keys and path; false selects the visit branch
        // with planVisit keys and path.
        if (isPlanTrip) {
            approveMap.put("tripGoal", planContent);
            params.putJsonData("planTrip", approveMap);
            mProxy.post("planTrip/insert.json", params, getDefaultHttpResponseHandle(callback));
        } else {
            approveMap.put("visitGoal", planContent);
            params.putJsonData("planVisit", approveMap);
            mProxy.post("planVisit/insert.json", params, getDefaultHttpResponseHandle(callback));
        }
    }

    /**
     * 编辑行程安排/拜访
     *
     * @param isPlanTrip    false:拜访, true:行程安排
     * @param planId        行程安排ID参数
     * @param companyId     公司ID
     * @param companyName   公司名称
     * @param beginTime     开始时间
     * @param endTime       结束时间
     * @param businessPlace 地域
     * @param area          详细地址
     * @param planContent   计划内容
     * @param remark        备注
     * @param callback
     */
    public void editBusinessPlan(boolean isPlanTrip,
                                 String planId,
                                 String beginTime,
                                 String endTime,
                                 String companyName,
                                 String businessPlace,
                                 String area,
                                 String planContent,
                                 String remark,
                                 String companyId,
                                 String latitude,
                                 String longitude,
                                 HttpCallback callback) {
        // Builds the update body much as createBusinessPlan does but without companyName. The flag
        // picks the update path and the wrapping key.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("id", planId);
        approveMap.put("startTime", beginTime);
        approveMap.put("uid", mAccount.getUid());
        approveMap.put("endTime", endTime);
        approveMap.put("companyId", companyId);
        approveMap.put("latitude", latitude);
        approveMap.put("longitude", longitude);
        approveMap.put("address", businessPlace);
        approveMap.put("addressDetail", area);
        approveMap.put("resultBack", remark);
        approveMap.put("tripGoal", planContent);
        params.putJsonData("planTrip", approveMap);
        // Each branch puts its goal and wraps the map again under its own key before posting, so
        // the chosen path gets a body under the matching key.
        if (isPlanTrip) {
            approveMap.put("tripGoal", planContent);
            params.putJsonData("planTrip", approveMap);
            mProxy.post("planTrip/update.json", params, getDefaultHttpResponseHandle(callback));
        } else {
            approveMap.put("visitGoal", planContent);
            params.putJsonData("planVisit", approveMap);
            mProxy.post("planVisit/update.json", params, getDefaultHttpResponseHandle(callback));
        }
    }

    /**
     * 获取行程安排/拜访
     *
     * @param page
     * @param uids
     * @param selectTime 筛选时间，大于0时生效
     * @param planTrip   true:行程安排  false:拜访
     * @param callback
     */
    public void getBusinessPlans(int page, String[] uids, long selectTime, boolean planTrip,
                                 HttpCallback callback) {
        // Pages are 10 items here, half the size of the other list calls, and the flag alone picks
        // the trip or visit list path.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("pageNo", page);
        approveMap.put("pageSize", 10);
        approveMap.put("selectedUids", uids);
        // Only a positive selectTime is sent. For example, 0 or -1 both leave the key out, so the
        // server gets no time filter.
        if (selectTime > 0) {
            approveMap.put("selectTime", selectTime);
        }
        params.putJsonData("data", approveMap);
        if (planTrip) {
            mProxy.post("planTrip/queryForPage.json", params, getDefaultHttpResponseHandle(callback));
        } else {
            mProxy.post("planVisit/queryForPage.json", params, getDefaultHttpResponseHandle(callback));
        }
    }


    /**
     * 获取个人目标
     *
     * @param callback
     */
    public void getBusinessTarget(String[] selectUid, HttpCallback callback) {
        // Sends only the selected uid array inside data to fetch targets; the array is placed in
        // the map as is.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        HashMap<String, Object> approveMap = new HashMap<String, Object>();
        approveMap.put("selectedUids", selectUid);
        params.putJsonData("data", approveMap);
        mProxy.post("businessTarget/getTarget.json", params, getDefaultHttpResponseHandle(callback));
    }

}
