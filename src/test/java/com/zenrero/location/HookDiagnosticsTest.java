/*
 * Robolectric tests of HookDiagnostics. They check three things: the fallback to Android's log,
 * thirty-second deduplication of state messages per key, and the process and package details it
 * reports through a full start.
 */
package com.zenrero.location;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import framework.Framework;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HookDiagnosticsTest {
    /**
     * Reads entries captured under the ZenreRo tag as priority then message, so 4 is Log.INFO and
     * 5 is Log.WARN.
     */
    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag("ZenreRo").forEach(item -> lines.add(item.type + " " + item.msg));
        return lines;
    }

    @Test
    public void fallsBackToAndroidLogWhenFrameworkLogThrows() {
        HookDiagnostics.setApi(new Framework() {
            @Override
            public void log(int priority, String tag, String message) {
                throw new IllegalStateException();
            }
        });
        HookDiagnostics.i("info");
        HookDiagnostics.w("warn");
        assertEquals(List.of("4 info", "5 warn"), logged());
    }

    @Test
    public void stateLogsChangesAtOnceAndRepeatsAfterThirtySeconds() {
        HookDiagnostics.setApi(new Framework());
        HookDiagnostics.state("a", "x");
        HookDiagnostics.state("a", "x");
        // This puts the third call 29,999 ms after the first, still inside the window, so it is
        // suppressed; one more millisecond reaches 30,000 and the next call logs again.
        SystemClock.sleep(29_999);
        HookDiagnostics.state("a", "x");
        SystemClock.sleep(1);
        HookDiagnostics.state("a", "x");
        // A new value logs at once, and key b is tracked apart from key a, so the same y logs
        // again.
        HookDiagnostics.state("a", "y");
        HookDiagnostics.state("b", "y");
        assertEquals(List.of("4 x", "4 x", "4 y", "4 y"), logged());
    }

    @Test
    public void frameworkStartsModuleAndItLogsProcessAndPackages() throws Exception {
        Framework.start("com.android.phone", "com.a:1010123,com.c");
        String fw = " fw=StandIn/1.0 api=100 caps=1 moduleDataDir=/data/user/0/com.zenrero.location";
        // Uid 1010123 / 100000 gives userId 10; com.c carries no uid, so parts[1] fails inside
        // getApplicationInfo and only the error name is logged.
        assertEquals(List.of(
                "4 DIAG module loaded process=com.android.phone systemServer=false" + fw,
                "4 DIAG package loaded pkg=com.a uid=1010123 userId=10 dataDir=/data/user/10/com.a"
                        + " firstPackage=true" + fw,
                "4 DIAG package loaded pkg=com.c appInfoError=ArrayIndexOutOfBoundsException"
                        + " firstPackage=false" + fw), logged());
    }
}
