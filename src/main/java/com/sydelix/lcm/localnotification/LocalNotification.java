/*
 * Holds a daily time, a title, a text and an icon resource id, all checked once in the
 * constructor. Hour and minute are wrapped, and an unusable icon falls back to the application
 * icon.
 */
package com.sydelix.lcm.localnotification;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

public class LocalNotification {
    private final static String TAG = LocalNotification.class.getSimpleName();
    private int hour;
    private int minute;
    private String title;
    private String text;
    private int iconResourceId;

    public LocalNotification(Activity activity, int hour, int minute, String title, String text, int iconResId) {
        // The remainders keep non-negative input in range: hour 25 becomes 1 and minute 75 becomes
        // 15.
        this.hour = hour % 24;
        this.minute = minute % 60;
        this.text = text;
        this.title = title;
        // A zero or negative id means no icon was chosen.
        if (iconResId <= 0) {
            iconResId = activity.getApplicationInfo().icon;
        } else {
            try {
                // The drawable is loaded only to test that the id exists; the result is discarded.
                activity.getResources().getDrawable(iconResId);
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "can not find resource for iconRes=" + iconResId + ", use application icon instead.");
                iconResId = activity.getApplicationInfo().icon;
            }
        }
        this.iconResourceId = iconResId;
    }

    public int getHour() {
        return hour;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getMinute() {
        return minute;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
