/*
 * Reads the main screen's current watch, checks that it has a SIM number and is online, and places
 * a phone call with ACTION_CALL. It then finishes in every case, so the screen never stays open.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.WatchListEntity;

/**
 * 远程聆听: calls the SIM number of the main screen's current watch, the way the main screen's
 * call button does, then closes.
 */
public class IFlyTek_WatchMonitor_Activity extends Iflytek_BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_watchmonitor);
		Globe.containers.add(this);

		WatchListEntity defaultWatchEntity = null;
		// If the main screen does not exist, the same message is shown as for a missing number.
		if (IFlyTek_Main_Activity.getInstance() != null) {
			defaultWatchEntity = IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity();
		}

		if (defaultWatchEntity == null) {
			T.showShort(this, "无效的手机号码，无法进行呼叫!");
		} else if (StringUtils.isBlank(defaultWatchEntity.getPhoneIMS())) {
			T.showShort(this, "无效的手机号码，无法进行呼叫!");
		} else if (defaultWatchEntity.getOnline() == 0) {
			T.showShort(this, "手表不在线，无法进行呼叫!");
		} else {
			String number = defaultWatchEntity.getPhoneIMS();
			// ACTION_CALL dials at once, unlike ACTION_DIAL, and needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			startActivity(intent);
		}

		finish();
	}
}
