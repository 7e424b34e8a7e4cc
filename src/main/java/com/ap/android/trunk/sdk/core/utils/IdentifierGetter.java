package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so the SDK needs no generated R class of its own.
 */
public class IdentifierGetter {

    public static int getLayoutIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIDIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
