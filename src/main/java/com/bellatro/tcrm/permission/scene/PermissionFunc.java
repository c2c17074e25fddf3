/*
 * Answers per-feature permission questions for the logged-in user by checking whether the function
 * permissions stored in SharePref contain a "module:action" key, and can show a toast when the key
 * is missing. Every has* method has the same shape: start false, set true on a match, otherwise
 * show a no-permission toast naming the feature if hasToast is true, then return the flag. A
 * granted check never shows a toast. The stored permissions are read again on every call, so
 * results follow whatever SharePref holds at that moment. Both showNoPermissionToast overloads
 * insert a feature name into the shared has_no_permission template and show it through the
 * application context.
 */
package com.bellatro.tcrm.permission.scene;

import android.content.Context;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.utils.ToastUtil;

/**
 * 将用到的权限全部收集到一起，方便添加查询及校验操作， <br>
 * 如果方法名是否拥有xxx权限，则表示只要拥有特殊权限，则为true，<br>
 * 当hasToast为true时，如果没有权限，将toast友好提示 <br>
 */
public class PermissionFunc {

    // --------------客户相关权限--------------

    /**
     * 是否拥有客户列表权限
     */
    public static boolean hasCustomerListPermission(boolean hasToast) {
        // The flag starts false, so the only way to true is finding the key; every other outcome
        // returns false.
        boolean hasPermission = false;
        // The key "customer:list" is looked up again in the stored function permissions on each
        // call, with no caching in this class.
        if (SharePref.getFunctionPermission().contains("customer:list")) {
            hasPermission = true;
        } else {
            // With hasToast false the check is silent, so callers can use it to enable or hide UI
            // without showing any message.
            if (hasToast) {
                showNoPermissionToast(R.string.customer_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有查看权限
     */
    public static boolean hasCustomerViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "customer:view"; a denied call with hasToast shows customer_view_permission
        // inside the no-permission template.
        if (SharePref.getFunctionPermission().contains("customer:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.customer_view_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有新增权限
     */
    public static boolean hasCustomerAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "customer:add"; the toast label on denial is customer_add_permission.
        if (SharePref.getFunctionPermission().contains("customer:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.customer_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有编辑权限
     */
    public static boolean hasCustomerEditPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "customer:edit"; the toast label on denial is customer_edit_permission.
        if (SharePref.getFunctionPermission().contains("customer:edit")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.customer_edit_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有删除权限
     */
    public static boolean hasCustomerDelPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "customer:del"; the toast label on denial is customer_del_permission.
        if (SharePref.getFunctionPermission().contains("customer:del")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.customer_del_permission);
            }
        }
        return hasPermission;
    }

    // --------------名片相关权限--------------

    /**
     * 是否拥有名片列表权限
     */
    public static boolean hasBizcardListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // The business-card group begins here with "bizcard:list"; the denial label is
        // bizcard_permission, with no list suffix in the resource name.
        if (SharePref.getFunctionPermission().contains("bizcard:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.bizcard_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有查看权限
     */
    public static boolean hasBizcardViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "bizcard:view", separate from the list key, so a user can be allowed to list
        // cards but not open them; denial label bizcard_view_permission.
        if (SharePref.getFunctionPermission().contains("bizcard:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.bizcard_view_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有新增权限
     */
    public static boolean hasBizcardAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "bizcard:add"; denial label bizcard_add_permission.
        if (SharePref.getFunctionPermission().contains("bizcard:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.bizcard_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有编辑权限
     */
    public static boolean hasBizcardEditPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "bizcard:edit"; denial label bizcard_edit_permission.
        if (SharePref.getFunctionPermission().contains("bizcard:edit")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.bizcard_edit_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有删除权限
     */
    public static boolean hasBizcardDelPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "bizcard:del"; denial label bizcard_del_permission.
        if (SharePref.getFunctionPermission().contains("bizcard:del")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.bizcard_del_permission);
            }
        }
        return hasPermission;
    }

    // --------------公海相关权限--------------

    /**
     * 是否拥有公海领取权限
     */
    public static boolean hasRespoolGetPermission(boolean hasToast) {
        boolean hasPermission = false;
        // The only respool check in this class, keyed on "respool:get" with denial label
        // respool_get_permission.
        if (SharePref.getFunctionPermission().contains("respool:get")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.respool_get_permission);
            }
        }
        return hasPermission;
    }

    // --------------商机相关权限--------------

    /**
     * 是否拥有商机列表权限
     */
    public static boolean hasBusinessListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "business:list"; denial label business_permission.
        if (SharePref.getFunctionPermission().contains("business:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.business_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有查看权限
     */
    public static boolean hasBusinessViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "business:view"; denial label business_view_permission.
        if (SharePref.getFunctionPermission().contains("business:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.business_view_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有新增权限
     */
    public static boolean hasBusinessAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "business:add"; denial label business_add_permission.
        if (SharePref.getFunctionPermission().contains("business:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.business_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有编辑权限
     */
    public static boolean hasBusinessEditPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "business:edit"; denial label business_edit_permission.
        if (SharePref.getFunctionPermission().contains("business:edit")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.business_edit_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有分配权限
     */
    public static boolean hasBusinessAssignPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "business:assign", an action no other module in this class checks; denial label
        // business_assign_permission.
        if (SharePref.getFunctionPermission().contains("business:assign")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.business_assign_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有删除权限
     */
    public static boolean hasBusinessDelPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "business:del"; denial label business_del_permission.
        if (SharePref.getFunctionPermission().contains("business:del")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.business_del_permission);
            }
        }
        return hasPermission;
    }

    // --------------打卡相关权限--------------

    /**
     * 是否拥有签到权限
     */
    public static boolean hasCheckinAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "checkin:add"; denial label checkin_permission.
        if (SharePref.getFunctionPermission().contains("checkin:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.checkin_permission);
            }
        }
        return hasPermission;
    }

    // --------------微应用相关权限--------------

    /**
     * 是否拥有任务列表权限
     */
    public static boolean hasTaskListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "task:list"; denial label task_permission.
        if (SharePref.getFunctionPermission().contains("task:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.task_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有查看权限
     */
    public static boolean hasTaskViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "task:view"; denial label task_view_permission.
        if (SharePref.getFunctionPermission().contains("task:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.task_view_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有任务新增权限
     */
    public static boolean hasTaskAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "task:add"; denial label task_add_permission.
        if (SharePref.getFunctionPermission().contains("task:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.task_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有任务列表新增权限
     */
    public static boolean hasTaskListAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Checks the same "task:add" key as hasTaskAddPermission, so both always return the same
        // value; only the toast label, task_add_task_list_permission, differs.
        if (SharePref.getFunctionPermission().contains("task:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.task_add_task_list_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有编辑权限
     */
    public static boolean hasTaskEditPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "task:edit"; denial label task_edit_permission.
        if (SharePref.getFunctionPermission().contains("task:edit")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.task_edit_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有删除权限
     */
    public static boolean hasTaskDelPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "task:del"; denial label task_del_permission.
        if (SharePref.getFunctionPermission().contains("task:del")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.task_del_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有任务列表删除权限
     */
    public static boolean hasTaskListDelPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Checks the same "task:del" key as hasTaskDelPermission and differs only in its toast
        // label, task_del_task_list_permission.
        if (SharePref.getFunctionPermission().contains("task:del")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.task_del_task_list_permission);
            }
        }
        return hasPermission;
    }

    // --------------微应用相关权限--------------
    /**
     * 是否拥有日报列表权限
     */
    public static boolean hasWorkdailyListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workdaily:list"; denial label workdaily_permission.
        if (SharePref.getFunctionPermission().contains("workdaily:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workdaily_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有日报添加权限
     */
    public static boolean hasWorkdailyAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workdaily:add"; denial label workdaily_add_permission.
        if (SharePref.getFunctionPermission().contains("workdaily:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workdaily_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有日报编辑权限
     */
    public static boolean hasWorkdailyEditPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workdaily:edit"; denial label workdaily_edit_permission.
        if (SharePref.getFunctionPermission().contains("workdaily:edit")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workdaily_edit_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有工作计划列表权限
     */
    public static boolean hasWorkplanListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workplan:list"; denial label workplan_permission.
        if (SharePref.getFunctionPermission().contains("workplan:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workplan_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有工作计划添加权限
     */
    public static boolean hasWorkplanAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workplan:add"; denial label workplan_add_permission.
        if (SharePref.getFunctionPermission().contains("workplan:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workplan_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有工作计划编辑权限
     */
    public static boolean hasWorkplanEditPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workplan:edit"; denial label workplan_edit_permission.
        if (SharePref.getFunctionPermission().contains("workplan:edit")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workplan_edit_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有工作圈列表权限
     */
    public static boolean hasWorkshareListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workshare:list"; denial label workshare_permission.
        if (SharePref.getFunctionPermission().contains("workshare:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workshare_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有工作圈添加权限
     */
    public static boolean hasWorkshareAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workshare:add"; denial label workshare_add_permission.
        if (SharePref.getFunctionPermission().contains("workshare:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workshare_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有培训文件列表权限
     */
    public static boolean hasTraindocListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "traindoc:list"; denial label traindoc_permission.
        if (SharePref.getFunctionPermission().contains("traindoc:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.traindoc_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有文档列表权限
     */
    public static boolean hasWorkdocListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "workdoc:list", a different key from traindoc:list above; denial label
        // workdoc_permission.
        if (SharePref.getFunctionPermission().contains("workdoc:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.workdoc_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有日程概述列表权限
     */
    public static boolean hasCalendarListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "calendar:list"; denial label calendar_permission.
        if (SharePref.getFunctionPermission().contains("calendar:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.calendar_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有日程添加权限
     */
    public static boolean hasCalendarAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "calendar:add"; denial label calendar_add_permission.
        if (SharePref.getFunctionPermission().contains("calendar:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.calendar_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有考勤添加权限
     */
    public static boolean hasAttendanceAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "attendance:add"; denial label attendance_add_permission.
        if (SharePref.getFunctionPermission().contains("attendance:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.attendance_add_permission);
            }
        }
        return hasPermission;
    }

    // --------------云超市--------------

    /**
     * 是否拥有云超市列表权限
     */
    public static boolean hasgetCustomerListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "getcustomer:list", which is a different string from "customer:list", so
        // holding one does not grant the other; denial label getcustomer_permission.
        if (SharePref.getFunctionPermission().contains("getcustomer:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.getcustomer_permission);
            }
        }
        return hasPermission;
    }

    // --------------团队销售--------------

    /**
     * 是否拥有成交列表权限
     */
    public static boolean hasSaleFinishViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // The key "saleFinish:view" is written in camel case, so the stored permission must use
        // the same spelling to match; denial label teamsale_finish_permission.
        if (SharePref.getFunctionPermission().contains("saleFinish:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.teamsale_finish_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有漏斗列表权限
     */
    public static boolean hasFunnelViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "funnel:view"; denial label teamsale_funnel_permission.
        if (SharePref.getFunctionPermission().contains("funnel:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.teamsale_funnel_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有业绩看榜权限
     */
    public static boolean hasPerRankViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on camel-case "perRank:view"; denial label teamsale_perrank_permission.
        if (SharePref.getFunctionPermission().contains("perRank:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.teamsale_perrank_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有外勤统计权限
     */
    public static boolean hasFieldStatViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on camel-case "fieldStat:view"; denial label teamsale_fieldstat_permission.
        if (SharePref.getFunctionPermission().contains("fieldStat:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.teamsale_fieldstat_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有团队销售列表权限
     */
    public static boolean hasTeamsaleListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "teamsale:list"; the four team-sale view checks above test their own keys and
        // do not depend on this one.
        if (SharePref.getFunctionPermission().contains("teamsale:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.teamsale_permission);
            }
        }
        return hasPermission;
    }

    // --------------我的审批--------------
    /**
     * 是否拥有我的审批列表权限
     */
    public static boolean hasApproveListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "approve:list"; denial label approve_permission.
        if (SharePref.getFunctionPermission().contains("approve:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.approve_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有我的审批新增权限
     */
    public static boolean hasApproveAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "approve:add"; denial label approve_add_permission.
        if (SharePref.getFunctionPermission().contains("approve:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.approve_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有我的审批取消权限
     */
    public static boolean hasApproveCancelPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "approve:cancel"; denial label approve_cancel_permission.
        if (SharePref.getFunctionPermission().contains("approve:cancel")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.approve_cancel_permission);
            }
        }
        return hasPermission;
    }

    // --------------微应用相关权限--------------
    /**
     * 是否拥有销售评估权限
     */
    public static boolean hasSaleassessListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "saleassess:list"; denial label saleassess_permission.
        if (SharePref.getFunctionPermission().contains("saleassess:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.saleassess_permission);
            }
        }
        return hasPermission;
    }

    // --------------微应用相关权限--------------
    /**
     * 是否拥有合同列表权限
     */
    public static boolean hasContractListPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "contract:list"; denial label contract_permission.
        if (SharePref.getFunctionPermission().contains("contract:list")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.contract_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有合同查看权限
     */
    public static boolean hasContractViewPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "contract:view"; denial label contract_view_permission.
        if (SharePref.getFunctionPermission().contains("contract:view")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.contract_view_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有合同新增权限
     */
    public static boolean hasContractAddPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "contract:add"; denial label contract_add_permission.
        if (SharePref.getFunctionPermission().contains("contract:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.contract_add_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有合同编辑权限
     */
    public static boolean hasContractEditPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "contract:edit"; denial label contract_edit_permission.
        if (SharePref.getFunctionPermission().contains("contract:edit")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.contract_edit_permission);
            }
        }
        return hasPermission;
    }

    /**
     * 是否拥有公告发送权限
     */
    public static boolean hasSendNoticePermission(boolean hasToast) {
        boolean hasPermission = false;
        // Sending a notice is checked with the key "notice:add", not a send action; the denial
        // label is notice_send.
        if (SharePref.getFunctionPermission().contains("notice:add")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                showNoPermissionToast(R.string.notice_send);
            }
        }
        return hasPermission;
    }

    /**
     * 查看所有人的商机联系人
     */
    public static boolean hasLookShareBizContactPermission(boolean hasToast) {
        boolean hasPermission = false;
        // Keyed on "business:contacts" within the business module, separate from business:view.
        if (SharePref.getFunctionPermission().contains("business:contacts")) {
            hasPermission = true;
        } else {
            if (hasToast) {
                // This is the only check that passes a fixed literal label through the String
                // overload instead of a string resource, so the label text is not taken from app
                // resources.
                showNoPermissionToast("查看联系人");
            }
        }
        return hasPermission;
    }

    /**
     * 无权限Toast
     */
    public static void showNoPermissionToast(int res) {
        // Uses the application instance as the context, so callers need no Activity and the toast
        // can be raised from static code.
        Context ctx = NoteApplication.getInstance();
        String func = ctx.getResources().getString(res);
        String noPermission = ctx.getResources().getString(R.string.has_no_permission);
        // The has_no_permission resource acts as a format template and needs one placeholder such
        // as %s for the feature name; String.format ignores extra arguments, so without a
        // placeholder the name is simply dropped.
        String str = String.format(noPermission, func);
        ToastUtil.makeText(ctx, str);
    }

    /**
     * 无权限Toast
     */
    public static void showNoPermissionToast(String func) {
        // Same as the resource overload, except that func is inserted into the template as given.
        Context ctx = NoteApplication.getInstance();
        String noPermission = ctx.getResources().getString(R.string.has_no_permission);
        String str = String.format(noPermission, func);
        ToastUtil.makeText(ctx, str);
    }
}
