/*
 * Turns the Robolectric application into a ready device and drives it. The constructor grants
 * every permission the manifest requests, enables Bluetooth, location and GPS, and builds the
 * beacon world. idle alternates running the main looper with creating and starting each service
 * the app asked for; idleFor, waitFor and launch all go through it, so services started during a
 * step are running before the step returns. follow turns the app's last started-activity intent
 * into a launched screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import beacon.BeaconWorld;

/**
 * Plays the system's part for the app under Robolectric: grants the permissions the manifest asks
 * for, switches Bluetooth and location on, starts each service the app asks to start and each
 * screen it opens; the beacons around it are the stand-in BeaconWorld.
 */
public class Host {
    /**
     * The application Robolectric made for this test; every system service and shadow below is
     * looked up through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final BeaconWorld world;
    /** The running services by class: a service asked to start again gets the new command. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start ids for startCommand; pre-incremented, so the first command gets 1 and each later one
     * a new id.
     */
    private int startId;

    public Host() throws PackageManager.NameNotFoundException {
        // GET_PERMISSIONS fills requestedPermissions from the manifest, and that whole list is
        // granted at once.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        world = BeaconWorld.standard(app);
    }

    /** Runs what is due on the main thread and starts the services asked for, until both rest. */
    @SuppressWarnings("unchecked")
    public void idle() throws ClassNotFoundException {
        // The looper runs first because a posted task may ask for a service; the loop ends only
        // when the looper has drained and no started-service intent is left.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // A service that stopped itself is rebuilt and created afresh; otherwise the running
            // one keeps its state and just gets the new command.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.startCommand(0, ++startId);
        }
    }

    /** Lets time pass on the main thread's clock. */
    public void idleFor(long millis) throws ClassNotFoundException {
        // Idling before the clock moves starts any services now asked for, so their delayed tasks
        // are due too; idling after runs what those tasks started.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Waits, at most five seconds, for work of other threads to come back to the main thread. */
    public boolean waitFor(BooleanSupplier condition) throws Exception {
        // 500 rounds of a 10 ms sleep give the five-second limit; each round also idles, so
        // results posted from other threads are handled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Checked once more, so a condition met in the last round still counts.
        return condition.getAsBoolean();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) throws ClassNotFoundException {
        // setup takes the activity through create, start, resume and visible; idle then starts any
        // service it asked for.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen the app last asked for, or gives null. */
    @SuppressWarnings("unchecked")
    public Activity follow() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An intent without a component, such as an implicit one, has no class to build and gives
        // null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }
}
