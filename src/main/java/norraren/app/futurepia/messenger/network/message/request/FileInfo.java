package norraren.app.futurepia.messenger.network.message.request;

/**
 * The read-mark request as ChatFragment builds it; requestSetReadMessage takes it as chat.request.FileInfo.
 */
public class FileInfo extends norraren.app.futurepia.messenger.network.chat.request.FileInfo {
}
