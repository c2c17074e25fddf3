/*
 * Sets up BaseChooseMemberActivity in CHOOSE_TYPE_ONLY_MEMBER mode, with ContactsScene supplying
 * both the department tree and the search. The title is R.string.choose_title and hasSelf reports
 * false.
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
 * @description：审批选择成员界面
 */
public class ApproveChooseActivity extends BaseChooseMemberActivity {

    @Override
    protected int getTitleResource() {
        return R.string.choose_title;
    }

    @Override
    protected int getChooseType() {
        return ChooseMemberAdapter.CHOOSE_TYPE_ONLY_MEMBER;
    }

    /**
     * Both branches return the ContactsScene list unchanged. Unlike getSearchResult, no entries
     * are dropped here.
     */
    @Override
    protected List<DepartStaff> getList(Department d) {

        List<DepartStaff> tempList;
        // 顶层节点显示首层成员列表
        if (d.nodeLevel == 0) {
            tempList = ContactsScene.getInstance(this).queryFirstListDepartstaff();
        } else {
            tempList = ContactsScene.getInstance(this).queryDepartStaff(d);
        }
        return tempList;
    }

    @Override
    protected List<DepartStaff> getSearchResult(String pinyin) {
        List<DepartStaff> list = ContactsScene.getInstance(this).querySearchDepartstaff(pinyin);

        // Only the search path passes its result through removeSelf. It then returns that same
        // list reference, so the tree lists built by getList never get this step.
        removeSelf(list);

        return list;
    }

    @Override
    protected PermissionBaseScene getScene() {
        return ContactsScene.getInstance(this);
    }

    @Override
    protected boolean hasSelf() {
        return false;
    }
}
