/*
 * Stand-in for the moderation server, which is outside code: a small working replacement on the
 * JDK's HTTP server, at 127.0.0.1 on a port chosen when it starts. It serves the keyword table it
 * was given, keeps the judgment results posted to it, answers each user's restriction it was
 * given, and refuses with 401 a request whose signature does not match its key.
 * Tests and examples start it in-process; it is left out of the jar.
 */
package moderationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModerationServer
{
    private static final Pattern PATH = Pattern.compile("/v1\\.0/apps/([^/]+)/(keywords|results|users/([^/]+)/restriction)");

    private final String mKey;
    private final HttpServer mServer;
    private String mKeywordTable;
    private final Map<String, String> mRestrictions = new HashMap<String, String>();
    private final JSONArray mResults = new JSONArray();
    private final List<String> mRequests = new ArrayList<String>();

    /**
     * Starts the server; requests must be signed with the given key.
     */
    public ModerationServer(final String key) throws IOException
    {
        mKey = key;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException
            {
                final String body = read(exchange.getRequestBody());
                int status;
                String answer;
                try {
                    status = 200;
                    answer = answer(exchange, body);
                    if (answer == null) {
                        status = 404;
                        answer = "{}";
                    }
                } catch (final SecurityException e) {
                    status = 401;
                    answer = "{\"error\":\"bad signature\"}";
                } catch (final JSONException e) {
                    status = 400;
                    answer = "{\"error\":\"bad request\"}";
                }
                synchronized (ModerationServer.this) {
                    mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
                }
                final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                final OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        mServer.start();
    }

    /**
     * The address to give the client, such as "http://127.0.0.1:12345".
     */
    public String getUrl()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void setKeywordTable(final String json)
    {
        mKeywordTable = json;
    }

    public synchronized void setUserRestriction(final String userId, final String json)
    {
        mRestrictions.put(userId, json);
    }

    /**
     * Every result posted so far, in the order received.
     */
    public synchronized JSONArray getResults() throws JSONException
    {
        return new JSONArray(mResults.toString());
    }

    /**
     * One line a request: method, path and the status answered.
     */
    public synchronized List<String> getRequests()
    {
        return new ArrayList<String>(mRequests);
    }

    public void stop()
    {
        mServer.stop(0);
    }

    private synchronized String answer(final HttpExchange exchange, final String body) throws JSONException
    {
        final String method = exchange.getRequestMethod();
        final String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        final String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        if (signature == null || !signature.equals(sign(method + "\n" + url + "\n" + body + "\n"))) {
            throw new SecurityException();
        }

        final Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            return null;
        }
        if (matcher.group(2).equals("keywords") && method.equals("GET")) {
            return mKeywordTable;
        }
        if (matcher.group(2).equals("results") && method.equals("POST")) {
            final JSONArray posted = new JSONObject(body).getJSONArray("results");
            for (int i = 0; i < posted.length(); i++) {
                mResults.put(posted.getJSONObject(i));
            }
            return "{}";
        }
        if (matcher.group(3) != null && method.equals("GET")) {
            return mRestrictions.get(matcher.group(3));
        }
        return null;
    }

    private String sign(final String data)
    {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(final InputStream is) throws IOException
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }
}
