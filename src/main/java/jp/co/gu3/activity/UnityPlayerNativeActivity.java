/*
 * Unity player activity that relays its lifecycle callbacks to the proxy classes held by an
 * ActivityProxy. onCreate runs Unity's own setup first, then builds the proxy, which registers the
 * activity with Ggx and loads the manifest-declared proxies. Every later override calls the Unity
 * implementation and then forwards the same arguments to the proxy. The one exception is
 * onSaveInstanceState, which forwards first.
 */
package jp.co.gu3.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerNativeActivity {
	protected ActivityProxy proxy = null;
	
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Created after super.onCreate, so the other overrides depend on onCreate having run
		// before them.
		this.proxy = new ActivityProxy(this);
		this.proxy.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		this.proxy.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		this.proxy.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.proxy.onStart();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        this.proxy.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.proxy.onDestroy();
	}

	@Override
    protected void onRestart() {
        super.onRestart();
        this.proxy.onRestart();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		this.proxy.onPause();
	}
		
	@Override
	public void onResume() {
		super.onResume();
		this.proxy.onResume();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		this.proxy.onBackPressed();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Proxies write into outState before the superclass saves it, the reverse of the order
		// used by every other callback.
		this.proxy.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		this.proxy.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		this.proxy.onConfigurationChanged(newConfig);
	}
}
