package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK's Kit (the Fabric SDK is served by no registry): a part that
 * Fabric.with starts.
 */
public abstract class Kit {

    protected abstract void onInit(Context context);
}
