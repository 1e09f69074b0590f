// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): result of a text understanding.
package com.iflytek.cloud;

public interface TextUnderstanderListener {

	void onResult(UnderstanderResult result);

	void onError(SpeechError error);
}
