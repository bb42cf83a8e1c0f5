// Stand-in for the CameraView fork (com.google.android.cameraview), a phone's camera that sees a
// plain scene: its sensor is turned against the portrait screen (90 degrees for the back camera,
// 270 for the front one), so a started view sends one plain NV21 preview frame and takePicture locks
// focus and delivers a plain frame, both in sensor orientation (the view's width and height swapped)
// with the fork's rotation (minus the sensor's turn, the phone held upright), through the same
// listeners the camera would use.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Arrays;

public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private int facing = FACING_BACK;
    private boolean running;
    private CameraViewImpl.OnPictureTakenListener onPictureTakenListener;
    private CameraViewImpl.OnFocusLockedListener onFocusLockedListener;
    private CameraViewImpl.OnFrameListener onFrameListener;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        post(this::sendPreviewFrame);
    }

    public void stop() {
        running = false;
    }

    public int getFacing() {
        return facing;
    }

    public void switchCamera() {
        facing = facing == FACING_BACK ? FACING_FRONT : FACING_BACK;
        if (running) post(this::sendPreviewFrame);
    }

    /** Rotation of the sensor image against the portrait screen, as on a phone. */
    public int getDefaultOrientation() {
        return facing == FACING_FRONT ? 270 : 90;
    }

    public void takePicture() {
        if (!running) return;
        post(() -> {
            if (!running) return;
            if (onFocusLockedListener != null) onFocusLockedListener.onFocusLocked();
            if (onPictureTakenListener == null || getWidth() == 0 || getHeight() == 0) return;
            Bitmap frame = Bitmap.createBitmap(getHeight(), getWidth(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            onPictureTakenListener.onPictureTaken(frame, -getDefaultOrientation());
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (running) post(this::sendPreviewFrame);
    }

    private void sendPreviewFrame() {
        int width = getHeight() & ~1;
        int height = getWidth() & ~1;
        if (!running || onFrameListener == null || width == 0 || height == 0) return;
        // NV21: a full-size luma plane then interleaved V/U at quarter size; 128 everywhere is grey.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        onFrameListener.onFrame(nv21, width, height, -getDefaultOrientation());
    }

    public CameraViewImpl.OnPictureTakenListener getOnPictureTakenListener() {
        return onPictureTakenListener;
    }

    public void setOnPictureTakenListener(CameraViewImpl.OnPictureTakenListener listener) {
        onPictureTakenListener = listener;
    }

    public CameraViewImpl.OnFocusLockedListener getOnFocusLockedListener() {
        return onFocusLockedListener;
    }

    public void setOnFocusLockedListener(CameraViewImpl.OnFocusLockedListener listener) {
        onFocusLockedListener = listener;
    }

    public CameraViewImpl.OnFrameListener getOnFrameListener() {
        return onFrameListener;
    }

    public void setOnFrameListener(CameraViewImpl.OnFrameListener listener) {
        onFrameListener = listener;
    }
}
