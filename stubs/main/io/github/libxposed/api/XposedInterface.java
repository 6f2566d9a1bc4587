// Stand-in for the Xposed API (libxposed), which no registry serves: only what the project calls.
package io.github.libxposed.api;

import android.content.pm.ApplicationInfo;

public interface XposedInterface {
    String getFrameworkName();

    String getFrameworkVersion();

    int getApiVersion();

    long getFrameworkProperties();

    ApplicationInfo getModuleApplicationInfo();

    void log(int priority, String tag, String message);
}
