/*
 * A Volley request that hands the whole NetworkResponse, with status, headers and bytes, to its
 * listener without parsing it. parseNetworkResponse pairs it with a cache entry built from its
 * headers, so the queue's disk cache can store it, and deliverResponse passes it on.
 */
package com.evnetro.cat.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A request whose raw response goes to the listener as it came, and into Volley's cache.
 */
public class MyVolleyCacheRequest extends Request<NetworkResponse> {
    private final Response.Listener<NetworkResponse> mListener;

    public MyVolleyCacheRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // parseCacheHeaders returns null when the headers forbid caching, and the response is then
        // delivered but not stored.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
