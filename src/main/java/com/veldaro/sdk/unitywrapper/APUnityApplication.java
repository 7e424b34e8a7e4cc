/*
 * Installs MultiDex after APApplication's own base-context setup, but only when the MultiDex class
 * is present at runtime.
 */
package com.veldaro.sdk.unitywrapper;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.ap.android.trunk.sdk.core.APApplication;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;

public class APUnityApplication extends APApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (CoreUtils.isClassExist("android.support.multidex.MultiDex")) {
            MultiDex.install(base);
        }
    }
}
