/*
 * Drives "Set as wallpaper" on each gallery and photo screen, by a long press or the toolbar menu,
 * and checks the result. With the permission granted, the photo asset is copied into a folder
 * under public Pictures, entered in MediaStore, and offered through an ACTION_ATTACH_DATA chooser.
 * Without it, the permission is requested, with an explanation dialog first when the rationale
 * flag is set. When no app can take the chooser, the wallpaper is set directly and the change
 * broadcast shows one toast. open must run before close, because it sets the shared controller
 * field; open also clears earlier copies, toasts and started intents, and close checks that the
 * wallpaper receiver was unregistered.
 */
package com.mivorio.dev232445.app401607;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** "Set as wallpaper" on the five gallery screens and their five photo (_Content) screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell which photo became the wallpaper
@Config(shadows = WallpaperTest.WallpaperRecorder.class)
public class WallpaperTest {
    /**
     * Gallery class names; appending "_Content" gives each one's photo screen.
     */
    private static final String[] GALLERIES =
            {"Gallery127067", "Gallery127085", "Gallery127087", "Gallery127088", "Gallery92091"};
    private static final String PERM = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Selects the toolbar's "Set as wallpaper" item, the route the photo screens offer besides the
     * long press.
     */
    private static final Consumer<Activity> MENU = a -> shadowOf(a).clickMenuItem(R.id.set_as_wallpaper);

    private Application app;
    /**
     * Set by open and used by close for the screen currently under test.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The provider instance registered in setUp; assertChooser reads its paths to check which file
     * a MediaStore row points to.
     */
    private LegacyMediaStore media;

    /** MediaStore rows keyed by _data, as a targetSdk 28 app has them. Robolectric's own
     *  FakeMediaProvider refuses every _data insert ("Mutation of _data is not allowed"). */
    public static final class LegacyMediaStore extends ContentProvider {
        /**
         * Index i holds the _data path of the row with id i + 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            // Only args[0] is used, matched exactly against the stored paths; uri, where and the
            // projection are ignored. After two inserts, asking for the second path returns one
            // row with _ID 2, and an unknown path returns an empty cursor.
            if (paths.contains(args[0])) cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the list size after the append, so the first insert gets id 1 and ids stay
            // one above their list index.
            return ContentUris.withAppendedId(uri, paths.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
    }

    /** Replaces ShadowWallpaperManager, which fails to load on SDK 35 in Robolectric 4.18.1
     *  (it names android.app.wallpaper.WallpaperDescription, an SDK 36 class). */
    @Implements(WallpaperManager.class)
    public static class WallpaperRecorder {
        /**
         * Static, because Robolectric runs this shadow apart from the test instance;
         * directWallpaperFlow sets it to null before each check.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect crop, boolean allowBackup, int which) {
            // Decodes the stream, so the test can compare pixels with the asset; the 1 is returned
            // as a nonzero result.
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries and inserts to
        // this provider.
        media = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void contentMenuCopiesPhotoAndStartsChooser() throws Exception {
        // Granted up front, so the menu goes straight to copying and the chooser.
        shadowOf(app).grantPermissions(PERM);
        for (String g : GALLERIES) {
            String screen = g + "_Content";
            Activity a = open(screen, 1);
            MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper);
            assertTrue(screen + ": menu lacks Set as wallpaper", item != null && item.isVisible());
            MENU.accept(a);
            // Photo 1, because the screen was opened at index 1; the second press writes
            // wallpaper1.jpg beside the first copy, since the folder is cleared only by open.
            assertChooser(a, screen, 1, "wallpaper.jpg");
            MENU.accept(a);
            assertChooser(a, screen, 1, "wallpaper1.jpg");
            close();
        }
    }

    @Test
    public void withoutPermissionItIsAskedForAndOnlyAGrantGoesOn() throws Exception {
        for (String g : GALLERIES) {
            // Index -1 opens a gallery without an index extra and thumbnail 2 is pressed; the
            // photo screen is opened at photo 2, so both routes expect photo 2.
            permissionFlow(g, -1, a -> pressThumbnail(a, 2));
            permissionFlow(g + "_Content", 2, MENU);
        }
    }

    @Test
    public void rationaleDialogExplainsAndItsOkAsksForPermission() throws Exception {
        // Makes the app show its explanation dialog before any permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, true);
        for (String g : GALLERIES) {
            rationaleFlow(g, -1, a -> pressThumbnail(a, 2));
            // The photo screens are driven here by a long press on the photo rather than by the
            // menu.
            rationaleFlow(g + "_Content", 2, WallpaperTest::pressPhoto);
        }
    }

    @Test
    public void longPressOffersSetAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(PERM);
        for (String g : GALLERIES) {
            Activity gallery = open(g, -1);
            for (int i = 0; i < 3; i++) {
                pressThumbnail(gallery, i);
                // Copies pile up in the same folder: i 0 writes wallpaper.jpg, i 1 wallpaper1.jpg
                // and i 2 wallpaper2.jpg.
                assertChooser(gallery, g, i, "wallpaper" + (i == 0 ? "" : i) + ".jpg");
            }
            close();
            // open empties the folder again, so this copy is once more named wallpaper.jpg.
            Activity content = open(g + "_Content", 2);
            pressPhoto(content);
            assertChooser(content, g + "_Content", 2, "wallpaper.jpg");
            close();
        }
    }

    @Test
    public void withoutChooserAppWallpaperIsSetDirectlyAndChangeBroadcastToasts() throws Exception {
        shadowOf(app).grantPermissions(PERM);
        shadowOf(app).checkActivities(true); // startActivity(chooser) now throws ActivityNotFoundException
        for (String g : GALLERIES) {
            directWallpaperFlow(g, -1, a -> pressThumbnail(a, 2));
            directWallpaperFlow(g + "_Content", 2, MENU);
        }
    }

    /** On a gallery (index -1) thumbnail 2 is pressed; a _Content screen is opened at photo 2. */
    private void permissionFlow(String screen, int index, Consumer<Activity> setAsWallpaper) throws Exception {
        Activity a = open(screen, index);
        // Denied after open so that the action below has to ask for the permission.
        shadowOf(app).denyPermissions(PERM);
        setAsWallpaper.accept(a);
        PermissionsRequest request = assertAskedForPermission(a, screen);
        // The refusal is reported to the activity the way the system would report it; nothing may
        // be started or copied after it.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_DENIED});
        assertNothingDone(a, screen + " after a refusal");

        setAsWallpaper.accept(a);
        // A second attempt must ask again, and only the grant lets the copy and the chooser go
        // ahead.
        grant(a, assertAskedForPermission(a, screen));
        assertChooser(a, screen + " after a grant", 2, "wallpaper.jpg");
        close();
    }

    private void rationaleFlow(String screen, int index, Consumer<Activity> setAsWallpaper) throws Exception {
        Activity a = open(screen, index);
        shadowOf(app).denyPermissions(PERM);
        setAsWallpaper.accept(a);
        assertRationaleDialog(a, screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNothingDone(a, screen + " after Cancel"); // and the next dialog checks that nothing was asked

        setAsWallpaper.accept(a);
        assertRationaleDialog(a, screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK click run before looking for the permission request.
        ShadowLooper.idleMainLooper();
        grant(a, assertAskedForPermission(a, screen + " after OK"));
        assertChooser(a, screen + " after OK and a grant", 2, "wallpaper.jpg");
        close();
    }

    private void directWallpaperFlow(String screen, int index, Consumer<Activity> setAsWallpaper) throws Exception {
        Activity a = open(screen, index);
        WallpaperRecorder.wallpaper = null;
        sendWallpaperChanged();
        // A broadcast that comes before the app has set a wallpaper must show no toast.
        assertNull(screen + ": toast for someone else's wallpaper change", ShadowToast.getTextOfLatestToast());

        setAsWallpaper.accept(a);
        // The chooser start fails, so the app sets the wallpaper itself and leaves no started
        // intent.
        assertNull(screen + ": something was started", nextStarted(a));
        assertNotNull(screen + ": no wallpaper set", WallpaperRecorder.wallpaper);
        byte[] jpeg = asset(screen, 2);
        assertTrue(screen + ": wrong photo set as wallpaper",
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).sameAs(WallpaperRecorder.wallpaper));

        sendWallpaperChanged();
        assertEquals(screen, a.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        sendWallpaperChanged();
        // The first broadcast after setting the wallpaper toasts; the second must not, so the
        // count stays at one.
        assertEquals(screen + ": one change, one toast", 1, ShadowToast.shownToastCount());
        close();
    }

    private Activity open(String screen, int index) throws ClassNotFoundException {
        File[] copies = wallpaperDir().listFiles();
        // Earlier copies are deleted so file names start again at wallpaper.jpg and
        // assertNothingDone finds an empty folder.
        if (copies != null) for (File f : copies) f.delete();
        ShadowToast.reset();
        // The screen name is resolved in the package of R; asSubclass throws if the class is not
        // an Activity.
        Class<? extends Activity> cls = Class.forName(R.class.getPackage().getName() + "." + screen).asSubclass(Activity.class);
        Intent intent = new Intent(app, cls);
        // A negative index sends no extra, which is how gallery screens are opened.
        if (index >= 0) intent.putExtra("index_position", index);
        controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        // Intents started during setup are dropped, so the assertions see only what the action
        // under test started.
        shadowOf(app).clearNextStartedActivities();
        return controller.get();
    }

    private void close() {
        // Takes the screen through its full lifecycle down to destroy before the registered
        // receivers are checked.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers())
            assertFalse(controller.get() + " left its wallpaper receiver registered",
                    r.intentFilter.hasAction(Intent.ACTION_WALLPAPER_CHANGED));
    }

    /** Long press on thumbnail i: the context menu Android builds for it, then "Set as wallpaper". */
    private static void pressThumbnail(Activity a, int i) {
        // Lets the RecyclerView lay out; before layout, findViewHolderForAdapterPosition returns
        // null.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = ((RecyclerView) a.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(i);
        assertNotNull("no thumbnail " + i, holder);
        // Hands the item straight to the activity, which is what choosing it from the real menu
        // would do.
        a.onContextItemSelected(wallpaperItem(holder.itemView));
    }

    /** Long press on the photo of the pager's current page. */
    private static void pressPhoto(Activity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        // For the current page, instantiateItem returns the fragment the pager already holds, so
        // its view is the one on screen.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        a.onContextItemSelected(wallpaperItem(page.getView().findViewById(R.id.photo)));
    }

    private static MenuItem wallpaperItem(View longPressed) {
        ContextMenuBuilder menu = new ContextMenuBuilder(longPressed.getContext());
        // Fills the menu the way a long press does, by calling the view's context menu listeners.
        longPressed.createContextMenu(menu);
        String title = longPressed.getContext().getString(R.string.photo_context_menu_wallpaper);
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their title string resource, so the search does not depend on
            // item ids.
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        throw new AssertionError("the long press offers no \"" + title + "\"");
    }

    private void grant(Activity a, PermissionsRequest request) {
        // The permission is granted in the shadow as well, so permission checks made after the
        // result also pass.
        shadowOf(app).grantPermissions(PERM);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_GRANTED});
    }

    private void assertChooser(Activity a, String screen, int photo, String fileName) throws IOException {
        Intent chooser = nextStarted(a);
        assertNotNull(screen + ": no chooser started", chooser);
        assertEquals(screen, Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_ATTACH_DATA intent in EXTRA_INTENT.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen, Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(screen, "image/*", attach.getType());
        Uri uri = attach.getData();
        long id = ContentUris.parseId(uri);
        // The id parsed from the uri must give back the same uri under the external images
        // collection, so the row was inserted there.
        assertEquals(screen, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), uri);
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with both flags requires each of them and ignores any others.
        assertEquals(screen + ": grant flags", grants, attach.getFlags() & grants);

        File copy = new File(wallpaperDir(), fileName);
        assertTrue(screen + ": " + copy + " missing", copy.isFile());
        assertArrayEquals(screen + ": " + fileName + " is not photo " + photo, asset(screen, photo),
                Files.readAllBytes(copy.toPath()));
        // Ids start at 1, so id - 1 is the index of the row's path, which must be the copy just
        // checked.
        assertEquals(screen + ": MediaStore row of another file", copy.getAbsolutePath(), media.paths.get((int) id - 1));
    }

    private PermissionsRequest assertAskedForPermission(Activity a, String screen) {
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertNotNull(screen + ": permission not requested", request);
        assertArrayEquals(screen, new String[] {PERM}, request.requestedPermissions);
        // The request must come before anything is started.
        assertNull(screen + ": started before the grant", nextStarted(a));
        return request;
    }

    private AlertDialog assertRationaleDialog(Activity a, String screen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screen + ": no explanation", dialog != null && dialog.isShowing());
        assertEquals(screen, a.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(screen, a.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(screen, a.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // While the explanation is up, no request may have been made yet.
        assertNull(screen + ": permission asked for without OK", shadowOf(a).getLastRequestedPermission());
        return dialog;
    }

    private void assertNothingDone(Activity a, String screen) {
        ShadowLooper.idleMainLooper();
        assertNull(screen + ": something was started", nextStarted(a));
        String[] files = wallpaperDir().list();
        // list returns null when the folder was never created, which also counts as nothing
        // copied.
        assertTrue(screen + ": a photo was copied", files == null || files.length == 0);
    }

    /** The next activity started, past the permission dialog that requestPermissions starts. */
    private static Intent nextStarted(Activity a) {
        Intent next;
        // Intents for REQUEST_PERMISSIONS recorded by requestPermissions are skipped, so only what
        // the app itself started is returned.
        do next = shadowOf(a).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private void sendWallpaperChanged() {
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Delivery is queued on the main looper, so idling lets the receivers run before the toast
        // is checked.
        ShadowLooper.idleMainLooper();
    }

    private byte[] asset(String screen, int i) throws IOException {
        String g = screen.split("[ _]")[0]; // "Gallery127067_Content after a grant" -> "Gallery127067"
        // For example screen "Gallery127085" and i 2 give
        // "Gallery127085/gallery_401607_232445_127085/horse_03.jpg"; files are numbered from 1 and
        // indices from 0.
        String path = g + "/gallery_401607_232445_" + g.substring("Gallery".length()) + "/horse_0" + (i + 1) + ".jpg";
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static File wallpaperDir() {
        // The folder sits under the public Pictures directory, where the app writes its copies.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Beautiful Horse Wallpapers");
    }
}
