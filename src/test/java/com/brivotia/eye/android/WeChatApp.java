// Stands in for the WeChat app, a payment and sign-in service that is not to be had here: it
// installs as com.tencent.mm in Robolectric's package manager and replies as WeChat does.
package com.brivotia.eye.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

final class WeChatApp {
    /**
     * The package name under which the SDK looks for WeChat.
     */
    static final String PACKAGE = "com.tencent.mm";
    /**
     * Given to the SDK through the meta-data below; pay requests are sent to this class name.
     */
    static final String PAY_ACTIVITY = "com.tencent.mm.PayEntry";

    private WeChatApp() {}

    /** Makes WeChat present to the SDK: its package, signed as the SDK checks, with its meta-data. */
    static void install() throws Exception {
        // The signature is read from the SDK's own private field, so it always matches what the
        // SDK in use compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // The app then reports the exact SDK level of the library in use.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ACTIVITY);
        // From here on, package lookups for com.tencent.mm find it, also for a bridge made
        // earlier.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent with which Android starts {@code entry} when WeChat sends {@code resp} back. */
    static Intent reply(Class<? extends Activity> entry, String appId, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Addressed to this app's entry class, as WeChat addresses its answer.
        args.targetClassName = entry.getName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        // The app id travels in the content.
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = new Bundle();
        // The answer's fields go into the bundle that the entry will read back.
        resp.toBundle(args.bundle);
        // Robolectric does not start the activity here; it only records the intent that send
        // starts.
        MMessageActV2.send(app, args);
        // Taking the recorded intent removes it from the application's list, so later reads see
        // only later starts; the token extra is then put on it as well.
        return shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }
}
