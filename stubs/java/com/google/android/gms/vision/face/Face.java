// Stand-in for Play Services vision's Face: a detected face's position, size and roll angle.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final float eulerZ;

    public Face(PointF position, float width, float height, float eulerZ) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerZ = eulerZ;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEulerZ() {
        return eulerZ;
    }
}
