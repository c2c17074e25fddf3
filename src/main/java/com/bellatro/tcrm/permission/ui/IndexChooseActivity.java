/*
 * Configures BaseChooseMemberActivity for members and departments, backed by PermissionScene, with
 * hasSelf reporting true. Its getList adds a third data source, controlled by the inherited
 * mIsShowAllMember flag.
 */
package com.bellatro.tcrm.permission.ui;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.permission.adapter.ChooseMemberAdapter;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;
import com.bellatro.tcrm.permission.scene.PermissionScene;

import java.util.List;

/**
 * @description：首页成员选择界面
 */
public class IndexChooseActivity extends BaseChooseMemberActivity {

    @Override
    protected int getTitleResource() {
        return R.string.choose_title;
    }

    @Override
    protected int getChooseType() {
        return ChooseMemberAdapter.CHOOSE_TYPE_MEMBER_AND_DEPT;
    }

    @Override
    protected List<DepartStaff> getList(Department d) {
        List<DepartStaff> tempList;

        // mIsShowAllMember is checked before the node level. When it is set,
        // queryDepartStaffNoCarePermiss is used for every node, including the level-0 root. Only
        // when it is clear does the usual split between root and department apply.
        if (mIsShowAllMember) {
            tempList = PermissionScene.getInstance(this).queryDepartStaffNoCarePermiss(d);
        } else if (d.nodeLevel == 0) {
            tempList = PermissionScene.getInstance(this).queryFirstListDepartstaff();
        } else {
            tempList = PermissionScene.getInstance(this).queryDepartStaff(d);
        }
        return tempList;
    }

    @Override
    protected PermissionBaseScene getScene() {
        return PermissionScene.getInstance(this);
    }

    @Override
    protected boolean hasSelf() {
        return true;
    }

}
