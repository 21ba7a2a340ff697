package com.sydelix.lcm.net.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * The base of the VolleyManagers: one request queue per manager. Each subclass says where the
 * access token comes from; onRunHttp puts it on the request and tags the request "request_tag",
 * which LCMSDK.onDestroy cancels.
 */
public class VolleyManager {
    protected static final String TAG = "VolleyManager";
    public static final String REQUEST_TAG = "request_tag";

    protected Context mContext;
    protected String accessToken;
    private RequestQueue requestQueue;

    protected VolleyManager(Context context) {
        mContext = context;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(mContext.getCacheDir()),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public <T> void onRunHttp(Request<T> request) {
        if (request instanceof LCMJsonObjectRequest) {
            ((LCMJsonObjectRequest) request).setAccessToken(getAccessToken());
        }
        request.setTag(REQUEST_TAG);
        getRequestQueue().add(request);
    }
}
