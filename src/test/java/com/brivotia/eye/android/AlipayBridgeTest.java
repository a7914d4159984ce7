package com.brivotia.eye.android;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayBridgeTest {
    @Test
    public void sdkVersionIsTheRealSdks() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("15.8.40", AlipayBridge.getInstance().getSDKVersion());
    }
}
