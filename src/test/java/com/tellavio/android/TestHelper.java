package com.tellavio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

/** What the tests share: an Owy, a photo, the cloud writes, and waiting for the main looper. */
final class TestHelper {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A small JPEG in the given folder. */
    static File photo(File folder) throws IOException {
        File file = new File(folder, "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** An Owy of 5 March 2017, stored, with a photo in the app's files when photo is true. */
    static Owy owy(String title, String ower, boolean photo) throws IOException {
        String image = photo ? photo(context().getFilesDir()).getPath() : null;
        Owy owy = new Owy(0, title, ower, new GregorianCalendar(2017, 2, 5).getTime(), image, false);
        owy.id = new Database().addOwy(owy);
        return owy;
    }

    /** Every write to the cloud database stand-in so far, one a line. */
    static String cloudWrites() {
        idle();
        StringBuilder writes = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseDatabase")) {
            writes.append(item.msg).append('\n');
        }
        return writes.toString();
    }

    /** What from started last, checked to be the expected screen. */
    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String uid() {
        return Notifications.getUser().getUid();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work that other threads hand back. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            SystemClock.sleep(50);
        }
    }

    /** An app that takes ACTION_SEND, so that a message can be sent. */
    static void shareTarget() {
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Share");
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        packageManager.addIntentFilterForActivity(target, filter);
    }
}
