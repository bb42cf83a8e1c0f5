// Stand-in for Crashlytics (crash reporting): a non-fatal exception is written to the device log
// instead of being uploaded, once Fabric has been started with this kit.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        if (Fabric.isInitialized(Crashlytics.class)) Log.w("Crashlytics", "Non-fatal exception", throwable);
        else Log.w("Crashlytics", "Crashlytics must be initialized by calling Fabric.with(Context) prior to logging exceptions.");
    }
}
