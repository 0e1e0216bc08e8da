package norraren.app.futurepia.messenger.network.notification.message;

import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;

/**
 * A push built by MandateManagerHandler; sendMultiNotification takes it as a ReqSendMultiNotification.
 */
public class NotificationMessage extends ReqSendMultiNotification {
}
