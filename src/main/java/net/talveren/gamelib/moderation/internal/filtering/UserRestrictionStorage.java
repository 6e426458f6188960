/*
 * Persists the user's restriction as UserRestriction's JSON text in a private preferences file and
 * rebuilds it on read. Both methods are synchronized on the instance, so a read never interleaves
 * with a write through the same object.
 */
package net.talveren.gamelib.moderation.internal.filtering;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

/**
 * Keeps the last known restriction of this user on the device.
 */
public class UserRestrictionStorage
{
    protected static final String PREFERENCE_NAME = "net.talveren.gamelib.moderation.restriction";
    protected static final String KEY_RESTRICTION = "restriction";

    protected SharedPreferences mPreferences;

    public UserRestrictionStorage(final Context context)
    {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void put(final UserRestriction restriction)
    {
        // commit writes synchronously, so the value is stored when put returns.
        mPreferences.edit().putString(KEY_RESTRICTION, restriction.toString()).commit();
    }

    /**
     * The stored restriction, or null before the server has answered.
     */
    public synchronized UserRestriction getUserRestriction()
    {
        final String json = mPreferences.getString(KEY_RESTRICTION, null);
        if (json == null) {
            return null;
        }
        try {
            // The constructor requires both fields, so stored text lacking either reads as null,
            // like no answer at all.
            return new UserRestriction(json);
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
