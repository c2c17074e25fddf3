/*
 * Contract model that is stored as a row of the contract table through ORMLite annotations and
 * passed between Android components as a Parcelable. Plain getters and setters expose each column.
 * The attachment list has no column, so it lives only in memory and in the parcel. writeToParcel
 * and CREATOR.createFromParcel walk the fields in one fixed order, and that shared order is the
 * parcel format. Identity for equals and hashCode rests on the id alone, the same field ORMLite
 * uses as the primary key.
 */
package com.bellatro.tcrm.schedule.contract.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.constant.ContractConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 合同
 */
@DatabaseTable(tableName = "contract")
public class Contract implements Parcelable {
	/**
	 * String resource ids for payment method labels; pay_other appears at both the first and the
	 * last position, so two indexes resolve to the same label.
	 */
	public static int[] payType = { R.string.pay_other, R.string.bank_transfer,
			R.string.cash, R.string.remit, R.string.telegraphic_transfer,
			R.string.check, R.string.promissory_note, R.string.pay_other };

	/** 合同Id */
	@DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
	private String id;

	/** 合同名称 */
	@DatabaseField(columnName = "name")
	private String contractName;

	/** 合同金额 */
	@DatabaseField(columnName = "money")
	private String contractMoney;

	/** 所属商机Id */
	@DatabaseField(columnName = "bizId")
	private String bizId;

	/** 所属商机Name */
	@DatabaseField(columnName = "bizName")
	private String bizName;

	/** 所属客户ID */
	@DatabaseField(columnName = "customerId")
	private String customerId;

	/** 所属客户名称 */
	@DatabaseField(columnName = "customerName")
	private String customerName;

	/** 签约时间 */
	@DatabaseField(columnName = "signDate")
	private long signDate;

	/** 合同到期时间 */
	@DatabaseField(columnName = "signEndDate")
	private long signEndDate;

	/** 我方签约人Id */
	@DatabaseField(columnName = "uid")
	private String uid;

	/** 我方签约人name */
	@DatabaseField(columnName = "signUserName")
	private String signUserName;

	/** 客户签约人 */
	@DatabaseField(columnName = "clientSigner")
	private String clientSigner;

	/** 支付方式 */
	@DatabaseField(columnName = "payMethod")
	private int payMethod;

	/** 创建时间 */
	@DatabaseField(columnName = "createTime")
	private long createTime;

	/** 创建人 */
	@DatabaseField(columnName = "createUser")
	private String createUser;

	/** 公司Id */
	@DatabaseField(columnName = "companyId")
	private String companyId;

	/** 是否删除 */
	@DatabaseField(columnName = "isdel")
	private String isdel;

	/** 提醒时间 */
	@DatabaseField(columnName = "remindTime")
	private long remindTime;

	/**
	 * Defaults to 0 for new objects; getContractStatusText turns this number into text through
	 * ContractConstant.
	 */
	@DatabaseField(columnName = "contractStatus")
	private int contractStatus = 0;

	/**
	 * Starts non-null, so getRemark returns a string on a fresh object unless setRemark(null) is
	 * called.
	 */
	@DatabaseField(columnName = "remark")
	private String remark = "";

	// 合同相关附件
	private List<Attachment> attachList = new ArrayList<Attachment>();


	/** 相关公司id*/
    @DatabaseField(columnName = "firmId")
	private String firmId;

    /** 相关公司名称 */
    @DatabaseField(columnName = "firmName")
	private String firmName;

    /** 相关公司ids*/
    @DatabaseField(columnName = "firmIds")
    private String firmIds;

    /** 相关公司名称ids*/
    @DatabaseField(columnName = "firmNames")
    private String firmNames;

    /**
     * Stored as an int flag; isShareUser() treats only 1 as shared, so the default 0 and any other
     * value read as not shared.
     */
    @DatabaseField(columnName = "contract_is_share_user")
    private int isShareUser = 0;

	/** 合同提醒状态*/
	@DatabaseField(columnName = "contract_remind_status")
	private int contractRemindStatus = 0;

	/** 获得提醒状态*/
	public int getContractRemindStatus() {
		return contractRemindStatus;
	}

	/** 设置提醒状态*/
	public void setContractRemindStatus(int contractRemindStatus) {
		this.contractRemindStatus = contractRemindStatus;
	}

	public int getIsShareUser() {
		return isShareUser;
	}

	public void setIsShareUser(int isShareUser) {
		this.isShareUser = isShareUser;
	}

	/**
	 * For example, a stored value of 2 gives false here, while getIsShareUser still returns 2.
	 */
	public boolean isShareUser() {
		return getIsShareUser() == 1;
	}

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Delegates the int-to-text mapping to ContractConstant, so the text follows whatever status
     * value is currently set.
     */
    public String getContractStatusText() {
		return ContractConstant.getContractStatusText(getContractStatus());
	}

	public int getContractStatus() {
		return contractStatus;
	}

	public void setContractStatus(int contractStatus) {
		this.contractStatus = contractStatus;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public String getContractMoney() {
		return contractMoney;
	}

	public void setContractMoney(String contractMoney) {
		this.contractMoney = contractMoney;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getSignDate() {
		return signDate;
	}

	public void setSignDate(long signDate) {
		this.signDate = signDate;
	}

	public long getSignEndDate() {
		return signEndDate;
	}

	public void setSignEndDate(long signEndDate) {
		this.signEndDate = signEndDate;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSignUserName() {
		return signUserName;
	}

	public void setSignUserName(String signUserName) {
		this.signUserName = signUserName;
	}

	public String getClientSigner() {
		return clientSigner;
	}

	public void setClientSigner(String clientSigner) {
		this.clientSigner = clientSigner;
	}

	public int getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

	/**
	 * 获得合同关联的附件
	 * 
	 * @return
	 */
	public List<Attachment> getContractAttchs() {
		// Returns the live list, not a copy, so a caller that adds or removes through it changes
		// this contract directly.
		return attachList;
	}

	/**
	 * 设置合同关联的附件
	 * 
	 * @param contractAttchs
	 */
	public void setContractAttchs(List<Attachment> contractAttchs) {
		// Replaces the list reference itself; writeToParcel and addContractAttch both call methods
		// on it, so it needs to be non-null afterwards.
		this.attachList = contractAttchs;
	}

	/**
	 * 添加合同关联的附件
	 * 
	 * @param contractAttch
	 */
	public void addContractAttch(Attachment contractAttch) {
		this.attachList.add(contractAttch);
	}

    public String getFirmId() {
        return firmId;
    }

    public void setFirmId(String firmId) {
        this.firmId = firmId;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getFirmIds() {
        return firmIds;
    }

    public void setFirmIds(String firmIds) {
        this.firmIds = firmIds;
    }

    public String getFirmNames() {
        return firmNames;
    }

    public void setFirmNames(String firmNames) {
        this.firmNames = firmNames;
    }

    /**
	 * 删除合同关联的相关附件
	 * 
	 * @param contracthAttchId
	 */
	public void removeContractAttch(String contracthAttchId) {
		// Removes every attachment whose id equals the given one, so duplicates all go, and an id
		// that matches nothing leaves the list unchanged. The iterator's remove is used because
		// removing from the list inside a for-each loop would throw
		// ConcurrentModificationException. Each stored attachment needs a non-null id, since
		// equals is called on it.
		if (attachList != null) {
			Iterator<Attachment> it = attachList.iterator();
			while (it.hasNext()) {
				Attachment contractAttch = it.next();
				if (contractAttch.getId().equals(contracthAttchId)) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Rebuilds a Contract by reading fields in exactly the order writeToParcel writes them;
	 * adding, removing or reordering a field on one side only shifts every later read onto the
	 * wrong data.
	 */
	public static final Parcelable.Creator<Contract> CREATOR = new Creator<Contract>() {
		public Contract[] newArray(int size) {
			return new Contract[size];
		}

		public Contract createFromParcel(Parcel source) {
			Contract info = new Contract();
			info.id = source.readString();
			info.contractName = source.readString();
			info.contractMoney = source.readString();
			info.bizId = source.readString();
			info.bizName = source.readString();
			info.customerId = source.readString();
			info.customerName = source.readString();
			info.signDate = source.readLong();
			info.signEndDate = source.readLong();
			info.uid = source.readString();
			info.signUserName = source.readString();
			info.clientSigner = source.readString();
			info.payMethod = source.readInt();
			info.createTime = source.readLong();
			info.createUser = source.readString();
			info.companyId = source.readString();
			info.isdel = source.readString();
			info.remindTime = source.readLong();

            // The attachment array sits between remindTime and firmId in the stream; Attachment's
            // class loader is passed so its entries can be instantiated.
            Parcelable[] pars = source.readParcelableArray(Attachment.class
                    .getClassLoader());
			// The Parcelable[] is copied into an Attachment[] and then into a fresh ArrayList,
			// giving a growable list that addContractAttch and removeContractAttch can change.
			Attachment[] attachs = Arrays.asList(pars).toArray(
					new Attachment[pars.length]);
            List<Attachment> listAttach = new ArrayList<Attachment>();
			for (Attachment attach : attachs) {
				listAttach.add(attach);
			}
			info.attachList = listAttach;
            info.firmId = source.readString();
            info.firmName = source.readString();
            info.firmIds = source.readString();
            info.firmNames = source.readString();

            // These fields come after the four firm strings both here and in writeToParcel; any
            // new field must sit at the same position on both sides to keep the order matched.
            info.contractStatus = source.readInt();
            info.remark = source.readString();
            info.isShareUser = source.readInt();

			info.contractRemindStatus = source.readInt();

            return info;
		}
	};

	/**
	 * Returns 0, so no special contents such as file descriptors are flagged.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the parcel format that createFromParcel reads back; attachList must be non-null here,
	 * since size() and toArray are called on it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(contractName);
		dest.writeString(contractMoney);
		dest.writeString(bizId);
		dest.writeString(bizName);
		dest.writeString(customerId);
		dest.writeString(customerName);
		dest.writeLong(signDate);
		dest.writeLong(signEndDate);
		dest.writeString(uid);
		dest.writeString(signUserName);
		dest.writeString(clientSigner);
		dest.writeInt(payMethod);
		dest.writeLong(createTime);
		dest.writeString(createUser);
		dest.writeString(companyId);
		dest.writeString(isdel);
		dest.writeLong(remindTime);
		// The list is turned into an Attachment[] of matching size, and flags are forwarded to
		// each attachment's own writeToParcel.
		dest.writeParcelableArray(
				attachList.toArray(new Attachment[attachList.size()]), flags);

        dest.writeString(firmId);
        dest.writeString(firmName);
        dest.writeString(firmIds);
        dest.writeString(firmNames);

        dest.writeInt(contractStatus);
        dest.writeString(remark);
        dest.writeInt(isShareUser);

		dest.writeInt(contractRemindStatus);
	}

	/**
	 * Uses only id, matching equals, so contracts with the same id land in the same hash bucket
	 * and count as one key; id must be set before this is called.
	 */
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Overload that compares ids directly; the argument must be non-null and this object's id must
	 * be set.
	 */
	public boolean equals(Contract contract) {
		return id.equals(contract.getId());
	}

	@Override
	public boolean equals(Object o) {
		// A null or non-Contract argument fails instanceof and returns false before the cast;
		// otherwise this defers to the id comparison above.
		return o instanceof Contract && equals((Contract) o);
	}
}
