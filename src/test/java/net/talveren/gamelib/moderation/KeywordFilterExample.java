/*
 * Sets a two-word keyword table and a restriction for player-1 on an in-process ModerationServer,
 * then drives a KeywordFilter built with the same key. Each asynchronous step is followed by a
 * wait: a latch for the download, and fixed sleeps for result storage and the restriction poll. At
 * the end it prints the stored restriction, along with the results and the request log the server
 * kept.
 */
package net.talveren.gamelib.moderation;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import moderationserver.ModerationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game's part against the stand-in moderation server and prints what comes back.
 * mvn -B test -Dtest=KeywordFilterExample
 */
@RunWith(RobolectricTestRunner.class)
public class KeywordFilterExample
{
    @Test
    public void run() throws Exception
    {
        final ModerationServer server = new ModerationServer("example-key");
        server.setKeywordTable("{\"timestamp\":1700000000,\"keywords\":[\"spam\",\"バカ\"]}");
        server.setUserRestriction("player-1", "{\"restricted\":true,\"until\":1900000000}");

        // The key in Params must equal the one the server was created with, or each signed request
        // is answered with 401.
        final KeywordFilter filter = new KeywordFilter(RuntimeEnvironment.getApplication(),
                new KeywordFilter.Params(server.getUrl(), "example-app", "player-1", "example-key"));

        // Both callbacks count down, so the wait also ends on failure; the result of await is
        // ignored, so after 10 s the run goes on regardless.
        final CountDownLatch downloaded = new CountDownLatch(1);
        filter.downloadKeywordList(new KeywordFilterListener<KeywordList>() {
            @Override
            public void onSuccess(final KeywordList response)
            {
                System.out.println("downloaded: " + response.getKeywords() + " at " + response.getTimestamp());
                downloaded.countDown();
            }

            @Override
            public void onError(final int errorCode, final String errorMessage)
            {
                System.out.println("download failed: " + errorCode + " " + errorMessage);
                downloaded.countDown();
            }
        });
        downloaded.await(10, TimeUnit.SECONDS);

        // Full-width "ｓｐａｍ" and half-width "ﾊﾞｶ" only match once normalization turns them into the
        // listed keywords, as TextNormalizerTest shows for such text.
        for (final String text : new String[] {"hello there", "buy ｓｐａｍ now", "ﾊﾞｶ"}) {
            System.out.println("judge(\"" + text + "\"): " + filter.judge(text));
        }
        // Gives the judge results time to be stored before submit sends them.
        Thread.sleep(500);
        filter.mResultCommiter.submit();

        new UserRestrictionPoller(filter) {
            @Override
            protected int getInterval()
            {
                return 10;
            }
        }.queryUserRestriction();
        // Waits for the poller's request and the stored answer before printing it.
        Thread.sleep(1000);

        System.out.println("restriction: " + filter.getUserRestrictionStorage().getUserRestriction());
        System.out.println("server received results: " + server.getResults());
        for (final String request : server.getRequests()) {
            System.out.println("server request: " + request);
        }
        server.stop();
    }
}
