package com.bellatro.tcrm.hx.domain;

/**
 * 环信好友（聊天联系人），保存在TcrmHXSDKHelper的内存好友列表中，以环信用户名为键。
 */
public class User {
}
