package net.talveren.gamelib.moderation.internal.filtering;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the judgment results that are not sent yet on the device, so that they survive a restart.
 */
public class ResultStorage
{
    protected static final String PREFERENCE_NAME = "net.talveren.gamelib.moderation.results";
    protected static final String KEY_RESULTS = "results";

    protected SharedPreferences mPreferences;

    public ResultStorage(final Context context)
    {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void add(final Result result)
    {
        final JSONArray results = readResults();
        results.put(result.toJSONObject());
        // Read, append and write hold one lock, so two adds on this instance cannot lose each
        // other's entry.
        write(results);
    }

    /**
     * All stored results, oldest first; an empty array when there are none.
     */
    public synchronized JSONArray readResults()
    {
        try {
            // "[]" is used when nothing is stored yet, giving an empty array.
            return new JSONArray(mPreferences.getString(KEY_RESULTS, "[]"));
        } catch (final JSONException e) {
            e.printStackTrace();
            // Unreadable stored text gives an empty array, so the next add overwrites it and the
            // old entries are gone.
            return new JSONArray();
        }
    }

    /**
     * Removes one stored entry for each of the given results.
     */
    public synchronized void removeResults(final JSONArray removed)
    {
        final List<String> targets = new ArrayList<String>();
        for (int i = 0; i < removed.length(); i++) {
            // Entries are matched by their JSON text, so a result must serialize exactly as it did
            // when stored.
            targets.add(removed.optJSONObject(i).toString());
        }

        final JSONArray results = readResults();
        final JSONArray kept = new JSONArray();
        for (int i = 0; i < results.length(); i++) {
            // List.remove takes one matching target at a time, so two identical stored results
            // need two given results to be removed.
            if (!targets.remove(results.optJSONObject(i).toString())) {
                kept.put(results.optJSONObject(i));
            }
        }
        write(kept);
    }

    protected void write(final JSONArray results)
    {
        // commit writes before returning, so the data is stored when the lock is released.
        mPreferences.edit().putString(KEY_RESULTS, results.toString()).commit();
    }
}
