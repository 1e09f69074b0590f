/*
 * Lists Wi-Fi names for the current watch. It asks the server which hotspots the watch sees, and
 * falls back to the phone's own scan when there is no watch id, the request fails, or no hotspot
 * has a name. Both paths fill the index-aligned wifiNames and wifiMacs lists and set the public
 * static fields that other screens read; onDestroy resets those fields. A tap passes both arrays,
 * the chosen index and the watch id to the landmark editor picked by the map-type setting.
 */
package com.torveren.www.act;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.DeviceGetSetsEntity;
import com.torveren.www.bean.DeviceWifiHotspotEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 手表Wi-Fi设置: shows the watch's Wi-Fi from its settings (extra "NORMAL_OBJ",
 * DeviceGetSetsEntity, may be null), lists the Wi-Fi hotspots the watch sees (or, when the watch
 * gives none, the phone's scan results) and opens the Wi-Fi landmark editor for the picked one.
 */
public class IFlyTek_Watchwifisetup_Activity extends Iflytek_BaseActivity {

	/** true while the list holds the watch's hotspots (WifiHotspotData). */
	public static boolean wifiFromWatch = false;
	/** true while the phone's scan list is not used. */
	public static boolean wifiPhoneDisable = false;
	/** 手机扫描到的wifi */
	public static List<ScanResult> wifiList = null;
	/** 手表返回的wifi热点 */
	public static DeviceWifiHotspotEntity WifiHotspotData = null;

	@ViewInject(R.id.textview_wifiname)
	private TextView textview_wifiname;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.textview_empty)
	private TextView textview_empty;

	/**
	 * Null when the extra is missing or of another type; the Wi-Fi name view then keeps its layout
	 * text.
	 */
	private DeviceGetSetsEntity devicegetSetEntity = null;
	/**
	 * Stays empty when there is no main screen or no current watch, which sends
	 * DoRequestGetWifiHotspot straight to the phone scan.
	 */
	private String watchId = "";

	/**
	 * wifiNames and wifiMacs stay index-aligned because addWifi appends to both or to neither. A
	 * list position therefore picks the matching mac.
	 */
	private List<String> wifiNames = new ArrayList<String>();
	private List<String> wifiMacs = new ArrayList<String>();
	private ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_watchwifisetup);
		ViewUtils.inject(this);
		Globe.containers.add(this);

		Serializable serializableObj = getIntent().getSerializableExtra("NORMAL_OBJ");
		if (serializableObj instanceof DeviceGetSetsEntity) {
			devicegetSetEntity = (DeviceGetSetsEntity) serializableObj;
		}
		if (devicegetSetEntity != null && devicegetSetEntity.getWifiset() != null
				&& !StringUtils.isBlank(devicegetSetEntity.getWifiset().getWifissid())) {
			textview_wifiname.setText(devicegetSetEntity.getWifiset().getWifissid());
		}

		if (IFlyTek_Main_Activity.getInstance() != null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null) {
			watchId = IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId();
		}

		// The adapter wraps wifiNames itself, so clearing, adding and notifying updates the rows
		// without a new adapter.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, wifiNames);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openWifiLabelEdit(position);
			}
		});

		DoRequestGetWifiHotspot();
	}

	@Override
	protected void onDestroy() {
		// 其它界面的弹窗也读这些字段
		wifiFromWatch = false;
		wifiPhoneDisable = false;
		wifiList = null;
		WifiHotspotData = null;
		super.onDestroy();
	}

	@OnClick(R.id.button_left)
	public void onButtonLeftClick(View v) {
		finish();
	}

	// 打开wifi地标编辑
	private void openWifiLabelEdit(int position) {
		Intent myIntent = null;
		if (App.getInstance().getSetupInfo().isMap_type()) {
			myIntent = new Intent(this, WifiLabelEditActivity.class);
		} else {
			myIntent = new Intent(this, WifiLabelEditActivity_G.class);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", null);
		// The editor receives the whole name and mac lists plus the chosen index, not just one
		// entry.
		bundle.putStringArray("wifilist", wifiNames.toArray(new String[wifiNames.size()]));
		bundle.putStringArray("wifimac", wifiMacs.toArray(new String[wifiMacs.size()]));
		bundle.putInt("wifichoice", position);
		bundle.putString("watchid", watchId);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	private void addWifi(String name, String mac) {
		// Hotspots with blank names are dropped from both lists.
		if (!StringUtils.isBlank(name)) {
			wifiNames.add(name);
			wifiMacs.add(StringUtils.getStringValueEx(mac));
		}
	}

	// 手表的wifi热点
	private void showWatchWifiList(DeviceWifiHotspotEntity data) {
		// Example: the watch reports names only in slots 1 and 3; the list gets two rows, at
		// positions 0 and 1, with mac 1 and mac 3.
		WifiHotspotData = data;
		wifiList = null;
		wifiFromWatch = true;
		wifiPhoneDisable = true;

		wifiNames.clear();
		wifiMacs.clear();
		addWifi(data.getWifi1_name(), data.getWifi1_mac());
		addWifi(data.getWifi2_name(), data.getWifi2_mac());
		addWifi(data.getWifi3_name(), data.getWifi3_mac());
		addWifi(data.getWifi4_name(), data.getWifi4_mac());
		addWifi(data.getWifi5_name(), data.getWifi5_mac());
		addWifi(data.getWifi6_name(), data.getWifi6_mac());
		addWifi(data.getWifi7_name(), data.getWifi7_mac());
		listview.setEmptyView(textview_empty);
		adapter.notifyDataSetChanged();
	}

	// 手机扫描到的wifi
	private void showPhoneWifiList() {
		// The application context is used, so the WifiManager does not hold a reference to this
		// activity.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = null;
		try {
			results = wifiManager.getScanResults();
		} catch (SecurityException e) {
			// After a SecurityException, results stays null and the list ends up empty.
			e.printStackTrace();
		}
		WifiHotspotData = null;
		wifiList = results;
		wifiFromWatch = false;
		// Set to true when the phone's Wi-Fi is off.
		wifiPhoneDisable = !wifiManager.isWifiEnabled();

		wifiNames.clear();
		wifiMacs.clear();
		for (int i = 0; results != null && i < results.size(); i++) {
			addWifi(results.get(i).SSID, results.get(i).BSSID);
		}
		listview.setEmptyView(textview_empty);
		adapter.notifyDataSetChanged();
	}

	/**
	 * True if any of the seven names is non-blank. An answer with all names blank is treated like
	 * a parse failure.
	 */
	private boolean hasWifiName(DeviceWifiHotspotEntity data) {
		return !StringUtils.isBlank(data.getWifi1_name()) || !StringUtils.isBlank(data.getWifi2_name())
				|| !StringUtils.isBlank(data.getWifi3_name()) || !StringUtils.isBlank(data.getWifi4_name())
				|| !StringUtils.isBlank(data.getWifi5_name()) || !StringUtils.isBlank(data.getWifi6_name())
				|| !StringUtils.isBlank(data.getWifi7_name());
	}

	//从服务器获取手表当前的wifi热点
	private void DoRequestGetWifiHotspot() {
		// Without a watch id no request is sent; the phone scan is shown directly.
		if (StringUtils.isBlank(watchId)) {
			showPhoneWifiList();
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchId);
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getWifiHotspot.gz", params, new MyRequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo == null || responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_Watchwifisetup_Activity.this, "获取手表Wi-Fi失败");
					showPhoneWifiList();
					return;
				}

				DeviceWifiHotspotEntity data = null;
				try {
					data = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceWifiHotspotEntity.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A null data covers both a parse error and an empty result.
				if (data != null && hasWifiName(data)) {
					showWatchWifiList(data);
				} else {
					showPhoneWifiList();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_Watchwifisetup_Activity.this, "获取手表Wi-Fi失败");
				showPhoneWifiList();
			}
		});
	}
}
