/*
 * Receives WeChat SDK pay results, forwards pay responses to the shared WechatPayBridge instance,
 * and then brings the Unity activity back to the front. onCreate resolves the app id (from
 * WechatPayBridge when it has one), creates and registers an IWXAPI with it, and dispatches the
 * launching intent. The SDK then calls onResp, which forwards the result and calls returnToUnity.
 * A delayed check posted from onStop also calls returnToUnity if the activity has not started
 * finishing by then, so the screen does not stay in front when no response arrives.
 */
package com.brivotia.eye.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brivotia.eye.android.WechatPayBridge;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Receives WeChat pay callbacks, forwards them to WechatPayBridge and returns to Unity.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI wxApi;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e(TAG, "==========================================");
        Log.e(TAG, "WXPayEntryActivity onCreate() CALLED!!!");
        Log.e(TAG, "Package: " + getPackageName());
        Log.e(TAG, "Intent: " + getIntent());
        Log.e(TAG, "==========================================");
        
        String appId = getWechatAppId();
        Log.e(TAG, "\u3010\u5173\u952e\u4fee\u590d\u3011\u521b\u5efaWXAPI\u5b9e\u4f8b\uff0c\u4f7f\u7528\u4e0eWechatPayBridge\u4e00\u81f4\u7684\u53c2\u6570");
        Log.e(TAG, "AppId: " + appId);
        
        // The true argument enables the SDK's signature check. The app id comes from
        // getWechatAppId, so it matches the one WechatPayBridge uses whenever the bridge has one.
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        
        if (wxApi != null) {
            // The registerApp result is only logged, and the intent below is handled either way.
            boolean registerResult = wxApi.registerApp(appId);
            Log.e(TAG, "\u3010\u91cd\u8981\u4fee\u590d\u3011WXPayEntryActivity registerApp\u7ed3\u679c: " + registerResult);
            
            if (registerResult) {
                Log.i(TAG, "\u3010\u6210\u529f\u3011WXPayEntryActivity\u5df2\u6210\u529f\u6ce8\u518c\u5230\u5fae\u4fe1SDK");
            } else {
                Log.e(TAG, "\u3010\u5931\u8d25\u3011WXPayEntryActivity\u6ce8\u518c\u5fae\u4fe1SDK\u5931\u8d25");
            }
        } else {
            Log.e(TAG, "\u3010\u81f4\u547d\u9519\u8bef\u3011\u521b\u5efaWXAPI\u5b9e\u4f8b\u5931\u8d25\uff01");
        }
        
        wxApi.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Dispatches results delivered to an existing instance again, reusing the wxApi created in
        // onCreate.
        wxApi.handleIntent(intent, this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "WXPayEntryActivity onPause()");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "WXPayEntryActivity onStop()");
        
        // If no onResp arrives, return to Unity after 2 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Log.e(TAG, "WXPayEntryActivity timeout protection triggered");
                    returnToUnity();
                }
            }
        }, 2000);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "WXPayEntryActivity onDestroy()");
    }
    
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq: " + baseReq.getType());
    }
    
    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "==========================================");
        Log.e(TAG, "WXPayEntryActivity onResp() CALLED!!!");
        Log.e(TAG, "Response type: " + baseResp.getType());
        Log.e(TAG, "Response errCode: " + baseResp.errCode);
        Log.e(TAG, "Response errStr: " + baseResp.errStr);
        Log.e(TAG, "COMMAND_PAY_BY_WX: " + ConstantsAPI.COMMAND_PAY_BY_WX);
        Log.e(TAG, "==========================================");
        
        try {
            // Only pay responses reach the bridge. Any other type is logged and ignored, but every
            // path still ends in returnToUnity.
            if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                Log.e(TAG, "Processing WeChat pay response...");
                
                WechatPayBridge bridge = WechatPayBridge.getInstance();
                if (bridge != null) {
                    Log.e(TAG, "WechatPayBridge found, forwarding response");
                    bridge.onResp(baseResp);
                } else {
                    Log.e(TAG, "ERROR: WechatPayBridge is null!");
                }
            } else {
                Log.e(TAG, "Non-payment WeChat response: " + baseResp.getType());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error processing WeChat response: " + e.getMessage());
        }
        
        returnToUnity();
    }
    
    /**
     * Brings the Unity activity to the front, then finishes this one after a short delay.
     */
    private void returnToUnity() {
        Log.e(TAG, "Attempting to return to Unity Activity...");
        
        try {
            Intent intent = new Intent(this, UnityPlayerActivity.class);
            // CLEAR_TOP with SINGLE_TOP makes an existing UnityPlayerActivity receive the intent
            // through onNewIntent instead of being recreated, and removes the activities above it
            // in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
                          Intent.FLAG_ACTIVITY_CLEAR_TOP | 
                          Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            Log.e(TAG, "Started Unity Activity successfully");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start Unity Activity: " + e.getMessage());
        }
        
        // finish() is deferred by 200 ms after startActivity. A start failure is only logged, so
        // this activity still finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Finishing WXPayEntryActivity...");
                finish();
            }
        }, 200);
    }
    
    private String getWechatAppId() {
        String hardcodedAppId = "YOUR_WECHAT_APP_ID";
        try {
            String currentAppId = WechatPayBridge.getCurrentAppId();
            // TextUtils.isEmpty treats both null and an empty string as missing, so either one
            // falls back to the fixed id. An exception from the bridge falls back the same way.
            if (!TextUtils.isEmpty(currentAppId)) {
                Log.d(TAG, "Got WeChat AppId from WechatPayBridge: " + currentAppId);
                return currentAppId;
            }
            Log.w(TAG, "WeChat AppId not available from WechatPayBridge, using hardcoded AppId");
            Log.d(TAG, "Using hardcoded WeChat AppId: " + hardcodedAppId);
            return hardcodedAppId;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get WeChat AppId, using hardcoded AppId: " + e.getMessage());
            return hardcodedAppId;
        }
    }
}
