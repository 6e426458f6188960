/*
 * Each test gets its own in-process ModerationServer that signs with KEY and serves a two-keyword
 * table stamped 100, plus a KeywordFilter for app1 and user1 with the same key. Asynchronous calls
 * are awaited in two ways: Answer turns a listener callback into a blocking wait, and waitFor
 * polls a condition. The tests cover the stored table file, normalization during judge, submitting
 * and expiring results, a rejected key and the restriction query. tearDown stops the server so its
 * port is released.
 */
package net.talveren.gamelib.moderation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import moderationserver.ModerationServer;
import net.talveren.gamelib.moderation.internal.IOUtils;
import net.talveren.gamelib.moderation.internal.filtering.Result;
import net.talveren.gamelib.moderation.internal.filtering.UserRestriction;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeywordFilterTest
{
    /**
     * Signs both the server's checks and the default filter's requests; filterWithKey with any
     * other key gets 401.
     */
    private static final String KEY = "signing-key";

    private Context mContext;
    private ModerationServer mServer;
    private KeywordFilter mFilter;

    /** Records one answer of the server. */
    private static class Answer<T> implements KeywordFilterListener<T>
    {
        /**
         * Counted down by either callback, so await returns on success and on error alike; reads
         * made after await see the callback's writes, because the latch orders them.
         */
        final CountDownLatch mDone = new CountDownLatch(1);
        T mResponse;
        int mErrorCode;

        @Override
        public void onSuccess(final T response)
        {
            mResponse = response;
            mDone.countDown();
        }

        @Override
        public void onError(final int errorCode, final String errorMessage)
        {
            mErrorCode = errorCode;
            mDone.countDown();
        }

        Answer<T> await() throws InterruptedException
        {
            assertTrue(mDone.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static void waitFor(final Callable<Boolean> condition) throws Exception
    {
        // Up to 200 checks 50 ms apart, about 10 s; the final assertion checks once more, so a
        // condition that never holds fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Before
    public void setUp() throws Exception
    {
        mContext = RuntimeEnvironment.getApplication();
        mServer = new ModerationServer(KEY);
        mServer.setKeywordTable("{\"timestamp\":100,\"keywords\":[\"badword\",\"ダメ\"]}");
        mFilter = filterWithKey(KEY);
    }

    @After
    public void tearDown()
    {
        mServer.stop();
    }

    private KeywordFilter filterWithKey(final String key)
    {
        return new KeywordFilter(mContext, new KeywordFilter.Params(mServer.getUrl(), "app1", "user1", key));
    }

    private Answer<KeywordList> download(final KeywordFilter filter) throws InterruptedException
    {
        final Answer<KeywordList> answer = new Answer<KeywordList>();
        filter.downloadKeywordList(answer);
        return answer.await();
    }

    @Test
    public void downloadedTableIsStoredScrambledAndReadByANewFilter() throws Exception
    {
        // Nothing has been downloaded yet, so even the exact keyword does not match.
        assertFalse(mFilter.judge("badword"));
        assertEquals("100", download(mFilter).mResponse.getTimestamp());
        // A new filter with the same key reads the table stored by the download and matches the
        // keyword inside longer text.
        assertTrue(filterWithKey(KEY).judge("a badword here"));

        // A second download replaces the whole stored table: the old keyword stops matching and
        // only the new one counts.
        mServer.setKeywordTable("{\"timestamp\":200,\"keywords\":[\"other\"]}");
        download(mFilter);
        final KeywordFilter restarted = filterWithKey(KEY);
        assertFalse(restarted.judge("a badword here"));
        assertTrue(restarted.judge("the other one"));
        // Putting null is expected to leave the stored table as it was, since a newer filter still
        // matches the keyword.
        restarted.mKeywordStorage.put(null);
        assertTrue(filterWithKey(KEY).judge("the other one"));

        // The file starts with the timestamp as 8 bytes read by IOUtils.bytesToLong, 200 after the
        // second download; the rest is the table, which must not contain the keyword as plain
        // text.
        final FileInputStream in = mContext.openFileInput(KeywordStorage.FILE_PATH);
        final byte[] timestamp = new byte[8];
        in.read(timestamp);
        final byte[] table = new byte[in.available()];
        in.read(table);
        in.close();
        assertEquals(200, IOUtils.bytesToLong(timestamp));
        assertFalse(new String(table).contains("other"));
    }

    @Test
    public void anUnreadableStoredTableMatchesNothing() throws Exception
    {
        // A valid timestamp followed by a body that was never scrambled; the filter must then
        // match nothing rather than fail.
        final FileOutputStream out = mContext.openFileOutput(KeywordStorage.FILE_PATH, Context.MODE_PRIVATE);
        out.write(IOUtils.longToBytes(100));
        out.write("{not scrambled}".getBytes());
        out.close();
        assertFalse(filterWithKey(KEY).judge("badword"));
    }

    @Test
    public void aWrongKeyIsRefusedAndNothingIsStored() throws Exception
    {
        final KeywordFilter filter = filterWithKey("wrong-key");
        // The server refuses the wrongly signed request with 401, which arrives as the error code,
        // and no table is stored.
        assertEquals(401, download(filter).mErrorCode);
        assertFalse(filter.judge("badword"));
    }

    @Test
    public void judgedTextIsNormalizedAndTheResultsAreSubmitted() throws Exception
    {
        download(mFilter);
        // Full-width letters with trailing punctuation, and half-width kana followed by other
        // text, both match after normalization.
        assertTrue(mFilter.judge("ｂａｄｗｏｒｄ!"));
        assertTrue(mFilter.judge("ﾀﾞﾒです"));
        assertFalse(mFilter.judge("fine"));
        // judge stores its results in the background, so the test waits until all three are there;
        // polling is then expected to be on.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return mFilter.mResultCommiter.getStorage().readResults().length() == 3; }
        });
        assertTrue(mFilter.mResultCommiter.getIsPolling().get());

        mFilter.mResultCommiter.submit();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return mFilter.mResultCommiter.getStorage().readResults().length() == 0; }
        });
        final JSONArray received = mServer.getResults();
        assertEquals(3, received.length());
        // The server receives the text as passed to judge, not its normalized form, in the order
        // it was judged.
        assertEquals("ｂａｄｗｏｒｄ!", received.getJSONObject(0).getString("text"));
        assertTrue(received.getJSONObject(1).getBoolean("matched"));
        assertFalse(received.getJSONObject(2).getBoolean("matched"));
    }

    @Test
    public void expiredResultsAreDroppedAndUnsentOnesKeptWhenTheServerIsDown() throws Exception
    {
        final ResultCommiter commiter = mFilter.mResultCommiter;
        final Result old = new Result("old", true);
        // Moves the timestamp one past ResultCommiter.ACTIVE_TIME back from now, so this result
        // counts as expired.
        old.toJSONObject().put("timestamp", Result.getCurrentTimestamp() - ResultCommiter.ACTIVE_TIME - 1);
        commiter.getStorage().add(old);
        commiter.getStorage().add(new Result("fresh", false));
        // With the server stopped the submit fails: the expired result is expected to be dropped
        // and the fresh one kept.
        mServer.stop();

        commiter.submit();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return commiter.getIsPolling().get(); }
        });
        final JSONArray kept = commiter.getStorage().readResults();
        assertEquals(1, kept.length());
        assertEquals("fresh", kept.getJSONObject(0).getString("text"));
    }

    @Test
    public void queryUserRestrictionStoresTheServersAnswer() throws Exception
    {
        mServer.setUserRestriction("user1", "{\"restricted\":true,\"until\":1900000000}");
        final UserRestrictionPoller poller = new UserRestrictionPoller(mFilter) {
            @Override
            protected int getInterval()
            {
                return 10;
            }
        };
        // No restriction is stored before the first query.
        assertNull(mFilter.getUserRestrictionStorage().getUserRestriction());

        poller.queryUserRestriction();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return mFilter.getUserRestrictionStorage().getUserRestriction() != null; }
        });
        final UserRestriction restriction = mFilter.getUserRestrictionStorage().getUserRestriction();
        assertTrue(restriction.isRestricted());
        assertEquals(1900000000L, restriction.getUntil());
    }
}
