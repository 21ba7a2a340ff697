/*
 * Plain data holder for one scheduled local notification: its title and text, hour and minute,
 * icon, repeat settings, delay, request code and calendar date. The full constructor takes the
 * repeat flag as an int and turns it into a boolean, while setRepeat takes a boolean directly.
 * Every other field passes through unchanged. AlarmBootReceiver hands each stored instance to
 * LCMAlarmManager. AlarmReceiver looks one up by request code and checks getRepeat before deleting
 * it.
 */
package com.sydelix.lcm.localnotification.entity;

public class LocalNotificationEntity {

    private int id;

    private String title;
    private String text;

    // hour / minute
    private int hour;
    private int minute;

    // def value: app_icon
    private int iconResourceId;

    private boolean repeat;

    private int repeatTime;

    private int delay;

    /**
     * AlarmReceiver looks the record up by this value, which it reads from the intent extra
     * "code", so that it can delete a one-shot notification after it fires.
     */
    private int requestCode;

    private int year;
    private int month;
    private int day;

    public LocalNotificationEntity() {
    }

    /**
     * Parameter order differs from field order: repeat arrives as an int before requestCode, and
     * repeatTime and delay follow requestCode, so positional callers must match this signature
     * exactly.
     */
    public LocalNotificationEntity(int id, String title, String text, int hour, int minute, int iconResourceId, int repeat, int requestCode, int repeatTime, int delay, int year, int month, int day) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.hour = hour;
        this.minute = minute;
        this.iconResourceId = iconResourceId;
        // 1 means repeating
        if (repeat == 1) {
            this.repeat = true;
        } else {
            // Every value other than exactly 1, such as 0 or -1, stores false and marks a one-shot
            // notification.
            this.repeat = false;
        }
        this.requestCode = requestCode;
        this.repeatTime = repeatTime;
        this.delay = delay;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public int getDelay() {
        return delay;
    }

    public int getHour() {
        return hour;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getId() {
        return id;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public boolean getRepeat() {
        return repeat;
    }

    public int getRepeatTime() {
        return repeatTime;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setRepeatTime(int repeatTime) {
        this.repeatTime = repeatTime;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Debug form that leaves out id, iconResourceId and the year, month and day fields. For
        // example, a one-shot 9:30 item prints
        // {requestCode:5,title:T,text:X,repeatTime:0,repeat:false,delay:0,hour:9,minute:30}.
        return "{"
                + "requestCode:" + requestCode + ","
                + "title:" + title + ","
                + "text:" + text + ","
                + "repeatTime:" + repeatTime + ","
                + "repeat:" + repeat + ","
                + "delay:" + delay + ","
                + "hour:" + hour + ","
                + "minute:" + minute
                + "}";

    }

}
