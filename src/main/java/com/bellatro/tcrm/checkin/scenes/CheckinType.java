/*
 * Serializable so a chosen type can travel in an Intent extra, which CheckinActivity reads with
 * getSerializableExtra("type").
 */
package com.bellatro.tcrm.checkin.scenes;

import java.io.Serializable;

/**
 * 签到类型，由 checkIn/typeList 返回，按字段名解析
 */
public class CheckinType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;// 签到类型id
    private String name;// 签到类型名称

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
