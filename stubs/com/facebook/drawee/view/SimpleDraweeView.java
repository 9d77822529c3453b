/*
 * Stand-in for the image library's image view: a small working replacement, not the library. It
 * shows a resource id directly and loads a URL off the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(final DraweeController controller) {
        if (controller == this.controller) {
            return;
        }
        this.controller = controller;
        if (controller.imageRequest.uri == null) {
            setImageResource(controller.imageRequest.resId);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Each URL load runs on a new plain thread with no cache, unlike Fresco, whose image
        // pipeline caches images in memory and on disk.
        new Thread(() -> {
            try (InputStream in = new URL(controller.imageRequest.uri.toString()).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                main.post(() -> {
                    if (SimpleDraweeView.this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (IOException ex) {
                Log.w("SimpleDraweeView", "image not loaded: " + controller.imageRequest.uri, ex);
            }
        }).start();
    }
}
