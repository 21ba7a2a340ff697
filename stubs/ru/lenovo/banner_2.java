// Stand-in for the ru.lenovo.banner_2 hook (a third-party banner library, not served here) that the game
// activity calls first in onCreate: it only logs the call.
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class banner_2 {

    private static final String TAG = "banner_2";

    public static void lenovo(Activity activity) {
        Log.i(TAG, "lenovo " + activity.getClass().getName());
    }
}
