package net.talveren.gamelib.moderation.internal.filtering;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One judgment of the keyword filter, as it is stored and sent:
 * {"text":"...","matched":true,"timestamp":seconds}.
 */
public class Result
{
    protected static final String KEY_TEXT = "text";
    protected static final String KEY_MATCHED = "matched";
    protected static final String KEY_TIMESTAMP = "timestamp";

    protected JSONObject mJson;

    /**
     * A judgment made now.
     */
    public Result(final String text, final boolean matched) throws JSONException
    {
        mJson = new JSONObject();
        mJson.put(KEY_TEXT, text);
        mJson.put(KEY_MATCHED, matched);
        // In seconds, not milliseconds. extractTimestamp reads this same key.
        mJson.put(KEY_TIMESTAMP, getCurrentTimestamp());
    }

    public JSONObject toJSONObject()
    {
        return mJson;
    }

    /**
     * The current time in seconds.
     */
    public static long getCurrentTimestamp()
    {
        // Integer division drops the milliseconds, so 5999 ms gives 5.
        return System.currentTimeMillis() / 1000;
    }

    public static long extractTimestamp(final JSONObject result) throws JSONException
    {
        // Throws for an object without "timestamp".
        return result.getLong(KEY_TIMESTAMP);
    }
}
