/*
 * Declares fifteen constants with no fields or methods. Their ordinals follow declaration order,
 * so inserting one mid-list shifts the ordinal of every constant after it.
 */
package norraren.app.futurepia.messenger.fork.api;

public enum ForkApi {
    API_DELETE_FORK_REPLY,
    API_FORK_FILE_UPLOAD,
    API_FORK_REPLY_REPORT,
    API_GET_FORK_BET_RESULT,
    API_GET_FORK_BY_IDX,
    API_GET_FORK_LIST,
    API_GET_FORK_REPLY_LIST,
    API_GET_FORK_REPLY_LIST_BY_FAMILY,
    API_GET_MAIN_FORK_LIST,
    API_GET_MY_FORK_LIST,
    API_MODIFY_FORK_REPLY,
    API_REGISTER_FORK,
    API_REGISTER_FORK_BET,
    API_REGISTER_FORK_REPLY,
    API_REGISTER_FORK_REPLY_UP
}
