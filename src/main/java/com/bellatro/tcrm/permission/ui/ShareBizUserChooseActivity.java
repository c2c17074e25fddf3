/*
 * A member-and-department picker over ContactsScene with its own title and a "next step" header
 * button. Pressing that button returns the chosen members and departments to the caller as
 * parcelable array extras with RESULT_OK, and closes the screen. hasSelf reports false.
 */
package com.bellatro.tcrm.permission.ui;

import android.content.Intent;
import android.os.Bundle;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.permission.adapter.ChooseMemberAdapter;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;

import java.util.ArrayList;
import java.util.List;

public class ShareBizUserChooseActivity extends BaseChooseMemberActivity {

    @Override
    protected int getTitleResource() {
        return R.string.choose_share_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderRightButton(R.string.next_step);
    }

    @Override
    protected int getChooseType() {
        return ChooseMemberAdapter.CHOOSE_TYPE_MEMBER_AND_DEPT;
    }

    @Override
    protected List<DepartStaff> getList(Department d) {
        List<DepartStaff> tempList;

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
    protected void onHeaderRightClick() {
        // 隐藏软键盘
        getHelper().hideSoftInput(editSearch);
        // Nothing here checks for an empty choice, so the caller can receive two empty lists. The
        // department list is cast to a raw ArrayList, which throws ClassCastException if
        // choosedDepartmentList is some other List type at runtime.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_member_array", choosedMemberAdapter.getList());
        data.putParcelableArrayListExtra("extra_dept_array", (ArrayList) choosedDepartmentList);

        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    protected boolean hasSelf() {
        return false;
    }

}
