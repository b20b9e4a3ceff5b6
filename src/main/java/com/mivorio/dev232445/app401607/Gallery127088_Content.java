/*
 * Shows a swipeable gallery of photos bundled as assets, one PhotoViewerFragment per page, built
 * from three parallel string arrays of file names, titles and captions. A single captionsVisible
 * flag, saved across recreation under "CaptionState", is pushed into fragments on page events and
 * on the captions menu toggle, reaching live fragments through the adapter's weak map. The
 * wallpaper option menu item and context item both go through ensureStoragePermission and then
 * applyPhotoAsImage. That copies the asset into a public Pictures subfolder, finds or inserts it
 * in the media store and opens an ACTION_ATTACH_DATA chooser, with WallpaperManager as the
 * fallback. A receiver registered in onCreate and unregistered in onDestroy shows a toast only
 * when this activity set wallpaperPending.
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

public class Gallery127088_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int currentPosition = -1;
    /**
     * Set to 2 by ensureStoragePermission before the rationale dialog's listener reads it, so both
     * request paths use the code that onRequestPermissionsResult matches.
     */
    private int permissionRequestCode;
    private boolean scrollToIntentIndex = true;
    /**
     * Fixed when the activity is constructed; it decides whether the wallpaper menu item and
     * context entry exist and whether applyPhotoAsImage does anything.
     */
    private boolean wallpaperSupported = !FeatureSupport.isWallpaperDisabled();
    /**
     * Private and assigned only here, so the share menu item, the share context entry and
     * createShareIntent all stay off while it is false.
     */
    private boolean shareSupported = false;
    /**
     * Private and assigned only here; it sets the caption state for a fresh start and keeps or
     * removes the captions menu item.
     */
    private boolean captionsEnabledByDefault = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before applyWallpaper hands a stream to WallpaperManager and cleared by the
     * receiver or on failure, so a wallpaper change made elsewhere shows no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Shared caption state that every new fragment gets in getItem and that the page listeners and
     * menu toggle push into live fragments.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Null until onCreate fetches the shared instance; each fragment made by getItem gets this
     * reference.
     */
    private ImageCache imageCache = null;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Static, so one checker serves every instance of the activity; isParentReachable delegates to
     * it.
     */
    private static NavigationChecker navigationHelper = new NavigationChecker();

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and shows the success toast at most once per pending
     * request, because it clears the flag after showing it.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Creates page fragments on demand and keeps weak references to the live ones, so the activity
     * can update their captions without keeping destroyed pages in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Destroyed pages keep their entry with a cleared reference, so a
         * lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            // After the superclass removes the page, its reference is cleared so the caption
            // toggle skips it.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakReference = fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        public final int getCount() {
            // The page count is the length of the files array; the titles and captions arrays are
            // indexed by the same position in getItem, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery127088_photo_files).length;
        }

        /**
         * Builds the fragment for one page from the asset path under the gallery folder, its title
         * and caption, the current caption state and the shared image cache. It returns null when
         * resources are unavailable.
         */
        public final Fragment getItem(int position) {
            PhotoViewerFragment photoViewerFragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery127088_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery127088_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery127088_photo_captions);
                if (files != null && titles != null && captions != null) {
                    photoViewerFragment = PhotoViewerFragment.newInstance("Gallery127088/gallery_401607_232445_127088/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return photoViewerFragment;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached for this position, or creates
            // one through getItem. updateFragmentCaption relies on this to fetch a page's
            // fragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> weakReference = fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                // Any older reference for this position is cleared above and replaced, so the map
                // holds at most one reference per position.
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return obj;
        }
    }

    /**
     * Returns "" for out-of-range positions and empty entries. Callers compare the result with
     * != "", which matches because the empty result is that same literal.
     */
    private String getPhotoPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery127088_photo_files);
        if (position < 0 || position >= files.length || "".equals(files[position])) {
            return "";
        } else {
            return "Gallery127088/gallery_401607_232445_127088/" + files[position];
        }
    }

    private Uri exportPhotoToStorage(int position, boolean isWallpaper) {
        File targetFile = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, taken from the last dot: "a.b.jpg" gives
                // ".jpg".
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if (isWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File directory;
                // From Froyo the public Pictures directory comes from the platform; older builds
                // put together the same folder under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Horse Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beautiful Horse Wallpapers");
                }
                // Created on the first export and reused by later ones.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String targetPath = directory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFileUrl(targetPath, baseName, extension);
                }
                Uri targetUri;
                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                } else {
                    targetUri = null;
                }
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd only succeeds for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which is caught below.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), targetFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // media store query in applyPhotoAsImage can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        targetFile.delete();
                    }
                }
                return targetUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Runs the set-as flow at once if the storage permission is already held. Otherwise it
     * requests the permission with code 2, which onRequestPermissionsResult matches. In the
     * rationale dialog only the positive button triggers the request, and any other button leaves
     * it unrequested.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery127088_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                return;
            }
            // Same code as the field above, so the result reaches the same case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        // The permission is already held, so the set-as flow runs at once for the page on screen.
        applyPhotoAsImage(viewPager.getCurrentItem());
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Both page position and page position + 1 get the current caption state, so the neighbouring
     * page shows it too.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    public final void onPageSelected(int position) {
        // Clears the pager's pendingState on every selection before the caption state is applied
        // to the newly selected page.
        viewPager.pendingState = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    /**
     * Out-of-range positions are ignored, such as -1 or the position just past the last page,
     * which onPageScrolled passes on the final page. In-range positions get their fragment through
     * instantiateItem, which reuses the attached one or creates it.
     */
    private void updateFragmentCaption(int position, boolean showCaption, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(showCaption, animate);
            }
        }
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1. Both streams are closed in the
     * finally block, input first. Errors are logged and rethrown, so exportPhotoToStorage can
     * delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND of type image/jpeg whose stream Uri is the asset
     * path appended to the app's asset provider authority. It returns null when sharing is off or
     * the position has no photo.
     */
    private Intent createShareIntent(int position) {
        if (shareSupported) {
            Intent intent = null;
            if (shareSupported) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Picks how to apply the photo. Before Gingerbread, and when the helper says not to use the
     * chooser, the wallpaper is set directly. Otherwise the photo is exported, its media store
     * content Uri is found or created, and an ACTION_ATTACH_DATA chooser is started. If no
     * activity handles it, the helper's fallback is shown, or the wallpaper is set directly.
     */
    private void applyPhotoAsImage(int position) {
        Uri uri = null;
        if (wallpaperSupported) {
            // Old devices without "set as" support get the wallpaper set directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !AdActivityHelper.useSetAsChooser()) {
                applyWallpaper(position);
            } else if (wallpaperSupported) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperSupported is true inside this branch, so the export is always named
                    // as a wallpaper, for example "wallpaper.jpg".
                    Uri exported = exportPhotoToStorage(position, wallpaperSupported);
                    File file = new File(exported.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Find the exported file in the media store, adding it if it is not there yet
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // The copy failed, so there is no file to offer.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    if (cursor != null)
                        cursor.close();
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the receiving app read and write permission on the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        // Two events are sent: one labelled with the asset path and one without a
                        // label.
                        Analytics.trackEvent("Photo", "Set picture as", photoPath);
                        Analytics.trackEvent("Photo", "Set picture as");
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (AdActivityHelper.hasFallback()) {
                                AdActivityHelper.showFallback(this);
                            } else {
                                try {
                                    applyWallpaper(position);
                                } catch (NullPointerException e2) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the caption state before the adapter exists, so the first fragments are built with
     * it. A saved bundle without the key means captions are shown. The receiver registered here is
     * unregistered in onDestroy.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery127088_activity_title);
        if (bundle != null) {
            captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }
        imageCache = ImageCache.getInstance(this);
        registerReceiver(wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // The 16 dp margin becomes 32 px at density 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        int index;
        // Private and assigned only true, so the "index_position" extra is always honoured. A
        // missing extra or -1 leaves the pager on its first page.
        if (scrollToIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                // false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Reads the caption state with the same key and default as onCreate, before the superclass
     * restores the rest.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Supplies the photo_main layout, which must contain the pager and the contentAdLayout view
     * that onCreate looks up.
     */
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127088_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Stored under the key that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * Removes the captions item when captions are off by default and the wallpaper item when
     * wallpapers are unsupported. When sharing is on, it adds a share action that always shows in
     * the toolbar with its icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareSupported) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates its change; the other live pages switch without
                // animation through the weak map. Pages not yet created get the new state from
                // getItem.
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                updateFragmentCaption(currentItem, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> weakReference = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) (weakReference != null ? weakReference.get() : null);
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // The menu route and the context route both go through the permission check before
                // any file is written.
                ensureStoragePermission();
                return true;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Entries are told apart by group id, 1 for wallpaper and 3 for share, all with item id 0;
     * onContextItemSelected dispatches on the group.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareSupported) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = viewPager.getCurrentItem();
        // A current item of -1 skips the dispatch and goes straight to the superclass.
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        ensureStoragePermission();
                    }
                    return true;
                case 3:
                    if (shareSupported) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                // Group 2 is consumed with no action.
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Code 2 is the storage request from ensureStoragePermission. A denial or an empty result does
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhotoAsImage(viewPager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is registered only while the
        // activity exists.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        // Delegates to the static checker, passing this activity and the key "material".
        return navigationHelper.isReachable(this, "material");
    }

    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style
        // passes through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    /**
     * Streams the asset straight into WallpaperManager. The flag is raised first so the change
     * broadcast shows the success toast. On an IOException the flag is reset and a failure toast
     * is shown, and the stream is closed even if setStream throws. A position without a photo does
     * nothing.
     */
    private void applyWallpaper(int position) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            try {
                wallpaperPending = true;
                InputStream stream = getResources().getAssets().open(photoPath);
                try {
                    WallpaperManager.getInstance(this).setStream(stream);
                } finally {
                    stream.close();
                }
                getActivityTitleForAnalytics();
                Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                Analytics.trackEvent("Photo", "Set as wallpaper");
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }
}
