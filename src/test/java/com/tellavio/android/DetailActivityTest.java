/*
 * Drives DetailActivity the way a user reaches it. An Owy is stored with TestHelper.owy, the home
 * list is built, its first row is tapped, and the intent that tap started builds the details
 * screen. From there the tests follow the close, edit, delete, full-screen photo and message
 * paths, checking the local database and the logged cloud writes along the way.
 */
package com.tellavio.android;

import static com.tellavio.android.MainActivityTest.firstRow;
import static com.tellavio.android.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /** Taps the first row at home, and opens what that starts. */
    private static ActivityController<DetailActivity> openDetails() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstRow(home).performClick();
        // Robolectric records started activities without running them, so started checks the
        // target class and hands over the intent to build it here.
        return Robolectric.buildActivity(DetailActivity.class, TestHelper.started(home, DetailActivity.class)).setup();
    }

    @Test
    public void showsTheTappedOwy() throws Exception {
        TestHelper.owy("Fiets", "Jan Jansen", true);
        DetailActivity details = openDetails().get();
        assertEquals("Fiets", text(details, R.id.title));
        // The name shows only its first word.
        assertEquals("Jan", text(details, R.id.ower));
        assertEquals("5 March 2017", text(details, R.id.date));
        final ImageView image = (ImageView) details.findViewById(R.id.image);
        // Glide decodes on another thread and posts back, so the main looper is pumped until the
        // drawable arrives or 20 seconds pass.
        TestHelper.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        details.findViewById(R.id.close_button).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void withoutExtrasItSaysSoAndCloses() {
        // Android runs no later step of an activity that finishes in onCreate.
        DetailActivity details = Robolectric.buildActivity(DetailActivity.class).create().get();
        assertEquals(details.getString(R.string.cannot_load_owy), ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
    }

    @Test
    public void editorChangesAndDeletesTheOwy() throws Exception {
        Owy owy = TestHelper.owy("Fiets", "Jan Jansen", false);
        ActivityController<DetailActivity> details = openDetails();
        details.get().findViewById(R.id.edit_button).performClick();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, TestHelper.started(details.get(), EditActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.title)).setText("Racefiets");
        edit.findViewById(R.id.save_button).performClick();
        // Pausing and resuming the details screen lets it pick up the edit before the title is
        // read.
        details.pause().resume();
        assertEquals("Racefiets", text(details.get(), R.id.title));
        assertEquals(1, new Database().getOwies().size());
        String user = "users/" + TestHelper.uid() + "/" + owy.id;
        // The cloud entry sits under the user's uid and the Owy id; only the start of the written
        // map is compared.
        assertTrue(TestHelper.cloudWrites().contains("set " + user + " = {notifcationSend=false"));

        details.get().findViewById(R.id.edit_button).performClick();
        edit = Robolectric.buildActivity(EditActivity.class, TestHelper.started(details.get(), EditActivity.class)).setup().get();
        edit.findViewById(R.id.delete_button).performClick();
        assertTrue(edit.isFinishing());
        details.pause().resume();
        // Once the Owy is gone, resuming the details screen makes it finish.
        assertTrue(details.get().isFinishing());
        assertNull(new Database().getOwie(owy.id));
        assertTrue(TestHelper.cloudWrites().contains("remove " + user));
    }

    @Test
    public void photoOpensFullScreen() throws Exception {
        TestHelper.owy("Fiets", "Jan Jansen", true);
        DetailActivity details = openDetails().get();
        details.findViewById(R.id.image).performClick();
        // Tapping the photo must start FullScreenImageActvity, and its intent then builds that
        // screen.
        Intent intent = TestHelper.started(details, FullScreenImageActvity.class);
        FullScreenImageActvity full = Robolectric.buildActivity(FullScreenImageActvity.class, intent).setup().get();
        final ImageView image = (ImageView) full.findViewById(R.id.image);
        TestHelper.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void sendsAMessageWithThePhotoOrAsText() throws Exception {
        // Registers an app for ACTION_SEND so the message intent has somewhere to go.
        TestHelper.shareTarget();
        Owy owy = TestHelper.owy("Fiets", "Jan Jansen", true);
        DetailActivity details = openDetails().get();
        details.findViewById(R.id.message_button).performClick();
        Intent sent = shadowOf(details).getNextStartedActivity();
        // An Owy with a photo is sent as image/jpg with a FileProvider content URI and a read
        // grant, so the receiving app may open the file.
        assertEquals("image/jpg", sent.getType());
        assertEquals("Hoi Jan, heb je mijn Fiets nog? Wil je het terugbrengen?", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri photo = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tellavio.android.fileprovider", photo.getAuthority());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The photo Owy is removed so the text-only one is the first row; item 1 of the long-press
        // menu then sends the message as plain text.
        new Database().deleteOwy(owy);
        TestHelper.owy("Boek", "Piet", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstRow(home).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        sent = shadowOf(home).getNextStartedActivity();
        assertEquals("text/plain", sent.getType());
        assertEquals("Hoi Piet, heb je mijn Boek nog? Wil je het terugbrengen?", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
