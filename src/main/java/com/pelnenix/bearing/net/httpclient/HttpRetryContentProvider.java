/*
 * Binds the event-based provider to the http_retry table keyed by the oid column, and builds URIs
 * by passing its authority, an event oid and "httpRetry" to the parent's getUri.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

    @Override
    public String getOidColumn() {
        return "oid";
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }

    public static Uri.Builder getUri(String eventOid) {
        return EventBasedContentProvider.getUri("com.pelnenix.appUt4SQcP0UQ.httpretry.provider", eventOid, "httpRetry");
    }

}
