package norraren.app.futurepia.messenger.chat.parser.operation;

/**
 * Methods of the chat API group. ApiUrlBuilder's chatMethods is indexed by ordinal(), so the
 * order matches that list.
 */
public enum ApiOperation {
    API_GET_MESSAGE,
    API_GET_MESSAGE_LIST,
    API_GET_NON_READ_MESSAGE,
    API_SET_READ_MESSAGE,
    API_RELAY,
    API_REPLY,
    API_WRITE,
    API_WRITE_FILE,
    API_GET_HIDDEN_MESSAGE,
    API_GET_HIDDEN_MESSAGE_LIST,
    API_SET_HIDDEN_MESSAGE,
}
