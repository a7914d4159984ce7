/*
 * Connects a Unity game to the WeChat OpenSDK for one payment flow. init captures Unity's current
 * Activity and creates and registers an IWXAPI. pay filters out repeat requests, checks that
 * WeChat is installed and the arguments are present, then sends a PayReq. When a pay response
 * reaches onResp, its error code becomes a status string and is sent back as JSON through
 * UnitySendMessage. The shared singleton holds the API handle, the Activity and the callback
 * target, so setUnityCallback and init must run before any result can reach Unity, although pay
 * falls back to init when it finds no API handle.
 */
package com.brivotia.eye.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * WeChat Pay Integration Bridge
 * 
 * This class provides a Java bridge between Unity and WeChat SDK for payment processing.
 * It handles initialization, payment requests, and response processing.
 */
public class WechatPayBridge implements IWXAPIEventHandler {
    private static final String TAG = "WechatPayBridge";
    
    /**
     * Created on the first getInstance call and then shared by every caller, so all the state
     * below is effectively global.
     */
    private static WechatPayBridge instance;
    /**
     * Stays null until init runs; sendResultToUnity needs it to post to the UI thread, and
     * isWechatInstalled prefers it over UnityPlayer.currentActivity.
     */
    private Activity currentActivity;
    private IWXAPI wxApi;
    /**
     * Both the object and the method name must be non-null for sendResultToUnity to deliver
     * anything; until setUnityCallback runs, every result is only logged.
     */
    private String unityCallbackObject = null;
    private String unityCallbackMethod = null;
    
    // 存储当前初始化的AppId
    private String appId;
    /**
     * Static copy read by getCurrentAppId; it is set on each init that is not skipped, even when
     * creating or registering the API later fails.
     */
    private static String staticAppId = null;
    
    // 防重复支付机制
    private String lastPayId = null;
    /**
     * Both fields change only after sendReq returns true, so a failed or rejected send does not
     * start the 5000 ms repeat window.
     */
    private long lastPayTime = 0;
    
    /**
     * Get singleton instance
     */
    public static WechatPayBridge getInstance() {
        if (instance == null) {
            instance = new WechatPayBridge();
        }
        return instance;
    }
    
    /**
     * Initialize WeChat Pay SDK
     * @param appId WeChat App ID
     */
    public void init(String appId) {
        Log.d(TAG, "==================== WeChat Pay Bridge Init Start ====================");
        Log.d(TAG, "Initializing WeChat Pay SDK with AppId: " + appId);
        
        // 防重复初始化机制
        if (wxApi != null && appId.equals(this.appId)) {
            Log.d(TAG, "WeChat Pay SDK already initialized with same AppId, skipping re-initialization");
            Log.d(TAG, "==================== WeChat Pay Bridge Init Complete (Skipped) ====================");
            return;
        }
        
        // The appId is stored before it is validated, so a later matching call skips
        // re-initialisation only if wxApi was actually created.
        this.appId = appId;
        staticAppId = appId;
        
        // Get current activity from Unity
        currentActivity = UnityPlayer.currentActivity;
        Log.d(TAG, "Current Activity: " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        Log.d(TAG, "AppId: " + appId);
        
        // When either check fails, wxApi keeps whatever value it had before, which may be a handle
        // created for an earlier appId.
        if (currentActivity != null && !TextUtils.isEmpty(appId)) {
            Log.d(TAG, "Creating WXAPI instance with checkSignature=true");
            wxApi = WXAPIFactory.createWXAPI(currentActivity, appId, true); // 【关键】true表示验证签名
            if (wxApi != null) {
                Log.d(TAG, "Registering app with WeChat SDK...");
                // A false result is only logged: wxApi stays set, so pay proceeds, and a repeat
                // init with the same appId is skipped.
                boolean registerResult = wxApi.registerApp(appId);
                if (registerResult) {
                    Log.d(TAG, "WeChat Pay SDK initialized successfully");
                    Log.i(TAG, "【重要】微信SDK已完成registerApp，支付回调应该会使用正确的WXPayEntryActivity");
                } else {
                    Log.e(TAG, "WeChat Pay SDK registration failed");
                }
            } else {
                Log.e(TAG, "Failed to create WXAPI instance");
            }
        } else {
            Log.e(TAG, "Failed to initialize WeChat Pay SDK: Activity is null or AppId is empty");
            if (currentActivity == null) Log.e(TAG, "  -> Current Activity is null");
            if (TextUtils.isEmpty(appId)) Log.e(TAG, "  -> AppId is empty or null");
        }
        Log.d(TAG, "==================== WeChat Pay Bridge Init Complete ====================");
    }
    
    /**
     * Get current initialized AppId
     */
    public static String getCurrentAppId() {
        // Returns null until init has run once.
        return staticAppId;
    }
    
    /**
     * Set Unity callback object and method
     * @param gameObjectName Unity GameObject name
     * @param methodName Unity method name
     */
    public void setUnityCallback(String gameObjectName, String methodName) {
        // No validation is done; passing null for either name turns off result delivery.
        this.unityCallbackObject = gameObjectName;
        this.unityCallbackMethod = methodName;
        Log.d(TAG, "Unity callback set to: " + gameObjectName + "." + methodName);
    }
    
    /**
     * Check if WeChat is installed
     */
    public boolean isWechatInstalled() {
        // Once the API handle exists, its answer is used and the PackageManager fallback below is
        // never tried.
        if (wxApi != null) {
            return wxApi.isWXAppInstalled();
        }
        
        // Fallback check without WXAPI instance
        try {
            Activity activity = currentActivity != null ? currentActivity : UnityPlayer.currentActivity;
            if (activity != null) {
                // Direct package detection
                activity.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                Log.d(TAG, "WeChat app detected via PackageManager");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "WeChat app not found via PackageManager");
        } catch (Exception e) {
            Log.e(TAG, "Error checking WeChat installation: " + e.getMessage());
        }
        
        return false;
    }
    
    /**
     * Get WeChat SDK version
     */
    public int getWechatSDKVersion() {
        if (wxApi != null) {
            return wxApi.getWXAppSupportAPI();
        }
        // Before init creates the handle there is no SDK to ask, so 0 is returned.
        return 0;
    }
    
    /**
     * Execute WeChat payment
     * @param appId WeChat App ID
     * @param partnerId Partner ID
     * @param prepayId Prepay ID
     * @param packageValue Package value
     * @param nonceStr Nonce string
     * @param timeStamp Timestamp
     * @param paySign Payment signature
     */
    public void pay(String appId, String partnerId, String prepayId, 
                   String packageValue, String nonceStr, String timeStamp, String paySign) {
        Log.d(TAG, "==================== WeChat Payment Start ====================");
        Log.d(TAG, "Starting WeChat payment");
        
        // 防重复支付机制检查
        Log.w(TAG, "【防重复检查】检查是否有重复的支付调用");
        // The key is built from the prepayId alone; a null prepayId gives the key "pay_null".
        String currentPayId = "pay_" + prepayId;  // 用预支付ID作为唯一标识
        long currentTime = System.currentTimeMillis();
        
        // A repeat is dropped only when both the prepayId and the 5000 ms window of the last request
        // sent to WeChat match. Example: a call sent at t=1000 followed by one with the same prepayId
        // at t=5999 is skipped (gap 4999), while one at t=6000 goes ahead. A different prepayId
        // always passes.
        if (currentPayId.equals(lastPayId) && (currentTime - lastPayTime) < 5000) {
            Log.w(TAG, "【警告】检测到5秒内重复的支付请求，跳过执行");
            // substring(4) removes the "pay_" prefix so the log shows the bare prepayId.
            Log.w(TAG, "当前prepayId: " + prepayId + ", 上次prepayId: " + (lastPayId != null ? lastPayId.substring(4) : "null"));
            Log.w(TAG, "时间间隔: " + (currentTime - lastPayTime) + "ms");
            return;
        }
        
        Log.d(TAG, "支付请求检查通过，继续执行");
        
        // 检查微信SDK初始化状态，如果未初始化则尝试立即初始化
        if (wxApi == null && !TextUtils.isEmpty(appId)) {
            // This fallback runs only when no handle exists and pay received a non-empty appId; it
            // uses that appId, so getCurrentAppId will return it afterwards.
            Log.w(TAG, "【警告】微信SDK在支付时发现未初始化，启动备用初始化机制");
            Log.w(TAG, "【警告】这可能表明应用启动时的SDK初始化失败，请检查启动日志");
            Log.d(TAG, "执行备用初始化，AppId: " + appId);
            init(appId);  // 立即重新初始化
            
            if (wxApi != null) {
                Log.i(TAG, "备用初始化成功，继续支付流程");
            } else {
                Log.e(TAG, "备用初始化失败，支付将无法进行");
            }
        } else if (wxApi != null) {
            Log.d(TAG, "微信SDK已正常初始化，直接进行支付");
        }
        
        // Reached when pay had no appId and init never ran, or when the fallback init could not
        // create a handle.
        if (wxApi == null) {
            Log.e(TAG, "WeChat API not initialized");
            sendResultToUnity("ERROR", "", "WeChat SDK not initialized");
            return;
        }
        
        // The install check comes before parameter validation, so a missing app is reported even
        // when the arguments are also empty.
        if (!isWechatInstalled()) {
            Log.e(TAG, "WeChat not installed");
            sendResultToUnity("ERROR", "", "WeChat not installed");
            return;
        }
        
        // Validate required parameters
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) || 
            TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(paySign)) {
            // Only appId, partnerId, prepayId and paySign are required; packageValue, nonceStr and
            // timeStamp may be empty.
            Log.e(TAG, "Invalid payment parameters");
            sendResultToUnity("ERROR", "", "Invalid payment parameters");
            return;
        }
        
        try {
            // Create payment request
            Log.d(TAG, "【支付流程】创建PayReq对象");
            // Each argument is copied unchanged into the matching PayReq field; paySign goes into
            // the sign field.
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = paySign;
            
            // Send payment request
            Log.d(TAG, "【关键】发送支付请求到微信SDK");
            Log.i(TAG, "【验证】此时微信SDK应该已知道正确的WXPayEntryActivity");
            // A true result only means WeChat accepted the request. No result goes to Unity at
            // this point; the outcome arrives later through onResp.
            boolean sent = wxApi.sendReq(request);
            if (sent) {
                // 更新上次支付信息
                lastPayId = currentPayId;
                lastPayTime = currentTime;
                Log.i(TAG, "【成功】支付请求发送成功，等待微信APP回调");
                Log.i(TAG, "【期望】支付完成后应该回调到com.quku.eye.android.wxapi.WXPayEntryActivity");
            } else {
                Log.e(TAG, "【失败】支付请求发送失败");
                sendResultToUnity("ERROR", "", "Failed to send payment request");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Payment request failed: " + e.getMessage());
            sendResultToUnity("ERROR", "", "Payment exception: " + e.getMessage());
        }
    }
    
    // IWXAPIEventHandler implementation
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "WeChat onReq: " + baseReq.getType());
    }
    
    @Override
    public void onResp(BaseResp baseResp) {
        // Every response is logged, but only pay-type responses are turned into a Unity result;
        // other types are ignored.
        Log.d(TAG, "WeChat onResp: " + baseResp.errCode);
        
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handlePaymentResponse(baseResp);
        }
    }
    
    /**
     * Handle payment response from WeChat
     */
    private void handlePaymentResponse(BaseResp response) {
        Log.d(TAG, "[🔥CALLBACK-JAVA] WechatPayBridge开始处理支付响应");
        Log.d(TAG, "[🔥CALLBACK-JAVA] 响应错误码: " + response.errCode);
        Log.d(TAG, "[🔥CALLBACK-JAVA] 响应错误信息: " + response.errStr);
        
        // result stays empty in every branch; only status and message vary. For example,
        // ERR_USER_CANCEL gives status CANCEL and message "Payment cancelled by user".
        String status = "ERROR";
        String result = "";
        String message = "";
        
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                status = "SUCCESS";
                message = "Payment successful";
                Log.d(TAG, "WeChat payment successful");
                break;
                
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                status = "CANCEL";
                message = "Payment cancelled by user";
                Log.d(TAG, "WeChat payment cancelled");
                break;
                
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                status = "FAILED";
                message = "Payment denied";
                Log.e(TAG, "WeChat payment denied");
                break;
                
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                status = "ERROR";
                message = "WeChat version not support";
                Log.e(TAG, "WeChat version not support");
                break;
                
            // Any code not listed, such as a general error code, falls here and keeps the number
            // in the message, e.g. "Payment failed with code: -1".
            default:
                status = "ERROR";
                message = "Payment failed with code: " + response.errCode;
                Log.e(TAG, "WeChat payment failed: " + response.errCode + ", " + response.errStr);
                break;
        }
        
        Log.d(TAG, "[🔥CALLBACK-JAVA] WechatPayBridge准备发送结果到Unity");
        Log.d(TAG, "[🔥CALLBACK-JAVA] Status: " + status);
        Log.d(TAG, "[🔥CALLBACK-JAVA] Message: " + message);
        sendResultToUnity(status, result, message);
    }
    
    /**
     * Send result back to Unity
     */
    private void sendResultToUnity(String status, String result, String message) {
        try {
            
            // Without a configured target the result is dropped after this log line; it is not
            // queued for later.
            if (unityCallbackObject == null || unityCallbackMethod == null) {
                Log.e(TAG, "Unity callback not configured! Object: " + unityCallbackObject + ", Method: " + unityCallbackMethod);
                return;
            }
            
            // [🔥CALLBACK-JAVA] 诊断日志
            Log.d(TAG, "[🔥CALLBACK-JAVA] WechatPayBridge.sendResultToUnity开始");
            Log.d(TAG, "[🔥CALLBACK-JAVA] 回调对象名称: " + unityCallbackObject);
            
            // Format result as JSON
            final String jsonResult = String.format(
                "{\"status\":\"%s\",\"result\":%s,\"message\":%s}", 
                status, 
                JSONObject.quote(result != null ? result : ""),
                JSONObject.quote(message != null ? message : "")
            );
            
            // status is inserted without escaping, while result and message go through
            // JSONObject.quote, which escapes them. A cancel produces
            // {"status":"CANCEL","result":"","message":"Payment cancelled by user"}.
            Log.d(TAG, "Sending result to Unity: " + jsonResult);
            
            // Run on UI thread
            if (currentActivity != null) {
                // UnitySendMessage is posted to the Activity's UI thread. The callback names are
                // read from the fields when the Runnable runs, not when it is posted; jsonResult
                // is fixed now.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage(unityCallbackObject, unityCallbackMethod, jsonResult);
                        Log.d(TAG, "[🔥CALLBACK-JAVA] Unity回调已发送");
                    }
                });
            } else {
                // Happens when init never found an Activity; the result is lost rather than
                // retried.
                Log.e(TAG, "Current activity is null, cannot send result to Unity");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to send result to Unity: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 检查是否使用新的回调机制
     */
    private boolean isNewCallbackMechanism() {
        // True only when the callback object name is exactly "AndroidPaymentBridge"; a null name
        // gives false.
        return "AndroidPaymentBridge".equals(unityCallbackObject);
    }
}
