/*
 * Bridges Unity to the Alipay SDK. Unity gets the shared instance, registers an app id with init,
 * names a receiving GameObject and method with setUnityCallback, then calls pay. pay runs the
 * SDK's payV2 on a new thread and hands the result map to a Handler, which turns resultStatus into
 * a fixed status word. sendResultToUnity then posts a JSON string back through UnitySendMessage on
 * the UI thread. Every step shares the activity field, which is refilled from
 * UnityPlayer.currentActivity while it is still null.
 */
package com.brivotia.eye.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AlipayApi;
import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;

public class AlipayBridge {
    private static final String TAG = "AlipayBridge";
    /**
     * Tags the message that carries a payment result so the Handler's switch can pick it out; any
     * other what value is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    
    /**
     * Created by the first getInstance call and returned by every later call, so the state set by
     * init and setUnityCallback carries over to pay.
     */
    private static AlipayBridge instance;
    private Activity currentActivity;
    private String unityCallbackObject = null;
    private String unityCallbackMethod = null;
    
    // 支付结果回调
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built without an explicit Looper, so handleMessage runs on the looper
            // of the thread that created this instance.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // The cast relies on pay storing payV2's map in obj whenever what is
                    // SDK_PAY_FLAG.
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    handlePayResult(payResult);
                    break;
                default:
                    break;
            }
        }
    };
    
    public static AlipayBridge getInstance() {
        if (instance == null) {
            instance = new AlipayBridge();
        }
        return instance;
    }
    
    public void init(String appId) {
        Log.d(TAG, "Initializing Alipay SDK with AppId: " + appId);
        currentActivity = UnityPlayer.currentActivity;
        
        // Registration runs only with both an activity and a non-empty id. Otherwise it logs an
        // error, and the activity may stay null until pay or getSDKVersion refills it.
        if (currentActivity != null && !TextUtils.isEmpty(appId)) {
            AlipayApi.registerApp(currentActivity, appId);
            Log.d(TAG, "Alipay SDK initialized successfully");
        } else {
            Log.e(TAG, "Failed to initialize Alipay SDK: Activity is null or AppId is empty");
        }
    }
    
    public void setUnityCallback(String gameObjectName, String methodName) {
        this.unityCallbackObject = gameObjectName;
        this.unityCallbackMethod = methodName;
        Log.d(TAG, "Unity callback set to: " + gameObjectName + "." + methodName);
    }
    
    public void pay(final String orderInfo) {
        Log.d(TAG, "Starting Alipay payment with order info");
        
        // 确保有当前Activity
        if (currentActivity == null) {
            // Covers a pay call made without a prior init; if Unity has no current activity
            // either, the field stays null.
            currentActivity = UnityPlayer.currentActivity;
        }
        
        // A null or empty order is rejected before any thread starts, and this ERROR reaches Unity
        // only if a callback target has been set.
        if (TextUtils.isEmpty(orderInfo)) {
            sendResultToUnity("ERROR", "", "Order info is empty");
            return;
        }
        
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // 构造支付任务
                    PayTask alipay = new PayTask(currentActivity);
                    
                    // 调用支付宝SDK进行支付
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    
                    Log.d(TAG, "Payment result: " + result.toString());
                    
                    // 发送支付结果
                    Message msg = new Message();
                    // payV2 returns only once the payment flow ends, so it runs on its own thread,
                    // and its map is routed through the Handler rather than handled on that
                    // thread.
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                    
                } catch (Exception e) {
                    Log.e(TAG, "Payment failed with exception: " + e.getMessage());
                    // An exception skips the Handler and reports ERROR straight from the worker
                    // thread; sendResultToUnity still posts the actual send to the UI thread.
                    sendResultToUnity("ERROR", "", "Payment exception: " + e.getMessage());
                }
            }
        };
        
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    private void handlePayResult(Map<String, String> result) {
        Log.d(TAG, "[🔥CALLBACK-JAVA] AlipayBridge开始处理支付结果");
        
        // A missing key reads as null, which sends the status to ERROR and becomes an empty string
        // in the JSON.
        String resultStatus = result.get("resultStatus");
        String resultInfo = result.get("result");
        String memo = result.get("memo");
        
        Log.d(TAG, "[🔥CALLBACK-JAVA] 支付宝原始结果 - Status: " + resultStatus + ", Info: " + resultInfo + ", Memo: " + memo);
        
        String status;
        // Only four codes get a named status; for example "6001" becomes CANCEL, while "1234" or
        // null falls through to ERROR.
        if (TextUtils.equals(resultStatus, "9000")) {
            Log.d(TAG, "[🔥CALLBACK-JAVA] 支付宝支付成功");
            status = "SUCCESS";
        } else if (TextUtils.equals(resultStatus, "6001")) {
            Log.d(TAG, "[🔥CALLBACK-JAVA] 支付宝支付取消");
            status = "CANCEL";
        } else if (TextUtils.equals(resultStatus, "4000")) {
            Log.d(TAG, "[🔥CALLBACK-JAVA] 支付宝支付失败");
            status = "FAILED";
        } else if (TextUtils.equals(resultStatus, "8000")) {
            Log.d(TAG, "[🔥CALLBACK-JAVA] 支付宝支付处理中");
            status = "PROCESSING";
        } else {
            Log.d(TAG, "[🔥CALLBACK-JAVA] 支付宝支付出错，状态码: " + resultStatus);
            status = "ERROR";
        }
        
        Log.d(TAG, "[🔥CALLBACK-JAVA] 准备发送支付宝结果: " + status);
        sendResultToUnity(status, resultInfo, memo);
    }
    
    /**
     * Builds the JSON by hand. Result and message are quoted as JSON strings, and null becomes
     * an empty string, so a message of say "hi" is sent as say \"hi\". Status is inserted as is
     * and only ever comes from the fixed set used in this class.
     */
    private void sendResultToUnity(final String status, String result, String message) {
        try {
            // With no target there is nowhere to send, so the result is only logged and lost;
            // setUnityCallback must run before a payment finishes.
            if (unityCallbackObject == null || unityCallbackMethod == null) {
                Log.e(TAG, "Unity callback not configured! Object: " + unityCallbackObject + ", Method: " + unityCallbackMethod);
                return;
            }
            
            Log.d(TAG, "[🔥CALLBACK-JAVA] AlipayBridge.sendResultToUnity开始");
            Log.d(TAG, "[🔥CALLBACK-JAVA] 回调对象名称: " + unityCallbackObject);
            // Create JSON response
            final String jsonResult = String.format(
                "{\"status\":\"%s\",\"result\":%s,\"message\":%s}",
                status,
                JSONObject.quote(result != null ? result : ""),
                JSONObject.quote(message != null ? message : "")
            );
            
            // For example, status SUCCESS, result null and message ok give
            // {"status":"SUCCESS","result":"","message":"ok"}.
            Log.d(TAG, "Sending result to Unity: " + jsonResult);
            
            // Send message to Unity on main thread
            if (currentActivity != null) {
                // The send is queued on the UI thread, so Unity's callback fires after this method
                // has returned.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage(unityCallbackObject, unityCallbackMethod, jsonResult);
                        Log.d(TAG, "[🔥CALLBACK-JAVA] Unity回调已发送");
                    }
                });
            } else {
                Log.e(TAG, "Current activity is null, cannot send result to Unity");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send result to Unity: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public String getSDKVersion() {
        if (currentActivity == null) {
            currentActivity = UnityPlayer.currentActivity;
        }
        
        try {
            // A PayTask is built only to read its version, and any exception here returns
            // "Unknown" instead of failing the caller.
            PayTask alipay = new PayTask(currentActivity);
            return alipay.getVersion();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get SDK version: " + e.getMessage());
            return "Unknown";
        }
    }
}
