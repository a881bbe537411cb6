package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Fabric SDK's entry point (the Fabric SDK is served by no registry): starts
 * each kit once with the application context and keeps them.
 */
public final class Fabric {

    private static final List<Kit> KITS = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onInit(context.getApplicationContext());
        }
        KITS.addAll(Arrays.asList(kits));
    }

    public static synchronized List<Kit> getKits() {
        return Collections.unmodifiableList(KITS);
    }
}
