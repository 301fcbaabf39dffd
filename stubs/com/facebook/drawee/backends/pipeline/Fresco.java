package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

/**
 * Stand-in for Fresco's entry point (the real one needs its native loader, which Robolectric
 * lacks): newDraweeControllerBuilder() gives a controller builder; the controller names the
 * image that a SimpleDraweeView shows.
 */
public final class Fresco {
    private Fresco() {
    }

    public static ControllerBuilder newDraweeControllerBuilder() {
        return new ControllerBuilder();
    }

    public static final class ControllerBuilder {
        private Uri imageRequest;

        /**
         * This takes a bare Uri, where Fresco's builder takes an ImageRequest; build() keeps only
         * this Uri.
         */
        public ControllerBuilder setImageRequest(Uri imageRequest) {
            this.imageRequest = imageRequest;
            return this;
        }

        /** Auto-play of animated images; the images here are still. */
        public ControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
            return this;
        }

        /** The controller being replaced; nothing of it is reused here. */
        public ControllerBuilder setOldController(Controller oldController) {
            return this;
        }

        public Controller build() {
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
