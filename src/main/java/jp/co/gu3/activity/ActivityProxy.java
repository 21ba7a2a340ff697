/*
 * Lets classes named in the activity's manifest meta-data receive the activity's lifecycle
 * callbacks through reflection. The owning activity builds one instance, which also publishes the
 * activity to Ggx.currentActivity for the static device helpers. It then calls onCreate, which
 * adds the classes declared in meta-data. Each later callback is forwarded by name through invoke
 * to every registered class. Proxy methods are called with a null receiver, so each handler must
 * be a public static method with the matching parameter list.
 */
package jp.co.gu3.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import jp.co.gu3.Ggx;

/**
 * Lifecycle forwarder; the owning activity must call onCreate before any other callback so that
 * the meta-data proxies are registered.
 */
public class ActivityProxy {
	/**
	 * Held weakly so this object does not keep a destroyed activity in memory; get() returns null
	 * once the activity is collected.
	 */
	protected WeakReference<Activity> currentActivity = null;
	/**
	 * A HashSet, so the same class added twice is called once, and the order in which proxies run
	 * is not defined.
	 */
	protected Set<Class> proxies = null;
	
	/**
	 * コンストラクタ
	 * @param activity 現在のアクティビティ
	 */
	protected ActivityProxy(Activity activity) {
		// The same WeakReference object is shared with Ggx, so both see the activity disappear at
		// the same time.
		this.currentActivity = new WeakReference<Activity>(activity);
		Ggx.currentActivity = this.currentActivity;
		this.proxies = new HashSet<Class>();
	}
	
	/**
	 * プロキシ追加
	 * @param cls 利用するプロキシのクラス
	 */
	public void addProxy(Class cls){
		this.proxies.add(cls);
	}
	
	/**
	 * エラー出力
	 * @param e 例外
	 */
	protected void exceptionLogging(Exception e){
		// Joins the stack frames into one string with one frame per line, logged separately from
		// the exception message.
		String str = "";
		StackTraceElement[] elems = e.getStackTrace();
		for(StackTraceElement elem:elems){
			str += elem.toString()+"\n";
		}
		Log.e("ActivityProxy",e.getMessage());
		Log.e("ActivityProxy",str);
	}
	
	/**
	 * メソッド呼び出し
	 * @param caller 呼び出し元オブジェクト(null可)
	 * @param methodName メソッド名
	 */
	protected void invoke(Object caller,String methodName){
		this.invoke(caller, methodName,new Class[]{},new Object[]{});
	}
	
	/**
	 * メソッド呼び出し
	 * @param caller 呼び出し元オブジェクト(null可)
	 * @param methodName メソッド名
	 * @param argTypes 引数タイプ配列
	 * @param args 引数配列
	 */
	protected void invoke(Object caller,String methodName,Class[] argTypes,Object[] args){
		// The receiver is null, so only static methods succeed. An instance method makes
		// Method.invoke throw NullPointerException, which is caught below and logged like any
		// other failure.
		for(Class proxy:this.proxies){
			try{
				// getMethod sees only public methods. Any failure, such as a missing method, is
				// logged and the remaining proxies still run.
				Method m = proxy.getMethod(methodName,argTypes);
				Log.i("ActivityProxy",String.format("call proxy: %s#%s()",proxy.getName(),methodName));
				m.invoke(caller,args);
			}catch(Exception e){
				Log.w("ActivityProxy",String.format("proxy failed: %s#%s()",proxy.getName(),methodName),e);
			}
		}
	}
	
	/** 以下、標準Activityメソッド、プロキシと置き換え ***********************************************************/
	protected void onCreate(Bundle savedInstanceState){
		try{
			// Looks up this activity's own manifest entry so that only its meta-data is scanned,
			// not the application's.
			ComponentName cn = new ComponentName(this.currentActivity.get(),this.currentActivity.get().getClass());
			ActivityInfo info = this.currentActivity.get().getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			Set<String> keys = bundle.keySet();
			for(String key : keys ) {
				try{
					Object val = bundle.get(key);
					// A meta-data entry registers a proxy when its value is the string
					// "activity.proxy" in any letter case, and its name is the class. For example,
					// name "a.b.MyProxy" with value "Activity.Proxy" loads class a.b.MyProxy.
					if((val instanceof String) && ((String)val).equalsIgnoreCase("activity.proxy")){
						Class cls = Class.forName(key);
						this.proxies.add(cls);
					}
				}catch(Exception e2){
					// A bad class name fails only its own entry; the remaining keys are still
					// scanned.
					this.exceptionLogging(e2);
				}
			}
		}catch(NullPointerException e){
			// なにもしない: no meta-data; the proxies already added still get onCreate
		}catch(Exception e){
			this.exceptionLogging(e);
		}
		// Runs after the scan so that both manifest-declared proxies and those added through
		// addProxy receive onCreate.
		this.invoke(null, "onCreate",new Class[]{Bundle.class},new Object[]{savedInstanceState});
	}
	protected void onNewIntent(Intent intent){
		this.invoke(null, "onNewIntent",new Class[]{Intent.class},new Object[]{intent});
	}
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		this.invoke(null, "onActivityResult",new Class[]{int.class,int.class,Intent.class},new Object[]{requestCode,resultCode,data});
	}
	protected void onStart(){
		this.invoke(null, "onStart");
	}
	protected void onStop(){
		this.invoke(null, "onStop");
	}
	protected void onDestroy(){
		this.invoke(null, "onDestroy");
	}
	protected void onRestart(){
		this.invoke(null, "onRestart");
	}
	protected void onPause(){
		this.invoke(null, "onPause");
	}
	protected void onResume(){
		this.invoke(null, "onResume");
	}
	protected void onBackPressed(){
		this.invoke(null, "onBackPressed");
	}
	protected void onSaveInstanceState(Bundle outState){
		this.invoke(null, "onSaveInstanceState",new Class[]{Bundle.class},new Object[]{outState});
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		this.invoke(null, "onRestoreInstanceState",new Class[]{Bundle.class},new Object[]{savedInstanceState});
	}
	protected void onConfigurationChanged(Configuration newConfig){
		this.invoke(null, "onConfigurationChanged",new Class[]{Configuration.class},new Object[]{newConfig});
	}
}
