package com.bellatro.tcrm.utils;

/**
 * 弹出条目选择对话框回调接口
 *
 */
public interface ShowItemSelectDialogCallback {
    /**
     * 接口回调
     * @param selectIndex 所选中的条目索引
     */
    void callback(int selectIndex);
}
