/*
 * Queues keyword filter judgment results in a ResultStorage and uploads them in batches. add
 * stores a result on Core.EXECUTOR and arms a one-shot timer. When COMMIT_INTERVAL has passed, the
 * timer reads every stored result, deletes those older than ACTIVE_TIME from storage, and POSTs
 * the rest as a "results" array through the filter's SignedRequest. mIsPolling keeps at most one
 * timer pending. A successful upload deletes the sent results and re-arms the timer if more are
 * queued, and a failed upload re-arms it so the same results are retried.
 */
package net.talveren.gamelib.moderation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.talveren.gamelib.core.Core;
import net.talveren.gamelib.core.http.SignedRequest;
import net.talveren.gamelib.moderation.internal.filtering.Result;
import net.talveren.gamelib.moderation.internal.filtering.ResultStorage;
import net.talveren.gamelib.moderation.internal.http.KeywordFilterUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class submits keyword filter judgment results. This class is used by {@link KeywordFilter} internally.
 */
class ResultCommiter
{
    private static final String TAG = ResultCommiter.class.getSimpleName();

    /**
     * Seconds, subtracted from Result.getCurrentTimestamp() in submit(JSONArray); COMMIT_INTERVAL
     * is in milliseconds for the scheduler.
     */
    protected static final int ACTIVE_TIME = 86400; // 24h (sec)
    protected static final int COMMIT_INTERVAL = 180000; // 3min (msec)

    protected static final String FILTERING_COMMIT_API_VERSION = "v1.0";

    protected KeywordFilter mFilter;
    protected ResultStorage mStorage;

    /**
     * True while a timer run is scheduled or under way; getAndSet in startTimer uses it to fold
     * repeated add calls into one upload.
     */
    protected AtomicBoolean mIsPolling;
    protected ScheduledExecutorService mExecutorService;

    public ResultCommiter(final KeywordFilter filter)
    {
        mFilter = filter;

        mStorage = new ResultStorage(mFilter.getContext());

        mIsPolling = new AtomicBoolean();
        // A single thread runs the delayed upload task; storage writes go to Core.EXECUTOR
        // instead.
        mExecutorService = Executors.newScheduledThreadPool(1);
    }

    public void add(final Result result)
    {
        if (result != null) {
            Core.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    addResult(result);
                }
            });

            // The timer is armed right after the write is queued, without waiting for it, since
            // the store runs on another thread.
            startTimer();
        }
    }

    protected void addResult(final Result result)
    {
        mStorage.add(result);
    }

    protected int getInterval()
    {
        return COMMIT_INTERVAL;
    }

    protected void startTimer()
    {
        if (!mIsPolling.getAndSet(true)) {
            mExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag before uploading lets results added during this upload arm
                    // the next round.
                    stopTimer();
                    submit();
                }
            }, getInterval(), TimeUnit.MILLISECONDS);
        }
    }

    protected void stopTimer()
    {
        mIsPolling.set(false);
    }

    AtomicBoolean getIsPolling()
    {
        return mIsPolling;
    }

    ResultStorage getStorage()
    {
        return mStorage;
    }

    /**
     * Try to submit all collected judgment results.
     */
    public void submit()
    {
        if (mStorage != null) {
            final JSONArray array = mStorage.readResults();
            if (array.length() > 0) {
                submit(array);
            } else {
                // Nothing to send, so the flag is cleared and the next add starts a fresh timer.
                stopTimer();
            }
        }
    }

    protected void submit(JSONArray array)
    {
        if (mFilter != null) {
            final SignedRequest request = mFilter.getSignedRequest();
            final JSONObject body = new JSONObject();
            try {
                // Example: if the current timestamp is 100000, expired is 13600; a result stamped
                // 13600 is kept and sent, and one stamped 13599 is deleted from storage.
                long expired = Result.getCurrentTimestamp() - ACTIVE_TIME;
                array = trimExpiredResults(array, expired);
                body.put("results", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If trimming throws, array is still the untrimmed input and body has no results key,
            // yet on success every result read is removed.
            final JSONArray activeResults = array;
            request.setEntity(body.toString());

            String url = new KeywordFilterUrl(mFilter.getParams()).getFilteringCommitUrl(FILTERING_COMMIT_API_VERSION);

            request.request("POST", url, new KeywordFilterResponseAdapter<KeywordFilterResponse>(TAG, new KeywordFilterListener<KeywordFilterResponse>() {
                @Override
                public void onSuccess(final KeywordFilterResponse response) {
                    stopTimer();
                    Core.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only this batch is removed, so results added during the request stay
                            // queued and re-arm the timer below.
                            mStorage.removeResults(activeResults);
                            if (mStorage.readResults().length() > 0) {
                                startTimer();
                            }
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    // The same stored results are read and sent again after another interval.
                    startTimer();
                }
            }) {
                @Override
                protected KeywordFilterResponse toKeywordFilterResponse(String data) throws JSONException {
                    // The response body is not parsed; only the success or error outcome is used.
                    return null;
                }
            });
        }
    }

    protected JSONArray trimExpiredResults(final JSONArray results, final long expired)
    throws JSONException
    {
        final JSONArray activeResults = new JSONArray();
        final JSONArray expiredResults = new JSONArray();

        int len = results.length();
        for (int i = 0; i < len; ++i) {
            final JSONObject result = results.getJSONObject(i);
            final long timestamp = Result.extractTimestamp(result);

            if (expired <= timestamp) {
                activeResults.put(result);
            } else {
                expiredResults.put(result);
            }
        }

        // Expired results are deleted from storage before the request is sent, whatever its
        // outcome.
        if (expiredResults.length() > 0) {
            removeResults(expiredResults);
        }

        return activeResults;
    }

    void removeResults(final JSONArray array)
    {
        mStorage.removeResults(array);
    }
}
