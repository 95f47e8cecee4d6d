// Stand-in for OkGo's HttpLoggingInterceptor, written from its caller (MyApplication): an okhttp3
// Interceptor that logs each request and response (line, headers, body) through
// java.util.logging under the given tag, at the level set with setColorLevel.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Passes the exchange on unlogged unless the print level is BODY and the logger takes the chosen
 * level. Bodies are read from copies, so the call still gets them; one over 64 KiB is logged only
 * as a size note. A failed call is logged, then its exception rethrown.
 */
public class HttpLoggingInterceptor implements Interceptor {
    /** How much of each exchange is logged; none until setPrintLevel is called. */
    public enum Level {
        BODY
    }

    /** Bodies longer than this are logged only by their length. */
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final Logger logger;
    private volatile Level printLevel;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel != Level.BODY || !logger.isLoggable(colorLevel)) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        out.append(request.headers());
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            out.append(bodyText(buffer, body.contentType()));
        }
        logger.log(colorLevel, out.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)\n");
        out.append(response.headers());
        if (response.body() != null) {
            Buffer buffer = new Buffer();
            buffer.write(response.peekBody(MAX_LOGGED_BODY + 1).bytes());
            out.append(bodyText(buffer, response.body().contentType()));
        }
        logger.log(colorLevel, out.toString());
        return response;
    }

    private static String bodyText(Buffer buffer, MediaType type) {
        if (buffer.size() > MAX_LOGGED_BODY) {
            return "(body of more than " + MAX_LOGGED_BODY + " bytes)";
        }
        Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        return buffer.readString(charset);
    }
}
