package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Fresco's SimpleDraweeView: an ImageView that shows its controller's image, a
 * resource id at once, any other URI read off the main thread and decoded.
 */
public class SimpleDraweeView extends ImageView {
    private Fresco.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fresco.Controller getController() {
        return controller;
    }

    /**
     * A null controller fails here, where Fresco's view accepts null; each image is fetched on a
     * new thread, without the caching of Fresco's pipeline.
     */
    public void setController(Fresco.Controller controller) {
        this.controller = controller;
        Uri uri = controller.imageRequest;
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean web = uri.getScheme().startsWith("http");
            try (InputStream in = web ? new URL(uri.toString()).openStream() : getContext().getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                mainHandler.post(() -> {
                    if (this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (Exception exception) {
                Log.w("SimpleDraweeView", "cannot load " + uri, exception);
            }
        }).start();
    }
}
