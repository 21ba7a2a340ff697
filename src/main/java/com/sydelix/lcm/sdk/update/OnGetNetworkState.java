/*
 * Callback that receives a network state as an int.
 */
package com.sydelix.lcm.sdk.update;

public interface OnGetNetworkState {
	void onGetState(int state);
}
