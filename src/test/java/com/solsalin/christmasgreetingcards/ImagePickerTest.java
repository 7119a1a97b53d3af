/*
 * Drives the drawer's collage and gallery entries through the app's image picker and the
 * read-storage permission, with Robolectric and SDK_INT forced to 32. The nested Store provider
 * answers MediaStore queries with the photo paths each test adds to the static Store.paths.
 * picker() selects the drawer item and builds the picker from the intent home started. It then
 * answers the picker's permission request through answer() and waits until the grid shows every
 * stored path, after which tap() clicks grid positions. The picker's result goes back to home
 * through receiveResult, and Nav.next() then gives the intent home started from it.
 */
package com.solsalin.christmasgreetingcards;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.solsalin.christmasgreetingcards.CollageSteps.*;
import static com.solsalin.christmasgreetingcards.CollageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images.Media;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.imagepicker.activity.ImagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.Image;

/** Below Android 13 (SDK_INT 32): collages through the app's own image picker, and the legacy gallery pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * The intent home started for the picker, kept by picker() so a test can deliver the picker's
     * result back to home against that same request.
     */
    private Intent asked;

    @Before
    public void android12() {
        // Set through reflection because the field is final; 32 puts the app on the path where it
        // asks for READ_EXTERNAL_STORAGE with request code 10, as answer() checks.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        // "media" is MediaStore's authority, so picker queries on MediaStore URIs reach Store
        // instead of Robolectric's empty default.
        Robolectric.setupContentProvider(Store.class, "media");
        // paths is static and outlives each test, so without clearing it a test would also list
        // photos added by earlier tests.
        Store.paths.clear();
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void drawerCollageGoesThroughThePickerToTheCollage() throws Exception {
        String red = add(RED);
        add(BLUE);
        String green = add(GREEN);
        Activity home = home();
        ImagePickerActivity picker = picker(home, true);
        // Store lists paths in the order added, so position 2 is green and 0 is red; the expected
        // list at 78 (green, red) shows the picks come back in tap order.
        tap(picker, 2);
        tap(picker, 0);
        picker.findViewById(R.id.pickerDone).performClick();
        // Hands home the result the finished picker set, as the system would, so home goes on to
        // start the collage.
        shadowOf(home).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent next = Nav.next();
        assertEquals(List.of(green, red), next.getStringArrayListExtra("ImagePaths"));
        ActivityCollage collage = Robolectric.buildActivity(ActivityCollage.class, next).setup().get();
        shown(collage, GREEN, RED);
    }

    @Test
    public void pickerHoldsAtMostNinePicksAndNoneDisablesDone() throws Exception {
        for (int i = 0; i < 10; i++) add(RED + i);
        ImagePickerActivity picker = picker(home(), true);
        Button done = picker.findViewById(R.id.pickerDone);
        assertFalse(done.isEnabled());

        // Taps 0 to 8 fill the nine allowed picks; the tenth tap (position 9) is refused with the
        // toast and leaves the label at 9/9.
        for (int i = 0; i < 10; i++) tap(picker, i);
        assertEquals("You can pick up to 9 images", ShadowToast.getTextOfLatestToast());
        assertEquals("Done (9/9)", done.getText().toString());
        tap(picker, 0); // unpicked, which leaves room for the tenth
        tap(picker, 9);
        done.performClick();
        List<Image> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectedImages");
        // Picks after the taps: 1 to 8, then 9, so the result is paths 1 through 9 in order, which
        // is subList(1, 10).
        assertEquals(Store.paths.subList(1, 10), picked.stream().map(Image::getPath).collect(Collectors.toList()));
    }

    @Test
    public void refusedPermissionCancelsThePickerAndOpensNothing() throws Exception {
        add(RED);
        Activity home = home();
        ImagePickerActivity picker = picker(home, false);

        // With the permission denied the picker finishes itself with RESULT_CANCELED instead of
        // loading the grid.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(home).receiveResult(asked, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        // The cancelled result leads home to start nothing.
        assertNull(Nav.next());
    }

    @Test
    public void galleryPickAsksPermissionTenAndPicksOnlyWhenGranted() throws Exception {
        Activity home = home();
        ShadowActivity shadow = shadowOf(home);
        Nav.select(home, R.id.nav_pick_from_gallery);
        // Here home itself asks with code 10, unlike the collage entry, where the picker asks.
        answer(home, false);
        // answer() has already taken the permission dialog's intent, so null means the denial
        // started nothing further.
        assertNull(shadow.getNextStartedActivityForResult());

        Nav.select(home, R.id.nav_pick_from_gallery);
        answer(home, true);
        // Peeked, not taken, so the pick step that follows can still find this request.
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        EditorFlow.pickAndCrop(home, EditorFlow.photo(200, 100));
        assertEquals(ActivityEdit.class.getName(), Nav.next().getComponent().getClassName());
    }

    /** The drawer's collage entry → the picker built from the intent home starts, its permission asked and answered. */
    private ImagePickerActivity picker(Activity home, boolean grant) throws InterruptedException {
        Nav.select(home, R.id.nav_collage);
        // Taking the intent consumes it, so it is also kept in asked for the later receiveResult.
        asked = shadowOf(home).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, asked).setup().get();
        answer(picker, grant);
        RecyclerView grid = picker.findViewById(R.id.pickerRecycler);
        // Only a granted picker loads photos, so only then does it wait for one grid item per
        // stored path before any tap.
        if (grant) waitFor(() -> grid.getAdapter().getItemCount() == Store.paths.size());
        return picker;
    }

    /** Checks the activity asked for the read permission with code 10 and answers as the system's dialog does. */
    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, ask.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, ask.requestedPermissions);
        Intent dialog;
        // Skips intents started for result until it finds the permission dialog's, which carries
        // the request to answer.
        do dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.getAction()));
        // Drops intents queued before the answer, so later next-intent checks see only what the
        // answer leads to.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Granted before the result arrives, so a permission check the activity makes while
        // handling it sees the grant.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // The extras mirror what the system dialog returns: the asked names and one result per
        // name at the same index.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PERMISSION_GRANTED : PERMISSION_DENIED}));
        idle();
    }

    private static void tap(ImagePickerActivity picker, int i) {
        RecyclerView grid = picker.findViewById(R.id.pickerRecycler);
        // Scrolling first lays out the holder for position i; for a position off screen,
        // findViewHolderForAdapterPosition gives null.
        grid.scrollToPosition(i);
        idle();
        grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Runs the main looper so the click's effects, such as the toast and the Done label, are
        // visible to the next assertion.
        idle();
    }

    private static String add(int color) throws Exception {
        String path = photo(color).getPath();
        Store.paths.add(path);
        return path;
    }

    /** MediaStore's "media" provider: every query lists the photos the test wrote, newest first. */
    public static class Store extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so the test reaches it only
         * through shared state.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{Media._ID, Media.DISPLAY_NAME, Media.DATA});
            // Projection, selection and sort order are all ignored, so every query returns every
            // path with _ID 1, 2, 3 and so on, in the order added.
            for (int i = 0; i < paths.size(); i++) rows.addRow(new Object[]{i + 1, new File(paths.get(i)).getName(), paths.get(i)});
            return rows;
        }

        /**
         * Returning true marks the provider as loaded; the other operations below change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
