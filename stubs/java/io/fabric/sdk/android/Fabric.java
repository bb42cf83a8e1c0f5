// Stand-in for the Fabric SDK entry point: keeps the kits the app starts; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric(Arrays.asList(kits));
        return singleton;
    }

    public static boolean isInitialized(Class<? extends Kit> kitClass) {
        if (singleton == null) return false;
        for (Kit kit : singleton.kits) if (kitClass.isInstance(kit)) return true;
        return false;
    }
}
