/*
 * Gathers the app's fixed shared values: string keys for passing and storing data, numeric codes
 * for approvals, push messages, form field types and activity requests, and lookup arrays of
 * labels, colors and drawables. Several arrays are laid out so that position code minus one lines
 * up with a matching int code, so their order must stay in step with those constants. Every member
 * except SIGN_MESSAGE_GET_TOKEN is static final and read without an instance. SD_CARD_PATH is
 * resolved from Environment once, when the class is first loaded.
 */
package com.bellatro.tcrm.app;

import android.os.Environment;

import com.bellatro.tcrm.R;

public class Constants {

    public static final String NEW_VERSION_URL = "new_version_url";
    public static final String LAST_VERSION = "last_version";
    public static final String HAS_NEW_VERSION = "has_new_version";
    public static final String EXTRA_SMS_CODE = "sms_code";
    public static final String SHOULD_SHOW_GUIDE = "show_guide";

    //calendar
    public static final String CALENDAR = "calendar";
    public static final String REPORT = "report";

    public static final String CONTACTS = "contacts";
    public static final String CONTACTS_CUSTOMER = "customer";
    public static final String CONTACTS_MEMBERS = "members";
    public static final String ME = "me";

    //approve
    public static final int APPROVE_LEAVE = 1;
    public static final int APPROVE_REIMBURSEMENT = 2;
    public static final int APPROVE_EVECTION = 3;
    public static final int APPROVE_BORROW = 4;
    public static final int APPROVE_NORMAL = 5;
    public static final int APPROVE_USE = 6;
    /**
     * APPROVE_ARGEE and APPROVE_REFUSE reuse 3 and 4, the values of APPROVE_EVECTION and
     * APPROVE_BORROW, and equal APPROVE_STATUS_SUCCESS and APPROVE_STATUS_FAILED. A single switch
     * therefore cannot hold a type case and a decision case with the same value.
     */
    public static final int APPROVE_ARGEE = 3;
    public static final int APPROVE_REFUSE = 4;
    /**
     * Six labels in the order of codes APPROVE_LEAVE (1) to APPROVE_USE (6), so code c maps to
     * APPROVE_TYPES[c - 1]; for example APPROVE_BORROW (4) gives index 3.
     */
    public static final String[] APPROVE_TYPES = new String[] { "请假审批", "报销审批", "出差审批", "借款审批", "普通审批", "物品领用审批" };
    /**
     * Eight leave kinds with no int constants of their own here, so within this class an entry's
     * position is its only identifier.
     */
    public static final String[] LEAVE_TYPE = new String[] { "事假", "病假", "年假", "调休", "婚假", "陪产假", "路途假", "其他" };

    //定位
    public static final int LOCATION_SUCCESS = 0;
    public static final int LOCATION_FAIL = 1;

    /**
     * Codes 1 to 4 map to the first four entries of APPROVE_STATUS and APPROVE_MY_SEND_STATUS at
     * index code - 1. Both arrays have a fifth entry that no code constant in this class reaches.
     */
    public static final int APPROVE_STATUS_START = 1;
    public static final int APPROVE_STATUS_GOING = 2;
    public static final int APPROVE_STATUS_SUCCESS = 3;
    public static final int APPROVE_STATUS_FAILED = 4;

    public static final String APPROVE_STATUS[] = new String[] { "申请审批", "审批中", "审批通过", "拒绝", "已撤销" };// 审批记录的状态
    public static final String APPROVE_MY_SEND_STATUS[] = new String[] { "待审批", "审批中", "审批通过", "拒绝", "已撤销" };// 我发起的审批状态文字
    /**
     * Five drawables parallel to the two status text arrays; indices 0 and 2 both use
     * approve_success, so the start and approved states share one image.
     */
    public static final int APPROVE_STATUS_IMG[] = new int[] { R.drawable.approve_success, R.drawable.approve_going, R.drawable.approve_success, R.drawable.approve_failed,
            R.drawable.approve_return };// 我发起的审批状态的图片

    //文件下载sdcard存放路径
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * SD_CARD_PATH is fixed at class load, so this cache path is an absolute path that stays the
     * same for the life of the process.
     */
    public static final String TEAM_NOTE_CACHE_PATH = SD_CARD_PATH + "/9tong/tnote/cache";
    /**
     * A relative path that starts and ends with '/', so no extra separator is needed when it is
     * joined. The attachment path below becomes /MyDocument/File/WorkDailyAttachment/.
     */
    public static final String DOWNLOAD_FILE_PATH = "/MyDocument/File/";
    public static final String DOWNLOAD_FILE_WORK_DAILY_ATTACHMENT_PATH = DOWNLOAD_FILE_PATH + "WorkDailyAttachment/";

    //拍照
    public static final int TAKE_CAPTURE_FROM_CAMERA = 1;
    public static final int TAKE_CAPTURE_FROM_GALLERY = 2;
    public static final int TAKE_CAPTURE_FROM_CAMERA_FIRM = 131;

    //接受push type
    public static final int PUSH_TYPE_MY_SEND = 1;
    /**
     * Push types run from 1 to 18 without gaps. PUSH_LIST holds six of them, and PUSH_DEL_LIST
     * holds the same six plus the deletion types 12 and 13. Both are Integer[], so
     * Arrays.asList(...).contains(type) works, which it would not on an int[]. PUSH_TYPE_NAMES
     * lists string resources in the order of types 1 to 15, so type t sits at index t - 1 (7 is at
     * index 6), and types 16 to 18 have no entry.
     */
    public static final int PUSH_TYPE_MY_APPROVE = 2;
    public static final int PUSH_TYPE_WORK_SHARE = 3;
    public static final int PUSH_TYPE_WORK_RESULT = 4;
    public static final int PUSH_TYPE_WORK_DOC = 5;
    public static final int PUSH_TYPE_TRAIN = 6;
    public static final int PUSH_TYPE_WORK_SHARE_COMMENT = 7;
    public static final int PUSH_TYPE_WORK_RESULT_COMMENT = 8;
    public static final int PUSH_TYPE_WORK_RESULT_REPLY = 9;
    public static final int PUSH_TYPE_APPROVE_SUCCESS = 10;
    public static final int PUSH_TYPE_APPROVE_FAILED = 11;
    public static final int PUSH_TYPE_WORK_SHARE_DEL = 12;
    public static final int PUSH_TYPE_WORK_RESULT_DEL = 13;
    public static final int PUSH_TYPE_PLAN_RESULT_COMMENT = 14;
    public static final int PUSH_TYPE_PLAN_RESULT_REPLY = 15;
    public static final int PUSH_TYPE_BIZ_SHARE = 16;
    public static final int PUSH_TYPE_BIZ_SHIFT = 17;
    public static final int PUSH_TYPE_CONTRACT_STATUS_CHANGE = 18;

    /**
     * Not final, so it is the one mutable value here, shared by every reader in the process and
     * starting at 0.
     */
    public static int SIGN_MESSAGE_GET_TOKEN = 0;

    //push列表展示
    public static final Integer[] PUSH_LIST = new Integer[] { PUSH_TYPE_MY_APPROVE, PUSH_TYPE_WORK_SHARE_COMMENT, PUSH_TYPE_WORK_RESULT_COMMENT, PUSH_TYPE_WORK_RESULT_REPLY,
            PUSH_TYPE_APPROVE_SUCCESS, PUSH_TYPE_APPROVE_FAILED };

    //push接受删除类型
    public static final Integer[] PUSH_DEL_LIST = new Integer[] { PUSH_TYPE_MY_APPROVE, PUSH_TYPE_WORK_SHARE_COMMENT, PUSH_TYPE_WORK_RESULT_COMMENT, PUSH_TYPE_WORK_RESULT_REPLY,
            PUSH_TYPE_APPROVE_SUCCESS, PUSH_TYPE_APPROVE_FAILED, PUSH_TYPE_WORK_SHARE_DEL, PUSH_TYPE_WORK_RESULT_DEL };

    //push types name
    public static final Integer[] PUSH_TYPE_NAMES = new Integer[] { R.string.push_type_my_send, R.string.push_type_my_approve, R.string.push_type_work_share, R.string.push_type_work_result,
            R.string.push_type_work_doc, R.string.push_type_train, R.string.push_type_work_share_comment, R.string.push_type_work_result_comment, R.string.push_type_work_result_reply,
            R.string.push_type_approve_success, R.string.push_type_approve_failed, R.string.push_type_work_share_del, R.string.push_type_work_result_del,
            R.string.push_type_plan_comment, R.string.push_type_plan_reply };

    public static final String AVATAR_URL = "avatarurl";

    public static final String BIZ_UID = "uid";
    public static final String BIZ_NAME = "bizName";
    public static final String COMPANY = "company";
    public static final String LOGO = "logo.jpg";
    public static final String BIZ_MONEY = "bizMoney";
    public static final String BIZ_PRODUCT_NAME = "productName";
    public static final String FIRM_ID = "firmId";
    public static final String BIZ_STATE_ID = "bizstateId";
    public static final String BIZ_MARKET_ID = "marketId";
    public static final String CH_NAME = "chName";
    public static final String EN_NAME = "enName";
    public static final String MOBILE_PHONE = "mobilephone";
    public static final String BIZ_RELATED_CUS = "relatedcids";
    public static final String BIZ_CIDS = "cids";
    public static final String BIZ = "biz";
    public static final String COMPANY_ADDRESS = "companyaddress";
    public static final String COMPANY_ADDRESS_DETAIL = "companyAddressDetail";
    public static final String CUSTOMER_TYPE_ID = "customerTypeId";
    public static final String EMAIL1 = "email1";
    public static final String JOB = "job";
    public static final String BIRTHDAY = "birthday";
    public static final String IMPORTANT = "important";
    /**
     * Holds the same text as FIRM_ID, just as BIZ_IMPORTANT matches IMPORTANT, so each pair
     * addresses one and the same entry.
     */
    public static final String BIZ_FIRM_ID = "firmId";
    public static final String BIZ_IMPORTANT = "important";
    public static final String BIZ_SHARE_USER = "shareUser";
    public static final String GROUP_ID = "groupId";
    public static final String DEST_ID = "destId";
    public static final String DEST_NAME = "destName";
    public static final int CUSTOMER_SCAN = 4;
    public static final int EDIT_CARD = 5;

    /**
     * There are 23 color resources, and positions 19 to 22 all hold ld_20. Any index from 19 to 22
     * gives the same color, and index 23 or above is out of bounds. bizstateNumbercolorIds below
     * holds the identical sequence.
     */
    public static final int[] bizstateNumberImageIds = new int[] { R.color.ld_1, R.color.ld_2, R.color.ld_3, R.color.ld_4, R.color.ld_5, R.color.ld_6, R.color.ld_7, R.color.ld_8, R.color.ld_9,
            R.color.ld_10, R.color.ld_11, R.color.ld_12, R.color.ld_13, R.color.ld_14, R.color.ld_15, R.color.ld_16, R.color.ld_17, R.color.ld_18, R.color.ld_19, R.color.ld_20, R.color.ld_20,
            R.color.ld_20, R.color.ld_20 };

    public static final int[] bizstateNumbercolorIds = new int[] { R.color.ld_1, R.color.ld_2, R.color.ld_3, R.color.ld_4, R.color.ld_5, R.color.ld_6, R.color.ld_7, R.color.ld_8, R.color.ld_9,
            R.color.ld_10, R.color.ld_11, R.color.ld_12, R.color.ld_13, R.color.ld_14, R.color.ld_15, R.color.ld_16, R.color.ld_17, R.color.ld_18, R.color.ld_19, R.color.ld_20, R.color.ld_20,
            R.color.ld_20, R.color.ld_20 };

    public static final int[] bizFollowImages = new int[] { R.drawable.follow_1, R.drawable.follow_2, R.drawable.follow_3, R.drawable.follow_4, R.drawable.follow_5, R.drawable.follow_6 };
    public static final String BIZ_FOLLOW = "biz_follow_type";

    public static final String BIZ_FOLLOW_BUSINESS_ADDRESS = "biz_follow_business_address";
    public static final String BIZ_FOLLOW_BUSINESS_ID = "biz_follow_business_id";
    //是否正在核实名片
    public static final String IS_SCAN = "is_scan";
    //error code
    public static final String FORGET_PASSWORD_FORMAT_INCORRECT = "mobile.format.incorrect";
    public static final String FORGET_PASSWORD_NO_EXIST = "account.not.exist";
    public static final String FORGET_PASSWORD_OUT_NUMBER = "obtain.verifycode.outnumber";

    /**
     * The messages read user not found, bad phone or email format, and too many requests. That
     * order differs from the declaration order of the three codes above, so a message's position
     * does not follow those codes.
     */
    public static final String[] FORGET_PASSWORD_ERRORS = { "用户不存在！", "手机号码或邮箱格式不正确！", "超出请求次数！", };

    public static final String LOGIN_COMPANY_NO = "company.error";
    public static final String LOGIN_USER_NO = "user.is.disabled";
    public static final String LOGIN_COMPANY_NOT_VIP = "company.isnot.vip";

    /**
     * The first message is for a company outside its VIP period, then a disabled company, then a
     * disabled user, unlike the declaration order of the three login codes above.
     */
    public static final String[] LOGIN_ERRORS = { "不在公司的vip有效时间内！", "公司状态为不可用！", "用户状态为不可用！", };

    /**
     * Each suffix includes its leading dot, so it can be appended to a base name or passed to
     * endsWith as is.
     */
    public static final String IMAGE_PNG_SUFFIX = ".png";
    public static final String IMAGE_JPG_SUFFIX = ".jpg";
    public static final String IMAGE_JPEG_SUFFIX = ".jpeg";

    //名片识别
    public static final String RECOGNITION_URL = "businesscard/analyzeCard";

    //图片类型
    public static final String IMAGE_TYPE = "image/*";
    /**
     * IMAGE_TYPE is a MIME pattern that matches any image subtype; the IMAGE_TYPE_* values after
     * it are plain category names, not MIME types.
     */
    public static final String IMAGE_TYPE_CACHE_TEMP = "temp";
    public static final String IMAGE_TYPE_MEMBER_AVATAR = "memberAvatar";
    public static final String IMAGE_TYPE_CHECKIN_PHOTOT = "checkin";
    public static final String IMAGE_TYPE_BIZ_CARD = "businessCard";
    public static final String IMAGE_TYPE_AVATAR_PHOTO = "avatar";
    public static final String IMAGE_TYPE_WORK_SHARE = "workShare";

    public static final String PREFRENCE_PROFILE = "profile";

    //模糊搜索类型
    public static final String SEARCH_TYPE_C = "c";

    //商机放入公海日志,分享移交客户跟进日志
    public static final int BusinessFollowOpTypeCode_CheckIn = 1001;
    /**
     * Follow-log operation codes form two series, 1001 to 1010 and 2001 to 2002, so the thousands
     * digit sets the contract codes apart.
     */
    public static final int BusinessFollowOpTypeCode_DutyChange = 1002;
    public static final int BusinessFollowOpTypeCode_StateChange = 1003;
    public static final int BusinessFollowOpTypeCode_UnImportant = 1004;
    public static final int BusinessFollowOpTypeCode_Important = 1005;
    public static final int BusinessFollowOpTypeCode_NewTask = 1006;
    public static final int BusinessFollowOpTypeCode_RelateCustomer = 1007;
    public static final int BusinessFollowOpTypeCode_NewBusiness = 1008;
    public static final int BusinessFollowOpTypeCode_SignOut = 1009;
    public static final int BusinessFollowOpTypeCode_ShareBusiness = 1010;
    public static final int BusinessFollowOpTypeCode_NewContract = 2001;
    public static final int BusinessFollowOpTypeCode_ContractStateChange = 2002;

    //生日、事件提醒
    public static final String TASK_SHOW_BIRTHDAY = "task_show_birthday";
    public static final String TASK_BIRTHDAY_REMIND = "task_birthday_remind";
    public static final String TASK_EVENT_REMIND = "task_event_remind";
    public static final String SOURCE_SHORTCUT = "Shortcut";

    public static final String FORM_KEY = "form_key";
    /**
     * Field types run from 1 to 9; FORM_TYPE_USER_ICON and FORM_TYPE_OTHER are negative, so they
     * can never collide with that range.
     */
    public static final int FORM_TYPE_TEXT = 1;
    public static final int FORM_TYPE_RADIO = 2;
    public static final int FORM_TYPE_CHECKBOX = 3;
    public static final int FORM_TYPE_TEXTAREA = 4;
    public static final int FORM_TYPE_INT = 5;
    public static final int FORM_TYPE_NUM = 6;
    public static final int FORM_TYPE_DATE = 7;
    public static final int FORM_TYPE_DIVIDER = 8;
    public static final int FORM_TYPE_PHONE = 9;// 特殊的文本类型

    public static final int FORM_TYPE_USER_ICON = -1;
    public static final int FORM_TYPE_OTHER = -2;

    public static final String TAG = "BizEditActivity";
    public static final String SEARCH_TYPE_I = "i";
    public static final String SEARCH_TYPE_BIZCARD = "bizcard";
    public static final String RELATE_BIZ = "relate_biz";

    //快捷方式
    public static final int REQUEST_CODE_SHORTCUT_BIZ = 816;//快捷键
    /**
     * Shortcut request codes 816 to 818 sit well above the add and edit codes 3 to 11, so a result
     * carrying one can never match the other group.
     */
    public static final int REQUEST_CODE_SHORTCUT_BIZCARD = 817;
    public static final int REQUEST_CODE_SHORTCUT_CUSTOMER = 818;
    public static final int REQUEST_CODE_ADD_BIZ = 3;
    public static final int REQUEST_CODE_ADD_CARD = 6;
    public static final int REQUEST_CODE_ADD_CUSTOMER = 8;
    public static final int REQUEST_CODE_FOR_CARD = 7;
    public static final int REQUEST_CODE_EDIT_CUSTOMER = 9;
    public static final int REQUEST_CODE_BIZ_FOLLOW = 10;
    public static final int REQUEST_CODE_BIZ_CHECKIN = 11;

    //收藏客户名片专用
    public static final int TAKE_CAPTURE_FROM_CAMERA_BIZCARD = 12;
    public static final int TAKE_CAPTURE_FROM_CAMERA_CUSTOMER = 13;
    public static final int TAKE_CAPTURE_FROM_GALLERY_BIZCARD = 14;
    public static final int TAKE_CAPTURE_FROM_GALLERY_CUSTOMER = 15;
}
