/*
 * Keeps a static reference to the running Application and one lazily created Volley queue whose
 * HTTP stack passes every URL through rewrite. Screens add requests under their own tag and cancel
 * that tag when they stop.
 */
package com.fentevo.bharatcourier.ApplicationClass;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue. Every screen queues its requests here under its own tag so
 * that it can cancel them when it stops.
 */
public class ApplicationClass extends Application {
    public static final String TAG = ApplicationClass.class.getSimpleName();
    /**
     * When this setting (a Java system property such as http://127.0.0.1:8077) is set, every URL's
     * scheme and host are replaced with it and the path is kept; unset, URLs go out as written.
     */
    public static final String SERVER_SETTING = "cms.server";

    private static ApplicationClass mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    public static synchronized ApplicationClass getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is made once, on first use; its HurlStack calls rewrite on each request's
            // URL before connecting.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public static String rewrite(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // Replaces the scheme and host at the start of the URL with the setting. The setting's
        // trailing slashes are trimmed so that the kept path, which starts with its own slash,
        // isn't doubled. A URL without a scheme is returned unchanged.
        return url.replaceFirst("^[A-Za-z]+://[^/]+", server.replaceAll("/+$", ""));
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before any request has been queued the queue doesn't exist and there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
