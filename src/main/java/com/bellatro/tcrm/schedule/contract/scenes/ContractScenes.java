/*
 * Contract operations that go either to the server or to the local contract table. Network calls
 * build a request, either with the account's uid and token or with SimpleRequestParams built from
 * the context. They post it to a contract endpoint and hand the reply to a callback wrapped by
 * getDefaultHttpResponseHandle. Create and update share getParamsData, so both send the same field
 * set. Local calls use an ORMLite DAO fetched once in the constructor; SQL errors are printed and
 * not passed on.
 */
package com.bellatro.tcrm.schedule.contract.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.request.SimpleRequestParams;
import com.bellatro.tcrm.schedule.contract.model.Attachment;
import com.bellatro.tcrm.schedule.contract.model.Contract;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合同管理接口类
 */
public class ContractScenes extends BaseScene {

	private DatabaseHelper mHelper;

	private JTHttpProxy mProxy;

	private Context mContext;

	/**
	 * Obtained in the constructor; if that lookup throws it stays null, and queryContracts and
	 * createOrUpdateContract both call it.
	 */
	private Dao<Contract, String> ContractDao;


	public ContractScenes(Context context) {
		super(context);
		this.mContext = context;
		mProxy = new JTHttpProxy(mContext);
		mHelper = getDbHelper(mContext);
		try {
			ContractDao = mHelper.getDAO(Contract.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 合同列表
	 *
	 * @param pageNo
	 *            页码
	 * @param selectedUids
	 *            选中的用户ID
	 * @param key
	 *            关键字
	 * @param handler
	 */
	public void getContractList(int pageNo, String[] selectedUids, String key,
								final HttpCallback handler) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		// uid and token come from the inherited account and travel beside the JSON data block.
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		Map<String, Object> map = new HashMap<String, Object>();
		// selectedUids is sent only when non-null and keyword only when non-empty, so a null or
		// empty key leaves keyword out of the request.
		if (selectedUids != null) {
			map.put("selectedUids", selectedUids);
		}

		if (!TextUtils.isEmpty(key)) {
			map.put("keyword", key);
		}
		map.put("pageNo", pageNo);
		// Page size is fixed at 20 for this list; callers choose only the page number.
		map.put("pageSize", 20);
		params.putJsonData("data", map);

		mProxy.post("contract/queryForPage", params,
				getDefaultHttpResponseHandle(handler));
	}


	/**
	 * 查询商机下的合同列表
	 *
	 * @param pageNo
	 * @param pageSize
	 * @param bizId
	 */
	public void getBizContractList(int pageNo, int pageSize, final String bizId, final String keyword,
								   final HttpCallback httpCallback) {
		SimpleRequestParams params = SimpleRequestParams.getSimpleRequestParams(mContext);
		params.addData("pageNo", pageNo);
		// A non-positive size falls back to 20: pageSize 0 or -5 sends 20, while pageSize 50 sends
		// 50.
		params.addData("pageSize", pageSize <= 0 ? 20 : pageSize);
		params.addData("businessId", bizId);

		// Only null is skipped here, so an empty keyword is still sent, unlike getContractList,
		// which drops empty keys.
		if(keyword!=null){
			params.addData("keyword", keyword);
		}
		// commitData runs after every addData call and before the post.
		params.commitData();
		mProxy.post("contract/queryForPageByBid", params,getDefaultHttpResponseHandle(httpCallback));
	}

	/**
	 * @param pageNumber 代表页数
	 * @param mBizId 商机id
	 * @param searchKey 关键字
	 * @param httpCallback 执行回调
	 */
	public void getBizContractList(int pageNumber, final String mBizId, final String searchKey,
								   final HttpCallback httpCallback) {
		// Passes 20 as the page size, the same value the main overload uses for non-positive
		// sizes.
		getBizContractList(pageNumber, 20, mBizId,searchKey, httpCallback);
	}

	/**
	 * 修改合同
	 *
	 * @param contract
	 * @param handler
	 */
	public void updateContract(Contract contract, final HttpCallback handler) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		// Update and create send the same payload from getParamsData and differ only in the
		// endpoint.
		Map<String, Object> paramsData = getParamsData(contract);
		params.putJsonData("data", paramsData);
		mProxy.post("contract/update", params,
				getDefaultHttpResponseHandle(handler));
	}


    /***
     * 创建合同
     *
     * @param contract
     *            合同内容
     * @param handler
     */
	public void createNewContract(Contract contract, final HttpCallback handler) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		Map<String, Object> paramsData = getParamsData(contract);
		params.putJsonData("data", paramsData);
		mProxy.post("contract/save", params, getDefaultHttpResponseHandle(handler));
	}

	/**
	 * 获得合同请求的基本参数
	 *
	 * @param contract
	 * @return
	 */
	private Map<String, Object> getParamsData(Contract contract) {
		Map<String, Object> paramsData = new HashMap<String, Object>();

		paramsData.put("id", contract.getId()); // 修改的时候需要传入
		paramsData.put("contractName", contract.getContractName());

		paramsData.put("contractMoney", contract.getContractMoney());

		paramsData.put("bizId", contract.getBizId());
		paramsData.put("bizName", contract.getBizName());
		paramsData.put("customerId", contract.getCustomerId());
		paramsData.put("customerName", contract.getCustomerName());

        paramsData.put("firmId", contract.getFirmId());
        paramsData.put("firmName", contract.getFirmName());

		// Dates of 0 or below are left out rather than sent, so a sign date never set on a new
		// Contract (0) does not appear in the payload.
		if (contract.getSignDate() > 0L) {
			paramsData.put("signDate", contract.getSignDate());
		}
		if (contract.getSignEndDate() > 0L) {
			paramsData.put("signEndDate", contract.getSignEndDate());
		}
		paramsData.put("uid", contract.getUid());
		paramsData.put("clientSigner", contract.getClientSigner());

		paramsData.put("payMethod", contract.getPayMethod());
		paramsData.put("remindTime", contract.getRemindTime());

        paramsData.put("contractStatus", contract.getContractStatus());
        paramsData.put("remark", contract.getRemark());

		paramsData.put("contractRemindStatus", contract.getContractRemindStatus());

		// Only attachments with fileType 1 contribute their URL; others are skipped. attachUrl is
		// always put, as an empty array when the list is null, empty or holds no such attachment.
		List<Attachment> attachList = contract.getContractAttchs();
		ArrayList<String> attachUrls = new ArrayList<String>();
		if (attachList != null && attachList.size() > 0) {
			for (Attachment contractAttach : attachList) {
				if (contractAttach.getFileType() == 1) {
					attachUrls.add(contractAttach.getFileUrl());
				}

			}
		}
		paramsData.put("attachUrl", attachUrls.toArray());
		return paramsData;
	}

	/**
	 * 查询合同列表
	 *
	 * @param uid
	 */
	public List<Contract> queryContracts(String uid) {
		List<Contract> list = null;
		// Filters rows on the uid column; on SQLException or a null result the method still
		// returns a new empty list.
		QueryBuilder<Contract, String> queryBuilder = ContractDao.queryBuilder();
		try {
			queryBuilder.where().eq("uid", uid);
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<Contract>();
		}
		return list;
	}

	/**
	 * 保存或者更新合同
	 */
	public void createOrUpdateContract(Contract contract) {
		try {
			// createOrUpdate matches on the id primary key, updating an existing row or inserting
			// a new one. The attachment list has no column and is not stored. Failures are only
			// printed.
			ContractDao.createOrUpdate(contract);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

    /***
     * 查询合同详情:
     *
     * @param contractId 合同id
     * @param handler 网络请求回调接口
     */
    public void getContractDetailById(String contractId, final HttpCallback handler) {
        SimpleRequestParams params = SimpleRequestParams.getSimpleRequestParams(mContext);
        // The contract id goes in through put rather than addData, then commitData runs before the
        // post as in the other SimpleRequestParams calls.
        params.put("contractId",contractId);
        params.commitData();
        mProxy.post("contract/queryContractDetailById", params, getDefaultHttpResponseHandle(handler));
    }
}
