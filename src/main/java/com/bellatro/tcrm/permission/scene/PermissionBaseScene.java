/*
 * Gives scene classes shared database access to departments and members, scoped to the logged-in
 * account's company, and declares the tree and search queries that subclasses must supply. The
 * constructor runs init, which fetches the helper and both DAOs, and every query method here
 * depends on that having worked. Each concrete query filters on the company id from mAccount and
 * takes the first matching row. SQL errors are printed and swallowed, not thrown.
 */
package com.bellatro.tcrm.permission.scene;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：权限基本类
 */
public abstract class PermissionBaseScene extends BaseScene {

    /**
     * Obtained from getDbHelper with the context handed to super, and used here to look up both
     * DAOs.
     */
    protected DatabaseHelper mHelper;

    protected Dao<Department, String> departmentDao;
    protected Dao<Member, String> memberDao;

    public PermissionBaseScene(Context ctx) {
        super(ctx);
        // init reads mContext, so it has to run after super(ctx).
        init();
    }

    private void init() {
        mHelper = getDbHelper(mContext);
        // If getDAO throws, the stack trace is printed and the DAO fields stay null; the query
        // methods call departmentDao.queryBuilder without a null check.
        try {
            departmentDao = mHelper.getDAO(Department.class);
            memberDao = mHelper.getDAO(Member.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取根部门，查询不到时返回新建的空部门
     */
    public Department queryRootDepartment() {
        Department depart = null;
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            // The root is the row at node_level 0 for the current company; if several rows match,
            // whichever one queryForFirst returns wins.
            builder.where().eq("company_id", mAccount.getCompanyId()).and().eq("node_level", 0);
            depart = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This method never returns null: a missing root or a failed query yields a newly
        // constructed Department with default fields.
        if (depart == null)
            depart = new Department();
        return depart;
    }

    /**
     * 查询父部门
     */
    public Department queyParentDepartment(Department depart) {
        Department department = null;
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            // depart must be non-null because its parentId is read directly; no match or an SQL
            // error returns null, unlike queryRootDepartment.
            builder.where().eq("company_id", mAccount.getCompanyId()).and().eq("id", depart.parentId);
            department = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return department;
    }

    /**
     * 通过id查询部门
     */
    public Department queryDepartmentById(String id) {
        Department department = null;
        QueryBuilder<Department, String> builder = departmentDao.queryBuilder();
        try {
            // Matching on both company id and id keeps an id that belongs to another company from
            // resolving; no match or an error returns null.
            builder.where().eq("company_id", mAccount.getCompanyId()).and().eq("id", id);
            department = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return department;
    }

    /**
     * 通过具有查看名单的权限，去查询所有的下级部门以及下级部门员工,和查询登录员工的下级部门以及下级部门员工
     */
    public abstract HashMap<Department, List<Member>> getAllContainsMember(Department depart);

    /**
     * 通过不具有查看名单的权限，去查询所有的下级部门以及下级部门员工
     */
    public abstract HashMap<Department, List<Member>> getAllContainsMemberNoCarePermiss(Department depart);

    /**
     * 获取登录人员某一部门下的所有下级部门
     */
    public abstract List<Department> getNextLowDeparts(Department depart);

    /**
     * 查询加载第一层公司数据
     */
    public abstract List<DepartStaff> queryFirstListDepartstaff();

    /**
     * 部门员工通讯录搜索
     */
    public abstract List<DepartStaff> querySearchDepartstaff(String keyword);

    /**
     * 按层级进行查询,和员工查询
     */
    public abstract List<DepartStaff> queryDepartStaff(Department depart);

    /**
     * 获取某一部门下的所有下级部门
     */
    public abstract List<Department> getAllLowDeparts(Department depart);

    /**
     * 获取某一部门下的所有下级部门
     */
    public abstract List<Department> getAllLowDepartsNoCarePermiss(Department depart);
}
