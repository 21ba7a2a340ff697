// Stand-in for Unity's com.unity3d.player.UnityPlayerNativeActivity (the Unity engine is not rebuilt
// here): a plain Activity, so the activities built on it get Android's own lifecycle.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
