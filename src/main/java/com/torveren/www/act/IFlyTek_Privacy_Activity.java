/*
 * Shows the privacy terms page in a WebView, with JavaScript enabled and the cache bypassed. Links
 * followed from the page load inside the same view. The back key walks the view's history before
 * closing the screen.
 */
package com.torveren.www.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;

/**
 * 隐私条款
 */
public class IFlyTek_Privacy_Activity extends Iflytek_BaseActivity {

	private static final String URL_STRING = "http://www.watch.example/watch/yy/clause.html";
	@ViewInject(R.id.browser_webview)
	private WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_privacy);

		ViewUtils.inject(this);

		// 初始化
		init();

		// 添加到数组内
		Globe.containers.add(this);
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Back steps through page history first. With no history left, the screen finishes and the
	 // event still goes to the superclass.
	 if (keyCode == KeyEvent.KEYCODE_BACK ) {
	 if (myWebView .canGoBack()) {
	     myWebView .goBack(); //goBack()表示返回webView的上一页面
	     return true;
	    }
	    finish();
	   }
	  return super.onKeyDown(keyCode, event);
	 }

	private void init() {
		WebSettings wSet = myWebView.getSettings();
		wSet.setJavaScriptEnabled(true);// 支持JavaScript
		// LOAD_NO_CACHE makes every load fetch from the network, so the terms shown are always
		// current.
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 加载需要显示的网页
		myWebView.loadUrl(URL_STRING);

		// Returning true after loading the URL in the same view keeps navigation inside this
		// WebView instead of handing it to another app.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 覆盖WebView默认通过第三方或者是系统浏览器
				view.loadUrl(url);
				return true;
			}
		});

		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

	}

	@OnClick(R.id.imagebutton_return)
	public void onImageButtonLeftClick(View v) {
		finish();
	}

	/**
	 * Both header buttons simply close the screen.
	 */
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		finish();
	}
}
