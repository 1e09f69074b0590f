// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): told when an engine is ready (0 = ok).
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
