package net.talveren.gamelib.moderation;

import android.content.Context;

import net.talveren.gamelib.core.http.SignedRequest;
import net.talveren.gamelib.moderation.internal.TextNormalizer;
import net.talveren.gamelib.moderation.internal.filtering.Result;
import net.talveren.gamelib.moderation.internal.filtering.UserRestrictionStorage;
import net.talveren.gamelib.moderation.internal.http.KeywordFilterUrl;

import org.json.JSONException;

/**
 * The keyword filter: the game's entry point to moderation. It keeps the keyword table that it
 * downloads, judges texts against it and submits each judgment to the moderation server.
 */
public class KeywordFilter
{
    private static final String TAG = KeywordFilter.class.getSimpleName();

    protected static final String KEYWORD_LIST_API_VERSION = "v1.0";

    /**
     * Where the moderation server is and who is asking it.
     */
    public static class Params
    {
        protected String mServerUrl;
        protected String mAppId;
        protected String mUserId;
        /**
         * Has no getter. Only getSignedRequest reads it.
         */
        protected String mSigningKey;

        /**
         * @param serverUrl  The server's address, such as "https://host:port", with no trailing slash.
         * @param signingKey The key that every request is signed with.
         */
        public Params(final String serverUrl, final String appId, final String userId, final String signingKey)
        {
            mServerUrl = serverUrl;
            mAppId = appId;
            mUserId = userId;
            mSigningKey = signingKey;
        }

        public String getServerUrl()
        {
            return mServerUrl;
        }

        public String getAppId()
        {
            return mAppId;
        }

        public String getUserId()
        {
            return mUserId;
        }
    }

    protected Context mContext;
    protected Params mParams;
    protected TextNormalizer mNormalizer;
    protected KeywordStorage mKeywordStorage;
    /**
     * volatile because downloadKeywordList replaces it on the request thread while judge reads it
     * on the caller's thread.
     */
    protected volatile KeywordList mKeywordList;
    protected ResultCommiter mResultCommiter;
    protected UserRestrictionStorage mUserRestrictionStorage;

    public KeywordFilter(final Context context, final Params params)
    {
        // Keeps the application context, so an Activity passed in is not held for the filter's
        // lifetime.
        mContext = context.getApplicationContext();
        mParams = params;
        mNormalizer = new TextNormalizer();
        mKeywordStorage = new KeywordStorage(mContext);
        mKeywordStorage.initialize();
        // Until a table is stored, mKeywordList stays null and judge matches nothing.
        if (mKeywordStorage.exist()) {
            mKeywordList = mKeywordStorage.getKeywordList();
        }
        mResultCommiter = new ResultCommiter(this);
        mUserRestrictionStorage = new UserRestrictionStorage(mContext);
    }

    public Context getContext()
    {
        return mContext;
    }

    public Params getParams()
    {
        return mParams;
    }

    /**
     * A new request, signed with the params' key.
     */
    public SignedRequest getSignedRequest()
    {
        return new SignedRequest(mParams.mSigningKey);
    }

    public UserRestrictionStorage getUserRestrictionStorage()
    {
        return mUserRestrictionStorage;
    }

    /**
     * Downloads the keyword table and stores it on the device, replacing the one stored before.
     * The listener is called once the table is stored, or on failure.
     */
    public void downloadKeywordList(final KeywordFilterListener<KeywordList> listener)
    {
        final String url = new KeywordFilterUrl(mParams).getKeywordListUrl(KEYWORD_LIST_API_VERSION);
        getSignedRequest().request("GET", url, new KeywordFilterResponseAdapter<KeywordList>(TAG, new KeywordFilterListener<KeywordList>() {
            @Override
            public void onSuccess(final KeywordList response) {
                // Runs on the request thread. The table is stored before it replaces the one in
                // memory, and the caller's listener is called on this same thread.
                mKeywordStorage.put(response);
                mKeywordList = response;
                listener.onSuccess(response);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                listener.onError(errorCode, errorMessage);
            }
        }) {
            @Override
            protected KeywordList toKeywordFilterResponse(final String data) throws JSONException {
                // A body without "timestamp" or "keywords" throws here and reaches onError with
                // the 2xx status.
                return new KeywordList(data);
            }
        });
    }

    /**
     * Judges a text, once normalized, against the stored keyword table, and submits the judgment.
     * @return true when the text holds a keyword; false also when no table is stored yet.
     */
    public boolean judge(final String text)
    {
        // Keywords are compared with the normalized text, not with the text as given.
        final String normalized = mNormalizer.changeNormalizedText(text);
        boolean matched = false;
        // Read once into a local, so a download that finishes mid-loop cannot switch tables
        // partway.
        final KeywordList list = mKeywordList;
        if (list != null) {
            for (final String keyword : list.getKeywords()) {
                // A plain substring test. A keyword inside a longer word counts, and an empty
                // keyword matches every text.
                if (normalized.contains(keyword)) {
                    matched = true;
                    break;
                }
            }
        }

        try {
            // The judgment records the text as given, not the normalized form.
            mResultCommiter.add(new Result(text, matched));
        } catch (final JSONException e) {
            // A judgment that cannot be built is dropped, and the verdict is still returned.
            e.printStackTrace();
        }
        return matched;
    }
}
