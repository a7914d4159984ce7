/*
 * Runs each job of the plug-in once, with no assertions, and prints every log line, Unity's
 * included. Alipay comes first: an empty order and a full signed order, waiting for both answers.
 * WeChat is then set up without WeChatApp.install, so its package is absent and its pay ends in an
 * error. After that, WeChat's cancel replies are fed to the pay and login entries. Last, the QQ
 * entry sends its fixed answer.
 */
package com.brivotia.eye.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivotia.eye.android.qqapi.QQEntryActivity;
import com.brivotia.eye.android.wxapi.WXEntryActivity;
import com.brivotia.eye.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: plays Unity's and Android's part and runs every job once, printing the plug-in's log
 * and what Unity receives. Run it with {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final String WECHAT_APP_ID = "wx0123456789abcdef";

    @Test
    public void run() throws Exception {
        // Sends all log output, including the lines tagged "Unity", to the console.
        ShadowLog.stream = System.out;
        UnityHost.start();

        AlipayBridge alipay = AlipayBridge.getInstance();
        alipay.init("2021000123456789");
        alipay.setUnityCallback("AndroidPaymentBridge", "OnAlipayResult");
        System.out.println("Alipay SDK version: " + alipay.getSDKVersion());
        // Answered at once with an ERROR line.
        alipay.pay("");
        alipay.pay("app_id=2021000123456789&biz_content=%7B%22out_trade_no%22%3A%2220261216000001%22"
                + "%2C%22total_amount%22%3A%226.00%22%2C%22subject%22%3A%2260+gems%22%2C%22product_code%22"
                + "%3A%22QUICK_MSECURITY_PAY%22%7D&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2"
                + "&timestamp=2026-12-16+10%3A00%3A00&version=1.0&sign=dGhpcyBpcyBub3QgYSByZWFsIHNpZ24%3D");
        // Waits for two lines: the empty-order error and the SDK's answer to the full order.
        UnityHost.idleUntilReceived(2);

        WechatPayBridge wechat = WechatPayBridge.getInstance();
        wechat.init(WECHAT_APP_ID);
        wechat.setUnityCallback("AndroidPaymentBridge", "OnWechatPayResult");
        // No WeChat package is installed here, so the bridge reports WeChat as absent.
        System.out.println("WeChat installed: " + wechat.isWechatInstalled()
                + ", WeChat SDK version: " + wechat.getWechatSDKVersion());
        // With WeChat absent, the bridge answers ERROR "WeChat not installed" and starts nothing.
        wechat.pay(WECHAT_APP_ID, "1900000109", "wx16100000000000000000000000000000", "Sign=WXPay",
                "5K8264ILTKCH16CQ2502SI8ZNMTM67VS", "1797386400", "C380BEC2BFD727A4B6845133519F3AD6");

        // WeChat is not to be had here: its stand-in answers both the payment and the login with
        // the user's cancel.
        PayResp payResp = new PayResp();
        // The pay entry maps this code to CANCEL and sends it through the callback set above.
        payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        payResp.prepayId = "wx16100000000000000000000000000000";
        Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChatApp.reply(WXPayEntryActivity.class, WECHAT_APP_ID, payResp)).setup();
        SendAuth.Resp authResp = new SendAuth.Resp();
        authResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        authResp.state = "unity_wechat_login";
        Robolectric.buildActivity(WXEntryActivity.class,
                WeChatApp.reply(WXEntryActivity.class, WECHAT_APP_ID, authResp)).setup();
        // Long enough for the pay entry's delayed finish, which runs within 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Needs no intent, since this entry sends its fixed code and state.
        Robolectric.buildActivity(QQEntryActivity.class).setup();
    }
}
