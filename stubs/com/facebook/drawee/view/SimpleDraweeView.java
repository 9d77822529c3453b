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

import com.facebook.drawee.a.a.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(final c_2 controller) {
        if (controller == this.controller) {
            return;
        }
        this.controller = controller;
        if (controller.request.uri == null) {
            setImageResource(controller.request.resId);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                main.post(() -> {
                    if (SimpleDraweeView.this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (IOException ex) {
                Log.w("SimpleDraweeView", "image not loaded: " + controller.request.uri, ex);
            }
        }).start();
    }
}
