/*
 * Sets itself as the process-wide instance in onCreate and starts both BLE libraries there, so
 * helpers that call getInstance work only after the application has been created. Screens join the
 * list with addActivity and leave it with removeActivity, and exitApp finishes every screen still
 * listed and then empties the list.
 */
package app;

import android.app.Activity;
import android.app.Application;

import com.clj.fastble.BleManager;

import java.util.ArrayList;
import java.util.List;

import cn.zfs.blelib.core.Ble;

/**
 * The application that the helpers reach; it keeps the older screens so that it can leave them
 * all.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Ble.getInstance().initialize(this);
        BleManager.getInstance().init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exitApp() {
        // Loops over a copy, so the list may change while the screens finish.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
