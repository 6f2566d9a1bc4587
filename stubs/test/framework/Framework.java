// Stand-in for the Xposed framework (the module's host), run under Robolectric.
package framework;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModuleInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Framework implements XposedInterface {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        start(System.getProperty("process"), System.getProperty("packages"));
    }

    public static void start(String process, String packages) throws Exception {
        String name = new String(Framework.class
                .getResourceAsStream("/META-INF/xposed/java_init.list").readAllBytes()).trim();
        XposedModuleInterface module = (XposedModuleInterface) Class.forName(name)
                .getConstructor(XposedInterface.class).newInstance(new Framework());
        module.onModuleLoaded(new XposedModuleInterface.ModuleLoadedParam() {
            public boolean isSystemServer() {
                return process.equals("system_server");
            }

            public String getProcessName() {
                return process;
            }
        });
        boolean first = true;
        for (String entry : packages.split(",")) {
            String[] parts = entry.split(":");
            boolean isFirst = first;
            first = false;
            module.onPackageLoaded(new XposedModuleInterface.PackageLoadedParam() {
                public String getPackageName() {
                    return parts[0];
                }

                // Fills in only uid and dataDir, deriving the user directory as uid / 100000; a
                // real framework passes the package's actual ApplicationInfo.
                public ApplicationInfo getApplicationInfo() {
                    int uid = Integer.parseInt(parts[1]);
                    return appInfo(uid, "/data/user/" + uid / 100000 + "/" + parts[0]);
                }

                public boolean isFirstPackage() {
                    return isFirst;
                }
            });
        }
    }

    private static ApplicationInfo appInfo(int uid, String dataDir) {
        ApplicationInfo info = new ApplicationInfo();
        info.uid = uid;
        info.dataDir = dataDir;
        return info;
    }

    /**
     * Fixed values, where a real framework reports its own name, version, API level and
     * properties.
     */
    public String getFrameworkName() {
        return "StandIn";
    }

    public String getFrameworkVersion() {
        return "1.0";
    }

    public int getApiVersion() {
        return 100;
    }

    public long getFrameworkProperties() {
        return 1L;
    }

    public ApplicationInfo getModuleApplicationInfo() {
        return appInfo(10100, "/data/user/0/com.zenrero.location");
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
