// Stand-in for Play Services vision's Frame: what is handed to a detector, built from an image (the
// stand-in detector does not look at it).
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Frame() {
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap image) {
            bitmap = image;
            return this;
        }

        public Frame build() {
            if (bitmap == null) throw new IllegalStateException("Missing image data.");
            return new Frame();
        }
    }
}
