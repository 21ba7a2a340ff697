/*
 * Holds one chat row. It is either a message with its id, text, chat type, timestamp, sender admin
 * id and delivery status, or a time-separator row flagged by isTime. fromJSON builds the message
 * form from a server object, and ChatItem binds the bean and calls the resend listener stored on
 * it.
 */
package com.sydelix.lcm.customerserviceprovider.beans;

import org.json.JSONObject;

public class MessageBean {
    private int id;
    private String content;
    private int chatType;
    /**
     * Seconds since the epoch, since ChatItem multiplies it by 1000 before building a Date.
     */
    private long timeStamp;
    /**
     * ChatItem treats 0 as the user's own message and any other value as the other side.
     */
    private int adminId;
    private boolean isOffline;
    /**
     * True marks a separator row, and ChatItem then shows only the formatted timeStamp.
     */
    private boolean isTime;
    /**
     * ChatItem reads 0, 1 and 2 as sent, sending and failed, so a new bean with the default 0
     * shows as sent.
     */
    private int status;
    private OnResendClickedListener onResendClickedListener;

    public interface OnResendClickedListener {
        public void onResendClicked();
    }

    public MessageBean() {

    }

    public MessageBean(int id, String msg, int chatType, long timeStamp, int adminId) {
        this.id = id;
        this.content = msg;
        this.chatType = chatType;
        this.timeStamp = timeStamp;
        this.adminId = adminId;
    }

    /**
     * Separator form: the message fields keep their defaults, so adminId is 0 and content is null.
     */
    public MessageBean(boolean isTime, long timeStamp) {
        this.isTime = isTime;
        this.timeStamp = timeStamp;
    }

    public int getAdminId() {
        return adminId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public OnResendClickedListener getOnResendClickedListener() {
        return onResendClickedListener;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public boolean isTime() {
        return isTime;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public void setIsTime(boolean isTime) {
        this.isTime = isTime;
    }

    public void setOnResendClickedListener(OnResendClickedListener onResendClickedListener) {
        this.onResendClickedListener = onResendClickedListener;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Missing keys fall back to the opt defaults, 0 for numbers and "" for content, so a message
     * without adminId is drawn as the user's own. status, isOffline and isTime are not read and
     * stay at their defaults. A null object returns null.
     */
    public static MessageBean fromJSON(JSONObject msg) {
        if (msg != null) {
            int id = msg.optInt("id");
            int adminId = msg.optInt("adminId");
            String content = msg.optString("content");
            int chatType = msg.optInt("chatType");
            long timeStamp = msg.optLong("timeStamp");
            return new MessageBean(id, content, chatType, timeStamp, adminId);
        }
        return null;
    }
}
