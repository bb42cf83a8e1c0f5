// Stand-in for Play Services vision's FaceDetector, whose face model these machines lack: it reports
// itself operational and finds no face in any frame.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int NO_LANDMARKS = 0;

    private FaceDetector() {
    }

    public boolean isOperational() {
        return true;
    }

    /** Faces found in the frame, keyed by tracking id: none. */
    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
