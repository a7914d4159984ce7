/*
 * Builds a fixed, successful QQ auth result as soon as the activity is created, passes it to Unity
 * as a query-style string through UnitySendMessage, and finishes. onCreate drives the whole flow:
 * the sender builds the payload, tries the primary Unity receiver, falls back to a second receiver
 * if the first call throws, and then closes the activity.
 */
package com.brivotia.eye.android.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Mock QQ login entry: sends a fixed successful auth response to Unity and closes.
 */
public class QQEntryActivity extends Activity {
    
    private static final String TAG = "QQEntryActivity";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "QQEntryActivity onCreate");
        
        getQQAppId();
        
        handleMockQQResponse();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new intent and never sends another callback, because the activity
        // already finished during onCreate.
        setIntent(intent);
    }
    
    private void handleMockQQResponse() {
        Log.d(TAG, "\u5904\u7406\u6a21\u62dfQQ\u767b\u5f55\u54cd\u5e94");
        
        String mockAuthCode = "MOCK_QQ_AUTH_CODE_12345";
        String mockState = "unity_qq_login";
        int errCode = 0;
        
        // Callback payload: errCode=...&code=...&state=...
        StringBuilder responseBuilder = new StringBuilder();
        responseBuilder.append("errCode=").append(errCode);
        responseBuilder.append("&code=").append(mockAuthCode);
        responseBuilder.append("&state=").append(mockState);
        
        String callbackData = responseBuilder.toString();
        Log.d(TAG, "QQ\u767b\u5f55\u56de\u8c03\u6570\u636e: " + callbackData);
        
        try {
            // The arguments are the Unity GameObject name, the method to invoke on it, and the
            // string passed to that method.
            UnityPlayer.UnitySendMessage("QQGameEventHandler", "HandleQQAuthCallbackFromAndroid", callbackData);
            Log.d(TAG, "Unity\u56de\u8c03\u901a\u8fc7QQGameEventHandler\u53d1\u9001\u6210\u529f");
        } catch (Exception e) {
            Log.e(TAG, "Unity\u56de\u8c03\u53d1\u9001\u5931\u8d25: " + e.getMessage());
            
            // Fallback: deliver to the login view directly
            try {
                UnityPlayer.UnitySendMessage("UI Root/LoginView(Clone)", "OnQQAuthResp", callbackData);
                Log.d(TAG, "Unity\u56de\u8c03\u901a\u8fc7LoginView\u5907\u7528\u65b9\u6848\u53d1\u9001\u6210\u529f");
            } catch (Exception e2) {
                Log.e(TAG, "Unity\u56de\u8c03\u5907\u7528\u65b9\u6848\u4e5f\u5931\u8d25: " + e2.getMessage());
            }
        }
        
        // Runs whether or not either send succeeded, so the activity never stays open.
        finish();
    }
    
    private String getQQAppId() {
        return "1234567890";
    }
}
