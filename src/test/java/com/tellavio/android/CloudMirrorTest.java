/*
 * Checks what reaches the cloud database, read back as the log lines that TestHelper.cloudWrites
 * collects. It covers the switch and messaging token written after the app signs in at start, and
 * a single token write when the token refreshes.
 */
package com.tellavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloudMirrorTest {

    private static String tokenWrite() {
        return "set users/" + TestHelper.uid() + "/notificationId = " + FirebaseInstanceId.getInstance().getToken();
    }

    @Test
    public void startSignsInAndMirrorsTheSwitchAndToken() {
        String writes = TestHelper.cloudWrites();
        assertTrue(writes, writes.contains("set users/" + TestHelper.uid() + "/notifications = true"));
        assertTrue(writes, writes.contains(tokenWrite()));
    }

    @Test
    public void tokenRefreshWritesTheToken() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(TestHelper.context().getPackageName());
        // The manifest must route the instance-id event to OwyFirebaseInstanceIdService.
        assertEquals(OwyFirebaseInstanceIdService.class.getName(),
                TestHelper.context().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        TestHelper.cloudWrites();
        // cloudWrites drains the start-up writes first and clearing the log drops them, so the
        // final comparison sees only the refresh's line.
        ShadowLog.clear();
        Robolectric.setupService(OwyFirebaseInstanceIdService.class).onTokenRefresh();
        assertEquals(tokenWrite() + "\n", TestHelper.cloudWrites());
    }
}
