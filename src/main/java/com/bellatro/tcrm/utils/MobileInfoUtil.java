/*
 * Read-only accessors for device facts. Build fields come straight from android.os.Build, and SIM
 * and subscriber details come from a TelephonyManager that is fetched once and cached in a static
 * field. A few helpers compare the running API level with a given one. Every telephony method
 * except isCanUseSim goes through createTelephony first, which rejects a null Context and creates
 * the cached manager on first use.
 */
package com.bellatro.tcrm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 用于获取手机的一些信息
 *
 */
public class MobileInfoUtil {

	/**
	 * 获取系统版本的Board
	 */
	public static String getBoard() {
		return Build.BOARD;
	}

	/**
	 * 获取系统的bootloader版本号
	 */
	public static String getBootLoader() {
		return Build.BOOTLOADER;
	}

	/**
	 * 获取系统的Brand
	 */
	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取系统CPU Abi
	 */
	public static String getCpu_Abi() {
		return Build.CPU_ABI;
	}

	/**
	 * 获取系统CPU Abi 2
	 */
	public static String getCpu_Abi2() {
		return Build.CPU_ABI2;
	}

	/**
	 * 获取系统制造商的获取设备的工业名称
	 */
	public static String getDeviceName() {
		return Build.DEVICE;
	}

	/**
	 * 获取系统手机识别序列
	 */
	public static String getDisplay() {
		return Build.DISPLAY;
	}

	/**
	 * 获取系统的指纹信息
	 */
	public static String getFingerprint() {
		return Build.FINGERPRINT;
	}

	/**
	 * 获取系统的硬件信息
	 */
	public static String getHardware() {
		return Build.HARDWARE;
	}

	/**
	 * 获取主机信息
	 */
	public static String getHost() {
		return Build.HOST;
	}

	/**
	 * 获取一个版本号的ID
	 */
	public static String getId() {
		return Build.ID;
	}

	/**
	 * 获取生产厂家信息
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取系统的 Model
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 获取系统的名称
	 */
	public static String getProduct() {
		return Build.PRODUCT;
	}

	/**
	 * 获取无线电版本号
	 */
	@SuppressLint("NewApi")
	public static String getRadioVersion() {
		// 兼容android 4.0以下版本
		if (equalOrGreaterCurrentVersion(14)) {
			// Build.getRadioVersion exists from API 14; older systems fall back to the static
			// Build.RADIO field.
			return Build.getRadioVersion();
		} else {
			return Build.RADIO;
		}
	}

	/**
	 * 判断SIM卡是否可用
	 */
	public static boolean isCanUseSim(Context context) {
		boolean result = false;
		// Only SIM_STATE_READY yields true; any exception while reading the state, including a
		// null service, is logged and yields false.
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (TelephonyManager.SIM_STATE_READY == manager.getSimState()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 获取硬件序列号
	 */
	@SuppressLint("NewApi")
	public static String getHarwareSerial() {
		return Build.SERIAL;
	}

	/**
	 * Cached from the first Context passed in; later calls reuse it whatever Context they pass.
	 */
	private static TelephonyManager telephony = null;

	private static void createTelephony(Context context) {

		// The null check runs on every call, even when the manager is already cached.
		if (context == null) {
			throw new IllegalArgumentException("Context is not null");
		}

		if (telephony == null) {
			telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	/**
	 * 获取手机唯一的DEVICE_ID，GSM手机的 IMEI 和 CDMA手机的 MEID.
	 */
	public static String getDeviceId(Context context) {

		createTelephony(context);

		// This and the other telephony reads below need the phone-state permission and are not
		// wrapped in try/catch, so a SecurityException reaches the caller.
		return telephony.getDeviceId();

	}

	/**
	 * 获得手机的软件版本 Returns the software version number for the device, for example,
	 * the IMEI/SV for GSM phones. Return null if the software version is not
	 * available
	 */
	public static String getDeviceSoftwareVersion(Context context) {
		createTelephony(context);
		return telephony.getDeviceSoftwareVersion();
	}

	/**
	 * 获得手机的号码，有的可得，有的不可得
	 */
	public static String getPhoneNumber(Context context) {

		createTelephony(context);

		// May return null or an empty string when the line number is not stored on the SIM.
		return telephony.getLine1Number();

	}

	/**
	 * 获取手机的号码,并过滤掉例如“+86”“+”等字符
	 */
	public static String getPhoneNumberNoISDCodes(Context context) {
		String moblie = getPhoneNumber(context);
		try {
			// Any exception from eraseISDCodes is logged, and the method then returns an empty
			// string.
			return StringUtils.eraseISDCodes(moblie);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 手机网络类型
	 * 
	 * @throws IllegalArgumentException
	 */
	public static String getPhoneType(Context context)
			throws IllegalArgumentException {
		createTelephony(context);

		String phoneType = null;

		// Only the four listed constants map to names; any other phone type leaves the result
		// null.
		switch (telephony.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_NONE:
			phoneType = "NONE";
			break;

		case TelephonyManager.PHONE_TYPE_GSM:
			phoneType = "GSM";
			break;

		case TelephonyManager.PHONE_TYPE_CDMA:
			phoneType = "CDMA";
			break;

		case TelephonyManager.PHONE_TYPE_SIP:
			phoneType = "SIP";
			break;

		default:
		}

		return phoneType;
	}

	/**
	 * 获得手机的sim卡的序列号
	 * 
	 * @throws IllegalArgumentException
	 */
	public static String getSimSeiralNumber(Context context)
			throws IllegalArgumentException {
		createTelephony(context);
		return telephony.getSimSerialNumber();
	}

	/**
	 * 获得手机SIM 卡的 IMSI(国际移动用户识别码) 码
	 * 
	 * @throws IllegalArgumentException
	 */
	public static String getSubscriberId(Context context)
			throws IllegalArgumentException {

		createTelephony(context);

		return telephony.getSubscriberId();

	}

	/**
	 * 判断当前手机Android版本是否与给定版本相同
	 */
	public static boolean equalCurrentVersion(int sdkVersion) {
		return (android.os.Build.VERSION.SDK_INT == sdkVersion) ? true
				: false;
	}

	/**
	 * 判断当前手机Android版本是否小于或等于给定版本
	 */
	public static boolean equalOrLessCurrentVersion(int sdkVersion) {
		return (android.os.Build.VERSION.SDK_INT <= sdkVersion) ? true
				: false;
	}

	/**
	 * 判断当前手机Android版本是否大于或等于给定版本
	 */
	public static boolean equalOrGreaterCurrentVersion(int sdkVersion) {
		// Example: on API 21, equalOrGreaterCurrentVersion(14) is true and
		// equalOrLessCurrentVersion(14) is false.
		return (android.os.Build.VERSION.SDK_INT >= sdkVersion) ? true
				: false;
	}
}
