/*
 * Keeps one lazily made Handler bound to the main looper, so any thread can post Runnables that
 * then run on the main thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the main looper. A message whose obj is a Runnable runs it, so timed messages can
 * be cancelled by their what.
 */
public class MainHandler extends Handler {
    private static MainHandler handler;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Synchronized so that two threads asking at once still share a single instance.
     */
    public static synchronized MainHandler getHandler() {
        if (handler == null) {
            handler = new MainHandler();
        }
        return handler;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message whose obj is not a Runnable is ignored.
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
