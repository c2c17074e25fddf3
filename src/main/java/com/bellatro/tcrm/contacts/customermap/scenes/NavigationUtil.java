package com.bellatro.tcrm.contacts.customermap.scenes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.scenes.Firm;

/**
 * 到这去：打开地图应用，从当前位置导航到联系人或企业的地址
 */
public class NavigationUtil {

	private Context mContext;

	public NavigationUtil(Context context) {
		mContext = context;
	}

	public void openBaiduMap(BDLocation location, Customer customer) {
		openBaiduMap(location, customer.latitude, customer.longitude, customer.getFullName());
	}

	public void openBaiduMap(BDLocation location, Firm firm) {
		openBaiduMap(location, firm.getLatitude(), firm.getLongitude(), firm.getCompanyName());
	}

	private void openBaiduMap(BDLocation location, String lat, String lon, String name) {
		StringBuilder uri = new StringBuilder("baidumap://map/direction?");
		if (location != null) {
			uri.append("origin=latlng:").append(location.getLatitude()).append(",").append(location.getLongitude())
					.append("|name:我的位置&");
		}
		uri.append("destination=latlng:").append(lat).append(",").append(lon).append("|name:").append(Uri.encode(name))
				.append("&mode=driving");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(mContext.getPackageManager()) == null) {
			// 没有百度地图时交给其他地图应用
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(name) + ")"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "未安装地图应用", Toast.LENGTH_SHORT).show();
		}
	}
}
