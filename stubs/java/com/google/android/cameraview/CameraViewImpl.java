// Stand-in for the listener interfaces of the CameraView fork's CameraViewImpl (camera preview,
// focus and capture callbacks).
package com.google.android.cameraview;

import android.graphics.Bitmap;

public abstract class CameraViewImpl {
    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap, int rotationDegree);
    }

    public interface OnFocusLockedListener {
        void onFocusLocked();
    }

    public interface OnFrameListener {
        void onFrame(byte[] data, int width, int height, int rotation);
    }
}
