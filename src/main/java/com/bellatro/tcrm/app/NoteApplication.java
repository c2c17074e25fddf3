/*
 * Sets up the app process once at startup and then holds shared state: screen size, the list of
 * open activities and the chat login data. onCreate stores the singleton and context first and
 * stops early in any process other than the main one. In the main process it measures the screen,
 * configures the image loader, starts the chat, calling, push, analytics and map SDKs, starts
 * LogService and schedules a reminder. The user, password and contact accessors all forward to the
 * static hxSDKHelper, and logout signs out of the chat service and then the calling service.
 */
package com.bellatro.tcrm.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.ui.NameCardActivity;
import com.bellatro.tcrm.hx.TcrmHXSDKHelper;
import com.bellatro.tcrm.hx.domain.User;
import com.bellatro.tcrm.phonecall.voip.SDKCoreHelper;
import com.bellatro.tcrm.schedule.scenes.RemindManager;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.LogService;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.otto.Bus;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NoteApplication extends Application {

	/**
	 * The event bus and chat helper are created when the class loads, so they exist even in
	 * processes where onCreate returns early.
	 */
	public static Bus bus = new Bus();
	public static String currentUserNick = "";
	public static TcrmHXSDKHelper hxSDKHelper = new TcrmHXSDKHelper();
	/**
	 * Stays null until onCreate reaches the main-process setup, which creates an empty list only
	 * if none was set before.
	 */
	public static ArrayList<String> interphoneIds = null;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Holds activities passed to addActivity. It is created only in the main process, so in any
	 * other process it stays null and addActivity or closeAllActivity would fail there.
	 */
	private ArrayList<Activity> list;
	/**
	 * 应用Application的上下文，方便静态类调用
	 */
	public static Context applicationContext;
	/**
	 * 应用Application的单例
	 */
	private static NoteApplication instance;
	
	public final String PREF_USERNAME = "username";
	/**
	 * 定位开关
	 */
	public static boolean locationSwitch;
	/**
	 * 商机集合
	 */
	public List<Opportunity> opps;
	/**
	 * 扫描名片的回调
	 */
	public NameCardActivity.BizCard2Callback bizCard2Callback;
	
	/**
	 * 1.初始化imageloader
	 * 2.初始化云通讯
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the process check, so getInstance and applicationContext are available in
		// every process of the app.
		instance = this;
		applicationContext = getApplicationContext();
		String processName = ActivityHelper.getProcessName(this,
                android.os.Process.myPid());
    	Logger.d("kami","进程名称" + processName);
    	// A null name means the current process could not be identified, so none of the SDKs are
    	// set up.
    	if (processName == null) {
        	return;
        }
    	// 只在主进程中初始化
    	boolean defaultProcess = processName.equals("com.bellatro.tcrm");
        // Any process name other than the package name skips all setup below, so the SDKs are
        // started in the main process only.
        if (!defaultProcess) {
        	return;
        }
		
		// Screen size is measured here, so getScreenWidth and getScreenHeight return 0 in
		// processes that skip this call.
		init();
		initImageLoader(applicationContext);
		list = new ArrayList<Activity>();

			//初始化环信
			hxSDKHelper.onInit(applicationContext);
		
	    Logger.d("kami","Application onCreate initSDKCore");
		MakeCallUtil.initSDKCore();

		MobclickAgent.setDebugMode(false);
		JPushInterface.init(this);
		JPushInterface.setDebugMode(false);// 关闭日志

		// 百度定位、MapSDK使用前需要初始化
		SDKInitializer.initialize(getApplicationContext());
		Intent stateService = new Intent(applicationContext,LogService.class);
		applicationContext.startService(stateService);
		if (interphoneIds == null) {
			interphoneIds = new ArrayList<String>();
		}
					//生成定时提醒，超过两天未登录的提示
					Calendar calendar = Calendar.getInstance();
					// Calendar is lenient by default, so a day past the month's end rolls into the
					// next month. For example, on the 30th of a 31-day month, +2 gives day 32,
					// which becomes the 1st of the next month at 09:00. Seconds and milliseconds
					// keep their current values.
					int mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
					calendar.set(Calendar.DAY_OF_MONTH, mCurrentDay+2);
					calendar.set(Calendar.HOUR_OF_DAY, 9);
					calendar.set(Calendar.MINUTE, 0);//早上9点提示
					// The reminder is scheduled again, from the new date, on each start of the
					// main process.
					RemindManager.remindEventAtTime(this,"您已经超过两天未登录业务笔记了",calendar.getTimeInMillis());	
            }
	
	@SuppressLint("NewApi")
	private void init() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// API 13 and later read the size into a Point; older releases use the Display width and
		// height getters.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			display.getSize(point);
			screenWidth = point.x;
			screenHeight = point.y;
		} else {
			screenWidth = display.getWidth();
			
			screenHeight = display.getHeight();
		}
	}
	
	
	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "/9tong/tnote/cache");
		int memoryCache;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
			int memoryClass = am.getMemoryClass();
			// Uses one eighth of the per-app memory class, in MB, with integer division. A 64 MB
			// class gives 8 × 1024 × 1024 = 8388608 bytes, and a 48 MB class gives 6 MB.
			memoryCache = 1024 * 1024 * (memoryClass / 8);
		} else {
			memoryCache = 2 * 1024 * 1024;
		}
		// The same byte count sets both the frequency-limited cache and memoryCacheSize. LIFO
		// loads the most recently requested image first, and disk files are named by an MD5 hash
		// under cacheDir.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new UsingFreqLimitedMemoryCache(memoryCache)).memoryCacheSize(memoryCache).denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(100)
				.diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void addActivity(Activity activity) {
		list.add(activity);
	}

	public void closeAllActivity() {
		// Finishes each non-null entry in list order; the entries stay in the list afterwards.
		for (int i = 0; i < list.size(); i++) {
			Activity activity = list.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	public NoteApplication() {
		
	}

	/**
	 * Returns null until onCreate has run; ContractConstant.getContractStatusText depends on it
	 * being set.
	 */
	public static NoteApplication getInstance() {
		return instance;
	}

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * Logs out in order: the chat helper with the caller's callback, then the chat manager
	 * directly, then the calling SDK.
	 */
	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
		EMChatManager.getInstance().logout();//退出登陆群聊
		//云通讯
		if(SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_FAILED ){
			SDKCoreHelper.logout(false);
		}
	}
	

	
}
