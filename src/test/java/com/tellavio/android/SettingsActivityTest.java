/*
 * Opens settings from home and follows the notification switch from its stored value to the cloud.
 * It then checks that each about row opens its web page and that close finishes the screen.
 */
package com.tellavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchIsSavedAndMirroredAndRowsOpenProfiles() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.settings_icon).performClick();
        Intent intent = TestHelper.started(home, SettingsActivity.class);
        TestHelper.cloudWrites();
        // Earlier writes are drained and cleared so that only what settings itself writes is
        // compared.
        ShadowLog.clear();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Switch notifications = (Switch) settings.findViewById(R.id.notification_switch);
        assertTrue(notifications.isChecked());
        // Showing the stored value writes nothing to the cloud.
        assertEquals("", TestHelper.cloudWrites());
        notifications.performClick();
        // A click saves the switch under "notifications" in the "settings" preferences and writes
        // exactly one cloud line for this user.
        assertFalse(settings.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("notifications", true));
        assertEquals("set users/" + TestHelper.uid() + "/notifications = false\n", TestHelper.cloudWrites());

        int[] rows = {R.id.about_tobias, R.id.about_kasper, R.id.about_jordy};
        String[] pages = {"maker_one", "maker_two", "maker_three"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            // Each row opens a view intent for its own profile page.
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://twitter.com/" + pages[i], page.getDataString());
        }
        settings.findViewById(R.id.close_button).performClick();
        assertTrue(settings.isFinishing());
    }
}
