package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

/**
 * Stand-in for Fresco's entry point (the real one needs its native loader, which Robolectric
 * lacks): Fresco.a.b() gives a controller builder; the controller names the image that a
 * SimpleDraweeView shows.
 */
public final class Fresco {
    public static final Fresco a = new Fresco();

    public ControllerBuilder b() {
        return new ControllerBuilder();
    }

    public static final class ControllerBuilder {
        private Uri imageRequest;

        public ControllerBuilder a(Uri imageRequest) {
            this.imageRequest = imageRequest;
            return this;
        }

        /** Auto-play of animated images; the images here are still. */
        public ControllerBuilder a(boolean autoPlayAnimations) {
            return this;
        }

        /** The controller being replaced; nothing of it is reused here. */
        public ControllerBuilder a(Controller oldController) {
            return this;
        }

        public Controller c() {
            return new Controller(imageRequest);
        }
    }

    public static final class Controller {
        public final Uri imageRequest;

        Controller(Uri imageRequest) {
            this.imageRequest = imageRequest;
        }
    }
}
