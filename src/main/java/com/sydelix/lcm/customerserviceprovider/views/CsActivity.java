/*
 * Shows the cs_main layout and immediately starts LcmCustomMainActivity with a fixed server
 * address as the "domain" extra. It does not finish itself, so it stays beneath the chat screen.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.lcm.customerserviceprovider.utils.Res;

public class CsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayout(this, "cs_main"));
		Intent intent = new Intent(this, LcmCustomMainActivity.class);
		intent.putExtra("domain", "https://lcm-dev.example");
		startActivity(intent);
	}
}
