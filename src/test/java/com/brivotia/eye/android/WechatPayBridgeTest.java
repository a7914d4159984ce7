/*
 * Tests WechatPayBridge under Robolectric: keeping the app id, finding WeChat by package, handing
 * an order to WeChat, rejecting bad or repeated orders and mapping WeChat's answers. A request to
 * WeChat shows up as an activity started from the application and is read through wechat(). What
 * Unity gets is read from the log. Tests that need WeChat present call WeChatApp.install before
 * init. WeChat's answers are given by calling onResp directly.
 */
package com.brivotia.eye.android;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WechatPayBridgeTest {
    private static final String APP_ID = "wx0123456789abcdef";
    private static final String CALLBACK = "PayHandler.OnWechatPayResult: ";

    private WechatPayBridge bridge;

    @Before
    public void startUnity() throws Exception {
        UnityHost.start();
        bridge = WechatPayBridge.getInstance();
    }

    @Test
    public void initKeepsTheAppId() {
        bridge.init(APP_ID);

        // Read back through the static getter, whose field UnityHost.start clears.
        assertEquals(APP_ID, WechatPayBridge.getCurrentAppId());
    }

    @Test
    public void beforeInitWeChatIsLookedUpByPackage() throws Exception {
        // With nothing installed and no init yet, WeChat counts as not installed and its version
        // is 0.
        assertFalse(bridge.isWechatInstalled());
        assertEquals(0, bridge.getWechatSDKVersion());

        WeChatApp.install();

        // Only the package changed, so presence is looked up anew on each call.
        assertTrue(bridge.isWechatInstalled());
    }

    @Test
    public void payHandsTheOrderToWeChat() throws Exception {
        WeChatApp.install();
        initWithCallback();

        pay("prepay-1", "SIGN");

        // The request appears as an activity started from the application, aimed at the pay class
        // that WeChatApp put in its meta-data.
        Intent toWeChat = wechat().getNextStartedActivity();
        assertEquals(WeChatApp.PAY_ACTIVITY, toWeChat.getComponent().getClassName());
        PayReq req = new PayReq();
        // Decodes the extras to compare each order field in order: appId, partnerId, prepayId,
        // packageValue, nonceStr, timeStamp and sign.
        req.fromBundle(toWeChat.getExtras());
        assertEquals(asList(APP_ID, "1900000109", "prepay-1", "Sign=WXPay", "nonce", "1797386400", "SIGN"),
                asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        // Handing the order off sends nothing to Unity; the answer comes later through onResp.
        assertEquals(emptyList(), UnityHost.received());
    }

    @Test
    public void payWithoutWeChatIsAnError() {
        initWithCallback();

        // No WeChat package is installed, so the order is refused before anything is started.
        pay("prepay-1", "SIGN");

        assertEquals(singletonList(CALLBACK + "{\"status\":\"ERROR\",\"result\":\"\",\"message\":\"WeChat not installed\"}"),
                UnityHost.received());
    }

    @Test
    public void payWithoutPrepayIdOrSignIsAnError() throws Exception {
        WeChatApp.install();
        initWithCallback();

        // An empty prepay id and a null sign each give one error line.
        pay("", "SIGN");
        pay("prepay-1", null);

        String invalid = CALLBACK + "{\"status\":\"ERROR\",\"result\":\"\",\"message\":\"Invalid payment parameters\"}";
        assertEquals(asList(invalid, invalid), UnityHost.received());
        // Neither bad order reaches WeChat.
        assertNull(wechat().getNextStartedActivity());
    }

    @Test
    @Config(instrumentedPackages = "com.brivotia.eye.android") // its System.currentTimeMillis is then Robolectric's clock
    public void theSamePrepayIdWithinFiveSecondsIsDropped() throws Exception {
        WeChatApp.install();
        initWithCallback();

        // Worked timeline: at t=0 WeChat is started; at t=4999 ms the same id is dropped; at
        // t=5000 ms that id is taken again, and so is prepay-2 right after it.
        pay("prepay-1", "SIGN");
        ShadowSystemClock.advanceBy(Duration.ofMillis(4999));
        pay("prepay-1", "SIGN");
        // startedActivities drains the list, so the later count of 2 holds only the starts made
        // after this one.
        assertEquals(1, startedActivities());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        pay("prepay-1", "SIGN");
        pay("prepay-2", "SIGN");
        assertEquals(2, startedActivities());
    }

    @Test
    public void payResultsMapToUnitysAnswers() {
        initWithCallback();

        // ERR_COMM is -1, as its message shows. Cancel maps to CANCEL, denied to FAILED,
        // unsupported to ERROR, and any other code to ERROR with the code in the message.
        for (int errCode : new int[] {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_COMM}) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            bridge.onResp(resp);
        }
        // A login answer sends nothing on the pay callback, so the list holds only four lines.
        bridge.onResp(new SendAuth.Resp());

        assertEquals(asList(
                CALLBACK + "{\"status\":\"CANCEL\",\"result\":\"\",\"message\":\"Payment cancelled by user\"}",
                CALLBACK + "{\"status\":\"FAILED\",\"result\":\"\",\"message\":\"Payment denied\"}",
                CALLBACK + "{\"status\":\"ERROR\",\"result\":\"\",\"message\":\"WeChat version not support\"}",
                CALLBACK + "{\"status\":\"ERROR\",\"result\":\"\",\"message\":\"Payment failed with code: -1\"}"),
                UnityHost.received());
    }

    private void initWithCallback() {
        bridge.init(APP_ID);
        bridge.setUnityCallback("PayHandler", "OnWechatPayResult");
    }

    private void pay(String prepayId, String paySign) {
        // Every field but the prepay id and the sign is fixed, so each test varies only those two.
        bridge.pay(APP_ID, "1900000109", prepayId, "Sign=WXPay", "nonce", "1797386400", paySign);
    }

    private static ShadowApplication wechat() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Each getNextStartedActivity call removes one intent, so this loop counts the list and
     * empties it.
     */
    private static int startedActivities() {
        int count = 0;
        while (wechat().getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }
}
