/*
 * Configures the inherited event-based provider to use rows of the http_retry table keyed by the
 * oid column, and builds a URI for one oid under this provider's authority.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(@NonNull String oid) {
        return getUri("com.pelnenix.app0kHSB4q1ww.httpretry.provider", oid, "httpRetry");
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }
}
