/*
 * Shows the online FAQ in a WebView with JavaScript on and caching off, and opens every followed
 * link inside the same view. The back key moves back through the page history, but closes the
 * screen at once when the FAQ start page is showing. Both title-bar buttons simply finish.
 */
package com.torveren.www.act;

import android.annotation.SuppressLint;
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

/*
 * 帮助中心
 * */

@SuppressLint("SetJavaScriptEnabled") public class IFlyTek_Help_Activity extends Iflytek_BaseActivity {
	@ViewInject(R.id.browser_webview)
	private WebView myWebView;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.iflytek_activity_help);
		// Must run before init so that the injected myWebView is non-null.
		ViewUtils.inject(this);

		init();
		
		Globe.containers.add(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 這裡重寫返回鍵
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// On the start page back closes the screen even if history exists, so the user cannot
			// go back to earlier pages from there.
			if(myWebView.getUrl().startsWith("http://help.example/watch/yy/faq.html")) {
				finish();
				return true;
			}
			if (myWebView.canGoBack()) {
				myWebView.goBack();
				return true;
			} else {
				// After finish the key is still passed to super.onKeyDown.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v)
	{
		finish();
	}
	
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v)
	{
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	private void init() {
		// 声明WebSettings子类
		WebSettings webSettings = myWebView.getSettings();
		// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings
				.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		// The page starts loading before the clients are set; later navigations go through
		// webViewClient.
		myWebView.loadUrl("http://help.example/watch/yy/faq.html"); // 要访问的地址
		// 设置Web视图
		myWebView.setWebViewClient(new webViewClient());
		
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
			}
		});
	}

	// Web视图
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps the link inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
