/*
 * Configures BaseChooseMemberActivity for choosing members and departments together. The tree
 * comes from ContactsScene, the title is R.string.choose_title, and hasSelf reports true.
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
 * @description：创建消息组选择成员
 */
public class CreatMessageGroupChooseActivity extends BaseChooseMemberActivity {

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
        // Level 0 is the top node and yields the first-level list; deeper nodes yield that
        // department's staff. Unlike MessageChooseActivity, nobody is filtered out here, so
        // existing group members can appear again.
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
