/*
 * Tests the home screen and the editor it opens. It covers the placeholder versus the list and how
 * rows look, a recycled row not showing a late photo, adding through the fab with the date and
 * photo pickers, refusing empty fields, confirmed deletion from the long-press menu, and the code
 * prompt. Its helpers firstRow, text and press are shared with DetailActivityTest.
 */
package com.tellavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * getChildAt returns only views already laid out, so this works after setup() or an idle has
     * run a layout pass.
     */
    static View firstRow(Activity home) {
        return ((RecyclerView) home.findViewById(R.id.recyclerview)).getChildAt(0);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Looks up views from the window's root, which holds the layout set by setContentView.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Dialog buttons hand their click to the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestHelper.idle();
    }

    @Test
    public void listsEveryOwyOrThePlaceholder() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.owy_empty).getVisibility());
        // 128184 lies above 0xFFFF, so toChars gives a surrogate pair and the view text is
        // compared as two chars.
        assertEquals(new String(Character.toChars(128184)), text(activity, R.id.emojiText));

        Owy owy = TestHelper.owy("Fiets", "Jan Jansen", true);
        // TestHelper.owy stored it with the flag off; a second addOwy with its id rewrites the row
        // as dark.
        owy.isDark = true;
        new Database().addOwy(owy);
        // The resume plus an idle let the list show the changed row before it is checked.
        controller.pause().resume();
        TestHelper.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.owy_empty).getVisibility());
        View row = firstRow(activity);
        // The row title joins the title and the first word of the name with "van".
        assertEquals("Fiets van Jan", text(row, R.id.title));
        // A dark Owy is drawn with white title text.
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals("5 Mar 2017", text(row, R.id.date));
        final ImageView background = (ImageView) row.findViewById(R.id.background);
        TestHelper.idleUntil(() -> background.getDrawable() != null);
        assertNotNull(background.getDrawable());
    }

    @Test
    public void recycledRowShowsNoLatePhotoOfItsLastOwy() throws Exception {
        TestHelper.owy("Pen", "Kees Bakker", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This Owy is stored straight through Database, so loadOwies is called to bring it into
        // the adapter.
        Owy boek = new Owy(0, "Boek", "Piet", new Date(), TestHelper.photo(home.getCacheDir()).getPath(), false);
        boek.id = new Database().addOwy(boek);
        home.loadOwies();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, 0);
        RecyclerView.ViewHolder waiting = adapter.createViewHolder(list, 0);
        // Both holders are first bound to position 1, which the waiting holder's photo shows is
        // the Owy with the image; recycled is then rebound to position 0.
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(waiting, 1);
        adapter.bindViewHolder(recycled, 0);
        final ImageView photo = (ImageView) waiting.itemView.findViewById(R.id.background);
        // Waiting for the other holder's load also gives any stale load for the recycled holder
        // time to arrive.
        TestHelper.idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());
        ImageView cleared = (ImageView) recycled.itemView.findViewById(R.id.background);
        // The rebound row must hold a drawable with no bitmap, not the photo its old binding asked
        // for.
        assertNull(((BitmapDrawable) cleared.getDrawable()).getBitmap());
    }

    @Test
    public void fabAddsAnOwy() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.fab).performClick();
        Intent intent = TestHelper.started(home.get(), EditActivity.class);
        // No extras puts the editor in its new-Owy mode.
        assertNull(intent.getExtras());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // A new Owy starts on today's date in the editor's long format.
        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(new Date()), text(edit, R.id.date));

        ((EditText) edit.findViewById(R.id.title)).setText("Boek");
        ((EditText) edit.findViewById(R.id.ower)).setText("Piet de Vries");
        ((CheckBox) edit.findViewById(R.id.is_dark)).setChecked(true);
        edit.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 is March.
        picker.updateDate(2017, 2, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        edit.findViewById(R.id.image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri chosen = Uri.fromFile(TestHelper.photo(edit.getCacheDir()));
        // receiveResult hands the picked file to onActivityResult as if a picker app had answered.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(edit.isFinishing());

        Owy saved = new Database().getOwies().get(0);
        assertEquals("Piet de Vries", saved.ower);
        assertEquals("5 March 2017", new SimpleDateFormat("d MMMM yyyy").format(saved.since));
        assertTrue(saved.isDark);
        // The photo is copied into the app's files folder, with the same byte length as the chosen
        // file.
        assertEquals(edit.getFilesDir(), new File(saved.image).getParentFile());
        assertEquals(new File(chosen.getPath()).length(), new File(saved.image).length());
        String writes = TestHelper.cloudWrites();
        // The new Owy's cloud entry is keyed by its stored id and carries its title and the first
        // word of the name.
        assertTrue(writes, writes.contains("set users/" + TestHelper.uid() + "/" + saved.id + " = {notifcationSend=false, dateTime="));
        assertTrue(writes, writes.contains(", id=" + saved.id + ", title=Boek, name=Piet}"));

        home.pause().resume();
        TestHelper.idle();
        // Back on home, a resume and an idle show the new row.
        assertEquals("Boek van Piet", text(firstRow(home.get()), R.id.title));
    }

    @Test
    public void editorRefusesAnEmptyTitleOrName() {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Each round fills only one of the two fields; both rounds must show the toast, keep the
        // editor open and store nothing.
        for (int filled : new int[]{R.id.title, R.id.ower}) {
            ((EditText) edit.findViewById(R.id.title)).setText("");
            ((EditText) edit.findViewById(R.id.ower)).setText("");
            ((EditText) edit.findViewById(filled)).setText("Boek");
            edit.findViewById(R.id.save_button).performClick();
            assertEquals(edit.getString(R.string.fill_in_fields), ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
            assertTrue(new Database().getOwies().isEmpty());
        }
    }

    private static AlertDialog askToDelete(MainActivity home) {
        firstRow(home).performLongClick();
        // Item 0 of the long-press menu asks for confirmation; the dialog it shows is returned.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deletesFromHomeOnlyWhenConfirmed() throws Exception {
        TestHelper.owy("Fiets", "Jan Jansen", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog confirm = askToDelete(home);
        // The question names the title and the first word of the name.
        assertEquals("Weet je zeker dat je Fiets van Jan wilt verwijderen?", shadowOf(confirm).getMessage().toString());
        // Cancelling leaves the Owy stored.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new Database().getOwies().size());

        // Confirming deletes it and brings the placeholder back.
        press(askToDelete(home), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new Database().getOwies().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.owy_empty).getVisibility());
    }

    @Test
    public void betaCodeGateLetsNothingThrough() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.checkCode();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.you_need_code), shadowOf(prompt).getTitle().toString());
        // In this run, submitting ends in the connection-error toast and a fresh prompt, and the
        // home screen stays open.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        TestHelper.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != prompt && again.isShowing());
        assertFalse(home.isFinishing());

        // The neutral button finishes the home screen.
        press(again, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(home.isFinishing());
    }
}
