/*
 * Starts the WeChat pay and login entry activities and the QQ entry activity under Robolectric,
 * and checks what each one forwards to Unity. WeChatApp.reply yields the intent Android would
 * start with WeChat's answer. setup runs the activity's creation with that intent, so the answer
 * has been handled by the time setup returns. The pay entry answers through WechatPayBridge's
 * callback, returns to the game activity and finishes after a delay. The login and QQ entries send
 * to fixed Unity objects and finish at once.
 */
package com.brivotia.eye.android;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brivotia.eye.android.qqapi.QQEntryActivity;
import com.brivotia.eye.android.wxapi.WXEntryActivity;
import com.brivotia.eye.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EntryActivitiesTest {
    private static final String APP_ID = "wx0123456789abcdef";

    @Before
    public void startUnity() throws Exception {
        UnityHost.start();
    }

    @Test
    public void aPayReplyReachesUnityAndReturnsToIt() {
        // Only the pay entry goes through this bridge, so only this test sets its app id and
        // callback.
        WechatPayBridge.getInstance().init(APP_ID);
        WechatPayBridge.getInstance().setUnityCallback("PayHandler", "OnWechatPayResult");
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;

        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChatApp.reply(WXPayEntryActivity.class, APP_ID, resp)).setup().get();

        assertEquals(singletonList("PayHandler.OnWechatPayResult: {\"status\":\"SUCCESS\",\"result\":\"\",\"message\":\"Payment successful\"}"),
                UnityHost.received());
        // The next activity started from the entry is the game's own.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // Finishing waits on a delayed step, and 200 ms of looper time is enough for that step to
        // run.
        assertFalse(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aLoginReplyReachesUnity() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "AUTH_CODE";
        resp.state = "login_state";

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WeChatApp.reply(WXEntryActivity.class, APP_ID, resp)).setup().get();

        // The login answer is sent as a query string of errCode, code and state.
        assertEquals(singletonList("WeChatGameEventHandler.HandleWeChatAuthCallbackFromAndroid: errCode=0&code=AUTH_CODE&state=login_state"),
                UnityHost.received());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aFailedLoginReplyCarriesTheErrorAndNoCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_AUTH_DENIED is -4, and no code or state is set here.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "denied";

        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.reply(WXEntryActivity.class, APP_ID, resp)).setup();

        // On failure the line carries errStr and no code.
        assertEquals(singletonList("WeChatGameEventHandler.HandleWeChatAuthCallbackFromAndroid: errCode=-4&errStr=denied"),
                UnityHost.received());
    }

    @Test
    public void theQqMockSendsItsFixedAnswer() {
        // Built with no intent at all, the QQ entry still sends a fixed code and state.
        Activity entry = Robolectric.buildActivity(QQEntryActivity.class).setup().get();

        assertEquals(singletonList("QQGameEventHandler.HandleQQAuthCallbackFromAndroid: errCode=0&code=MOCK_QQ_AUTH_CODE_12345&state=unity_qq_login"),
                UnityHost.received());
        assertTrue(entry.isFinishing());
    }
}
