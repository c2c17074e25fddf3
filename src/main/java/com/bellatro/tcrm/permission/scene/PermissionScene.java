/*
 * Reads and rewrites the data-permission flags that the local ORMLite tables keep on departments
 * and members. Every query is scoped to the signed-in account's company id, and member queries
 * also to its uid. Browsing queries return mixed DepartStaff lists, with members first and then
 * child departments, either filtered by the permission column or not, and recursive helpers follow
 * parent_id links to gather whole subtrees. updateDataPermissions parses a JSON payload of
 * department and staff ids, marks the matching rows and their ancestors, and writes them back
 * through the synchronized update methods, which commit or roll back on the base class's shared
 * connection. clearPermission resets those same columns, and the single instance is created lazily
 * on the first getInstance call.
 */
package com.bellatro.tcrm.permission.scene;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values stored in the permission column are NONE_PERM 0, ALL_PERM 1, PART_PERM 2 and NEVER_PERM
 * -1 for rows not yet assigned one. The child-listing queries accept only 0, 1 and 2, so rows
 * still at -1 are hidden from them.
 */
public class PermissionScene extends PermissionBaseScene {

    /**
     * 无权限
     */
    public static final int NONE_PERM = 0;

    /**
     * 有部分权限
     */
    public static final int PART_PERM = 2;

    /**
     * 拥有整个部门的权限
     */
    public static final int ALL_PERM = 1;
    
    /**
     * 未设置数据权限
     */
    public static final int NEVER_PERM = -1;
    
    /**
     * Holds the context from the latest getInstance call. The constructor reads it, and
     * clearDeptPermissions reads it again through Account.getAccount.
     */
    private static Context mContext;

    /** 获取单例实例 */
    public static PermissionScene getInstance(Context context) {
        // Must be stored before SingletonHolder is touched on the next line, because loading that
        // holder runs the private constructor, which hands mContext to the base class. The base is
        // therefore built with the first caller's context only, and later calls just replace the
        // static field.
        mContext = context;
        return SingletonHolder.scene;
    }

    private PermissionScene() {
        super(mContext);
    }

    /**
     * Builds one member query for the current company and uid where either the sortname condition
     * holds, or departmentId is in a sub-query selecting the id column of departments. The
     * sub-query lets a member be found through its department's sort_departname.
     */
    @Override
    public List<DepartStaff> querySearchDepartstaff(String key){
        List<Member> members = null;
        List<DepartStaff> dslist = new ArrayList<DepartStaff>();
        QueryBuilder<Department, String> builderDepart = departmentDao.queryBuilder();
        QueryBuilder<Member, String> builder = memberDao.queryBuilder();
        try {
            QueryBuilder<Member, String> builderMember = builder;
            Where<Member,String> memberWhere = builderMember.where();
            // Within the current account's company and uid, a member matches if its sort name
            // contains the key and it has whole-department permission.
            builderDepart.selectColumns("id");
            // The key is wrapped in % on both sides, so any % or _ it contains also acts as a
            // wildcard. An empty key matches every sortname.
            memberWhere.and(memberWhere.eq("company_id", new SelectArg(mAccount.getCompanyId())),
                    memberWhere.eq("uid", new SelectArg(mAccount.getUid())),
                    memberWhere.or(memberWhere.and(memberWhere.like("sortname", "%"+key+"%"),
                                    memberWhere.eq("permission", ALL_PERM)),
                            memberWhere.in("departmentId", builderDepart)));
            // The department conditions are added after the sub-query builder was passed to in().
            // ORMLite renders the sub-query when the member query is prepared at query(), so
            // sort_departname like key and permission 1 or 2 still apply.
            Where<Department,String> departWhere = builderDepart.where();
            departWhere.and(departWhere.like("sort_departname", "%"+key+"%"), 
                departWhere.eq("permission", ALL_PERM).or().eq("permission", PART_PERM));
            // The department conditions are ORed with the member ones through a sub-query on the
            // member's department, so a member can also be found through its department's name.
            // Results are always Member rows.
            QueryBuilder<Member, String> joinBuilder = builderMember;
            // Each returned member is added to the result as a DepartStaff, and its department
            // object is refreshed so its other columns are read from the department table. On
            // SQLException, whatever was added before the failure is returned, possibly nothing.
            members = joinBuilder.query();
            if (null != members) {
                dslist.addAll(members);
                for (Member member : members) {
                    departmentDao.refresh(member.getDepart());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(null == members ){
            members = new ArrayList<Member>();
        }
        return dslist;
    }
    /**
     * Collects every member of the current company and uid whose permission is ALL_PERM. It
     * returns an empty list instead of null when the query fails.
     */
    public List<Member> queryAllPermMembers(){
        List<Member> members = null;
        QueryBuilder<Member, String> builderMember = memberDao.queryBuilder();
        try {
            builderMember.where().eq("company_id", new SelectArg(mAccount.getCompanyId()))
                    .and().eq("uid", new SelectArg(mAccount.getUid()))
                    .and().eq("permission", ALL_PERM);
            members = builderMember.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(null == members ){
            members = new ArrayList<Member>();
        }
        return members;
    }
    
    /**
     * Collects the id field of each member from queryAllPermMembers, in query order. The list is
     * empty when there are none or the query failed.
     */
    public List<String> getAllPermissionMemberUids(){
    	List<String> uids = new ArrayList<>();
    	List<Member> allPermMembers = queryAllPermMembers();
    	for (Member m : allPermMembers) {
			uids.add(m.id);
		}
    	return uids;
    }
    
    /**
     * 查询拥有权限的部门以及员工
     * 
     * @return
     */
    @Override
    public List<DepartStaff> queryFirstListDepartstaff() {
        // Builds the top-level entries. First come members of the current company and uid flagged
        // is_root, with their departments refreshed. Then come departments of the company flagged
        // is_root; the department query has no uid filter. Each department's member_count is
        // replaced by the permission count SharePref stores under its id. A failure in either
        // query skips only that part.
        List<DepartStaff> departStaffs = new ArrayList<DepartStaff>();
        // 根员工
        List<Member> members = new ArrayList<>();
        QueryBuilder<Member, String> builder2 = memberDao.queryBuilder();
        try {
            builder2.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("uid", mAccount.getUid())
                    .and().eq("is_root", true);
            members = builder2.query();
            if (null != members && members.size() > 0) {
                for(Member m : members){
                    departmentDao.refresh(m.getDepart());
                }
                departStaffs.addAll(members);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 查询已登陆的账号的根部门(可能存在不止一个根部门的情况)
        List<Department> departs = new ArrayList<>();
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            builder.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("is_root", true);
            departs = builder.query();
            if (null != departs && departs.size() > 0) {
                for(Department dept : departs){
                    dept.member_count = SharePref.getPermMemberCount(dept.id);
                }
                departStaffs.addAll(departs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return departStaffs;
    }

    @Override
    public List<DepartStaff> queryDepartStaff(Department depart) {
        // Lists the children of depart for permission-filtered browsing: first its members with
        // ALL_PERM, then its direct child departments whose permission is 0, 1 or 2. Each
        // department's member_count comes from SharePref's permission count. depart itself is not
        // included, and depart.id must be set.
        List<DepartStaff> departStaffs = new ArrayList<DepartStaff>();
        // 部门下有权限的员工
        List<Member> members = new ArrayList<>();
        QueryBuilder<Member, String> builder2 = memberDao.queryBuilder();
        try {
            builder2.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("uid", mAccount.getUid())
                    .and().eq("departmentId", depart.id)
                    .and().eq("permission", ALL_PERM);
            members = builder2.query();
            if (null != members && members.size() > 0) {
                departStaffs.addAll(members);
                for(Member m : members){
                    departmentDao.refresh(m.getDepart());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        // 有权限的直接子部门
        List<Department> departs = new ArrayList<>();
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            Where<Department,String> where1 = builder.where();
            
            // Nests the conditions as (company_id and parent_id) and (permission 0 or 1 or 2),
            // which leaves out NEVER_PERM rows. The same clause shape is repeated in the recursive
            // and single-level child lookups below.
            where1.and(where1.and(where1.eq("company_id", mAccount.getCompanyId()), 
                            where1.eq("parent_id", depart.id)), 
                    where1.or(where1.eq("permission", ALL_PERM), 
                            where1.eq("permission", PART_PERM), 
                            where1.eq("permission", NONE_PERM)));
            
            PreparedQuery<Department> prepareC = builder.prepare();
            departs = departmentDao.query(prepareC);
            if (null != departs && departs.size() > 0) {
            	for(Department dept : departs){
                    dept.member_count = SharePref.getPermMemberCount(dept.id);
                }
                departStaffs.addAll(departs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return departStaffs;
    }

    /**
     * 获取所有的部门或者员工,不去理会他的权限(0:员工无权限；1:拥有整个部门权限; 2:拥有部分权限; -1:不存在数据权限)
     * @param depart
     * @return
     */
    public List<DepartStaff> queryDepartStaffNoCarePermiss(Department depart) {
        // Same shape as queryDepartStaff, but with no permission condition on members or child
        // departments. member_count comes from SharePref's all-member count, so every member and
        // every direct child is listed.
        List<DepartStaff> departStaffs = new ArrayList<>();
        // 部门下的员工
        List<Member> members = new ArrayList<>();
        QueryBuilder<Member, String> builder2 = memberDao.queryBuilder();
        try {
            builder2.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("uid", mAccount.getUid())
                    .and().eq("departmentId", depart.id);
            members = builder2.query();
            if (null != members && members.size() > 0) {
                departStaffs.addAll(members);
                for(Member m : members){
                    departmentDao.refresh(m.getDepart());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 直接子部门
        List<Department> departs = new ArrayList<>();
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            Where<Department,String> where1 = builder.where();
            where1.eq("company_id", mAccount.getCompanyId()).and()
                  .eq("parent_id", depart.id);
            PreparedQuery<Department> prepareC = builder.prepare();
            departs = departmentDao.query(prepareC);
            if (null != departs && departs.size() > 0) {
                for(Department dept : departs){
                    dept.member_count = SharePref.getAllMemberCount(dept.id);
                }
                departStaffs.addAll(departs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return departStaffs;
    }
    /**
     * 获取一个部门及其所有子部门(0:员工无权限；1:拥有整个部门权限; 2:拥有部分权限; -1:不存在数据权限)下面所有的员工
     * @param depart
     * @return
     */
    @Override
    public HashMap<Department, List<Member>> getAllContainsMemberNoCarePermiss(Department depart) {
        // Fills the map depth-first from depart downward. Departments with no members get no key,
        // and lookups on the map depend on Department's equals and hashCode.
        HashMap<Department, List<Member>> mapMembers = new HashMap<>();
        queryMemberByDepartNoCarePermiss(mapMembers, depart);
        return mapMembers;
    }

    /**
     * Records depart's members for the current company and uid, then recurses into each direct
     * child in the same company. The recursion ends where a department has no children, so it
     * relies on parent_id links never leading back to an ancestor. A failing member query still
     * lets the child walk run, and the reverse also holds.
     */
    private void queryMemberByDepartNoCarePermiss(HashMap<Department, List<Member>> mapMembers, Department depart) {
        QueryBuilder<Member, String> builder = memberDao.queryBuilder();
        // 部门下的员工
        try {
            builder.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("uid", mAccount.getUid())
                    .and().eq("departmentId", depart.id);
            List<Member> tmpMembers = builder.query();
            if (null != tmpMembers && tmpMembers.size() > 0) {
                for(Member m : tmpMembers){
                    departmentDao.refresh(m.getDepart());
                }
                mapMembers.put(depart, tmpMembers);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 递归查询子部门
        QueryBuilder<Department, String> builder1 = departmentDao.queryBuilder();
        try {
            Where<Department,String> where1 = builder1.where();
            
            where1.eq("company_id", mAccount.getCompanyId()).and()
                    .eq("parent_id", depart.id);
            
            PreparedQuery<Department> prepareC = builder1.prepare();
            List<Department> departs = departmentDao.query(prepareC);
            if (null != departs && departs.size() > 0) {
                for (Department dept : departs) {
                    queryMemberByDepartNoCarePermiss(mapMembers, dept);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一个部门及其所有子部门下面所有的员工
     * @param depart
     * @return
     */
    @Override
    public HashMap<Department, List<Member>> getAllContainsMember(Department depart) {
        // This is the permission-filtered counterpart. Only ALL_PERM members are recorded, and the
        // walk descends only into children with permission 0, 1 or 2.
        HashMap<Department, List<Member>> mapMembers = new HashMap<>();
        queryMemberByDepart(mapMembers, depart);
        return mapMembers;
    }

    /**
     * Example: in a chain A > B > C where B is NEVER_PERM, only A's members can be collected. C is
     * never queried, because B is not returned as a child of A, even if C's members are ALL_PERM.
     */
    private void queryMemberByDepart(HashMap<Department, List<Member>> mapMembers, Department depart) {
        QueryBuilder<Member, String> builder = memberDao.queryBuilder();
        // 部门下有权限的员工
        try {
            builder.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("uid", mAccount.getUid())
                    .and().eq("departmentId", depart.id)
                    .and().eq("permission", ALL_PERM);
            List<Member> tmpMembers = builder.query();
            if (null != tmpMembers && tmpMembers.size() > 0) {
                for(Member m : tmpMembers){
                    departmentDao.refresh(m.getDepart());
                }
                mapMembers.put(depart, tmpMembers);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 递归查询有权限的子部门
        QueryBuilder<Department, String> builder1 = departmentDao.queryBuilder();
        try {
            Where<Department,String> where1 = builder1.where();
            
            where1.and(where1.and(where1.eq("company_id", mAccount.getCompanyId()), 
                    where1.eq("parent_id", depart.id)), 
            where1.or(where1.eq("permission", ALL_PERM), 
                    where1.eq("permission", PART_PERM), 
                    where1.eq("permission", NONE_PERM)));
            
            PreparedQuery<Department> prepareC = builder1.prepare();
            List<Department> departs = departmentDao.query(prepareC);
            if (null != departs && departs.size() > 0) {
                for (Department dept : departs) {
                    queryMemberByDepart(mapMembers, dept);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取一个部门下面的所有子部门(不考虑权限)
     * @param depart
     */
    @Override
    public List<Department> getAllLowDepartsNoCarePermiss(Department depart) {
        // Returns all descendants of depart without permission filtering; depart itself is
        // excluded. The result is empty when depart has no children or the first query fails.
        List<Department> departs = new ArrayList<Department>();
        queryJuniorDepartByDepartNoCarePermiss(departs, depart);
        return departs;
    }
    
    /**
     * Each level's children are added together before any of their own children. So for A with
     * children B and C, where B has child D, the list reads B, C, D.
     */
    private void queryJuniorDepartByDepartNoCarePermiss(List<Department> departs, Department depart) {
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            Where<Department,String> where1 = builder.where();
            
            where1.eq("company_id", mAccount.getCompanyId()).and()
                  .eq("parent_id", depart.id);
            
            PreparedQuery<Department> prepareC = builder.prepare();
            List<Department> departments = departmentDao.query(prepareC);
            if (null != departments && departments.size() > 0) {
                departs.addAll(departments);
                for (Department dept : departments) {
                    queryJuniorDepartByDepartNoCarePermiss(departs, dept);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取一个部门的所有子部门
     * @param departs
     * @param depart
     */
    private void queryJuniorDepartByDepart(List<Department> departs, Department depart) {
        // Same walk as queryJuniorDepartByDepartNoCarePermiss, but only children with permission
        // 0, 1 or 2 are added or descended into. A NEVER_PERM department therefore cuts off its
        // whole subtree.
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            Where<Department,String> where1 = builder.where();
            
            where1.and(where1.and(where1.eq("company_id", mAccount.getCompanyId()), 
                               where1.eq("parent_id", depart.id)), 
                            where1.or(where1.eq("permission", ALL_PERM), 
                               where1.eq("permission", PART_PERM), 
                               where1.eq("permission", NONE_PERM)));
            PreparedQuery<Department> prepareC = builder.prepare();
            List<Department> departments = departmentDao.query(prepareC);
            if (null != departments && departments.size() > 0) {
                departs.addAll(departments);
                for (Department dept : departments) {
                    queryJuniorDepartByDepart(departs, dept);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取一个部门下面的所有子部门
     * @param depart
     */
    @Override
    public List<Department> getAllLowDeparts(Department depart) {
        // The result is empty when depart has no qualifying children or the first query throws.
        List<Department> departs = new ArrayList<Department>();
        queryJuniorDepartByDepart(departs, depart);
        return departs;
    }
    
    /**
     * 获取一个部门的直接子部门
     * @param depart
     */
    @Override
    public List<Department> getNextLowDeparts(Department depart) {
        // Covers one level only: direct children of depart in the current company with permission
        // 0, 1 or 2. It returns an empty list rather than null on failure.
        List<Department> departments = null;
        QueryBuilder<Department, String> builder1 = departmentDao.queryBuilder();
        try {
            Where<Department,String> where1 = builder1.where();
            
            where1.and(where1.and(where1.eq("company_id", mAccount.getCompanyId()), 
                            where1.eq("parent_id", depart.id)), 
                    where1.or(where1.eq("permission", ALL_PERM), 
                            where1.eq("permission", PART_PERM), 
                            where1.eq("permission", NONE_PERM)));
            
            PreparedQuery<Department> prepareC = builder1.prepare();
            departments = departmentDao.query(prepareC);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (null == departments) {
            departments = new ArrayList<Department>();
        }
        return departments;
    }
    /**
     * 查询拥有数据权限的部门,用于更新本地数据权限
     * @param departIds
     * @return
     */
    private List<Department> queryAllPermissionedDepart(String[] departIds) {
        // Finds departments of the current company whose id is in departIds; unlike the member
        // lookup, there is no uid condition. Ids with no local row are simply absent from the
        // result.
        List<Department> departments = null;
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            builder.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().in("id", departIds);
            departments = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (null == departments) {
            departments = new ArrayList<Department>();
        }
        return departments;
    }
    /**
     * 查询拥有数据权限的员工
     * @param staffIds
     * @return
     */
    private List<Member> queryAllPermissionedMember(String[] staffIds) {
        // Finds members of the current company and uid whose id is in staffIds. The list is empty
        // when none match or the query fails.
        List<Member> members = null;
        QueryBuilder<Member, String> builder = memberDao.queryBuilder();
        try {
            builder.where()
                    .eq("company_id", mAccount.getCompanyId())
                    .and().eq("uid",mAccount.getUid())
                    .and().in("id", staffIds);
            members = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (null == members) {
            members = new ArrayList<Member>();
        }
        return members;
    }
    /**
     * 更新数据权限（权限只对员工生效 0:无权限员工; 1:拥有整个部门员工权限; 2:拥有部分部门权限）
     * @param permissions 拥有权限的数据
     */
    public void updateDataPermissions(String permissions){
        // Both parsers read the same JSON text; see getDeptPerIds for the expected shape.
        String[] deptStr = getDeptPerIds(permissions);
        String[] staffStr = getStaffPerIds(permissions);
        List<Department> departments = new ArrayList<Department>();
        List<Member> members = new ArrayList<Member>();
        if(deptStr.length > 0){
            departments.addAll(queryAllPermissionedDepart(deptStr));
        }
        if(staffStr.length > 0){
            members.addAll(queryAllPermissionedMember(staffStr));
        }
        // The first pass goes over the listed staff. Each gets ALL_PERM and is saved at once, and
        // a member whose department has nodeLevel 0 also becomes is_root. That department, unless
        // already listed, is appended with PART_PERM, so a department reached only through its
        // staff is marked partial rather than whole.
        int i;
        // Example: with dept ["D1"] and userIds ["S1"], where S1 sits in unlisted D2, S1 becomes
        // ALL_PERM and D2 is appended as PART_PERM. The next loop then turns D1 and all its staff
        // to ALL_PERM, while D2 keeps PART_PERM.
        for(i = 0; i < members.size(); i++){
            members.get(i).permission = ALL_PERM;
            Department department = queryDepartmentById(members.get(i).getOfficeId());
            if(null != department && department.nodeLevel == 0){
                members.get(i).is_root = true;
            }
            updateStaffs(members.get(i));
            if(null != department && !containsDepart(departments,department)){
                department.permission = PART_PERM;
                departments.add(department);
            }
        }
        // The second pass includes the departments appended above. Any department not marked
        // PART_PERM becomes ALL_PERM, and all its staff are bulk-updated, with is_root also set
        // when the department is level 0. A department below level 0 with no listed ancestor is
        // then flagged is_root, so queryFirstListDepartstaff lists it.
        for(i = 0; i < departments.size(); i++){
            if(departments.get(i).permission != PART_PERM){
                departments.get(i).permission = ALL_PERM;
                if(departments.get(i).nodeLevel == 0){
                    updateStaffsRoot(departments.get(i).id);
                } else {
                    updateStaffsPermission(departments.get(i).id);
                }
            }
            if(!hasParentDepartment(departments,departments.get(i)) && departments.get(i).nodeLevel != 0){
                departments.get(i).is_root = true;
            }
        }
        // Department changes are written in one transaction only after both passes. Member changes
        // were already committed row by row or in bulk above, so a failure here rolls back the
        // departments while the members stay updated.
        updateDepartments(departments);
    }
    /**
     * 判断部门的上级部门是否在列表中，途中不在列表中的上级部门置为无权限
     * @param departs 部门
     */
    private boolean hasParentDepartment(List<Department> departs, Department depart){
        // Walks up through queyParentDepartment until it reaches a level-0 parent, a missing
        // parent, or an ancestor in departs. Each unlisted ancestor passed on the way is set to
        // NONE_PERM and saved at once, which keeps it visible to the 0/1/2 child filters. Example:
        // C at level 2 is listed, its parent B at level 1 is not, and B's parent A is level 0. B
        // becomes NONE_PERM, the walk stops at A, false is returned, and C gets is_root.
        boolean ret = false;
        if(depart.nodeLevel != 0){
            Department parent = queyParentDepartment(depart);
            if(null != parent && parent.nodeLevel != 0){
                if(containsDepart(departs, parent)){
                    ret = true;
                } else {
                    parent.permission = NONE_PERM;
                    updateDepartment(parent);
                    ret = hasParentDepartment(departs, parent);
                }
            }
        }
        return ret;
    }
    
    /**
     * Linear scan using Department.equals. Whether two separately loaded objects for the same row
     * match depends on that method.
     */
    private boolean containsDepart(List<Department> departs, Department depart){
        boolean ret = false;
        for(int i = 0; i < departs.size(); i++){
            if(departs.get(i).equals(depart)){
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    
    /**
     * 更新部门
     * @param departments 部门
     * @return int
     */
    public synchronized int updateDepartments(List<Department> departments){
        // Runs every update on the shared connection with auto-commit off and commits once at the
        // end. On SQLException all updates are rolled back and 0 is returned. Otherwise the value
        // is the row count of the last update only, so an empty list also yields 0.
        int count = 0;
        try {
            departmentDao.setAutoCommit(mConnection, false);
            for(int i = 0; i < departments.size(); i++){
                count = departmentDao.update(departments.get(i));
            }
            departmentDao.commit(mConnection);
        } catch (SQLException e) {
            count = 0;
            try {
                departmentDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 更新部门
     * @param department 部门
     * @return int
     */
    public synchronized int updateDepartment(Department department) {
        // Single-row version of updateDepartments: it commits on success and rolls back and
        // returns 0 on SQLException. hasParentDepartment calls it for each ancestor it downgrades.
        int count = 0;
        try {
            departmentDao.setAutoCommit(mConnection, false);
            count = departmentDao.update(department);
            departmentDao.commit(mConnection);
        } catch (SQLException e) {
            count = 0;
            try {
                departmentDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 更新员工
     * @param member 员工
     * @return int
     */
    public synchronized int updateStaffs(Member member) {
        // Saves one member row in its own transaction. updateDataPermissions calls it once per
        // listed member, so each member is committed separately.
        int count = 0;
        try {
            memberDao.setAutoCommit(mConnection, false);
            count = memberDao.update(member );
            memberDao.commit(mConnection);
        } catch (SQLException e) {
            count = 0;
            try {
                memberDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

        }
        return count;
    }
    
    /**
     * 更新某部门下的员工权限
     * @param departId 部门id
     */
    synchronized public void updateStaffsPermission(String departId) {
        // Issues one UPDATE that sets permission to ALL_PERM on every member of departId for the
        // current company and uid. A failure is only printed, so callers cannot tell whether any
        // rows changed.
        UpdateBuilder<Member, String> builder = memberDao.updateBuilder();
        try {
            builder.where().eq("company_id", mAccount.getCompanyId()).and()
                   .eq("uid", mAccount.getUid()).and()
                   .eq("departmentId", departId);
            builder.updateColumnValue("permission", ALL_PERM);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新根部门下员工的根员工标示位
     * @param departId 根部门
     */
    synchronized public void updateStaffsRoot(String departId) {
        // Uses the same filter as updateStaffsPermission, and both columns are set in one
        // statement.
        UpdateBuilder<Member, String> builder = memberDao.updateBuilder();
        try {
            builder.where().eq("company_id", mAccount.getCompanyId()).and()
                   .eq("uid", mAccount.getUid()).and()
                   .eq("departmentId", departId);
            // is_root makes these staff top-level entries.
            builder.updateColumnValue("permission", ALL_PERM);
            builder.updateColumnValue("is_root", true);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置数据库中部门的全部数据权限
     */
    public void clearDeptPermissions() {
        // Resets is_root to false and permission to NEVER_PERM on every department of the company
        // whose permission is 0, 1 or 2; rows already at NEVER_PERM are left alone. The company id
        // comes from Account.getAccount with the static context, not from mAccount.
        UpdateBuilder<Department,String> builder = departmentDao.updateBuilder();
        try {
            departmentDao.setAutoCommit(mConnection, false);
            Where<Department,String> where = builder.where();
            where.and(where.eq("company_id", Account.getAccount(mContext).getCompanyId()), 
                            where.or(where.eq("permission", ALL_PERM), 
                                    where.eq("permission", NONE_PERM), 
                                    where.eq("permission", PART_PERM)));
            builder.updateColumnValue("is_root", false);
            builder.updateColumnValue("permission", NEVER_PERM);
            
            PreparedUpdate<Department> prepareU = builder.prepare();
            departmentDao.update(prepareU);
            departmentDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                departmentDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d("kami", "update DepartmentDao rollBack fails");
            }
            e.printStackTrace();
        }
    }
    /**
     * 重置数据库中员工的全部数据权限
     */
    public void clearStaffPermissions() {
        // Only members at ALL_PERM are reset, since that is the only member value
        // updateDataPermissions writes. Members holding NONE_PERM or PART_PERM keep them.
        UpdateBuilder<Member,String> builder = memberDao.updateBuilder();
        try {
            memberDao.setAutoCommit(mConnection, false);
            builder.where().eq("company_id", mAccount.getCompanyId()).and()
                    .eq("uid", mAccount.getUid()).and()
                    .eq("permission", ALL_PERM);
            builder.updateColumnValue("is_root", false);
            builder.updateColumnValue("permission", NEVER_PERM);
            PreparedUpdate<Member> prepareU = builder.prepare();
            memberDao.update(prepareU);
            memberDao.commit(mConnection);
        } catch (SQLException e) {
            try {
            	memberDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d("kami", "update DepartmentDao rollBack fails");
            }
            e.printStackTrace();
        }
    }

    /**
     * Departments are reset first, then members. Each reset runs in its own transaction, so a
     * failure in one does not undo the other.
     */
    public void clearPermission(){
        clearDeptPermissions();
        clearStaffPermissions();
    }
    /**
     * 有权限的部门Ids
     * @param dataPermission
     * @return
     *
     * 	   {
            "userIds" : [
                            "staffId"
                        ],
            "dept" : [
                        "deptId"
                     ]
          }
     */
    public String[] getDeptPerIds(String dataPermission){
        // Reads the dept array, and a missing or non-array value gives an empty result. Each
        // element must be a JSON string, or the cast throws ClassCastException, which is not
        // caught here. Malformed JSON text makes the method return null.
        String[] departs = null;
        try {
            JSONObject perObj = new JSONObject(dataPermission);
            JSONArray depts = perObj.optJSONArray("dept");
            if (null == depts) {
                depts = new JSONArray();
            }
            departs = new String[depts.length()];
            for(int i = 0; i < depts.length(); i++){
                departs[i] = (String)depts.get(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return departs;
    }
    /**
     * 有权限的员工Ids
     * @param dataPermission
     * @return
     *
     * {
        "userIds" : [
                        "staffId"
                    ],
        "dept" : [
                    "deptId"
                 ]
      }
     */
    public String[] getStaffPerIds(String dataPermission){
        // Applies the same parsing as getDeptPerIds to the userIds key, with the same null result
        // on malformed JSON.
        String[] staffs = null;
        try {
            JSONObject perObj = new JSONObject(dataPermission);
            JSONArray stafs = perObj.optJSONArray("userIds");
            if (null == stafs) {
                stafs = new JSONArray();
            }
            staffs = new String[stafs.length()];
            for(int i = 0; i < stafs.length(); i++){
                staffs[i] = (String)stafs.get(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return staffs;
    }
    
    /**
     * 通过id查询成员
     * 
     * @param id
     * @return
     */
    public Member getMemberById(String id) {
        // Looks up by primary key without the company or uid filters used elsewhere. It returns
        // null when no row has that id or the query throws.
        Member member = null;

        try {
            member = memberDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return member;
    }

    /**
     * Initialization-on-demand holder: scene is created when this class is first loaded, which
     * happens inside getInstance after mContext is set. Class loading also ensures that creation
     * runs once, even under concurrent calls.
     */
    private static class SingletonHolder { public static PermissionScene scene = new PermissionScene();}
}
