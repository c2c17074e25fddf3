/*
 * Maps contract status codes 1 to 6, covering execution and invoice/payment combinations, to
 * display text. The int constants are the codes, and CONTRACT_STATUS holds the matching string
 * resource id at the same index. getContractStatusText turns a code into its localised text
 * through the application singleton.
 */
package com.bellatro.tcrm.app.constant;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.NoteApplication;

public class ContractConstant {
    /** 筛选状态: 待执行, 已执行, 未开票&未付款,已开票&未付款,未开票&已付款, 已开票&已付款**/
    public final static int contract_no_execute = 1;//待执行
    public final static int contract_already_execute = 2;//已执行
    public final static int contract_no_invoice_no_payment = 3;//未开票&未付款
    public final static int contract_already_invoice_no_payment = 4;//已开票&未付款
    public final static int contract_no_invoice_already_payment = 5;//未开票&已付款
    public final static int contract_already_invoice_already_payment = 6;//已开票&已付款
    /**合同执行状态（待执行，已执行，未开票&未付款,已开票&未付款,未开票&已付款, 已开票&已付款）**/
    public final static int[] CONTRACT_STATUS = {-1, R.string.contract_no_execute, R.string.contract_already_execute,
            R.string.contract_no_invoice_no_payment,R.string.contract_already_invoice_no_payment,R.string.contract_no_invoice_already_payment,R.string.contract_already_invoice_already_payment};

    /**
     * 获取合同状态对应的字符描述
     * @param status
     * @return
     */
    public static String getContractStatusText (int status){
        // Any code outside 1 to 6, such as 0 or 7, falls through to the default branch and returns
        // this empty string.
        String text = "" ;
        switch (status) {
            case contract_no_execute://待执行
                // Requires NoteApplication.onCreate to have run first, because getInstance returns
                // null before that.
                text = NoteApplication.getInstance().getString(R.string.contract_no_execute);
                break;
            case contract_already_execute://已执行
                text = NoteApplication.getInstance().getString(R.string.contract_already_execute);
                break;
            case contract_no_invoice_no_payment://未开票&未付款
                text = NoteApplication.getInstance().getString(R.string.contract_no_invoice_no_payment);
                break;
            case contract_already_invoice_no_payment://已开票&未付款
                text = NoteApplication.getInstance().getString(R.string.contract_already_invoice_no_payment);
                break;
            case contract_no_invoice_already_payment://未开票&已付款
                text = NoteApplication.getInstance().getString(R.string.contract_no_invoice_already_payment);
                break;
            case contract_already_invoice_already_payment://已开票&已付款
                text = NoteApplication.getInstance().getString(R.string.contract_already_invoice_already_payment);
                break;
            default:
                break;
        }
        return text;
    }
}
