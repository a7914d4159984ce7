/*
 * Resets the bridges' static state and starts the game activity, so each test begins as a new
 * process would, and reads back from Robolectric's log what Unity got. idleUntilReceived drives
 * the main looper while work on other threads posts to it.
 */
package com.brivotia.eye.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plays Android's and Unity's part for the example and the tests. */
final class UnityHost {
    private UnityHost() {}

    /**
     * Starts the game as on a fresh process (no bridge yet), on a device that has been up a while:
     * the Alipay SDK takes a clock near zero for a repeated request.
     */
    static UnityPlayerActivity start() throws Exception {
        for (Class<?> bridge : new Class<?>[] {AlipayBridge.class, WechatPayBridge.class}) {
            // Nulls each bridge's static instance, so the next getInstance builds a new one.
            setStatic(bridge, "instance", null);
        }
        // getCurrentAppId reads this field, so it must not carry over between tests.
        setStatic(WechatPayBridge.class, "staticAppId", null);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Its onCreate sets UnityPlayer.currentActivity, which Alipay's init passes on as its
        // context.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** What Unity has received, one "object.method: message" a line, from the stand-in's log. */
    static List<String> received() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper until Unity has received {@code count} messages, for a minute at most. */
    static List<String> idleUntilReceived(int count) throws InterruptedException {
        // The deadline is in real time because the answer comes from another thread; the sleep
        // gives that thread time to post.
        long deadline = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (received().size() < count && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns whatever has arrived, even on timeout, so a failed assert shows it.
        return received();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
