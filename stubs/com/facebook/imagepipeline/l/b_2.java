/*
 * Stand-in for the image library's request builder (the library's shrunk name): a small working
 * replacement, not the library. A request names a resource id or a URL.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    public final Uri uri;
    public final int resId;

    private b_2(Uri uri, int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(int resId) {
        return new b_2(null, resId);
    }

    /** Builds the request; a request never changes, so the builder is its own request. */
    public b_2 a() {
        return this;
    }

    public boolean sameAs(b_2 other) {
        return other != null && resId == other.resId && (uri == null ? other.uri == null : uri.equals(other.uri));
    }
}
