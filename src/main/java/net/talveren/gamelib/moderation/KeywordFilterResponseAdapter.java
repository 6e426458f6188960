package net.talveren.gamelib.moderation;

import android.util.Log;

import net.talveren.gamelib.core.http.SignedRequest;

import org.json.JSONException;

/**
 * Turns the answer of a {@link SignedRequest} into a parsed response for a
 * {@link KeywordFilterListener}: onSuccess for a 2xx status with a readable body, onError otherwise.
 * @param <T> The type of the parsed answer.
 */
public abstract class KeywordFilterResponseAdapter<T extends KeywordFilterResponse> implements SignedRequest.Listener
{
    /**
     * The error code when no answer could be had.
     */
    public static final int ERROR_REQUEST_FAILED = -1;

    protected String mTag;
    protected KeywordFilterListener<T> mListener;

    public KeywordFilterResponseAdapter(final String tag, final KeywordFilterListener<T> listener)
    {
        mTag = tag;
        mListener = listener;
    }

    /**
     * Parses the body of a successful answer.
     */
    protected abstract T toKeywordFilterResponse(String data) throws JSONException;

    @Override
    public void onResponse(final int statusCode, final String body)
    {
        // Any status outside 200 to 299, a 3xx included, goes to onError with the body as the
        // message.
        if (statusCode < 200 || statusCode >= 300) {
            Log.w(mTag, "request failed: " + statusCode + " " + body);
            mListener.onError(statusCode, body);
            return;
        }

        final T response;
        try {
            response = toKeywordFilterResponse(body);
        } catch (final JSONException e) {
            Log.w(mTag, "unreadable response: " + e.getMessage());
            // Here errorCode is a 2xx status, which tells a parse failure apart from an HTTP
            // error.
            mListener.onError(statusCode, e.getMessage());
            return;
        }
        mListener.onSuccess(response);
    }

    @Override
    public void onFailure(final Exception e)
    {
        Log.w(mTag, "request failed: " + e);
        // String.valueOf turns a null message into "null" rather than passing null on.
        mListener.onError(ERROR_REQUEST_FAILED, String.valueOf(e.getMessage()));
    }
}
