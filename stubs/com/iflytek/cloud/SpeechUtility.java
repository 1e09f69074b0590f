// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): its start-up call. The stand-in needs no
// app id or engine; the "microphone" is the system property speech.utterance (see SpeechUnderstander).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
