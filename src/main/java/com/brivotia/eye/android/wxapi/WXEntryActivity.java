/*
 * Receives WeChat SDK results, turns a login (SendAuth) response into a query-style string for a
 * Unity handler, and then closes. onCreate builds the IWXAPI and hands it the launching intent,
 * and handleIntent dispatches to onReq or onResp. onResp always finishes the activity. The wxApi
 * created in onCreate is reused for later intents that arrive through onNewIntent.
 */
package com.brivotia.eye.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

/**
 * Receives WeChat auth callbacks and forwards the result to Unity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private static final String TAG = "WXEntryActivity";
    private IWXAPI wxApi;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "WXEntryActivity onCreate");
        
        // The false argument turns off the SDK's signature check for this instance.
        wxApi = WXAPIFactory.createWXAPI(this, getWechatAppId(), false);
        
        wxApi.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A reused instance receives the new result here rather than through onCreate, so it must
        // be dispatched again.
        wxApi.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq: " + baseReq.getType());
    }
    
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp: " + baseResp.errCode + ", type: " + baseResp.getType());
        
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast holds because the type check above only lets auth responses through.
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            
            // Callback payload: errCode=...[&code=...][&state=...][&errStr=...]
            StringBuilder responseBuilder = new StringBuilder();
            responseBuilder.append("errCode=").append(authResp.errCode);
            
            if (authResp.code != null) {
                responseBuilder.append("&code=").append(authResp.code);
            }
            
            if (authResp.state != null) {
                responseBuilder.append("&state=").append(authResp.state);
            }
            
            if (authResp.errStr != null) {
                responseBuilder.append("&errStr=").append(authResp.errStr);
            }
            
            String callbackData = responseBuilder.toString();
            // Only errCode is logged, not the full payload that contains the code.
            Log.d(TAG, "\u5fae\u4fe1\u767b\u5f55\u56de\u8c03\u6570\u636e: errCode=" + authResp.errCode);
            
            try {
                UnityPlayer.UnitySendMessage("WeChatGameEventHandler", "HandleWeChatAuthCallbackFromAndroid", callbackData);
                Log.d(TAG, "Unity\u56de\u8c03\u901a\u8fc7WeChatGameEventHandler\u53d1\u9001\u6210\u529f");
            } catch (Exception e) {
                Log.e(TAG, "Unity\u56de\u8c03\u53d1\u9001\u5931\u8d25: " + e.getMessage());
            }
        }
        
        // Reached for every response type, so non-auth responses are simply dropped.
        finish();
    }
    
    private String getWechatAppId() {
        return "YOUR_WECHAT_APP_ID";
    }
}
