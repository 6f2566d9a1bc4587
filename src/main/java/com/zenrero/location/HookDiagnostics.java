/*
 * Sends diagnostic lines through the Xposed framework logger once setApi has stored an interface,
 * and falls back to android.util.Log when there is none or the framework call throws. The dump
 * methods build one-line summaries of a process or package load and add framework name, version,
 * API level, properties and module data directory when an interface is set. state suppresses
 * repeats per key with two concurrent maps sharing the same keys.
 */
package com.zenrero.location;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.util.Log;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModuleInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HookDiagnostics {
    private static final String TAG = "ZenreRo";
    private static final long INTERVAL_MS = 30_000L;

    /**
     * Each method reads this once into a local, so a concurrent setApi cannot change it between
     * the null check and the use.
     */
    private static volatile XposedInterface api;
    private static final Map<String, String> LAST_MSG = new ConcurrentHashMap<>();
    private static final Map<String, Long> LAST_AT = new ConcurrentHashMap<>();

    private HookDiagnostics() {
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void setApi(XposedInterface interfaceApi) {
        api = interfaceApi;
    }

    // Logs the message unless the same one was logged for this key within INTERVAL_MS.
    public static void state(String key, String message) {
        long now = SystemClock.elapsedRealtime();
        // The new message is stored even when it is suppressed, and a null message throws because
        // ConcurrentHashMap rejects null values.
        String oldMessage = LAST_MSG.put(key, message);
        Long lastAt = LAST_AT.get(key);
        // A changed message is logged at once. The time is updated only when something is logged,
        // so the same text logged at 0 s, 10 s and 31 s is printed at 0 s and 31 s.
        if (message.equals(oldMessage) && lastAt != null && now - lastAt < INTERVAL_MS) {
            return;
        }
        LAST_AT.put(key, now);
        log(Log.INFO, message);
    }

    public static void dumpProcessStart(XposedModuleInterface.ModuleLoadedParam param) {
        StringBuilder sb = new StringBuilder("DIAG module loaded");
        sb.append(" process=").append(param.getProcessName());
        sb.append(" systemServer=").append(param.isSystemServer());
        appendFramework(sb);
        log(Log.INFO, sb.toString());
    }

    public static void dumpPackage(XposedModuleInterface.PackageLoadedParam param) {
        StringBuilder sb = new StringBuilder("DIAG package loaded");
        sb.append(" pkg=").append(param.getPackageName());
        // If reading the application info fails, the exception class is recorded so the summary
        // line is still logged.
        try {
            ApplicationInfo appInfo = param.getApplicationInfo();
            int uid = appInfo.uid;
            sb.append(" uid=").append(uid);
            // Android user id derived from the per-user uid range
            sb.append(" userId=").append(uid / 100000);
            sb.append(" dataDir=").append(appInfo.dataDir);
        } catch (Throwable e) {
            sb.append(" appInfoError=").append(e.getClass().getSimpleName());
        }
        try {
            sb.append(" firstPackage=").append(param.isFirstPackage());
        } catch (Throwable ignored) {
        }
        appendFramework(sb);
        log(Log.INFO, sb.toString());
    }

    private static void appendFramework(StringBuilder sb) {
        XposedInterface xposedApi = api;
        if (xposedApi == null) {
            return;
        }
        try {
            sb.append(" fw=")
                    .append(xposedApi.getFrameworkName())
                    .append('/')
                    .append(xposedApi.getFrameworkVersion());
            sb.append(" api=").append(xposedApi.getApiVersion());
            sb.append(" caps=").append(xposedApi.getFrameworkProperties());
        } catch (Throwable e) {
            sb.append(" fwError=").append(e.getClass().getSimpleName());
        }
        // This has its own try, so a failure here keeps the framework fields already appended.
        try {
            ApplicationInfo moduleInfo = xposedApi.getModuleApplicationInfo();
            sb.append(" moduleDataDir=").append(moduleInfo.dataDir);
        } catch (Throwable ignored) {
        }
    }

    private static void log(int priority, String message) {
        XposedInterface xposedApi = api;
        if (xposedApi != null) {
            try {
                xposedApi.log(priority, TAG, message);
                // Returning here prevents a second copy in android.util.Log.
                return;
            } catch (Throwable ignored) {
            }
        }
        Log.println(priority, TAG, message);
    }
}
