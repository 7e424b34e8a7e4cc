package com.veldaro.sdk.unitywrapper;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.veldaro.sdk.core.APApplication;
import com.veldaro.sdk.core.utils.CoreUtils;

public class APUnityApplication extends APApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed only when its class is present at runtime, so builds without that
        // library still start.
        if (CoreUtils.isClassExist("android.support.multidex.MultiDex")) {
            MultiDex.install(base);
        }
    }
}
