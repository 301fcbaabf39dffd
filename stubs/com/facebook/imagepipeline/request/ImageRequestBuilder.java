package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for Fresco's ImageRequestBuilder (the real one needs Fresco's native loader, which
 * Robolectric lacks): a request is the URI of its image, a resource id written as res:///id.
 */
public final class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        return new ImageRequestBuilder(Uri.parse("res:///" + resId));
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /** Builds the request. */
    public Uri build() {
        // Gives the Uri itself, where Fresco's build() gives an ImageRequest.
        return uri;
    }
}
