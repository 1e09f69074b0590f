/*
 * Holds process-wide state, reached through getInstance once onCreate has run. This covers lazily
 * built HTTP client, event bus, database and image loader, and the logged-in user and settings,
 * cached in memory and kept as JSON in one private preferences file. It also covers the watch
 * list, kept only in memory, and the phone's position, written into static fields by a location
 * listener. onCreate resets the screen counter, starts the SDKs, loads the settings and starts
 * location updates, in that order.
 */
package com.torveren.www;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.baidu.mapapi.SDKInitializer;
import com.galverex.mytools.img.RoundImageView;
import com.galverex.mytools.utils.LocalDisplay;
import com.galverex.mytools.utils.StringUtils;
import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.torveren.www.act.IFlyTek_Chat_Activity;
import com.torveren.www.bean.IFlyTek_LoginEntity;
import com.torveren.www.bean.SetupInfoEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.bean.XGPushEntity_Content_DevStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.arnx.jsonic.JSON;

import de.greenrobot.event.EventBus;

/**
 * The application: shared HTTP client, event bus, database and image loader; the logged-in user,
 * the watch list and the settings; the phone's last position. It also sets up the SDKs at start.
 */
public class App extends Application {

	private static final String tag = "App";

	/** App id given to the speech service. */
	public static final String SPEECH_APPID = "5f3a9c21";

	private static final String PREFS_NAME = "app_data";
	private static final String KEY_LOGIN_RESULT = "LOGIN_RESULT";
	private static final String KEY_SETUP_INFO = "SETUP_INFO";
	private static final String KEY_LATEST_AUDIO_MSG_TIME = "LATEST_AUDIO_MSG_TIME";

	/** Minimum time between two position updates, in ms. */
	private static final long LOCATION_MIN_TIME = 60 * 1000;

	/**
	 * Set in onCreate, which runs before any screen is created; getInstance returns null before
	 * then.
	 */
	private static App instance;

	/** The phone's last known position (0 until one is known). */
	public static double myLocationLatitude = 0;
	public static double myLocationLongitude = 0;

	private HttpUtils http;
	private EventBus mBus;
	private DbUtils dbUtils;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig headPicDisplayConfig;

	private IFlyTek_LoginEntity loginResult;
	private WatchListEntity[] watchList;
	private SetupInfoEntity setupInfo;

	/**
	 * Only position changes are used; provider and status changes are ignored.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setMyLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code run from the steps below can already reach the app through
		// getInstance.
		instance = this;
		Iflytek_BaseActivity.resetScreens();

		OSSServiceProvider.getService().setApplicationContext(this);
		LocalDisplay.init(this);
		SDKInitializer.initialize(this);
		SpeechUtility.createUtility(this, "appid=" + SPEECH_APPID);

		// Reads the saved settings once so the cache is filled before any screen asks for them.
		getSetupInfo();
		startLocation();
	}

	public HttpUtils getHttp() {
		if (http == null) {
			http = new HttpUtils();
		}
		return http;
	}

	public EventBus getmBus() {
		if (mBus == null) {
			mBus = EventBus.builder().build();
		}
		return mBus;
	}

	public DbUtils getDbUtils() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(this);
		}
		return dbUtils;
	}

	public BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this);
		}
		return bitmapUtils;
	}

	/**
	 * Display of head pictures: the default face while loading and when the picture cannot be
	 * loaded.
	 */
	public BitmapDisplayConfig getHeadPicDisplayConfig() {
		if (headPicDisplayConfig == null) {
			// One drawable serves as both the loading and the failed image; the config is built
			// once and shared by every head picture.
			Drawable defaultHead = getResources().getDrawable(R.drawable.iflytek_face_01);
			headPicDisplayConfig = new BitmapDisplayConfig();
			headPicDisplayConfig.setLoadingDrawable(defaultHead);
			headPicDisplayConfig.setLoadFailedDrawable(defaultHead);
		}
		return headPicDisplayConfig;
	}

	private SharedPreferences getPrefs(Context context) {
		// A null context falls back to the app itself; the file name and mode are fixed, so every
		// context reaches the same preferences.
		Context ctx = (context != null) ? context : this;
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The logged-in user, also after a restart of the app; null when nobody logged in yet.
	 */
	public IFlyTek_LoginEntity getLoginResult(Context context) {
		// The saved JSON is read only while nothing is cached; if it is missing or cannot be
		// decoded the result stays null and the next call tries again.
		if (loginResult == null) {
			String json = getPrefs(context).getString(KEY_LOGIN_RESULT, null);
			if (!StringUtils.isBlank(json)) {
				try {
					loginResult = JSON.decode(json, IFlyTek_LoginEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return loginResult;
	}

	public void setLoginResult(Context context, IFlyTek_LoginEntity loginResult) {
		this.loginResult = loginResult;
		saveLoginResult(context);
	}

	public void setUserName(Context context, String userName) {
		// These setters change the cached user object and then rewrite its whole JSON; with no
		// user logged in they do nothing.
		IFlyTek_LoginEntity user = getLoginResult(context);
		if (user != null) {
			user.setUserName(userName);
			saveLoginResult(context);
		}
	}

	public void setHeadImage(Context context, String headImage) {
		IFlyTek_LoginEntity user = getLoginResult(context);
		if (user != null) {
			user.setHeadImage(headImage);
			saveLoginResult(context);
		}
	}

	public void setPassword(Context context, String password) {
		IFlyTek_LoginEntity user = getLoginResult(context);
		if (user != null) {
			user.setPassword(password);
			saveLoginResult(context);
		}
	}

	private void saveLoginResult(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// Saving null removes the key, so after a restart getLoginResult returns null as well.
		if (loginResult == null) {
			editor.remove(KEY_LOGIN_RESULT);
		} else {
			editor.putString(KEY_LOGIN_RESULT, JSON.encode(loginResult));
		}
		editor.commit();
	}

	/**
	 * The user's watches as last read from the server; empty, never null, when none are known.
	 */
	public WatchListEntity[] getWatchList() {
		if (watchList == null) {
			// A new empty array is made on each call; the list is not saved and is lost when the
			// process ends.
			return new WatchListEntity[0];
		}
		return watchList;
	}

	public void setWatchList(WatchListEntity[] watchList) {
		this.watchList = watchList;
	}

	/**
	 * Sets the online flag of the watch the push names.
	 */
	public void updateWatchEntityOnlineStatus(XGPushEntity_Content_DevStatus devStatus) {
		if (devStatus == null || devStatus.getWatchId() == null || watchList == null) {
			return;
		}
		// Every entry with the matching watch id is changed in place, so holders of the array from
		// getWatchList see the new flag.
		for (int i = 0; i < watchList.length; i++) {
			if (watchList[i] != null && devStatus.getWatchId().equals(watchList[i].getWatchId())) {
				watchList[i].setOnline(devStatus.getStatus());
			}
		}
	}

	/**
	 * The app settings, as saved by setSetupParam (defaults on the first run).
	 */
	public SetupInfoEntity getSetupInfo() {
		if (setupInfo == null) {
			String json = getPrefs(this).getString(KEY_SETUP_INFO, null);
			if (!StringUtils.isBlank(json)) {
				try {
					setupInfo = JSON.decode(json, SetupInfoEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Missing or undecodable JSON gives default settings, which stay in memory only until
			// setSetupParam saves them.
			if (setupInfo == null) {
				setupInfo = new SetupInfoEntity();
			}
		}
		return setupInfo;
	}

	/**
	 * Saves the settings returned by getSetupInfo.
	 */
	public void setSetupParam() {
		// Callers change the object from getSetupInfo and then call this; the whole object is
		// encoded and written synchronously.
		getPrefs(this).edit().putString(KEY_SETUP_INFO, JSON.encode(getSetupInfo())).commit();
	}

	/**
	 * The app's versionCode.
	 */
	public int getAppVerInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Send time (Unix seconds) of the newest voice message when the cache was last cleared; older
	 * voice messages are not shown again.
	 */
	public int getLatestAudioMsgTime(Context context) {
		return getPrefs(context).getInt(KEY_LATEST_AUDIO_MSG_TIME, 0);
	}

	public void setLatestAudioMsgTime(Context context, int time) {
		getPrefs(context).edit().putInt(KEY_LATEST_AUDIO_MSG_TIME, time).commit();
	}

	/**
	 * Shows a head picture: a built-in face when headUrl names one, else the picture stored under
	 * that key in the "hbx" bucket, downloaded once into the audio temp folder.
	 */
	public void showHeadImg(String headUrl, final RoundImageView imageview_head) {
		if (imageview_head == null || StringUtils.isBlank(headUrl)) {
			return;
		}
		// A positive resource id is shown directly as a built-in face, with no storage access or
		// disk use.
		int headResId = StringUtils.getHeadResIdByString("" + headUrl);
		if (headResId > 0) {
			imageview_head.setImageResource(headResId);
			return;
		}
		// Without a temp folder there is nowhere to keep the download, so nothing is shown.
		String downTempPath = IFlyTek_Chat_Activity.getAudioTempPath();
		if (StringUtils.isBlank(downTempPath)) {
			return;
		}
		OSSServiceProvider ossService = OSSServiceProvider.getService();
		OSSBucket bucket = ossService.getOssBucket("hbx");
		OSSFile bigFile = ossService.getOssFile(bucket, headUrl);

		// The key is appended to the folder path as it is: folder "/x/audio/" and key "a.png" give
		// "/x/audio/a.png", while key "../a.png" resolves to "/x/a.png", fails the check below and
		// is never written.
		final String localPath = downTempPath + headUrl;
		File headFile = new File(localPath);
		if (!isInsideFolder(downTempPath, headFile)) {
			return;
		}
		// A file already on disk is shown without a download, so each picture is fetched once; the
		// download shows the picture only on success, and a failure is just logged, leaving the
		// view as it was.
		if (headFile.exists()) {
			getBitmapUtils().display(imageview_head, localPath, getHeadPicDisplayConfig());
		} else {
			bigFile.ResumableDownloadToInBackground(localPath, new GetFileCallback() {
				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
				}

				@Override
				public void onSuccess(String objectKey, String filePath) {
					getBitmapUtils().display(imageview_head, localPath, getHeadPicDisplayConfig());
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					ossException.printStackTrace();
				}
			});
		}
	}

	/**
	 * True when file lies in the folder basePath names (basePath without a trailing separator
	 * names a file prefix, so its parent is the folder).
	 */
	private static boolean isInsideFolder(String basePath, File file) {
		try {
			// A path ending in a separator is the folder itself; otherwise its parent is, e.g.
			// "/data/tmp/aud" gives "/data/tmp".
			File baseDir = (basePath.endsWith(File.separator) || basePath.endsWith("/"))
					? new File(basePath).getAbsoluteFile()
					: new File(basePath).getAbsoluteFile().getParentFile();
			if (baseDir == null) {
				return false;
			}
			String base = baseDir.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/data/tmp2/x" from passing as inside
			// "/data/tmp".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			// Canonical paths resolve ".." and symbolic links before comparing; a path that cannot
			// be resolved counts as outside.
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Takes the newest last known position of the enabled providers, then follows the position
	 * while the app runs. Without location permission the position stays unknown.
	 */
	private void startLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		List<String> providers = locationManager.getProviders(true);
		if (providers == null) {
			return;
		}
		try {
			Location newest = null;
			for (String provider : providers) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the fix with the largest timestamp across enabled providers; a fix at time
				// 2000 beats one at time 1000.
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			// With no fix at all the position stays at 0.
			setMyLocation(newest);
			for (String provider : providers) {
				// Each provider reports to the listener at intervals of about LOCATION_MIN_TIME,
				// with no minimum distance, on the main looper because onCreate runs there.
				locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, 0, locationListener);
			}
		} catch (SecurityException e) {
			// A missing permission, thrown by the first call that needs it, ends the whole setup,
			// so no listener is registered.
			Log.d(tag, "no location permission: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void setMyLocation(Location location) {
		if (location == null) {
			return;
		}
		myLocationLatitude = location.getLatitude();
		myLocationLongitude = location.getLongitude();
	}
}
