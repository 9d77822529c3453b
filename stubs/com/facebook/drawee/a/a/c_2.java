/*
 * Stand-in for the image library's controller builder (the library's shrunk name): a small working
 * replacement, not the library. A built controller is the builder itself.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    public b_2 request;
    private c_2 oldController;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** Animations are not played by this stand-in, so the flag changes nothing. */
    public c_2 a(boolean autoPlayAnimations) {
        return this;
    }

    public c_2 a(c_2 oldController) {
        this.oldController = oldController;
        return this;
    }

    /** The controller; the old one is reused when it shows the same request. */
    public c_2 c() {
        return oldController != null && request.sameAs(oldController.request) ? oldController : this;
    }
}
