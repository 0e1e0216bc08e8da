package norraren.app.futurepia.messenger.network.notification.model;

import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;

/**
 * A push built by ChatUploadService; sendMultiNotification takes it as a ReqSendMultiNotification.
 */
public class NotificationMessage extends ReqSendMultiNotification {
}
