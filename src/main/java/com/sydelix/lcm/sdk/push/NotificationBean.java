package com.sydelix.lcm.sdk.push;

/**
 * This class contains information of push message.
 */
public class NotificationBean {

	/**
	 * The ID of push message.
	 */
	private int id;
	/**
	 * The notification ID of push message.
	 */
	private int notificationId;
	/**
	 * The body content of push message.
	 */
	private String message;
	/**
	 * The extras of push message.
	 */
	private String extras;
	/**
	 * The time of push message.
	 */
	private long time;

	/**
	 * Leaves both ids and time at 0 and the strings null until the setters are called.
	 */
	public NotificationBean() {
	}

	/**
	 * Time stays 0 with this constructor.
	 */
	public NotificationBean(int id, int notificationId, String message, String extras) {
		super();
		this.id = id;
		this.notificationId = notificationId;
		this.message = message;
		this.extras = extras;
	}

	public NotificationBean(int id, int notificationId, String message, String extras, long time) {
		super();
		this.id = id;
		this.notificationId = notificationId;
		this.message = message;
		this.extras = extras;
		this.time = time;
	}

	public String getExtras() {
		return extras;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public long getTime() {
		return time;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Looks like JSON, but the string values are not quoted or escaped, so the output cannot
		// be parsed as JSON.
		return "{id:" + id + ", notificationId:" + notificationId + ", message:" + message + ", extras:" + extras + ", time:" + time + "}";
	}
}
