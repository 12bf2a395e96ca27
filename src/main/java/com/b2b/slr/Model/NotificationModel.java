package com.b2b.slr.Model;

/**
 * One news notification text as stored by NotificationsSQL.
 */
public class NotificationModel {
    private String notificationMsg;

    public NotificationModel(String notificationMsg) {
        this.notificationMsg = notificationMsg;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }
}
