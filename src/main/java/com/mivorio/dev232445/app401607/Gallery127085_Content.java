/*
 * Shows the bundled asset photos listed in a string array as swipeable pages, with captions that
 * can be toggled and that survive activity recreation, plus share and set-as-wallpaper actions.
 * onCreate wires a PhotoPagerAdapter that builds one PhotoViewerFragment per position from three
 * parallel resource arrays; the adapter keeps weak references so caption changes can reach live
 * pages. A wallpaper request goes through requestWritePermission, then onRequestPermissionsResult
 * or an immediate call, into applyWallpaper. That method either streams the asset to
 * WallpaperManager or copies it under Pictures and offers it through a chooser.
 * WallpaperSetReceiver turns the resulting wallpaper-changed broadcast into a success toast while
 * wallpaperPending is set.
 */
package com.mivorio.dev232445.app401607;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev232445.app401607.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery127085_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int initialIndex = -1;
    /**
     * Gates reading the "index_position" extra in onCreate; the shown code never sets it to false.
     */
    private boolean restoreIndex = true;

    /**
     * Set to 2 before any permission request; onRequestPermissionsResult only acts on code 2, so
     * the two must match.
     */
    private int permissionRequestCode;

    /**
     * Bundle key for captionsVisible, written in onSaveInstanceState and read in onCreate and
     * onRestoreInstanceState, both defaulting to true when missing.
     */
    final private static String captionStateKey = "CaptionState";
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Evaluated once per instance at construction; it decides whether the wallpaper menu entries
     * exist and whether applyWallpaper does anything.
     */
    private boolean canSetWallpaper = !FeatureSupport.isWallpaperDisabled();
    /**
     * While false, the share option and context entry are never added and createShareIntent
     * returns null.
     */
    private boolean canShare = false;
    /**
     * When false the captions item is removed from the options menu, and a fresh start begins with
     * captions hidden.
     */
    private boolean captionsEnabledByDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * True only between starting a direct setStream and either its IOException or the next
     * wallpaper-changed broadcast, so wallpaper changes made elsewhere do not produce the success
     * toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * One shared cache, fetched in onCreate before the adapter exists and handed to every fragment
     * from getItem.
     */
    private ImageCache imageCache = null;
    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static NavigationChecker navigationChecker = new NavigationChecker();

    @Override
    protected boolean isParentReachable()
    {
        // Delegates the parent check to the shared checker with the fixed key "material".
        return navigationChecker.isReachable(this, "material");
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending; registered for
     * ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Reset so a later wallpaper change from another app does not repeat the toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the asset for index into the app's folder under Pictures, using a name no existing
     * file has, and returns its file Uri. Returns null when index has no photo path. The Uri is
     * set before copying, so it is still returned if the copy throws, with no file behind it;
     * callers check targetFile.exists().
     */
    private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
        Uri result = null;
        String path = getPhotoPath(index);
        if (path != "") {
            Uri resourceUri = Uri.parse(path);
            if (resourceUri != null) {
                // The file name part of the asset path, for example "a.jpg" from ".../a.jpg".
                String photoFile = resourceUri.getLastPathSegment();
                // The extension keeps its dot, so "a.jpg" gives ".jpg".
                String imageType = photoFile.substring(photoFile.lastIndexOf("."));
                // Wallpaper copies are always based on the name "wallpaper", so repeated sets
                // produce wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri.
                if (isWallpaper) {
                    if (photoFile != null && !"".equals(photoFile)) {
                        imageType = photoFile.substring(photoFile.lastIndexOf("."));
                        photoFile = "wallpaper";
                    } else {
                        photoFile = "wallpaper";
                        imageType = ".jpg";
                    }
                } else {
                    if (photoFile == null || "".equals(photoFile)) {
                        photoFile = "image";
                        imageType = ".jpg";
                    }
                }

                File pictureDir;
                // From FROYO on, the public Pictures directory is used; older releases build the
                // same folder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Horse Wallpapers");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beautiful Horse Wallpapers");
                }

                // Creates the folder on first use so the existence checks and the copy have a
                // directory to work in.
                if (!pictureDir.exists())
                    pictureDir.mkdirs();
                String picturePath = pictureDir.getAbsolutePath();
                if (picturePath != null)
                    picturePath = uniqueFileUri(picturePath, photoFile, imageType);

                File targetFile = null;
                if (picturePath != null) {
                    result = Uri.parse(picturePath);
                    if (result != null) {
                        targetFile = new File(result.getPath());
                    }
                }

                if (targetFile != null) {
                    AssetFileDescriptor fd;
                    try {
                        AssetManager assets = getResources().getAssets();
                        fd = assets.openFd(path);
                        copyAsset(fd, targetFile);
                        // Asks the media scanner to index the new file; applyWallpaper queries
                        // MediaStore for it afterwards and inserts a row itself if the scan has
                        // not finished.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        targetFile.delete();
                    }

                }
            }
        }
        return result;
    }

    private static String uniqueFileUri(String targetDirectory, String targetFileBase, String ext)
    {
        int unique = 0;
        String desiredFileName = targetFileBase + ext;
        File targetFile = new File(targetDirectory, desiredFileName);
        while (targetFile.exists()) {
            unique++;
            desiredFileName = targetFileBase + unique + ext;
            targetFile = new File(targetDirectory, desiredFileName);
        }
        return "file://" + targetDirectory + File.separator + desiredFileName;
    }

    /**
     * Two routes. Below GINGERBREAD, unless AdActivityHelper asks for the chooser, the asset is
     * streamed straight into WallpaperManager. Otherwise the photo is copied to Pictures, resolved
     * to a MediaStore content Uri, and offered in a "set picture as" chooser. The direct route is
     * reused as a last resort when no activity can handle the chooser.
     */
    private void applyWallpaper(int currentItem) {
        {
            {
                Uri photoUri = null;
                File targetFile = null;
                if (canSetWallpaper)
                {
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!AdActivityHelper.useSetAsChooser())) { // Sets the wallpaper directly
                        {
                            String photoPath = getPhotoPath(currentItem);
                            if (photoPath != "") {
                                try {
                                    // Set before setStream so the wallpaper-changed broadcast that
                                    // the call triggers finds it true and shows the success toast.
                                    wallpaperPending = true;
                                    AssetManager assets = getResources().getAssets();
                                    InputStream stream = assets.open(photoPath);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    // The finally block closes the asset stream even when
                                    // setStream throws; the IOException then reaches the outer
                                    // catch.
                                    try {
                                        wallpaperManager.setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    // Two events are logged, one labelled with the asset path and
                                    // one without a label.
                                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                    {
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    }
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this,
                                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    } else { // Offers a "set picture as" chooser for a copy saved in the pictures folder
                        if (canSetWallpaper)
                        {
                            String photoPath = getPhotoPath(currentItem);
                            if (photoPath != "") {
                                {
                                    // canSetWallpaper is true inside this branch, so the copy is
                                    // always named after "wallpaper".
                                    photoUri = copyPhotoToPictures(currentItem, canSetWallpaper);
                                }
                                targetFile = new File(photoUri.getPath());

                                String path = targetFile.getAbsolutePath();

                                // Looks up the MediaStore row whose DATA column equals the copy's
                                // absolute path, to get a content Uri other apps can open.
                                Cursor cursor = getContentResolver().query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[] {
                                                MediaStore.Images.ImageColumns._ID, },
                                        MediaStore.Images.ImageColumns.DATA + "=? ",
                                        new String[] {path}, null);

                                // Found: the row id is appended to the images table Uri, for
                                // example id 42 gives ".../images/media/42".
                                if (cursor != null && cursor.moveToFirst()) {
                                    int imageId = cursor.getInt(cursor
                                            .getColumnIndex(MediaStore.MediaColumns._ID));
                                    photoUri = Uri.withAppendedPath(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            String.valueOf(imageId));
                                } else if (targetFile.exists()) {
                                    ContentValues values = new ContentValues();

                                    values.put(MediaStore.Images.Media.DATA, path);

                                    photoUri = getContentResolver().insert(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            values);
                                } else {
                                    // The copy failed, so there is no file to offer.
                                    photoUri = null;
                                    Toast.makeText(this,
                                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                                if (cursor != null)
                                    cursor.close();

                                if (photoUri != null) {
                                    // ACTION_ATTACH_DATA with an image type lets the user pick any
                                    // handler that takes a picture, such as a wallpaper setter.
                                    // The "mimeType" extra repeats the type for handlers that read
                                    // it from extras.
                                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                                    i.setDataAndType(photoUri, "image/*");
                                    i.putExtra("mimeType", "image/*");
                                    // Gives the chosen app read and write access to the content
                                    // Uri.
                                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    Intent chooser = Intent.createChooser(i,
                                            getString(R.string.set_as_chooser_title));
                                    // Starts the chooser as a new task.
                                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                                    {
                                        Analytics.trackEvent("Photo", "Set picture as");
                                    }
                                    try {
                                        startActivity(chooser);
                                    } catch (ActivityNotFoundException e) {
                                        // With no handler for the chooser, the ad helper's
                                        // fallback is preferred; only without one is the wallpaper
                                        // set directly as in the first route.
                                        if (AdActivityHelper.hasFallback())
                                            AdActivityHelper.showFallback(this);
                                        else {
                                            try {
                                                if (photoPath != "") {
                                                    try {
                                                        wallpaperPending = true;
                                                        AssetManager assets = getResources().getAssets();
                                                        InputStream stream = assets.open(photoPath);
                                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                        try {
                                                            wallpaperManager.setStream(stream);
                                                        } finally {
                                                            stream.close();
                                                        }
                                                        getActivityTitleForAnalytics();
                                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                                        {
                                                            Analytics.trackEvent("Photo", "Set as wallpaper");
                                                        }
                                                    } catch (IOException er) {
                                                        wallpaperPending = false;
                                                        Toast.makeText(this,
                                                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            } catch (NullPointerException ne) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1. Any IOException is logged and
     * rethrown so copyPhotoToPictures can delete the partial file. Both streams are closed in
     * finally; closing the buffered output flushes its last bytes, so a failure there is rethrown
     * too.
     */
    private static void copyAsset(AssetFileDescriptor fd, File target) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            byte buffer[] = new byte[8192];
            int readBytes = -1;

            input = new BufferedInputStream(fd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(target));

            while ((readBytes = input.read(buffer)) != -1) {
                output.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null)
                    input.close();

                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * With the write permission already granted, the wallpaper is applied at once. Otherwise the
     * request is made, behind an explanation dialog when the system asks for a rationale, and the
     * result arrives in onRequestPermissionsResult.
     */
    private void requestWritePermission()
    {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery127085_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel simply closes the dialog; no request is made and the
                                // wallpaper is not set.
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery127085_Content.this);
                final android.support.v7.app.AlertDialog alert = builder.setMessage(msg).setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener).create();

                alert.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Returns null when sharing is off or the position has no photo path. The stream Uri appends
     * the asset path to the app's FileAssetProvider authority, for example
     * ".../FileAssetProvider/Gallery127085/gallery_401607_232445_127085/a.jpg", and the type is
     * always image/jpeg.
     */
    private Intent createShareIntent(int position)
    {
        Intent shareIntent = null;
        if (canShare)
        {
            Intent i = null;
            if (canShare) {
                i = new Intent(Intent.ACTION_SEND);
                i.setType("image/jpeg");

                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/"
                            + photoPath));
                } else {
                    i = null;
                }
            }

            if (i != null) {
                shareIntent = Intent.createChooser(i, getString(R.string.share_using)
                );
            }
        }
        return shareIntent;
    }

    /**
     * Dispatches on the group ids given in onCreateContextMenu: 1 for wallpaper and 3 for share.
     * Group 2 is consumed without any action, and other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;

        int position = viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 3:
                    if (canShare) {
                        Intent intent = createShareIntent(position);
                        if (intent != null)
                            startActivity(intent);
                    }
                    handled = true;
                    break;

                case 1:
                    if (canSetWallpaper) {
                        requestWritePermission();
                    }
                    handled = true;
                    break;

                case 2:
                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery127085_activity_title);

        if (savedInstanceState != null) {
            // A missing key yields true rather than the default used on a fresh start.
            captionsVisible = savedInstanceState.getBoolean(captionStateKey, true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // Must be set before the adapter builds fragments, since getItem passes it to each one.
        imageCache = ImageCache.getInstance(this);

        // Delivers the WALLPAPER_CHANGED broadcasts that WallpaperSetReceiver turns into the
        // success toast. Unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at a density of 2.0 this gives 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restoreIndex) {
            int newIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The launching Intent may name a start page; with no extra the value stays -1 and
                // the pager stays on page 0.
                newIndex = extras.getInt("index_position", -1);

            }
            // Jumps without animation so the chosen page is the first one shown.
            if (newIndex != -1)
                viewPager.setCurrentItem(newIndex, false);
        }

        // Loads the CONTENT ad placement into the layout's ad container.
        AdLoader.loadAd(Gallery127085_Content.this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Group ids 1 and 3 are what onContextItemSelected switches on.
        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions item comes from the inflated menu and is dropped when captions start
            // off, so the toggle is only offered when they default on.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            {
                // The share item is added in code with id R.id.share, which onOptionsItemSelected
                // handles.
                MenuItem item = menu.add(Menu.NONE, R.id.share,
                        Menu.NONE, R.string.options_menu_share);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns "" for an index outside the array or an empty entry, which callers treat as no
     * photo. Otherwise it prefixes the gallery's asset folder, so entry "a.jpg" becomes
     * "Gallery127085/gallery_401607_232445_127085/a.jpg".
     */
    private String getPhotoPath(int pos)
    {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery127085_photo_files);
        if ((pos >= 0) && (pos < photoFiles.length))
        {
            if (!"".equals(photoFiles[pos]))
            {
                path = "Gallery127085/gallery_401607_232445_127085/" + photoFiles[pos];
            }
        }
        return path;
    }

    /**
     * Builds a PhotoViewerFragment per position. fragmentRefs maps each position to the fragment
     * last instantiated there, held weakly so caption toggles can reach live pages without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference for a destroyed page so the captions loop skips it.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null)
                fragRef.clear();
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo files array, re-read on every call.
            String[] photoFiles = getResources().getStringArray(R.array.Gallery127085_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            {
                Resources resources = getResources();
                if (resources != null) {
                    {
                        {
                            // The three arrays are read in parallel by position, so titles and
                            // captions must be at least as long as the files array or indexing
                            // throws.
                            String[] photoFiles = resources.getStringArray(R.array.Gallery127085_photo_files);
                            String[] photoTitles = resources.getStringArray(R.array.Gallery127085_photo_titles);
                            String[] photoCaptions = resources.getStringArray(R.array.Gallery127085_photo_captions);
                            if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                                {
                                    {
                                        String imagePath = "Gallery127085/gallery_401607_232445_127085/" + photoFiles[position];
                                        fragment = PhotoViewerFragment.newInstance(imagePath, photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or creates
            // one through getItem, so this also serves as a lookup for refreshFragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                // The cast relies on getItem producing only PhotoViewerFragment instances.
                PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null)
                    fragRef.clear();
                // Replaces any older reference for this position so the map tracks the current
                // fragment.
                fragmentRefs.put(position, new WeakReference<>(frag));
            }

            return fragment;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestWritePermission();
                break;

            case R.id.captions:
                // The toggled state is saved in onSaveInstanceState and applied to new pages in
                // getItem and refreshFragment.
                this.captionsVisible = !captionsVisible;
                int currentIndex = viewPager.getCurrentItem();
                // Only the visible page is refreshed with doCaptionChange set to true; the loop
                // below updates the other live pages with it set to false.
                refreshFragment(currentIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment frag = (fragRef != null) ? (PhotoViewerFragment) fragRef.get() : null;
                    if ((i != currentIndex) && (frag != null))
                        frag.setCaptionVisible(captionsVisible, false);
                }
                break;

            case R.id.share:
                Intent intent = createShareIntent(viewPager.getCurrentItem());
                startActivity(intent);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The bounds check lets callers pass neighbouring indexes freely. With 10 pages,
     * onPageScrolled at position 9 also asks for 10, which is ignored.
     */
    private void refreshFragment(int index, boolean enable, boolean doCaptionChange)
    {
        if ((index >= 0) && (index < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(enable, doCaptionChange);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int pos) { }

    @Override
    public final void onPageScrolled(int pos, float posOffset, int positionOffsetPixels) {
        // During a swipe both the page being left and the next one are visible, so both are given
        // the current caption state.
        refreshFragment(pos, captionsVisible, false);
        refreshFragment(pos + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int pos) {
        // Clears PhotoViewPager's pendingState field before syncing the selected page's captions.
        viewPager.pendingState = null;
        refreshFragment(pos, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The analytics title is the same string resource used for the toolbar title.
        return getString(R.string.Gallery127085_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names of possible parent activities come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This callback runs after onCreate, with the same default of true as onCreate's
            // restore.
            captionsVisible = savedInstanceState.getBoolean(captionStateKey, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Matches the code set in requestWritePermission. A denial or cancellation leaves the
            // wallpaper unset without a message.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The requested permission is granted.
                    applyWallpaper(viewPager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current caption state under the key read back in onCreate and
        // onRestoreInstanceState.
        if (outState != null)
            outState.putBoolean(captionStateKey, captionsVisible);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
        // LinearLayout, since onCreate looks both up as those types.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Forces the pinned variant of the two unpinned detail styles and passes every other style
        // through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;

        return resId;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

}
