// Stand-in for Play Services maps' Marker: a pin placed on a GoogleMap; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final Consumer<Marker> onRemove;

    public Marker(LatLng position, Consumer<Marker> onRemove) {
        this.position = position;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
