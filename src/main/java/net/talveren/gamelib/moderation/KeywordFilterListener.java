package net.talveren.gamelib.moderation;

/**
 * Receives the outcome of a request to the moderation server.
 * @param <T> The type of the parsed answer.
 */
public interface KeywordFilterListener<T>
{
    /**
     * Called on the request's own thread, not the one that started the request.
     */
    void onSuccess(T response);

    /**
     * @param errorCode The HTTP status, or {@link KeywordFilterResponseAdapter#ERROR_REQUEST_FAILED}
     *                  when the server could not be reached.
     */
    void onError(int errorCode, String errorMessage);
}
