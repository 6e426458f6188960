/*
 * Builds the moderation server's endpoint URLs by appending paths to one per-app base, so every
 * endpoint shares the server, version and app id.
 */
package net.talveren.gamelib.moderation.internal.http;

import net.talveren.gamelib.moderation.KeywordFilter;

/**
 * The moderation server's URLs for one app and user, built from {@link KeywordFilter.Params}.
 */
public class KeywordFilterUrl
{
    protected KeywordFilter.Params mParams;

    public KeywordFilterUrl(final KeywordFilter.Params params)
    {
        mParams = params;
    }

    protected String getAppUrl(final String version)
    {
        return mParams.getServerUrl() + "/" + version + "/apps/" + mParams.getAppId();
    }

    public String getKeywordListUrl(final String version)
    {
        return getAppUrl(version) + "/keywords";
    }

    public String getFilteringCommitUrl(final String version)
    {
        return getAppUrl(version) + "/results";
    }

    public String getUserRestrictionUrl(final String version)
    {
        return getAppUrl(version) + "/users/" + mParams.getUserId() + "/restriction";
    }
}
