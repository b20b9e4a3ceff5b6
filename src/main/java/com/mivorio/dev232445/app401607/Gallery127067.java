/*
 * Shows a grid of photo thumbnails bundled as app assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or to share it (sharing is
 * switched off by its static flag). onCreate sizes square tiles from the display and binds a
 * PhotoAdapter that loads thumbnails through a shared image cache. A wallpaper request goes from
 * onContextItemSelected through a storage-permission check, which may show a rationale dialog or
 * wait for onRequestPermissionsResult, into setAsWallpaper. setAsWallpaper either streams the
 * asset straight into WallpaperManager or copies it to the Pictures folder and hands a media-store
 * URI to a "set as" chooser. The wallpaperPending flag is shared with a broadcast receiver that is
 * registered in onCreate and unregistered in onDestroy, so the success toast appears only while
 * that flag is set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery127067 extends MivorioActivity implements PhotoClickListener {

    /**
     * Fixed once per process by the static block. It gates both the wallpaper menu entry and all
     * of setAsWallpaper. It is static so the static nested PhotoViewHolder can read it.
     */
    private static boolean wallpaperEnabled;

    /**
     * The static block sets this to false, so no share entry is added to the menu and
     * getShareIntent returns null.
     */
    private static boolean shareEnabled;

    /**
     * One checker shared by every instance; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    private static MivorioActivity.NavigationChecker navigationChecker = new MivorioActivity.NavigationChecker();

    /**
     * -1 means the theme has not been resolved yet; onCreate then fills it from AppConfig.
     */
    int styleId = -1;

    private int selectedIndex = -1;

    PhotoAdapter photoAdapter;

    /**
     * Set to true just before WallpaperManager.setStream. It is cleared on IOException, or by the
     * receiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired for
     * the life of the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Side length in pixels of one square tile. onCreate computes it and passes it to the adapter.
     */
    private int itemWidth = 0;

    private int spanCount = 0;

    /**
     * Holds the adapter position across the asynchronous permission request, so
     * onRequestPermissionsResult knows which photo to use.
     */
    private int selectedItemId;

    /**
     * 1 selects a grid; 0 or any other value selects a vertical list. Only the grid gets the
     * spacing decoration.
     */
    private int layoutType = 1;

    static {
        // Runs once when the class loads, so a change to the feature switch takes effect only in a
        // new process.
        wallpaperEnabled = !FeatureSupport.isWallpaperDisabled();
        shareEnabled = false;
    }

    /**
     * Copies the asset for one photo into the public Pictures folder under the app's own subfolder
     * and asks the media scanner to index it. The planned file URI is returned whether or not the
     * copy succeeded; a failed copy leaves no file there. Null is returned only when there is no
     * photo path or URI.
     */
    private Uri copyPhotoToPictures(int item, boolean wallpaper) {
        File targetFile = null;
        // Returns an empty string when the array entry for this index is empty.
        String photoPath = getPhotoPath(item);
        if(photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String filename = photoUri.getLastPathSegment();
                // The suffix keeps its dot: for an asset named "photo.png" it is ".png".
                String suffix = filename.substring(filename.lastIndexOf("."));
                // A wallpaper copy keeps the asset's extension but takes the fixed base name
                // "wallpaper", so repeated copies become wallpaper.png, wallpaper1.png and so on.
                if(wallpaper) {
                    suffix = ".jpg";
                    if(filename != null && !"".equals(filename)) {
                        suffix = filename.substring(filename.lastIndexOf("."));
                    }
                    filename = "wallpaper";
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        suffix = ".jpg";
                    }
                }
                File directory;
                // getExternalStoragePublicDirectory exists only from API 8. Older builds put
                // together the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Beautiful Horse Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_PICTURES + File.separator + "Beautiful Horse Wallpapers");
                }
                // If the folder cannot be created, opening the FileOutputStream fails during the
                // copy and the IOException path below runs.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String targetPath = directory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFilePath(targetPath, filename, suffix);
                }
                Uri copyUri = null;
                if (targetPath != null) {
                    copyUri = Uri.parse(targetPath);
                    if (copyUri != null) {
                        // getPath removes the file scheme and leaves the absolute path that File
                        // needs.
                        targetFile = new File(copyUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), targetFile);
                        // The scan happens asynchronously. For that reason setAsWallpaper also
                        // handles the case where the MediaStore row is not there yet.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copyUri));
                        return copyUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        targetFile.delete();
                    }
                }
                return copyUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String directoryPath, String baseName, String extension) {
        String filename = baseName + extension;
        File file = new File(directoryPath, filename);
        int counter = 0;
        while(file.exists()) {
            counter++;
            filename = baseName + counter + extension;
            file = new File(directoryPath, filename);
        }
        return "file://" + directoryPath + File.separator + filename;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors are logged and rethrown so the
     * caller can delete the target file. Both streams are closed in the finally block whether or
     * not the copy succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            while(true) {
                int byteCount = inputStream.read(buffer);
                if (byteCount == -1) {
                    break;
                }
                outputStream.write(buffer, 0, byteCount);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try{
                if(inputStream != null) {
                    inputStream.close();
                }
                if(outputStream != null) {
                    outputStream.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path under the gallery folder, or to "" when the array
     * entry is empty. A position beyond the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int item) {
        // The adapter draws tiles from a different array (photo_index_files) but hands its
        // positions to code that indexes this one. The two arrays must therefore keep the same
        // order and length.
        String[] photoPaths = getResources().getStringArray(R.array.Gallery127067_photo_files);
        if(!"".equals(photoPaths[item])) {
            return "Gallery127067/gallery_401607_232445_127067/" + photoPaths[item];
        }
        return "";
    }

    /**
     * Sets the photo at the given position as wallpaper, in one of two ways. Before API 9, unless
     * the helper asks for a chooser, the asset is streamed directly into WallpaperManager.
     * Otherwise the photo is copied to Pictures, given a MediaStore content URI and offered
     * through an ATTACH_DATA chooser. The direct path is the fallback when no app can handle the
     * chooser.
     */
    private void setAsWallpaper(int selectedItem) {
        if(wallpaperEnabled) {
            Uri copyUri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !AdActivityHelper.useSetAsChooser()) {
                String wallpaperPath = getPhotoPath(selectedItem);
                if(wallpaperPath != "") {
                    try {
                        // The flag is set before setStream so that the wallpaper-changed broadcast
                        // caused by the call finds it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(wallpaperPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery127067.this);
                        try {
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        // Its return value is not used here.
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", wallpaperPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery127067.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String wallpaperPath = getPhotoPath(selectedItem);
                if(wallpaperPath != "") {
                    // The second argument is true here, so the copy is named "wallpaper" plus a
                    // counter.
                    Uri fileUri = copyPhotoToPictures(selectedItem, wallpaperEnabled);

                    File file = new File(fileUri.getPath());
                    String path = file.getAbsolutePath();

                    // Looks for an existing MediaStore row whose DATA column equals the copy's
                    // absolute path, so that a content URI can be offered instead of a file path.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);

                    int fileId = -1;

                    if (cursor != null && cursor.moveToFirst()) {
                        fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        copyUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(fileId));

                    } else if (file.exists()) {
                        // The file exists but is not indexed yet, so a row holding only its path
                        // is inserted and the returned URI is used.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, path);
                        copyUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // The copy failed, so there is no file to offer.
                        Toast.makeText(Gallery127067.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    if (cursor != null)
                        cursor.close();

                    // Null here means neither the lookup nor the insert produced a URI; nothing is
                    // launched.
                    if (copyUri != null) {
                        // ATTACH_DATA lets the user pick an app that accepts the image, such as a
                        // wallpaper picker. The extra "mimeType" repeats the type for receivers
                        // that read it from extras.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(copyUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", wallpaperPath);
                        Analytics.trackEvent("Photo", "Set picture as");

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // No activity handles the chooser. The helper's fallback is used when
                            // it has one; otherwise the asset is streamed into WallpaperManager,
                            // as on older builds.
                            if (AdActivityHelper.hasFallback()) {
                                AdActivityHelper.showFallback(Gallery127067.this);
                            } else {
                                try {
                                        if (wallpaperPath != "") {
                                            try {
                                                // Set before setStream for the same reason as on the
                                                // older-build path.
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(wallpaperPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery127067.this);
                                                try {
                                                    wallpaperManager.setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                                Analytics.trackEvent("Photo", "Set as wallpaper", wallpaperPath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException ex) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery127067.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                } catch (NullPointerException ex) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It is an inner class so it can read and clear the
     * activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
            // Default constructor
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A wallpaper change that arrives while the flag is clear, such as one made through
            // the chooser, shows no toast.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies the screen title used in analytics events.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127067_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed category label that the base class uses for analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Return the parent class names from XML array
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Request code that the rationale dialog's OK button passes to requestPermissions. It is set
     * just before the dialog is built.
     */
    int pendingRequestCode;

    /**
     * onRequestPermissionsResult matches on this value to resume the wallpaper action.
     */
    public static final int PERM_RQST_SET_WALLPAPER = 2;

    @Override
    protected boolean isParentReachable() {
        // Passes this activity and the fixed key "material" to the shared checker.
        return navigationChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the wallpaper change broadcast receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered at the start of onCreate so the receiver listens for the whole life of the
        // activity; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, filter);

        // Keeps a value that was already set and asks AppConfig only while it is still -1.
        if(styleId == -1) {
            styleId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery127067_activity_title);

        // The grid is set up only when the layout has a recycler view. The ad load below runs in
        // either case.
        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The starting tile size is a third of the shorter display side. Portrait 1080x1920
            // gives min(360, 640) = 360 and 3 columns. Landscape 1920x1080 gives 360 and 1920/360
            // = 5 columns.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            // Rounds the column count up so a tile never grows past a third of the shorter side.
            // In the landscape case 5 < 5.33, so the count becomes 6.
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount++;
            }
            // Spreads the full width over the columns: 1920/6 = 320 per tile in landscape, 1080/3
            // = 360 in portrait.
            itemWidth = display.getWidth() / spanCount;
            // Tiles have a fixed size, so adapter changes do not alter the recycler view's own
            // size.
            recyclerView.setHasFixedSize(true);
            switch(layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity serves as the click listener, so a tile tap comes back through
            // onPhotoClicked.
            photoAdapter = new PhotoAdapter(this, itemWidth, this);
            if(layoutType == 1) {
                // Set behavior to auto add spacing decoration for grid layouts
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Starts the ad load into the content ad container once the rest of the screen is set up.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void onPhotoClicked(int index) {

        Intent intent = null;
        try {
            Class<?> destinationClass = Class.forName("com.mivorio.dev232445.app401607.Gallery127067_Content");

            intent = new Intent(this, destinationClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }

    }

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Static, so it holds no reference to the activity. It reports taps through the listener given
     * to its constructor, and it reads thumbnail names from its own string array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache bitmapCache = null;

        Resources resources;

        /**
         * Array of thumbnail file names. Its length is the item count, and its order fixes what
         * each position shows.
         */
        int photoFilesResId = R.array.Gallery127067_photo_index_files;

        private final LayoutInflater inflater;

        String[] photoFiles;

        private int itemSize;

        private PhotoClickListener listener;

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int itemSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
                // A context menu is attached only when at least one menu action is enabled.
                if(wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Makes each thumbnail a square whose side is the tile size computed in
                    // onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            ImageView thumbnail = null;

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while the layout is changing.
                    // The value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each entry's item id, and the group id marks the action: 1
                // for wallpaper, 3 for share. onContextItemSelected reads both back.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(wallpaperEnabled) {
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if(shareEnabled) {
                    menu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            // A shared cache instance, so thumbnails decoded once can be reused by later binds.
            bitmapCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            this.itemSize = itemSize;
            this.listener = listener;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if(viewHolder != null) {
                if(viewHolder.thumbnail != null) {
                    // Thumbnails sit in the same asset folder as the full photos that getPhotoPath
                    // resolves.
                    final String thumbName = "Gallery127067/gallery_401607_232445_127067/" + photoFiles[position];

                    ThumbnailLoader loader = new ThumbnailLoader(viewHolder.thumbnail, thumbName);
                    // The tag records which asset this view is waiting for. It is cleared when the
                    // cache returns a drawable at once. When the cache returns null, the tag stays
                    // set and the work is left to the loader passed to getDrawable.
                    viewHolder.thumbnail.setTag(thumbName);
                    BitmapDrawable drawable = bitmapCache.getDrawable(thumbName, loader);
                    if (drawable != null) {
                        viewHolder.thumbnail.setImageDrawable(drawable);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent's context, so the row gets the recycler view's theme; the
            // inflater stored by the constructor is not used here.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder receives the tile size and the click listener that the adapter was built
            // with.
            return new PhotoViewHolder(view, itemSize, listener);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Stays true for the groups handled here, so the event is reported as consumed.
        boolean superResult = true;
        int menuID = menuItem.getItemId();

        // NO_POSITION is the value when the holder had no position. Such items go to the
        // superclass.
        if(menuID != RecyclerView.NO_POSITION) {
            // The group id chooses the action and the item id holds the adapter position set in
            // onCreateContextMenu.
            switch (menuItem.getGroupId()) {
                case 1: {
                    if(wallpaperEnabled) {
                        // Both values are saved before any permission flow so the code that
                        // resumes after the permission result can use them.
                        pendingRequestCode = PERM_RQST_SET_WALLPAPER;
                        selectedItemId = menuID;
                        // The wallpaper path writes to the public Pictures folder, so write access
                        // to external storage is checked first.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String dialogMessage = getString(R.string.file_save_permission_request);

                                // OK asks for the permission with the saved request code. Cancel
                                // does nothing, so the wallpaper is not set.
                                DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery127067.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(dialogMessage)
                                        .setPositiveButton(android.R.string.ok, click)
                                        .setNegativeButton(android.R.string.cancel, click)
                                        .create()
                                        .show();
                            } else {
                                // Asked directly with the same request code, so the result arrives
                                // in onRequestPermissionsResult as well.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERM_RQST_SET_WALLPAPER);
                            }
                        } else {
                            // The permission is already granted, so the wallpaper is set at once.
                            setAsWallpaper(selectedItemId);
                        }
                    }
                }
                break;
                // Group 2 has no action here but is still reported as consumed.
                case 2:
                break;
                case 3: {
                    if(shareEnabled) {
                        // Create a share intent
                        Intent sendIntent = getShareIntent(menuID);
                        if(sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                }
                break;
                default: {
                    // Groups this class does not know are passed to the superclass, and its result
                    // is returned.
                    superResult = super.onContextItemSelected(menuItem);
                }
            }
        } else {
            superResult = super.onContextItemSelected(menuItem);
        }

        return superResult;
    }

    /**
     * Builds a chooser that shares the photo as image/jpeg. The photo goes out as a content URI,
     * made of the app's asset provider authority followed by the asset path. Returns null when
     * sharing is off or the array entry is empty.
     */
    private Intent getShareIntent(int selectedItem) {
        Intent sendIntent = null;

        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(selectedItem);
            if (photoPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + photoPath));
                sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return sendIntent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERM_RQST_SET_WALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved before the request, since the callback carries only
                    // the request code and results. A denial does nothing.
                    setAsWallpaper(selectedItemId);
                }
            }
            break;
            default: {
                // Unknown request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * These lifecycle and menu overrides only call the superclass; each gives a place to add
     * screen-specific behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so each registration must have exactly one such call.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is left to the superclass.
        super.onBackPressed();
    }

 }
