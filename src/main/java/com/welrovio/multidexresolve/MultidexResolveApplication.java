/*
 * Application base class that installs MultiDex once the base context is attached, so classes in
 * secondary dex files can load.
 */
package com.welrovio.multidexresolve;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MultidexResolveApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
