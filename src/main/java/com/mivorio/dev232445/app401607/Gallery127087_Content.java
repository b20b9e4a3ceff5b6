/*
 * Shows a swipeable pager of photos from the app's assets, with one PhotoViewerFragment per page
 * built from three parallel string arrays (file names, titles, captions). A caption toggle in the
 * options menu flips one shared flag, which is saved across recreation, given to every newly built
 * page and pushed to pages that are still alive through weak references kept by the adapter.
 * Setting a photo as wallpaper first checks the storage write permission. It then copies the asset
 * into a public Pictures subfolder, finds or inserts its MediaStore row and offers an ATTACH_DATA
 * chooser, falling back to WallpaperManager. A broadcast receiver registered for the activity's
 * lifetime shows a success toast only while a wallpaper set started here is pending.
 */
package com.mivorio.dev232445.app401607;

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

public class Gallery127087_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; results with
     * any other code are handed to super.
     */
    private static final int PERMISSION_REQUEST_SET_AS_WALLPAPER  = 2;  //Request operation is 'set as wallpaper'

    /**
     * Static, so one checker is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static NavigationChecker navigationChecker = new NavigationChecker();

    /**
     * Nothing in this class sets it to false, so onCreate always applies the intent's
     * index_position extra.
     */
    private boolean restoreIndex = true;
    int selectedIndex = -1;

    /**
     * Read once when the instance is built; it gates the context menu entry, the options menu
     * entry and the whole of setAsWallpaper.
     */
    private boolean wallpaperSupported = !FeatureSupport.isWallpaperDisabled();
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired with the
     * same instance, or the unregister call throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before WallpaperManager.setStream and set back to false on failure or after
     * the toast, so wallpaper changes made by other apps show no toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Kept in a field because the rationale dialog's listener reads it only when the user taps OK,
     * after checkWritePermission has returned.
     */
    private int permissionRequestCode;

    /**
     * Only a starting value; onCreate and onRestoreInstanceState replace it from the saved
     * "CaptionState" key when a saved bundle exists.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Stays null until onCreate fetches it; getItem hands it to every page it builds.
     */
    private ImageCache imageCache = null;

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;

    /***
     * Receiver class for Wallpaper Changed broadcast
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a set started by this activity produces the toast; the flag is cleared so the
            // next unrelated broadcast is ignored.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127087_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /*** View Pager page change callbacks ***/
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the current page and the one to its right can both be on screen, so both
        // are synced to the caption flag; refreshFragment skips an index past the last page.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.pendingState = null;
        //Refresh the newly selected fragment
        refreshFragment(position, captionsVisible, false);
    }

    /*** Photo page adapter ***/
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a position to the fragment last built for it; the references are weak so pages
         * destroyed by the pager can still be collected. The caption toggle in
         * onOptionsItemSelected reads this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the page for a position from three parallel arrays read with the same index, so
         * titles and captions must be at least as long as photo_files. For example, a file entry
         * "a.jpg" becomes the asset path "Gallery127087/gallery_401607_232445_127087/a.jpg".
         * Returns null when resources are not available.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment newFragment = null;

            Resources resources = getResources();

            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery127087_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery127087_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery127087_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Passes the current caption flag so a page created after a toggle already
                    // matches it.
                    newFragment = PhotoViewerFragment.newInstance(
                            "Gallery127087/gallery_401607_232445_127087/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageCache
                    );
                }
            }

            return newFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already held for this position, or builds one
            // through getItem.
            Object object =  super.instantiateItem(container, position);

            if(object!=null){
                //Cast instantiated object to fragment and clear any previous weak reference
                PhotoViewerFragment f = (PhotoViewerFragment)object;
                // Any older reference for this position is cleared before it is replaced, so the
                // map holds at most one live entry per position.
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if(wr!=null){
                    wr.clear();
                }

                //Add cast object to fragment map
                fragmentRefs.put(position, new WeakReference<Fragment>(f));

            }
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Only the referent is cleared; the key stays in the map, so later lookups return a
            // reference whose get() yields null, which the caption loop checks.
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if(wr!=null){
                wr.clear();
            }

        }

        @Override
        public int getCount() {
            // The page count comes only from photo_files; the title and caption arrays are indexed
            // with the same positions.
            return getResources().getStringArray(R.array.Gallery127087_photo_files).length;
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {

        // Turns each unpinned detail style into its pinned counterpart; any other style id is
        // returned unchanged.
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*** Createion of context menu for pictures. Implemented according to preferences ***/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group id identifies the action (1 for wallpaper, 3 for share) and
        // onContextItemSelected switches on it; both entries use item id 0.
        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A current item of -1 is passed straight to super without handling.
        final int currentPhoto = viewPager.getCurrentItem();

        if (currentPhoto == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                // The feature flag is checked again because the menu could have been built while
                // it had a different value.
                if(wallpaperSupported) {
                    // Leads to setAsWallpaper for the current page, either at once when permission
                    // is already granted or after the permission result.
                    checkWritePermission();
                }
                break;
            // Group 2 is reported as handled but does nothing.
            case 2:
                break;
            case 3:
                if(shareEnabled) {
                    // createShareIntent returns null when sharing is off or the photo path is
                    // empty, and in that case no activity is started.
                    Intent shareIntent = createShareIntent(currentPhoto);
                    if(shareIntent!=null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery127087_activity_title);

        // Saved state takes priority; if the key is missing the captions default to visible.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Must be set before the adapter creates any fragment, because getItem passes imageCache
        // to each new page.
        imageCache = ImageCache.getInstance(this);

        //Register wallpaper change receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for the system wallpaper-changed broadcast; the receiver reacts only while
        // wallpaperPending is true.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        //Margin between pictures
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        // The activity itself receives scroll and selection callbacks, which keep the visible
        // pages' captions in sync.
        viewPager.setOnPageChangeListener(this);

        //Restoring page index
        if (restoreIndex) {
           int selectedPhotoIndex;

           Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra or missing extras give -1, which leaves the pager on its current
                // page.
                selectedPhotoIndex = extras.getInt("index_position", -1);
            } else {
                selectedPhotoIndex = -1;
            }

            if (selectedPhotoIndex != -1) {
                // Jumps straight to the requested photo, with no scroll animation.
                viewPager.setCurrentItem(selectedPhotoIndex, false);
            }
        }

        // Loads the content-page ad into the layout's ad container.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /*** Checks the storage write permission before setting the current photo as wallpaper ***/
    private void checkWritePermission() {
        // Set before either branch so the dialog listener, which reads this field later, sends the
        // wallpaper request code.
        permissionRequestCode = PERMISSION_REQUEST_SET_AS_WALLPAPER;

        // When the permission is already granted the photo is set at once; otherwise the result
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);

                // One listener serves both buttons; Cancel does nothing, so the request is dropped
                // until the user chooses the action again.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery127087_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_SET_AS_WALLPAPER);

                // PERMISSION_REQUEST_SET_AS_WALLPAPER is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            // The page shown now is the one that gets set.
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The full menu is inflated first; entries for features that are switched off are then
        // removed.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(shareEnabled) {
            // The share item is added at runtime only when sharing is on, and is always shown as a
            // toolbar action with the share icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*** This method returns Share Intent according to preferences ***/
    private Intent createShareIntent(int itemIndex){

        Intent shareIntent = null;

        if(shareEnabled) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");

            String photoPath = getPhotoPath(itemIndex);
            if (photoPath != "") {
                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + photoPath));
            } else {
                sendIntent = null;
            }

            if(sendIntent!= null){
                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /*** Method that converts photo index into assets path ***/
    private String getPhotoPath(int itemIndex){

        // An empty string means there is no photo for this index; callers test for it before using
        // the path.
        String photoPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery127087_photo_files);

        // Rejects out-of-range indexes and blank entries; for example, index 5 with three files
        // gives "".
        if(itemIndex >= 0 && itemIndex < photoFiles.length && !"".equals(photoFiles[itemIndex])) {
            photoPath = "Gallery127087/gallery_401607_232445_127087/" + photoFiles[itemIndex];
        }

        return photoPath;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch(item.getItemId()) {
            case R.id.share:
                int currentPhoto = viewPager.getCurrentItem();
                Intent shareIntent = createShareIntent(currentPhoto);
                startActivity(shareIntent);
                break;

            case R.id.set_as_wallpaper:
                checkWritePermission();
                break;

            case R.id.captions:

                // Flips the one shared flag; the current page animates its change and the other
                // pages switch without animation.
                captionsVisible = !captionsVisible;

                int currentItemIndex = viewPager.getCurrentItem();

                refreshFragment(currentItemIndex, captionsVisible, true);

                //Now refresh all other fragments in viewPager
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    WeakReference<Fragment> wr = pagerAdapter.fragmentRefs.get(i);
                    Fragment f = (wr != null) ? wr.get() : null;

                    if(i != currentItemIndex && f!=null){
                        ((PhotoViewerFragment)f).setCaptionVisible(captionsVisible, false);
                    }
                }

                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /***
     * Handler of permission request result for saving an image file onto external storage
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_SET_AS_WALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, set the current photo as wallpaper.
                    setAsWallpaper(viewPager.getCurrentItem());

                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key as onCreate; the default is visible when the key is missing.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Written under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /*** Method that actually copies photo asset onto storage. Called from setAsWallpaper method ***/
    private Uri copyPhotoToStorage(int itemIndex, boolean isWallpaper){
        String assetPath = getPhotoPath(itemIndex);

        File file = null;
        Uri fileUri = null;

        if(assetPath != ""){
            final Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null){
                String destImageName = assetUri.getLastPathSegment();

                String fileNameWithoutExt = destImageName;
                // Takes the extension from the last dot onward, e.g. "a.jpg" gives ".jpg"; asset
                // names must contain a dot, because lastIndexOf returns -1 otherwise and substring
                // throws.
                String fileExt = destImageName.substring(destImageName.lastIndexOf("."), destImageName.length());

                //Creating new image name for a wallpaper copy
                if(isWallpaper) {
                    if (destImageName != null && !"".equals(destImageName)) {
                        fileNameWithoutExt = "wallpaper";
                        fileExt = destImageName.substring(destImageName.lastIndexOf("."), destImageName.length());
                    } else {
                        fileNameWithoutExt = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (destImageName == null || "".equals(destImageName)) {
                        fileNameWithoutExt = "image";
                        fileExt = ".jpg";
                    }
                }
                //Creating directory if necessary
                File folder;

                // Both branches point to the same subfolder of Pictures; the older branch builds
                // the path by hand because the public-directory call is not available there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Horse Wallpapers");
                }else {
                    folder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Beautiful Horse Wallpapers");
                }

                if (!folder.exists()) {
                    // Creates any missing parent folders as well.
                    folder.mkdirs();
                }

                String destFileName = folder.getAbsolutePath();

                if (destFileName != null) {
                    destFileName = uniqueFilePath(destFileName, fileNameWithoutExt, fileExt);
                }

                if(destFileName != null){
                    fileUri = Uri.parse(destFileName);

                    if(fileUri != null){
                        file = new File(fileUri.getPath());
                    }
                }

                AssetFileDescriptor photoFd = null;

                if(file != null) {
                    try {
                        // openFd requires the asset to be stored uncompressed in the APK;
                        // otherwise it throws an IOException, which is handled below.
                        photoFd = getResources().getAssets().openFd(assetPath);
                        copyAsset(photoFd, file);

                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        file.delete();
                    }
                }
            }
        }
        return fileUri;
    }

    /*** Method that validate if the file is unique. If not, it adds increasing counter to the end of file name ***/
    private static String uniqueFilePath(String folderPath, String fileNameWithoutExt, String fileExt ){

        // Tries the plain name first, then adds a counter starting at 1: if "wallpaper.jpg" and
        // "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg".
        String destFileName = fileNameWithoutExt + fileExt;
        File destFile = new File(folderPath, destFileName);

        if (destFile.exists()) {

            int counter = 1;

            while (destFile.exists()) {
                destFileName = fileNameWithoutExt + counter + fileExt;
                destFile = new File(folderPath, destFileName);
                counter++;
            }
        }

        return "file://" + folderPath + File.separator + destFileName;
    }

    /*** Method that converts photo index into assets path and save image using setAs functionality ***/
    private void setAsWallpaper(int itemIndex) {

        if(wallpaperSupported) {
            // Either the copy, MediaStore and chooser path is taken, or the asset is streamed
            // directly to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || AdActivityHelper.useSetAsChooser()) {

                String assetPath = getPhotoPath(itemIndex);
                if (assetPath != "") {

                    // The second argument is always true here, because the enclosing check already
                    // required wallpaperSupported.
                    Uri resultUri = copyPhotoToStorage(itemIndex, wallpaperSupported);

                    File file = new File(resultUri.getPath());
                    final String absolutePath = file.getAbsolutePath();

                    // Looks for a MediaStore row whose DATA column equals the copy's path, so an
                    // already indexed file reuses its id.
                    Cursor c = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{ MediaStore.Images.ImageColumns._ID },
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{ absolutePath }, null);

                    Uri uri = null;

                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // The copy failed, so there is no file to offer.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    // The cursor is closed in every case where the query returned one, after the
                    // row lookup.
                    if (c != null)
                        c.close();

                    if (uri != null) {

                        // ACTION_ATTACH_DATA lets the user pick which app uses the image; the
                        // grant flags let that app open the MediaStore URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser is started as a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        // Two events are logged: one with the asset path as a label and one
                        // without.
                        Analytics.trackEvent("Photo", "Set picture as", getPhotoPath(itemIndex));
                        Analytics.trackEvent("Photo", "Set picture as");
                        try {
                            startActivity(chooser);

                        } catch (ActivityNotFoundException ex) {
                            if (AdActivityHelper.hasFallback()) {
                                AdActivityHelper.showFallback(this);
                            } else {
                                String photoPath;
                                try {
                                    photoPath = getPhotoPath(itemIndex);
                                    if (photoPath != "") {
                                        InputStream stream = null;
                                        try {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast that follows shows the success toast.
                                            wallpaperPending = true;
                                            stream = this.getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                // The asset stream is closed whether or not
                                                // setStream succeeds.
                                                stream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                            Analytics.trackEvent("Photo", "Set as wallpaper");
                                        } catch (IOException e) {
                                            // Cleared so that a later, unrelated wallpaper change
                                            // shows no toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct route: the asset stream goes to WallpaperManager with no copy and no
                // chooser.
                String photoPath;

                if (wallpaperSupported) {
                    photoPath = getPhotoPath(itemIndex);
                    if (photoPath != "") {
                        InputStream stream = null;
                        try {
                            // Same ordering as the fallback above: the flag must be set before the
                            // broadcast that setStream triggers.
                            wallpaperPending = true;
                            stream = this.getResources().getAssets().open(photoPath);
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
        }
    }

    /**
     * Copies the asset's bytes to outputFile through an 8 KB buffer until read returns -1, and
     * rethrows any IOException after logging it so copyPhotoToStorage can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor photoFd, File outputFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            byte[] buf = new byte[8192];

            try {
                inputStream = new BufferedInputStream(
                        photoFd.createInputStream());
                outputStream = new BufferedOutputStream(
                        new FileOutputStream(outputFile));
                int len = 0;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } finally {
            // Closing the buffered output stream flushes the bytes still held in its buffer;
            // without it the file could end short.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Ignores indexes outside 0 to count-1. instantiateItem returns the page already held for that
     * position or builds it, and that page then shows or hides its caption.
     */
    private void refreshFragment(int targetFragmentIndex, boolean showCaption, boolean animate){

        if(targetFragmentIndex>=0 && targetFragmentIndex<pagerAdapter.getCount()){

            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, targetFragmentIndex);
            if(f!=null){
                f.setCaptionVisible(showCaption, animate);
            }
        }
    }
}
