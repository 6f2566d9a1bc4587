// Stand-in for the Xposed API (libxposed), which no registry serves: only what the project calls.
package io.github.libxposed.api;

import android.content.pm.ApplicationInfo;

public interface XposedModuleInterface {
    interface ModuleLoadedParam {
        boolean isSystemServer();

        String getProcessName();
    }

    interface PackageLoadedParam {
        String getPackageName();

        ApplicationInfo getApplicationInfo();

        boolean isFirstPackage();
    }

    void onModuleLoaded(ModuleLoadedParam param);

    void onPackageLoaded(PackageLoadedParam param);
}
