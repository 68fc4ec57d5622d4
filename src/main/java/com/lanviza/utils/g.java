/*
 * Checks once whether Espresso can be loaded and caches the answer. It also joins variable-length
 * messages into one newline-separated string and passes that string, with a trailing Throwable
 * when one is present, to a private overload. Every method first checks the constant flag a.
 */
package com.lanviza.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class g {

    private static final boolean a = true;

    /**
     * Cached result of the check for Espresso on the classpath.
     */
    private static AtomicBoolean b;
    /**
     * Synchronized so the first callers compute b only once; later calls return the cached answer.
     */
    private static synchronized boolean a() {
        if (b == null) {
            boolean running = true;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                (new Object[1])[0] = "Running in tests";
            } catch (ClassNotFoundException e) {
                running = false;
            }
            b = new AtomicBoolean(running);
        }
        return b.get();
    }

    @SuppressLint("MissingPermission")
    public static void a(Activity activity) {
        if (!a) {
            return;
        }
    }

    public static void a(Object... message) {
        if (!a) {
            return;
        }
        StringBuilder sb = new StringBuilder("");
        for (Object obj : message) {
            sb.append(obj.toString()).append('\n');
        }

        // Needs at least one argument, since an empty call indexes message[-1], and each element
        // must be non-null for toString. A Throwable in last place is also appended as text.
        if (message[message.length - 1] instanceof Throwable) {
            Throwable e = (Throwable) message[message.length - 1];
            a(sb.toString(), e);
        } else {
            a(sb.toString(), null);
        }
    }

    private static void a(String message, Throwable e) {
        if (!a) {
            return;
        }
    }

    public @interface a {
    }
}
