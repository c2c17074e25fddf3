/*
 * Defines the database file name, its schema version, and the table and column names as string
 * constants, so other code can refer to one shared spelling for each identifier. The class has no
 * methods and no mutable state; every member is a public static final value set from a literal.
 * Java inlines such compile-time constants into each class that reads them, so a changed value
 * takes effect there only after those classes are recompiled. Most sections give a T_ table name
 * followed by that table's columns. Many column strings recur under different constant names, and
 * the spelling style, camelCase or snake_case, changes from table to table.
 */
package com.bellatro.tcrm.db;

/**
 * 数据库配置常量
 * 
 */
public class DBConfig {
	// 数据库名称
	public static final String DB_NAME = "team_crm.db";

	// 数据库版本
	public static final int DB_VERSION = 21;

	/**
	 * The generic key "table" is not a table name itself, unlike the T_ constants below.
	 */
	public static final String TABLE = "table";

	// 主键id
	public static final String ID = "id";

	/**
	 * Holds the same string as CONTRACT_UID and CALL_RECOED_UID, so any of them names a uid
	 * column.
	 */
	public static final String BASE_UID = "uid";

	// 删除标记
	public static final String ISDEL = "isdel";

	/**
	 * Differs from ISDEL only by the letter a, so the two name different columns.
	 */
	public static final String ISDEAL = "isdeal";

	/**
	 * The same "remark" string is reused as CONTACTS_REMARK, CONTRACT_REMARK and BIZ_CARD_REMARK.
	 */
	public static final String REMARK = "remark";

	/**
	 * Shares "createTime" with BASE_CREATETIME, CONTRACT_CREATETIME and
	 * OPPERTUNITY_RECORD_CREATETIME. The department, company-type and call sections use snake_case
	 * "create_time" instead, so the two spellings are not interchangeable.
	 */
	public static final String CREATE_TIME = "createTime";

	/**
	 * Same value as BASE_UPDATETIME. The department section's DEPART_UPDATE_TIME uses
	 * "update_time" instead.
	 */
	public static final String UPDATE_TIME = "updateTime";

	/////////////////// 部门表t_team//////////////////
	public static final String T_TEAM = "t_team";

	// 组织id
	public static final String GROUPID = "group_id";

	// 组织名称
	public static final String MEMBER_GROUP_NAME = "groupName";

	/**
	 * A camelCase "groupId", distinct from GROUPID's "group_id" above. It is the same string as
	 * DYNA_FILED_GROUP_ID and CONTACTS_GROUP_ID.
	 */
	public static final String MEMBER_GROUP_ID = "groupId";

	// 是否是根节点
	public static final String IS_ROOT = "is_root";

	// sort
	public static final String SORT = "sort";

	/////////////////// 部门成员表t_team_member /////////////////////

	public static final String T_TEAM_MEMBER = "t_team_member";

	// 状态
	public static final String MEMBER_STATUS = "status";

	// 部门名称
	public static final String MEMBER_DEPARTMENT = "depart";

	// 真实姓名
	public static final String MEMBER_NAME = "name";

	// 性别
	public static final String MEMBER_SEX = "sex";

	// 手机
	public static final String MEMBER_MOBILE = "mobile";

	// 固话
	public static final String MEMBER_TELEPHONE = "telephone";

	// 邮箱
	public static final String MEMBER_EMAIL = "email";

	// 部门id
	public static final String MEMBER_DEPARTMENT_ID = "departmentId";

	// 环信用户名
	public static final String MEMBER_EASEMOBUSERNAME = "easemobUserName";

	// 传真
	public static final String MEMBER_FAX = "fax";

	// 公司域名
	public static final String MEMBER_COMPANY_DOMAIN = "companyDomain";

	// 级别
	public static final String MEMBER_LEVEL = "level";

	// 最后修改时间
	public static final String MEMBER_LAST_UPDATE_TIME = "lastUpdateTime";

	// sortname
	public static final String MEMBER_SORT_NAME = "sortname";

	/////////////////// 职务表t_dict /////////////////////

	public static final String T_DICT = "t_dict";

	/**
	 * Declared in the t_dict section, which otherwise reuses generic names such as type and name.
	 */
	public static final String PERMISSION = "permission";

	public static final String DICT_TYPE = "type";

	/**
	 * The delete flag is spelled "isDel" here, "isdel" in ISDEL, "is_del" in TASK_IS_DEL and
	 * "del_flag" in DEPART_DEL_FLAG, so each table needs the constant from its own section.
	 */
	public static final String DICT_IS_DEL = "isDel";

	/**
	 * "name" is also the value of MEMBER_NAME, BIZ_STATE_NAME, TASK_LIST_NAME, CONTRACT_NAME and
	 * BIZ_NAME.
	 */
	public static final String DICT_IS_NAME = "name";

	/////////////////// 公海表t_resource /////////////////////

	public static final String T_RESOURCE = "t_resource";

	///////////// 出差表t_checkin///////////////
	public static final String T_CHECKIN = "t_checkin";

	/**
	 * Same string as CHECKIN_TYPE_NAME further down.
	 */
	public static final String TYPE_NAME = "typeName";

	/**
	 * "latitude" and the "longitude" below recur as the DYNA_FILED_, CONTACTS_ and CHECKIN_
	 * coordinate constants.
	 */
	public static final String LATITUDE = "latitude";

	public static final String LONGITUDE = "longitude";

	/**
	 * "firmId" is shared with CONTACTS_FIRM_ID, CONTRACT_FIRM_ID, CHECKIN_FIRM_ID and BIZ_FIRM_ID.
	 */
	public static final String FIRM_ID = "firmId";

	/**
	 * This constant and the two date columns after it use snake_case, unlike the camelCase firmId
	 * and typeName in the same section.
	 */
	public static final String CHECKIN_NUM = "checkin_num";

	public static final String LAST_CHECKIN_DATE = "last_checkin_date";

	public static final String LAST_CALL_DATE = "last_call_date";

	///////////// 客户///////////////
	public static final String T_FIRM = "t_firm";

	////////////////// 客户类型表 ////////////////////
	public static final String T_FIRM_TYPE = "t_firm_type";

	////////////////// 自定义字段表 ////////////////////

	public static final String T_DYNAFORM = "t_dyna_form";

	/**
	 * The value is all lower case ("formtype"), while the other columns of this table use
	 * camelCase.
	 */
	public static final String DYNA_FILED_FORM_TYPE = "formtype";

	public static final String DYNA_FILED_ITEMS = "fieldItems";

	public static final String DYNA_FILED_NAME = "fieldName";

	/**
	 * "sort" matches SORT, DEPART_SORT and COMPANY_SORT, but PRODUCT_SORT uses "product_sort".
	 */
	public static final String DYNA_FILED_SORT = "sort";

	public static final String DYNA_FILED_STATUS = "status";

	public static final String DYNA_FILED_LONGITUDE = "longitude";

	public static final String DYNA_FILED_LATITUDE = "latitude";

	public static final String DYNA_FILED_GROUP_ID = "groupId";

	/**
	 * Same value as CONTACTS_COMPANY_ADDRESS_DETAIL, but distinct from COMPANYADDRESSDETAIL
	 * ("company_address_detail").
	 */
	public static final String DYNA_FILED_COMPNAY_ADDRESS_DETAIL = "companyAddressDetail";

	public static final String DYNA_IS_BASE = "isBase";

	public static final String DYNA_IS_DEL = "isDel";

	public static final String DYNA_IS_EMPTY = "isEmpty";

	public static final String DYNA_IS_ENABLED = "isEnabled";

	public static final String DYNA_IS_USE = "isUse";

	public static final String DYNA_LABEL = "label";

	public static final String DYNA_TYPE = "type";

	/////////////////// 联系人表t_customer /////////////////////

	public static final String T_CUSTOMER = "t_customer";

	public static final String CONTACTS_BIRTHDAY = "birthday";

	public static final String CONTACTS_FIRM_ID = "firmId";

	public static final String CONTACTS_FIRM_NAME = "firmName";

	public static final String CONTACTS_CITY = "city";

	public static final String CONTACTS_DEPARTMENT = "department";

	public static final String CONTACTS_AVATAR = "avatarUrl";

	public static final String CONTACTS_SEX = "sex";

	/**
	 * Lower-case "englishname", whereas BIZ_CARD_ENGLISHNAME is "englishName".
	 */
	public static final String CONTACTS_ENGLISHNAME = "englishname";

	public static final String CONTACTS_MOBILE_TYPE = "mobileType";

	public static final String CONTACTS_JOB = "job";

	public static final String CONTACTS_REMARK = "remark";

	public static final String CONTACTS_COMPANYWEBSITE = "companyWebsite";

	public static final String CONTACTS_COMPANYADDRESS = "companyAddress";

	public static final String CONTACTS_COUNTRY = "country";

	public static final String CONTACTS_HOMEPHONE = "homePhone";

	public static final String CONTACTS_CUSTOMER_FROM = "customerFrom";

	public static final String CONTACTS_REGRESS_TIME = "regressTime";

	public static final String CONTACTS_GROUP_ID = "groupId";

	/**
	 * Secondary phones use ordinal suffixes (1st, 2nd, 3rd) spread through this section. BIZ_CARD_
	 * uses the same three values.
	 */
	public static final String CONTACTS_OTHERPHONE2ND = "otherPhone2nd";

	public static final String CONTACTS_TYPE_ID = "customerTypeId";

	public static final String CONTACTS_FILING_STATUS = "filingStatus";

	public static final String CONTACTS_COMPANY_ADDRESS_DETAIL = "companyAddressDetail";

	/**
	 * Only the second and third addresses have contact constants here (email2nd, email3rd).
	 * CUSTOMER_EMAILADDRESS uses "email1".
	 */
	public static final String CONTACTS_EMAIL2ND = "email2nd";

	public static final String CONTACTS_OTHERPHONE1ST = "otherPhone1st";

	/**
	 * "extField" and the later CONTACTS_EXT ("ext") are two separate column names.
	 */
	public static final String CONTACTS_EXT_FILED = "extField";

	public static final String CONTACTS_DATE = "date";

	public static final String CONTACTS_QQ = "qq";

	public static final String CONTACTS_IS_BACKUPS = "isBackups";

	public static final String CONTACTS_OTHERPHONE3RD = "otherPhone3rd";

	/**
	 * Lower-case "homepage", while BIZ_CARD_HOMEPAGE is "homePage".
	 */
	public static final String CONTACTS_HOMEPAGE = "homepage";

	public static final String CONTACTS_PROVINCE = "province";

	public static final String CONTACTS_PHONE_TYPE = "phoneType";

	public static final String CONTACTS_IMPORTANT = "important";

	public static final String CONTACTS_EXT = "ext";

	public static final String CONTACTS_LATITUDE = "latitude";

	public static final String CONTACTS_LONGITUDE = "longitude";

	public static final String CONTACTS_EMAIL3RD = "email3rd";

	///////////////// 线索表///////////////////

	public static final String OPPERTUNITY_RECORD_CUSTOMERID = "customerId";

	/**
	 * The OPPERTUNITY_RECORD_ and OPPORTUNITY_ prefixes overlap. Both customer-id constants hold
	 * "customerId", and both operation-time constants hold "operTime".
	 */
	public static final String OPPERTUNITY_RECORD_CREATETIME = "createTime";

	public static final String OPPERTUNITY_RECORD_TYPE = "type";

	public static final String OPPERTUNITY_RECORD_OPERTTIME = "operTime";

	public static final String OPPORTUNITY_AVATAR = "avatar";

	public static final String OPPORTUNITY_COMPANY = "company";

	public static final String OPPORTUNITY_CUSTOMER_ID = "customerId";

	public static final String OPPORTUNITY_CHNAME = "userName";

	public static final String OPPORTUNITY_OPERTIME = "operTime";

	public static final String OPPORTUNITY_TYPE = "type";

	/**
	 * Lower-case "mobilephone", unlike the "mobilePhone" of BIZ_CARD_MOBILEPHONE and
	 * CUSTOMER_MOBILEPHONE.
	 */
	public static final String OPPORTUNITY_MOBILE = "mobilephone";

	public static final String OPPORTUNITY_CARD_PIC = "cardPic";

	public static final String OPPORTUNITY_EMAIL = "email";

	public static final String OPPORTUNITY_STATUS = "status";

	public static final String OPPORTUNITY_ISDEL = "isDel";

	public static final String OPPORTUNITY_RESOURCE_ID = "resourceId";

	/**
	 * Holds the column name "companyId", the same string as COMPANY_ID, CONTRACT_COMPANYID and
	 * STATISTICAL_PHONE_COMPANYID.
	 */
	public static final String OPPORTUNITY_MESSAGE = "companyId";
	/////////////// 历史表t_traindoc/////////////////////

	public static final String T_Traindoc = "t_traindoc";

	////////////// 文档类型表//////////////////////

	public static final String T_Document = "t_document";

	////////////// 文档类型表//////////////////////

	public static final String ME_DOCUMENT_NAME = "docName";

	public static final String ME_DOCUMENT_URL = "docUrl";

	public static final String ME_DOCUMENT_IS_DEL = "isdel";

	/**
	 * "docType" and ME_DOCUMENT_FROM_TYPE's plain "type" are separate columns of the document
	 * table.
	 */
	public static final String ME_DOCUMENT_TYPE = "docType";

	public static final String ME_DOCUMENT_SIZE = "docSize";

	/**
	 * Same "createUserId" string as FOLLOW_RECORD_USERID.
	 */
	public static final String ME_DOCUMENT_CREATE_USER_ID = "createUserId";

	public static final String ME_DOCUMENT_FROM_TYPE = "type";

	////////////// 评论表//////////////////////
	public static final String T_COMMENT = "t_comment";

	///////////////////本地备忘录表///////////////////

	public static final String T_PLAN = "t_plan";

	// 备忘录内容
	public static final String PLAN_CONTENT = "content";

	// tip时间
	public static final String TASK_REMINDTIME = "remindTime";

	// 用户id
	public static final String FOREIGN_MEMBER_ID = "member_id";

	// 完成标记
	public static final String TASK_COMPLETESTATUS = "completeStatus";

	///////////////////日报表///////////////////

	public static final String T_REPORT = "t_report";

	public static final String REPORT_CHECKINTOTAL = "checkinTotal";

	public static final String REPORT_TELTOTAL = "telTotal";

	/**
	 * Same "content" value as PLAN_CONTENT.
	 */
	public static final String REPORT_CONTENT = "content";

	///////////////////部门管理表///////////////////

	public static final String T_DEPARTMENT = "t_department";

	/**
	 * The department table is the only section here to spell every column in snake_case, including
	 * its own created and updated timestamps.
	 */
	public static final String DEPART_ID = "id";
	public static final String DEPART_DEPT_NAME = "dept_name";
	public static final String DEPART_NODE_LEVEL = "node_level";
	public static final String DEPART_CREATE_BY = "create_by";
	public static final String DEPART_CREATE_TIME = "create_time";
	public static final String DEPART_UPDATE_BY = "update_by";
	public static final String DEPART_UPDATE_TIME = "update_time";
	public static final String DEPART_SORT_DEPARTNAME = "sort_departname";
	/**
	 * A department row refers to its parent through this column. Together with DEPART_NODE_LEVEL
	 * it places the row in a tree.
	 */
	public static final String DEPART_PARENT_ID = "parent_id";
	public static final String DEPART_COMPANY_ID = "company_id";
	public static final String DEPART_SORT = "sort";
	public static final String DEPART_DEL_FLAG = "del_flag";

	///////////////////跟进记录表///////////////////

	public static final String FOLLOW_RECORD_ADRESS = "address";

	/**
	 * The address column for follow records, FOLLOW_RECORD_ADRESS, is declared above this table
	 * name. Its "address" value also serves CHECKIN_ADDRESS.
	 */
	public static final String T_FOLLOWRECORD = "t_follow_record";

	public static final String FOLLOW_RECORD_USERID = "createUserId";

	public static final String FOLLOW_RECORD_USER_NAME = "createUserName";

	public static final String FOLLOW_RECORD_NAME = "followName";

	public static final String FOLLOW_RECORD_CONTENT = "recordContent";

	public static final String FOLLOW_RECORD_TYPE = "followType";

	/**
	 * "picUrl" is also the value of CHECKIN_PHOTO_URL.
	 */
	public static final String FOLLOW_RECORD_PICURL = "picUrl";

	/**
	 * Same "businessId" string as CHECKIN_BIZ_ID.
	 */
	public static final String FOLLOW_RECORD_BUSINESS_ID = "businessId";

	///////////////////业务表///////////////////

	public static final String T_BIZ = "t_biz";

	public static final String T_BIZ_REMARK = "t_biz_remark";

	/**
	 * Snake_case here, while the BIZ_ constants near the end of the class mostly hold camelCase
	 * values.
	 */
	public static final String BUSINESS_NUM = "business_num";

	public static final String CONTRACT_CLIENTSIGNER = "clientSigner";

	public static final String CONTRACT_SIGNUSERNAME = "signUserName";

	/**
	 * "completed" is a different column from TASK_COMPLETESTATUS's "completeStatus".
	 */
	public static final String TASK_COMPLETED = "completed";

	/**
	 * 业务提醒日期
	 */
	public static final String TASK_BIZ_SELECTED_REMIND = "selected_remind";

	///////////////////业务与客户关联表///////////////////

	public static final String T_CUSTOMER_BIZ = "t_customer_biz";

	///////////////////业务购买产品表///////////////////

	public static final String T_BIZ_PRODUCT = "t_biz_product";

	///////////////////业务状态表///////////////////

	public static final String T_BIZ_STATE = "t_biz_state";

	public static final String BIZ_STATE_CODE = "code";

	public static final String BIZ_STATE_NAME = "name";

	/**
	 * "oldcode" sits beside "code", so a state row can carry both code values.
	 */
	public static final String BIZ_STATE_OLD_CODE = "oldcode";

	///////////////////产品表///////////////////

	public static final String T_PRODUCT = "t_product";

	/**
	 * Product columns carry a product_ prefix in their values, so they differ from the generic
	 * name and sort strings.
	 */
	public static final String PRODUCT_NAME = "product_name";

	public static final String PRODUCT_DESC = "product_desc";

	public static final String PRODUCT_PIC_URL = "product_pic_url";

	public static final String PRODUCT_SORT = "product_sort";

	/**
	 * 删除标记
	 */
	public static final String TASK_IS_DEL = "is_del";

	/**
	 * 提醒id
	 */
	public static final String TASK_ASSIGN_ID = "assign_id";

	/**
	 * 责任人id
	 */
	public static final String TASK_DUTY_ID = "duty_id";

	/**
	 * 参与人id
	 */
	public static final String TASK_EXECUTOR_ID = "task_executor_id";

	/**
	 * 业务关联id
	 */
	public static final String TASK_BIZ_ID = "biz_id";

	/**
	 * Holds "biz_id", the same as TASK_BIZ_ID and FOREIGN_BIZ_ID.
	 */
	public static final String TASK_LIST_BIZ_ID = "biz_id";

	/**
	 * 关联的任务列表id
	 */
	public static final String TASK_TASK_LIST_ID = "task_list_id";

	public static final String TASK_DESC = "task_desc";
	/**
	 * 提醒日期
	 */
	public static final String TASK_TASK_TIME = "task_time";

	///////////////////提醒表///////////////////

	public static final String T_TASK = "t_task";

	///////////////////提醒详情列表///////////////////

	public static final String T_TASK_LIST = "t_task_list";

	/**
	 * Plain "name", shared with several other tables' name constants.
	 */
	public static final String TASK_LIST_NAME = "name";

	///////////////////合同表///////////////////
	public static final String T_CONTRACT = "contract";

	/**
	 * Contract columns mostly use camelCase. CONTRACT_NUM and the two contract_-prefixed flags at
	 * the end of the section use snake_case.
	 */
	public static final String CONTRACT_ID = "id";

	public static final String CONTRACT_COMPANYID = "companyId";

	public static final String CONTRACT_CUSTOMERID = "customerId";

	public static final String CONTRACT_NAME = "name";

	public static final String CONTRACT_NUM = "contract_num";

	public static final String CONTRACT_STATE = "contractStatus";

	public static final String CONTRACT_MONEY = "money";

	public static final String CONTRACT_PAYMETHOD = "payMethod";

	public static final String CONTRACT_SIGNDATE = "signDate";

	public static final String CONTRACT_SIGNENDDATE = "signEndDate";

	public static final String CONTRACT_BIZID = "bizId";

	public static final String CONTRACT_FIRM_ID = "firmId";

	public static final String CONTRACT_UID = "uid";

	public static final String CONTRACT_CREATETIME = "createTime";

	public static final String CONTRACT_CUSTOMERNAME = "customerName";

	public static final String CONTRACT_FIRM_NAME = "firmName";

	public static final String CONTRACT_BIZNAME = "bizName";

	public static final String CONTRACT_CREATEUSER = "createUser";

	public static final String CONTRACT_REMINDTIME = "remindTime";

	public static final String CONTRACT_REMARK = "remark";

	public static final String CONTRACT_ISDEL = "isdel";

	/**
	 * Plural "firmIds", alongside the singular CONTRACT_FIRM_ID. BIZ_FIRM_IDS and BIZ_FIRM_NAMES
	 * use the same two plural strings.
	 */
	public static final String CONTRACT_FIRM_IDS = "firmIds";

	public static final String CONTRACT_FIRM_NAMES = "firmNames";

	public static final String CONTRACT_iS_SHARE_USER = "contract_is_share_user";

	public static final String CONTRACT_REMIND_STATUS = "contract_remind_status";

	///////////////////签到表字段///////////////////
	public static final String CHECKIN_PHOTO_URL = "picUrl";
	public static final String CHECKIN_ADDRESS = "address";
	public static final String CHECKIN_ADDRESSDETAIL = "addressDetail";
	public static final String CHECKIN_LATITUDE = "latitude";
	public static final String CHECKIN_LONGITUDE = "longitude";
	/**
	 * The check-in time is stored under "signTime", not under a checkin-based string.
	 */
	public static final String CHECKIN_CHECKIN_TIME = "signTime";
	public static final String CHECKIN_DETAIL = "detail";
	public static final String CHECKIN_SIGNOUTTIME = "signoutTime";
	public static final String CHECKIN_SIGNOUT_LATITUDE = "signoutLatitude";
	public static final String CHECKIN_SIGNOUT_LONGITUDE = "signoutLongitude";
	public static final String CHECKIN_SIGNOUT_ADDRESS = "signoutAddress";
	/**
	 * The value begins "singout" rather than the "signout" of its neighbours, so callers should
	 * use this constant instead of composing the name from a prefix.
	 */
	public static final String CHECKIN_SIGNOUT_ADDRESSDETAIL = "singoutAddressDetail";
	public static final String CHECKIN_SIGNOUTDETAIL = "signoutDetail";
	public static final String CHECKIN_TYPE_ID = "typeId";
	public static final String CHECKIN_TYPE_NAME = "typeName";
	public static final String CHECKIN_BIZ_NAME = "bizName";
	public static final String CHECKIN_BIZ_ID = "businessId";
	public static final String CHECKIN_FIRM_ID = "firmId";
	public static final String CHECKIN_FIRM_NAME = "firmName";
	/**
	 * Lower-case "cusid", distinct from every customerId constant.
	 */
	public static final String CHECKIN_CUSID = "cusid";

	/////////////// 电话拜访记录表 t_call////////////

	public static final String T_CALLRECORD = "t_call";

	public static final String T_PHONECALL_RECORD = "t_phonecall_record";

	/**
	 * 拜访记录id
	 */
	public static final String CALL_RECOED_ID = "id";
	/**
	 * Call-record columns are snake_case. "company_id" equals BASE_CID, DEPART_COMPANY_ID and
	 * COMPANY_COMPANY_ID.
	 */
	public static final String CALL_RECOED_COMPANY_ID = "company_id";
	public static final String CALL_RECOED_UID = "uid";
	/**
	 * The duration and times columns are separate from the start and end timestamps below.
	 */
	public static final String CALL_RECOED_CALL_DURATION = "call_duration";
	public static final String CALL_RECOED_CALL_TIMES = "call_times";
	public static final String CALL_RECOED_START_TIME = "start_time";
	public static final String CALL_RECOED_END_TIME = "end_time";
	public static final String CALL_RECOED_BYE_TYPE = "bye_type";
	public static final String CALL_RECOED_VISIT_RECORD_URL = "visit_record_url";
	public static final String CALL_RECOED_CALLER_NAME = "caller_name";
	public static final String CALL_RECOED_CALLED_NAME = "called_name";
	public static final String CALL_RECOED_AVATAR_URL = "avatar_url";
	public static final String CALL_RECOED_CALLER = "caller";
	public static final String CALL_RECOED_CALLED = "called";
	public static final String CALL_RECOED_CREATE_TIME = "create_time";

	/////////// ///// 手机电话 表 t_statistical_phone /////////////

	public static final String T_STATISTICAL_PHONE = "t_statistical_phone";

	/**
	 * 手机号码
	 */
	public static final String STATISTICAL_PHONE_MOBILE = "mobile";

	public static final String STATISTICAL_PHONE_COMPANYID = "companyId";

	public static final String STATISTICAL_PHONE_CUSTOMERID = "customerId";

	/////////////// businessTypeFields(业务自定义字段)////////////

	public static final String T_BIZ_CARD = "t_biz_card";

	/**
	 * Business-card columns use camelCase. Several match the contact and customer values, such as
	 * officePhone, cardPic and email2nd.
	 */
	public static final String BIZ_CARD_CHINESENAME = "chineseName";

	public static final String BIZ_CARD_ENGLISHNAME = "englishName";

	public static final String BIZ_CARD_MOBILEPHONE = "mobilePhone";

	public static final String BIZ_CARD_OTHERPHONE1ST = "otherPhone1st";

	public static final String BIZ_CARD_OTHERPHONE2ND = "otherPhone2nd";

	public static final String BIZ_CARD_OTHERPHONE3RD = "otherPhone3rd";

	public static final String BIZ_CARD_COMPANY = "company";

	public static final String BIZ_CARD_JOB = "job";

	public static final String BIZ_CARD_DEPARTMENT = "department";

	/**
	 * "emailAddress" differs from CUSTOMER_EMAILADDRESS ("email1") for the same kind of data.
	 */
	public static final String BIZ_CARD_EMAILADDRESS = "emailAddress";

	public static final String BIZ_CARD_EMAIL2ND = "email2nd";

	public static final String BIZ_CARD_EMAIL3RD = "email3rd";

	public static final String BIZ_CARD_BIRTHDAY = "birthday";

	public static final String BIZ_CARD_HOMEPHONE = "homePhone";

	public static final String BIZ_CARD_QQ = "qq";

	public static final String BIZ_CARD_HOMEPAGE = "homePage";

	public static final String BIZ_CARD_COMPANY_WEBSITE = "companyWebsite";

	public static final String BIZ_CARD_COMPANY_ADDRESS = "companyAddress";

	public static final String BIZ_CARD_OFFICEPHONE = "officePhone";

	public static final String BIZ_CARD_FAXPHONE = "faxPhone";

	public static final String BIZ_CARD_REMARK = "remark";

	/**
	 * "localState" is specific to this table, apart from the generic BASE_SYNC_STATE
	 * ("syncState").
	 */
	public static final String BIZ_CARD_LOCALSTATE = "localState";

	public static final String BIZ_CARD_CARDPIC = "cardPic";

	///////// 业务购买产品表t_customer_product//////////
	public static final String T_CUSTOMER_PRODUCT = "t_customer_product";

	/*
	 * 产品逻辑id
	 */
	public static final String FOREIGN_PRODUCT_ID = "product_id";

	/*
	 * 业务逻辑id
	 */
	public static final String FOREIGN_BIZ_ID = "biz_id";

	/*
	 * 客户逻辑id
	 */
	public static final String FOREIGN_CUSTOMER_ID = "customer_id";

	/*
	 * 部门逻辑id
	 */
	public static final String FOREIGN_DEPARTMENT_ID = "depart_id";

	/*
	 * 购买产品价格
	 */
	public static final String FOREIGN_PRODUCT_MONEY = "product_money";

	/*
	 * 购买产品规格
	 */
	public static final String FOREIGN_PRODUCT_SIZE = "product_size";

	///////////// 地理位置表 /////////////

	public static final String T_RECORD = "t_record";

	/**
	 * 地理位置信息
	 */
	public static final String LOCATION_INFO = "location_info";
	/**
	 * A table name declared among the location columns.
	 */
	public static final String T_MEMBER_DEPART = "t_member_depart";
	/**
	 * 地理位置获取时间
	 */
	public static final String LOCATION_TIME = "time";

	public static final String LOCATION_MAP_TYPE = "mapType";

	public static final String BIZ_PRICE = "price";

	public static final String BIZ_CIDS = "cids";

	/**
	 * "member_id" is also FOREIGN_MEMBER_ID's value.
	 */
	public static final String BIZ_MEMBER_ID = "member_id";

	/**
	 * BASE_ constants repeat values defined earlier: "id" equals ID, and the two time columns
	 * equal CREATE_TIME and UPDATE_TIME.
	 */
	public static final String BASE_ID = "id";

	/**
	 * 公司id,对应远程表中company_id
	 */
	public static final String BASE_CID = "company_id";

	public static final String BASE_CREATETIME = "createTime";

	public static final String BASE_UPDATETIME = "updateTime";

	/**
	 * The sync-state column name appears only here.
	 */
	public static final String BASE_SYNC_STATE = "syncState";

	/**
	 * Plural "shareUids", unlike the single-id uid constants.
	 */
	public static final String BIZ_SHAREUIDS = "shareUids";

	public static final String BIZ_CHARGER = "charger";

	public static final String BIZ_CUSTOM_FIELD = "customField";
	/**
	 * The COMMENT_ columns begin here, after the BIZ_ block, not beside T_COMMENT.
	 */
	public static final String COMMENT_DAILY_ID = "dailyId";

	public static final String COMMENT_DAILY_TIME = "dailyTime";

	public static final String COMMENT_COMMENT = "comment";

	public static final String COMMENT_GRADE = "grade";

	public static final String COMMENT_CREATE_BY = "createBy";

	/**
	 * "remarkContent" is different from the plain "remark" column of REMARK.
	 */
	public static final String BIZ_REMARK = "remarkContent";

	public static final String BIZ_MARKET_ID = "marketId";

	public static final String BIZ_NAME = "name";

	public static final String BIZ_IS_BACKUPS = "isBackups";

	public static final String BIZ_FIRM_ID = "firmId";

	public static final String BIZ_FIRM_NAME = "firmName";

	public static final String BIZ_FIRM_IDS = "firmIds";

	public static final String BIZ_FIRM_NAMES = "firmNames";

	public static final String BIZ_IMPORTANT = "important";

	/**
	 * The camelCase company id, while BASE_CID holds the snake_case "company_id".
	 */
	public static final String COMPANY_ID = "companyId";

	/**
	 * 消息推送 表
	 */
	public static final String NOTIFY_TABLE = "notify_table";
	/**
	 * 消息推送ID
	 */
	public static final String NOTIFY_PUSH_DETAIL_ID = "notify_push_detail_id";
	/**
	 * 消息类型
	 */
	public static final String NOTIFY_PUSH_TYPE = "notify_push_type";
	/**
	 * 推送标题
	 */
	public static final String NOTIFY_PUSH_TITLE = "notify_push_title";
	/**
	 * 推送内容
	 */
	public static final String NOTIFY_PUSH_CONTENT = "notify_push_content";
	/**
	 * 推送时间
	 */
	public static final String NOTIFY_PUSH_TIME = "notify_push_time";
	/**
	 * 操作时间
	 */
	public static final String NOTIFY_PUSH_OPERATE_TIME = "notify_push_operate_time";
	/**
	 * 操作人员ID
	 */
	public static final String NOTIFY_PUSH_FROM_ID = "notify_push_from_id";
	/**
	 * 目标ID
	 */
	public static final String NOTIFY_PUSH_DEST_ID = "notify_push_dest_id";
	/**
	 * 消息ID
	 */
	public static final String NOTIFY_PUSH_MAIN_ID = "notify_push_main_id";

	/*
	 * 客户
	 */
	public static final String CUSTOMER_CONTACTID = "contactId";

	/**
	 * Customer columns use camelCase, except CUSTOMER_BIZ_CARD_ID ("biz_card_id").
	 */
	public static final String CUSTOMER_OFFICEPHONE = "officePhone";

	public static final String CUSTOMER_MOBILEPHONE = "mobilePhone";

	public static final String CUSTOMER_COMPANY = "company";

	public static final String CUSTOMER_CHINESENAME = "chineseName";

	/**
	 * "email1" is the only numbered email form that uses a digit, unlike email2nd and email3rd.
	 */
	public static final String CUSTOMER_EMAILADDRESS = "email1";

	public static final String CUSTOMER_BIZ_CARD_ID = "biz_card_id";

	public static final String CUSTOMER_FAXPHONE = "faxPhone";

	public static final String CUSTOMER_CARDPIC = "cardPic";

	/*
	 * 公司类型表
	 */
	public static final String T_COMPANY_TYPE = "t_company_type";

	/**
	 * Company-type columns are snake_case. "type_name" differs from the "typeName" of TYPE_NAME.
	 */
	public static final String COMPANY_TYPE_ID = "id";

	public static final String COMPANY_TYPE_NAME = "type_name";

	public static final String COMPANY_PID = "pid";

	public static final String COMPANY_SORT = "sort";

	public static final String COMPANY_CREATE_TIME = "create_time";

	public static final String COMPANY_COMPANY_ID = "company_id";
	/**
	 * 公司信息 表
	 */
	// 公司状态
	public static final String FIRM_STATUS = "firm_status";
	// 删除标记
	public static final String IS_DEL = "isdel";

	// 公司名字
	public static final String COMPANYNAME = "company_name";
	// 公司地址
	public static final String COMPANYADDRESS = "company_address";

	// 公司的详细地址
	public static final String COMPANYADDRESSDETAIL = "company_address_detail";

	/**
	 * "province" and the "city" below equal CONTACTS_PROVINCE and CONTACTS_CITY.
	 */
	public static final String PROVINCE ="province";
	public static final String CITY ="city";
}
