/*
 * Callback that receives an order JSONObject on success or on error.
 */
package com.sydelix.lcm.google;

import org.json.JSONObject;

public interface OnConsume {

	public void success(JSONObject order);
	
	public void error(JSONObject order);
}
