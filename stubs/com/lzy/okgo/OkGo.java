// Stand-in for the OkGo HTTP library, written from its callers (MyApplication's init chain):
// it keeps the OkHttpClient the app builds and hands that client out, with the retries set.
package com.lzy.okgo;

import android.app.Application;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;
    private int retryCount;
    /** The client handed out: okHttpClient plus a retry step; rebuilt after either changes. */
    private OkHttpClient retryingClient;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Nothing here needs the application: requests go through the client. */
    public OkGo init(Application application) {
        return this;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        this.retryingClient = null;
        return this;
    }

    /** A request that fails with an IOException is sent again, up to this many more times. */
    public synchronized OkGo setRetryCount(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
        this.retryingClient = null;
        return this;
    }

    /** The client set in setOkHttpClient (a default one if none was set), with the retries. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (retryingClient == null) {
            OkHttpClient base = okHttpClient != null ? okHttpClient : new OkHttpClient();
            final int retries = retryCount;
            retryingClient = retries == 0 ? base : base.newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    for (int attempt = 0; ; attempt++) {
                        try {
                            return chain.proceed(chain.request());
                        } catch (IOException e) {
                            if (attempt >= retries || chain.call().isCanceled()) {
                                throw e;
                            }
                        }
                    }
                }
            }).build();
        }
        return retryingClient;
    }
}
