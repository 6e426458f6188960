/*
 * Fetches user restriction data from the server and saves it into the KeywordFilter's
 * UserRestrictionStorage. queryUserRestriction does not query at once. It arms a one-shot timer,
 * and SEND_INTERVAL later a GET goes out through the filter's SignedRequest, so calls made while
 * the timer is pending are folded into that single request. A non-null response is written to
 * storage on Core.EXECUTOR. Errors are ignored and nothing reschedules the query, so each later
 * update needs another call to queryUserRestriction.
 */
package net.talveren.gamelib.moderation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.talveren.gamelib.core.Core;
import net.talveren.gamelib.core.http.SignedRequest;
import net.talveren.gamelib.moderation.internal.filtering.UserRestriction;
import net.talveren.gamelib.moderation.internal.filtering.UserRestrictionStorage;
import net.talveren.gamelib.moderation.internal.http.KeywordFilterUrl;

/**
 * This class maintains user limitation information.
 */
public class UserRestrictionPoller
{
    protected static final int SEND_INTERVAL = 90000; // 1min30sec (msec)

    protected static final String USER_RESTRICTION_API_VERSION = "v1.0";

    protected KeywordFilter mFilter;
    protected UserRestrictionStorage mStorage;

    protected AtomicBoolean mIsRunning;
    protected ScheduledExecutorService mExecutorService;

    /**
     * Constructs UserRestrictionPoller class.
     * @param filter Associated {@link KeywordFilter} instance.
     */
    public UserRestrictionPoller(final KeywordFilter filter)
    {
        mFilter = filter;
        // Uses the filter's own storage instance rather than creating a new one.
        mStorage = filter.getUserRestrictionStorage();

        mIsRunning = new AtomicBoolean();
        mExecutorService = Executors.newScheduledThreadPool(1);
    }

    /**
     * Send request and update user limitation information.
     */
    public void queryUserRestriction()
    {
        startTimer();
    }

    protected int getInterval()
    {
        return SEND_INTERVAL;
    }

    protected void startTimer()
    {
        // getAndSet returns the old value, so only the call that flips it from false to true
        // schedules a request.
        if (!mIsRunning.getAndSet(true)) {
            mExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the request so that a call made while it is in flight
                    // schedules the next one.
                    stopTimer();
                    queryUserRestrictionInternal();
                }
            }, getInterval(), TimeUnit.MILLISECONDS);
        }
    }

    protected void stopTimer()
    {
        mIsRunning.set(false);
    }

    AtomicBoolean getIsRunning()
    {
        return mIsRunning;
    }

    UserRestrictionStorage getStorage()
    {
        return mStorage;
    }

    protected void queryUserRestrictionInternal()
    {
        if (mFilter != null) {
            final SignedRequest request = mFilter.getSignedRequest();
            String url = new KeywordFilterUrl(mFilter.getParams()).getUserRestrictionUrl(USER_RESTRICTION_API_VERSION);
            request.request("GET", url, new UserRestriction.ResponseAdapter(new KeywordFilterListener<UserRestriction>() {
                @Override
                public void onSuccess(final UserRestriction response) {
                    if (response != null) {
                        Core.EXECUTOR.execute(new Runnable() {
                            public void run() {
                                // The write runs on Core.EXECUTOR rather than inside the callback.
                                mStorage.put(response);
                            }
                        });
                    }
                }

                // No retry and no timer restart; a failed query is dropped until
                // queryUserRestriction is called again.
                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    // noop
                }
            }));
        }
    }
}
