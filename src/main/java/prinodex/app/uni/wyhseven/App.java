/*
 * Application subclass that stores itself in a static field when created, so static helpers can
 * reach a Context. It also logs the running process name and holds a static name-keyed map of
 * activities that can be finished in one call.
 */
package prinodex.app.uni.wyhseven;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import io.dcloud.application.DCloudApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class App extends DCloudApplication {
    public static App app;
    public static App getApp(){
        return app;
    }

    public void onCreate() {
        super.onCreate();
        // Set only after super.onCreate(), so getApp() returns null until then.
        app=this;
        Log.e("main onCreate",App.getAppName(this));
    }

    public static String getAppName(Context pContext) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Matches this process's pid against the running processes; returns null if none match.
        for (ActivityManager.RunningAppProcessInfo i : am
                .getRunningAppProcesses()) {
            try {
                if (i.pid == pid) {
                    processName = i.processName;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }



    private static Map<String, Activity> destroyMap = new HashMap<>();

    /**
     * 添加到销毁队列
     * @param activity 要销毁的activity
     */
    public static void addDestroyActivity(Activity activity, String activityName){
        // A repeated name replaces the earlier activity, so only the latest one is finished.
        destroyMap.put(activityName, activity);
    }

    /**
     * 销毁队列中的所有Activity
     */
    public static void destroyActivity(String activityName){
        Set<String> keySet = destroyMap.keySet();
        for (String key: keySet) {
            destroyMap.get(key).finish();

        }
        destroyMap.clear();
    }
}
