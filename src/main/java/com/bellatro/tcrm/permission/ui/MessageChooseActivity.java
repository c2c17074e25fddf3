/*
 * A member-and-department picker over ContactsScene that hides people already in a group. The
 * caller passes their user names in MESSAGE_EXTRA_MEMBER_ARRAY and a flag in
 * MESSAGE_EXTRA_IS_FROM_GROUP. The flag picks the title, and when it is false onCreate calls
 * showChooseExistGroup.
 */
package com.bellatro.tcrm.permission.ui;

import android.os.Bundle;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.permission.adapter.ChooseMemberAdapter;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：消息组选择成员
 */
public class MessageChooseActivity extends BaseChooseMemberActivity {
    public static final String MESSAGE_EXTRA_IS_FROM_GROUP  = "message_extra_is_group";
    public static final String MESSAGE_EXTRA_MEMBER_ARRAY   = "message_extra_member_array";
    /**
     * Scratch list reused by every getList call. It is cleared first, so entries collected for an
     * earlier node are not removed again.
     */
    private List<DepartStaff>  delList                      = new ArrayList<DepartStaff>();
    private boolean            isFromGroup;
    private List<String>       existMembers;                                                 // 群里成员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // existMembers is read before super.onCreate and isFromGroup after it. Anything that runs
        // inside super.onCreate therefore sees the member names, but isFromGroup is still false at
        // that point.
        existMembers = getIntent().getStringArrayListExtra(MESSAGE_EXTRA_MEMBER_ARRAY);
        super.onCreate(savedInstanceState);
        isFromGroup = getIntent().getBooleanExtra(MESSAGE_EXTRA_IS_FROM_GROUP, false);
        if (!isFromGroup) {
            showChooseExistGroup();
        }
    }

    @Override
    protected int getTitleResource() {
        return isFromGroup ? R.string.choose_title : R.string.text_title_message_choose_talk;
    }

    @Override
    protected int getChooseType() {
        return ChooseMemberAdapter.CHOOSE_TYPE_MEMBER_AND_DEPT;
    }

    @Override
    protected List<DepartStaff> getList(Department d) {
        List<DepartStaff> tempList;
        // 顶层节点显示首层成员列表
        if (d.nodeLevel == 0) {
            tempList = ContactsScene.getInstance(this).queryFirstListDepartstaff();
        } else {
            tempList = ContactsScene.getInstance(this).queryDepartStaff(d);
        }
        // Only Member entries whose getEasemobUserName is in existMembers are removed, and they
        // are removed from the scene's list itself; departments and other entries stay. For
        // example, with existMembers [a, b] and a list of Member a, Member c and one department,
        // the result is Member c and the department. If either list is null, the scene's list is
        // returned unfiltered.
        if (tempList != null && existMembers != null) {
            delList.clear();
            for (DepartStaff ds : tempList) {
                if (ds instanceof Member) {
                    if (existMembers.contains(((Member) ds).getEasemobUserName())) {
                        delList.add(ds);
                    }
                }
            }
            tempList.removeAll(delList);
            return tempList;
        }
        return tempList;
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
