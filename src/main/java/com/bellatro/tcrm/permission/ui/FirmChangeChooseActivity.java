/*
 * Configures BaseChooseMemberActivity for picking a single entry (CHOOSE_TYPE_SINGLE) from the
 * ContactsScene tree. The title is the shared choose title and hasSelf reports true.
 */
package com.bellatro.tcrm.permission.ui;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.permission.adapter.ChooseMemberAdapter;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;

import java.util.List;

/**
 * @description：商家变更管理者
 */
public class FirmChangeChooseActivity extends BaseChooseMemberActivity {

    @Override
    protected int getTitleResource() {
        return R.string.choose_title;
    }

    @Override
    protected int getChooseType() {
        return ChooseMemberAdapter.CHOOSE_TYPE_SINGLE;
    }

    @Override
    protected List<DepartStaff> getList(Department d) {
        List<DepartStaff> tempList;

        // The root node at level 0 lists the first-level staff, and any deeper department lists
        // its own staff. No filtering is applied, so the result is exactly what ContactsScene
        // returns for that node.
        if (d.nodeLevel == 0) {
            tempList = ContactsScene.getInstance(this).queryFirstListDepartstaff();
        } else {
            tempList = ContactsScene.getInstance(this).queryDepartStaff(d);
        }
        return tempList;
    }

    @Override
    protected PermissionBaseScene getScene() {
        return ContactsScene.getInstance(this);
    }

    @Override
    protected boolean hasSelf() {
        return true;
    }
}
