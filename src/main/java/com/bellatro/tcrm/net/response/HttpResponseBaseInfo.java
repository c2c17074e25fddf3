/*
 * Holds the common parts of a server reply: HTTP status, headers, error list and the server's
 * return code. Success is derived from the status and return code together. Each error entry
 * carries a message id that getMessage turns into user-facing text through RESPONSE_MAP, falling
 * back to the raw id when no entry exists.
 */
package com.bellatro.tcrm.net.response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class HttpResponseBaseInfo {

    protected int statusCode;
    protected Header[] headers;
    protected List<Error> errors;
    protected int retCode;
    /**
     * Derived value, true only when statusCode is 200 and retCode is 1. Both setters recompute it,
     * so they may be called in any order. For example, setRetCode(1) while statusCode is still 0
     * gives false, and a following setStatusCode(200) gives true. A direct setSuccess call holds
     * only until the next of those setters runs.
     */
    protected boolean success;

    /**
     * Client-side error keys that have texts in RESPONSE_MAP alongside the server's ids.
     */
    public static final String CLIENT_CUSTOM_CANT_FIND_KEY = "client.custom.can't.find.key";
    public static final String CLIENT_CUSTOM_ERROR_BORKEN_NET = "client.custom.borken.net";
    public static final String CLIENT_CUSTOM_ERROR_SLOW_NETWORK = "client.custom.slow.network";
    public static final String CLIENT_CUSTOM_ERROR_SERVER_CRASH = "client.custom.server.crash";
    public static final String CLIENT_CUSTOM_ERROR_NOT_SUPPORT_UTF_8 = "client.custom.not.support.UTF_8";


    //用户token无效异常Id
    public static final String CLIENT_ERROR_USER_TOKEN_INVALID = "user.token.invalid";

    
    /**
     * Maps an error id, as held in Error.message, to the text shown to the user. Several ids share
     * one text; for example, the different login and company errors yield the same
     * username-or-password text. HashMap accepts the null key, so an error with no message still
     * maps to a text.
     */
    public static final Map<String, String> RESPONSE_MAP;

    static {
        RESPONSE_MAP = new HashMap<String, String>();
        RESPONSE_MAP.put(null, "键值为null");
        RESPONSE_MAP.put(CLIENT_CUSTOM_CANT_FIND_KEY, "没找到当前键");
        RESPONSE_MAP.put(CLIENT_CUSTOM_ERROR_BORKEN_NET, "您当前没有网络，请检查后重试");
        RESPONSE_MAP.put(CLIENT_CUSTOM_ERROR_SLOW_NETWORK, "网速似乎不给力哟...");
        RESPONSE_MAP.put(CLIENT_CUSTOM_ERROR_SERVER_CRASH, "您当前没有网络，请检查后重试");
        RESPONSE_MAP.put(CLIENT_CUSTOM_ERROR_NOT_SUPPORT_UTF_8, "对不起，本机似乎不支持UTF-8格式解码");
        // 登录异常Id
        RESPONSE_MAP.put("login.loginVO.isnull", "登录参数错误");
        RESPONSE_MAP.put("login.configuration.bizState.null", "用户名或密码错误");
        // 用户名或密码错误 以供参考
        RESPONSE_MAP.put("user.is.error", "用户名或密码错误");
        // 用户没有登录app的权限
        RESPONSE_MAP.put("user.cant.login", "您无需登录APP");
        // 用户被禁用异常Id
        RESPONSE_MAP.put("user.is.disabled", "该账户已被禁用，请联系公司管理员");
        // 用户token无效异常Id
        RESPONSE_MAP.put("user.token.invalid", "用户token无效");
        //用户名或密码错误
        RESPONSE_MAP.put("user.password.or.account.error", "用户名或密码错误");
        //用户所在公司未通过审核
        RESPONSE_MAP.put("company.error", "用户名或密码错误");
        //公司未到vip有效时间
        RESPONSE_MAP.put("company.isnot.vip", "不在公司的vip有效时间内");
        //用户账号已过期
        RESPONSE_MAP.put("user.is.outof.time", "您的账号已过期，请及时续费");
        //注册账号已存在 
        RESPONSE_MAP.put("register.account.exist", "此账号已存在");
        //账号获取验证码次数超上限
        RESPONSE_MAP.put("register.obtain.verifycode.outnumber", "获取验证码次数超上限");
        //手机格式不正确 
        RESPONSE_MAP.put("register.mobile.format.incorrect", "手机格式不正确");
        //注册redis验证码已过期或者不存在 
        RESPONSE_MAP.put("register.redis.verifycode.not.exist", "验证码错误");
        //注册验证码不一致
        RESPONSE_MAP.put("register.confirm.verifycode.incorrect", "验证码错误");
        
        // 您今天已经写过日报
        RESPONSE_MAP.put("workdaily.is.exist", "你今天已经写过日报了");
        // 客户名已存在
        RESPONSE_MAP.put("companyName repeat", "客户名已存在，请选择已有客户");
    }

    /**
     * @return statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode 要设置的 statusCode
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        setSuccess(statusCode == 200 && retCode == 1);
    }

    /**
     * @return headers
     */
    public Header[] getHeaders() {
        return headers;
    }

    /**
     * @param headers 要设置的 headers
     */
    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    /**
     * @return errors
     */
    public List<Error> getErrors() {
        return errors;
    }

    /**
     * @param errors 要设置的 errors
     */
    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }

    /**
     * @return retCode
     */
    public int getRetCode() {
        return retCode;
    }

    /**
     * @param retCode 要设置的 retCode
     */
    public void setRetCode(int retCode) {
        this.retCode = retCode;
        setSuccess(statusCode == 200 && retCode == 1);
    }

    /**
     * @param success 要设置的 success
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return success
     */
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // Prints both the fields and the getters, so each value appears twice. Headers go through
        // Arrays.toString, which prints "null" for a missing array.
        return "HttpResponseBaseInfo [statusCode=" + statusCode + ", errors=" + errors + ", retCode="
               + retCode + ", success=" + success + ", getStatusCode()=" + getStatusCode()
               + ", getHeaders()=" + Arrays.toString(getHeaders()) + ", getErrors()="
               + getErrors() + ", getRetCode()=" + getRetCode() + ", isSuccess()=" + isSuccess()
               + "]";
    }

    /**
     * One entry of the server's error list. The message field holds the lookup id, and id holds
     * the server-supplied id.
     */
    public static class Error {

        private String id;
        private String message;

        /**
         * @return message
         */
        public String getMessage() {
            // Returns the mapped text when RESPONSE_MAP has the message as a key, otherwise the
            // message itself. For example, "user.is.disabled" gives the disabled-account text,
            // while an unknown "foo.bar" is returned unchanged.
            return RESPONSE_MAP.containsKey(message) ? RESPONSE_MAP.get(message) : message;
        }

        /**
         * Returns the raw message id without a lookup, the same value getMessgeId returns.
         */
        public String getHostMessage() {
            return message;
        }

        /**
         * @param message 要设置的 message
         */
        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * @return message
         */
        public String getMessgeId() {
            return message;
        }

        /**
         * @return id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id 要设置的 id
         */
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Includes the looked-up text next to the raw message.
            return "Error [message=" + message + ", id=" + id + ", getMessage()=" + getMessage()
                   + "]";
        }
    }
}
