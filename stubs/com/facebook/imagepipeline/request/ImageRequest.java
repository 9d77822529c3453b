/*
 * Stand-in for the image library's request: a small working replacement, not the library. It
 * names a resource id or a URL.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
    public final Uri uri;
    public final int resId;

    ImageRequest(Uri uri, int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public boolean sameAs(ImageRequest other) {
        return other != null && resId == other.resId && (uri == null ? other.uri == null : uri.equals(other.uri));
    }
}
