package net.talveren.gamelib.moderation.internal.filtering;

import net.talveren.gamelib.moderation.KeywordFilterListener;
import net.talveren.gamelib.moderation.KeywordFilterResponse;
import net.talveren.gamelib.moderation.KeywordFilterResponseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer about this user: {"restricted":true,"until":seconds}.
 */
public class UserRestriction implements KeywordFilterResponse
{
    private static final String TAG = UserRestriction.class.getSimpleName();

    protected JSONObject mJson;

    public UserRestriction(final String json) throws JSONException
    {
        mJson = new JSONObject(json);
        // Both fields are required, so that an unreadable answer is not stored.
        mJson.getBoolean("restricted");
        mJson.getLong("until");
    }

    /**
     * Whether the user may not post.
     */
    public boolean isRestricted()
    {
        // These opt reads cannot fall back, because the constructor already required both fields.
        return mJson.optBoolean("restricted");
    }

    /**
     * Until when the restriction lasts, in seconds.
     */
    public long getUntil()
    {
        // In seconds, the same unit as Result.getCurrentTimestamp.
        return mJson.optLong("until");
    }

    /**
     * The answer as JSON, which {@link #UserRestriction(String)} reads back.
     */
    @Override
    public String toString()
    {
        return mJson.toString();
    }

    public static class ResponseAdapter extends KeywordFilterResponseAdapter<UserRestriction>
    {
        public ResponseAdapter(final KeywordFilterListener<UserRestriction> listener)
        {
            // Every instance logs under "UserRestriction".
            super(TAG, listener);
        }

        @Override
        protected UserRestriction toKeywordFilterResponse(final String data) throws JSONException
        {
            // A 2xx answer missing either field throws here and reaches onError.
            return new UserRestriction(data);
        }
    }
}
