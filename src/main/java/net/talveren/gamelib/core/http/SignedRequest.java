package net.talveren.gamelib.core.http;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One HTTP request signed with the key it was made with. The signature is HMAC-SHA256 over the
 * method, the URL and the body, each followed by a newline, sent Base64-encoded in the
 * {@link #SIGNATURE_HEADER} header.
 */
public class SignedRequest
{
    /**
     * The header that carries the Base64 HMAC of the request.
     */
    public static final String SIGNATURE_HEADER = "X-Signature";

    /**
     * Receives the outcome of a request, on the request's own thread.
     */
    public interface Listener
    {
        /**
         * The server answered, with any status.
         */
        void onResponse(int statusCode, String body);

        /**
         * No answer could be had.
         */
        void onFailure(Exception e);
    }

    protected String mKey;
    /**
     * Starts empty, so a request without a body signs "" and sends no body.
     */
    protected String mEntity = "";

    public SignedRequest(final String key)
    {
        mKey = key;
    }

    public void setEntity(final String body)
    {
        // Must not be null. A null body stops the request thread with a NullPointerException, and
        // no listener callback runs.
        mEntity = body;
    }

    private static String sign(final String key, final String method, final String url, final String body)
    throws GeneralSecurityException, IOException
    {
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        final byte[] digest = mac.doFinal((method + "\n" + url + "\n" + body + "\n").getBytes("UTF-8"));
        // NO_WRAP keeps the value on one line, as a header value must be.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    /**
     * Sends the request on a thread of its own and returns at once.
     */
    public void request(final String method, final String url, final Listener listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // Set before getOutputStream, because request properties cannot be changed
                    // once the connection is open.
                    connection.setRequestProperty(SIGNATURE_HEADER, sign(mKey, method, url, mEntity));
                    // Only a non-empty body turns on output. An empty one sends neither a body nor
                    // a Content-Type.
                    if (mEntity.length() > 0) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        final OutputStream os = connection.getOutputStream();
                        os.write(mEntity.getBytes("UTF-8"));
                        os.close();
                    }
                    final int statusCode = connection.getResponseCode();
                    // For a 4xx or 5xx status getInputStream throws, so the body comes from
                    // getErrorStream. That stream can be null, which readFully turns into "".
                    final InputStream is = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    listener.onResponse(statusCode, readFully(is));
                } catch (final IOException | GeneralSecurityException e) {
                    // A failure while reading the body also lands here, so the listener then gets
                    // onFailure, not onResponse.
                    listener.onFailure(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String readFully(final InputStream is) throws IOException
    {
        if (is == null) {
            return "";
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int len;
        // read gives -1 at the end of the stream. With a non-empty buffer it never gives 0 before
        // the end.
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        is.close();
        // Decodes only after all bytes are in, so a multi-byte character split across two reads
        // stays whole.
        return out.toString("UTF-8");
    }
}
