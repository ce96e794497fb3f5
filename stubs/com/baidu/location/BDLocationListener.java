// Stand-in written for this project, replacing the Baidu location SDK: receives the fixes a
// LocationClient delivers, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
