/*
 * Configures BaseChooseMemberActivity for choosing members and departments, using PermissionScene
 * for both getList and getScene. hasSelf reports true.
 */
package com.bellatro.tcrm.permission.ui;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.permission.adapter.ChooseMemberAdapter;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;
import com.bellatro.tcrm.permission.scene.PermissionScene;

import java.util.List;

public class SalesPerTableChooseActivity extends BaseChooseMemberActivity {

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
        // At the root (level 0) PermissionScene's first-level list is used, and below it the staff
        // of department d. Unlike IndexChooseActivity, there is no mIsShowAllMember branch, so
        // every node follows PermissionScene's usual queries.
        if (d.nodeLevel == 0) {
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
