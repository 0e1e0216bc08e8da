package norraren.app.futurepia.messenger.notification;

/**
 * Notification server calls. ApiUrlBuilder reads notificationMethods by ordinal(), so the
 * declaration order must match that array entry for entry.
 */
public enum NotificationApi {
    API_SEND_MULTI_NOTIFICATION,
    API_SEND_NOTIFICATION,
    API_SEND_TOPIC_NOTIFICATION,
    API_SET_FCM_INFO
}
