/*
 * Stand-in for the fir.im SDK (im.fir.sdk.FIR), which no registry serves.
 * Only the member the app calls; the stand-in reports nothing anywhere.
 */
package im.fir.sdk;

import android.content.Context;

/**
 * The SDK's entry point.
 */
public class FIR {

    /**
     * Accepts the application's context; there is nothing else to set up.
     */
    public static void init(Context context) {
    }
}
