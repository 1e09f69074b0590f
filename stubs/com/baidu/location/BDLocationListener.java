// Stand-in for the Baidu Location SDK (com.baidu.location): receives position fixes.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
