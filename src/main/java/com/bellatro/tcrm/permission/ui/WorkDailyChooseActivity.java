/*
 * A member-and-department picker over PermissionScene that leads into a second step. Once members
 * are chosen, the header button opens DatePickActivity. The intent that activity returns is then
 * extended with the chosen members and departments, and passed to this screen's caller with
 * RESULT_OK.
 */
package com.bellatro.tcrm.permission.ui;

import android.content.Intent;
import android.os.Bundle;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.permission.adapter.ChooseMemberAdapter;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkDailyChooseActivity extends BaseChooseMemberActivity {

    /**
     * Request code for the DatePickActivity step; onActivityResult matches it.
     */
    public static final int REQUEST_CODE_NEXT_DATE = 0;

    @Override
    protected int getTitleResource() {
        return R.string.choose_title;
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
            tempList = PermissionScene.getInstance(this).queryFirstListDepartstaff();
        } else {
            tempList = PermissionScene.getInstance(this).queryDepartStaff(d);
        }
        return tempList;
    }

    /**
     * 改变头部右边文字
     * 
     */
    @Override
    public void changeHeaderRight() {
        // The count covers chosen members only. Picking 3 members and 2 departments shows the
        // next-step label followed by (3).
        setHeaderRightButton(getString(R.string.next_step) + "(" + choosedMemberAdapter.getCount() + ")");
    }

    @Override
    protected PermissionBaseScene getScene() {
        return PermissionScene.getInstance(this);
    }

    @Override
    protected void onHeaderRightClick() {
        // There are three outcomes. With nothing chosen, one toast is shown. With departments but
        // no members, another toast is shown. With any member chosen, the date step opens, whether
        // or not departments were chosen too.
        if (choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size() == 0) {
            ToastUtil.makeText(this, "您还未选择成员！");
        } else if (choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size() != 0) {
            ToastUtil.makeText(this, "您选择的部门没有成员！");
        } else {
            Intent data = new Intent(this, DatePickActivity.class);
            startSlideActivityResult(data, REQUEST_CODE_NEXT_DATE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a non-null data intent decides. DatePickActivity sets
        // such an intent, carrying chooseDate, when it confirms. The caller therefore gets the
        // date and both arrays in one intent.
        if (requestCode == REQUEST_CODE_NEXT_DATE && data != null) {
            data.putParcelableArrayListExtra("extra_member_array", choosedMemberAdapter.getList());
            data.putParcelableArrayListExtra("extra_dept_array", (ArrayList) choosedDepartmentList);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected boolean hasSelf() {
        return true;
    }
}
