package com.elvafen.iftarrecipes.service;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The Application: holds the one Volley RequestQueue that all requests go through.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            // The system property youtube.api.url, when set, takes the place of the YouTube host.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String apiUrl = System.getProperty("youtube.api.url");
                    return apiUrl == null ? originalUrl : originalUrl.replace("https://www.googleapis.com", apiUrl);
                }
            }));
        }
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
