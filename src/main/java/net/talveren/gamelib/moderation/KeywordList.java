package net.talveren.gamelib.moderation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A keyword table, as the server sends it: {"timestamp":seconds,"keywords":["...", ...]}.
 */
public class KeywordList implements KeywordFilterResponse
{
    protected JSONObject mJson;
    protected long mTimestamp;
    protected List<String> mKeywords;

    public KeywordList(final String json) throws JSONException
    {
        mJson = new JSONObject(json);
        // getLong and getJSONArray throw on a missing field, so a table without "timestamp" or
        // "keywords" is never built.
        mTimestamp = mJson.getLong("timestamp");

        final JSONArray keywords = mJson.getJSONArray("keywords");
        mKeywords = new ArrayList<String>(keywords.length());
        for (int i = 0; i < keywords.length(); i++) {
            // getString coerces entries that are not strings, so a number 5 becomes the keyword
            // "5".
            mKeywords.add(keywords.getString(i));
        }
    }

    /**
     * The table's timestamp as a decimal string.
     */
    public String getTimestamp()
    {
        return String.valueOf(mTimestamp);
    }

    public List<String> getKeywords()
    {
        return mKeywords;
    }

    /**
     * The table as JSON, which {@link #KeywordList(String)} reads back.
     */
    @Override
    public String toString()
    {
        // The whole JSON as received, with any other fields included.
        return mJson.toString();
    }
}
