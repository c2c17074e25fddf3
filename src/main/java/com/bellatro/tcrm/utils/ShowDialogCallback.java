package com.bellatro.tcrm.utils;

/**
 * 弹出框回调接口(确定或取消)
 *
 */
public interface ShowDialogCallback {
    /**
     *
     * @param isConfirm true 确定 false 取消
     */
    void callback(boolean isConfirm);
}
