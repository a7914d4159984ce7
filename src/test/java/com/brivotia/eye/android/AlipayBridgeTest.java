/*
 * Checks, under Robolectric, the JSON line that AlipayBridge sends to a Unity object for each way
 * a payment can end. Before each test, UnityHost.start drops the old bridge and starts the game
 * activity, and a fresh bridge then gets an app id and a callback. Outcomes are fed in by deliver,
 * which posts a result map into the bridge's private handler, and are read back as log lines
 * through UnityHost.received. One test runs the Alipay SDK's own pay and waits on the looper for
 * its answer, and ShadowAlipayApi records registerApp calls for the init test.
 */
package com.brivotia.eye.android;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AlipayApi;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlipayBridgeTest {
    /**
     * Every line Unity gets starts with the object and method given to setUnityCallback below, in
     * the form the UnityPlayer class logs them.
     */
    private static final String CALLBACK = "PayHandler.OnAlipayResult: ";

    private UnityPlayerActivity unity;
    private AlipayBridge bridge;

    @Before
    public void startUnity() throws Exception {
        // Must run before getInstance: it clears the static instance, so each test then gets a new
        // bridge.
        unity = UnityHost.start();
        bridge = AlipayBridge.getInstance();
        bridge.init("2021000123456789");
        bridge.setUnityCallback("PayHandler", "OnAlipayResult");
    }

    @Test
    public void payThroughTheRealSdkEndsUnpaid() throws Exception {
        // The answer comes from the SDK's pay thread, so the test polls the looper for up to a
        // minute until one line arrives; the expected line is FAILED, with an empty result and the
        // SDK's own message.
        bridge.pay("app_id=2021000123456789&method=alipay.trade.app.pay&sign_type=RSA2&sign=c2lnbg%3D%3D");

        assertEquals(singletonList(CALLBACK + "{\"status\":\"FAILED\",\"result\":\"\",\"message\":\"系统繁忙，请稍后再试\"}"),
                UnityHost.idleUntilReceived(1));
    }

    @Test
    public void aSuccessfulResultReachesUnity() throws Exception {
        // Status "9000" maps to SUCCESS, and result and memo pass through as result and message.
        deliver("9000", "trade_no=2026121622001", "done");

        assertEquals(singletonList(CALLBACK + "{\"status\":\"SUCCESS\",\"result\":\"trade_no=2026121622001\",\"message\":\"done\"}"),
                UnityHost.received());
    }

    @Test
    public void everyOtherStatusMapsToItsOwnAnswer() throws Exception {
        // Each deliver idles the looper, so the lines arrive in loop order: 6001 gives CANCEL,
        // 4000 gives FAILED, 8000 gives PROCESSING and 6002 gives ERROR.
        for (String status : asList("6001", "4000", "8000", "6002")) {
            deliver(status, "r", "m");
        }

        assertEquals(asList(
                CALLBACK + "{\"status\":\"CANCEL\",\"result\":\"r\",\"message\":\"m\"}",
                CALLBACK + "{\"status\":\"FAILED\",\"result\":\"r\",\"message\":\"m\"}",
                CALLBACK + "{\"status\":\"PROCESSING\",\"result\":\"r\",\"message\":\"m\"}",
                CALLBACK + "{\"status\":\"ERROR\",\"result\":\"r\",\"message\":\"m\"}"), UnityHost.received());
    }

    @Test
    public void quotesAreEscapedAndANullResultIsEmpty() throws Exception {
        // The null result becomes "", and each quote in the memo gains a backslash, so say "hi" is
        // sent as say \"hi\".
        deliver("4000", null, "say \"hi\"");

        assertEquals(singletonList(CALLBACK + "{\"status\":\"FAILED\",\"result\":\"\",\"message\":\"say \\\"hi\\\"\"}"),
                UnityHost.received());
    }

    @Test
    public void anEmptyOrderIsAnErrorAtOnce() {
        // The error is logged before pay returns, so the line can be read with no looper idle.
        bridge.pay("");

        assertEquals(singletonList(CALLBACK + "{\"status\":\"ERROR\",\"result\":\"\",\"message\":\"Order info is empty\"}"),
                UnityHost.received());
    }

    @Test
    public void withoutAUnityCallbackNothingIsSent() throws Exception {
        // With no object or method set, neither a handler result nor the empty-order error is
        // logged.
        bridge.setUnityCallback(null, null);
        deliver("9000", "r", "m");
        bridge.pay("");

        assertEquals(emptyList(), UnityHost.received());
    }

    @Test
    @Config(shadows = ShadowAlipayApi.class)
    public void initRegistersTheAppIdForUnitysActivity() {
        // The list is static, and the shadow is on for the whole test, so the init in startUnity
        // has already added an entry.
        ShadowAlipayApi.registered.clear();
        bridge.init("2021000123456789");
        // An empty app id adds nothing, so only one entry is expected.
        bridge.init("");

        // The registered context is the game activity, matched through its toString.
        assertEquals(singletonList(unity + " 2021000123456789"), ShadowAlipayApi.registered);
    }

    @Test
    public void sdkVersionIsTheRealSdks() {
        // Pins the version string of the Alipay SDK on the test classpath.
        assertEquals("15.8.40", bridge.getSDKVersion());
    }

    /** Hands the bridge's handler a result as the pay thread does. */
    private void deliver(String resultStatus, String result, String memo) throws Exception {
        Map<String, String> payResult = new HashMap<>();
        payResult.put("resultStatus", resultStatus);
        payResult.put("result", result);
        payResult.put("memo", memo);
        // Reflection reaches the bridge's private handler, the same one its pay thread posts to.
        Field handler = AlipayBridge.class.getDeclaredField("mHandler");
        // SDK_PAY_FLAG is static, hence getInt(null) below, and it becomes the message's what.
        Field flag = AlipayBridge.class.getDeclaredField("SDK_PAY_FLAG");
        handler.setAccessible(true);
        flag.setAccessible(true);
        ((Handler) handler.get(bridge)).obtainMessage(flag.getInt(null), payResult).sendToTarget();
        // Runs the queued message on the main looper, so the line is logged before deliver
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(AlipayApi.class)
    public static class ShadowAlipayApi {
        static final List<String> registered = new ArrayList<>();

        @Implementation
        protected static void registerApp(Context context, String appId) {
            registered.add(context + " " + appId);
        }
    }
}
