/*
 * Provides one shared ad server, a fresh game activity, control of Robolectric's main looper and a
 * view of the messages sent to Unity. Those messages collect in UnityPlayer.messages as prefixed
 * lines. messages filters them by method, and waitFor polls until a condition holds, idling the
 * looper between checks.
 */
package com.veldaro.sdk.unitywrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Shared by the tests: the own platform's stand-in server, a started activity, the main looper and
 * the messages Unity got.
 */
public final class TestSupport {
    /**
     * Each recorded line is this prefix, then the method name, then ": ", then the payload.
     */
    private static final String PREFIX = "UnitySendMessage APSDKServiceDelegate.";
    private static AdServer server;

    private TestSupport() {
    }

    public static Activity startGame() throws Exception {
        // The server sits in a static field and is started only once, because a second start on
        // the same port would fail to bind.
        if (server == null) {
            server = AdServer.start(new File("stubs/adserver"), AdServer.DEFAULT_PORT);
        }
        // Clearing here means messages and waitForMessage see only what the new game sent.
        UnityPlayer.messages.clear();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, while background downloads go on.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, not looper time. On timeout the error
        // lists every message received.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; Unity got " + UnityPlayer.messages);
            }
            // idle runs the tasks posted to the main looper, and the short sleep lets background
            // threads make progress between checks.
            idle();
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds) {
        // Moves the paused looper's clock forward and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The messages Unity got through the given method, in order.
     */
    public static List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                // Requiring ": " after the name stops a method from matching a longer method name
                // that starts with it. For example, the line "...csOrderCompleted: order-1" with
                // method csOrderCompleted gives "order-1".
                if (line.startsWith(PREFIX + method + ": ")) {
                    found.add(line.substring(PREFIX.length() + method.length() + 2));
                }
            }
        }
        return found;
    }

    public static String waitForMessage(String method) throws InterruptedException {
        waitFor(() -> !messages(method).isEmpty());
        // Returns the first matching payload, not the newest.
        return messages(method).get(0);
    }
}
