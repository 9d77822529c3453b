/*
 * Stand-in for the image library's request builder: a small working replacement, not the library.
 * A request names a resource id or a URL.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri uri;
    private final int resId;

    private ImageRequestBuilder(Uri uri, int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri, 0);
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        return new ImageRequestBuilder(null, resId);
    }

    public ImageRequest build() {
        return new ImageRequest(uri, resId);
    }
}
