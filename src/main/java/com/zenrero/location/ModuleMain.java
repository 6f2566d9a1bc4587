/*
 * Receives the framework API when constructed and stores it in HookDiagnostics, then hands each
 * module-load and package-load parameter to HookDiagnostics to report.
 */
package com.zenrero.location;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModuleInterface;

public final class ModuleMain implements XposedModuleInterface {
    public ModuleMain(XposedInterface api) {
        HookDiagnostics.setApi(api);
    }

    @Override
    public void onModuleLoaded(ModuleLoadedParam param) {
        HookDiagnostics.dumpProcessStart(param);
    }

    @Override
    public void onPackageLoaded(PackageLoadedParam param) {
        HookDiagnostics.dumpPackage(param);
    }
}
