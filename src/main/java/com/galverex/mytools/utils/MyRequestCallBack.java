/*
 * Base HTTP callback with an empty success handler and a failure handler that watches for one
 * server condition. When that condition is seen, it posts a login event on the app's event bus.
 */
package com.galverex.mytools.utils;

import android.util.Log;

import com.eventbus.MainEvent_Login;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torveren.www.App;

/**
 * 重写RequestCallBack接口的onFailure方法，服务器返回code:84时通知重新登录
 */
public abstract class MyRequestCallBack<T> extends RequestCallBack<T> {

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Log.d("error", "here");
		Log.d("error",error.getExceptionCode()+error.getExternExceptionString());
		// Only a 500 failure whose extra text contains "code:84," posts the event, with value 1.
		// Every other failure is only logged.
		if(error.getExceptionCode()==500){
			Log.d("error", "herehere");
			if(error.getExternExceptionString().contains("code:84,")){
				Log.d("error", "myre contains 84");
				App.getInstance().getmBus().post(new MainEvent_Login("MainEvent_Login", 1));
			}
		}
	}
}
