/*
 * Sends a notice to a set of users through the server. The constructor creates the HTTP proxy.
 * saveNotice sends the account's token and uid from the base scene as plain parameters, with
 * content, subject and user ids packed as JSON under "data". It posts to "notice/save" and wraps
 * the caller's callback in the base scene's default response handler.
 */
package com.bellatro.tcrm.message.scene;

import android.content.Context;

import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心
 *
 */
public class MessageScene extends BaseScene{

    /**
     * Http handler
     */
    private JTHttpProxy mProxy;

    /**
     * Constructor
     *
     * @param ctx
     */
    public MessageScene(Context ctx) {
        super(ctx);
        mProxy = new JTHttpProxy(ctx);
    }

    /**
     * 发送公告
     * @param content  内容
     * @param subject 主题
     * @param userIds 用户id
     */
    public void saveNotice(String content,String subject,String userIds,HttpCallback callback){
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("content", content);
        dataMap.put("subject", subject);
        // userIds is sent on as one string; it is not split or checked here.
        dataMap.put("userIds", userIds);


        params.putJsonData("data",dataMap);

        mProxy.post("notice/save", params, getDefaultHttpResponseHandle(callback));
    }



}
