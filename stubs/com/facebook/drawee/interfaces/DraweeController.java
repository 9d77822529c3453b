/*
 * Stand-in for the image library's controller: a small working replacement, not the library. It
 * holds the request that its view shows.
 */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public final class DraweeController {
    public final ImageRequest imageRequest;

    public DraweeController(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }
}
