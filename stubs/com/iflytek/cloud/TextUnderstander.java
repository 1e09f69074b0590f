// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud.TextUnderstander): semantic understanding of
// typed text, in the one fixed form described in SpeechUnderstander; answers on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TextUnderstander {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean understanding;

	private TextUnderstander(final InitListener initListener) {
		handler.post(new Runnable() {
			public void run() {
				initListener.onInit(0);
			}
		});
	}

	public static TextUnderstander createTextUnderstander(Context context, InitListener initListener) {
		return new TextUnderstander(initListener);
	}

	public boolean isUnderstanding() {
		return understanding;
	}

	/** Understands the text; returns 0 (ok) and answers through the listener. */
	public int understandText(String text, final TextUnderstanderListener listener) {
		understanding = true;
		// The answer is made at once and offline, so onError is never sent, unlike the real SDK.
		final String result = SpeechUnderstander.understand(text);
		handler.post(new Runnable() {
			public void run() {
				understanding = false;
				listener.onResult(new UnderstanderResult(result));
			}
		});
		return 0;
	}

	public void cancel() {
		understanding = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
