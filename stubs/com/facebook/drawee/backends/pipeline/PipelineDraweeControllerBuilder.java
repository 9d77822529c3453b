/*
 * Stand-in for the image library's controller builder: a small working replacement, not the
 * library.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;
    private DraweeController oldController;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /** Animations are not played by this stand-in, so the flag changes nothing. */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    /** The controller; the old one is reused when it shows the same request. */
    public DraweeController build() {
        if (oldController != null && imageRequest.sameAs(oldController.imageRequest)) {
            return oldController;
        }
        return new DraweeController(imageRequest);
    }
}
