/*
 * Shows a grid of photos packaged as app assets and lets the user open, share or apply one as
 * wallpaper. The adapter lists names from one string array, while the wallpaper and share actions
 * look paths up in a second array by the same adapter position. A tap opens a content activity
 * with that position, and a long-press menu encodes the position as the item id and the action as
 * the group id. Applying a photo first asks for storage write permission, keeping the position in
 * selectedPosition until the grant arrives. It then either exports the asset to public Pictures
 * and hands a MediaStore Uri to a "set as" chooser, or writes the asset straight to
 * WallpaperManager, using wallpaperPending so the receiver announces only changes started here.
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

public class Gallery127087 extends MivorioActivity implements PhotoClickListener {
    /**
     * Binds one square thumbnail per entry of the index-files array, prefixing each name with the
     * asset folder at bind time. Images come from the shared ImageCache, with a ThumbnailLoader
     * handed over for each bind.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Read once in the constructor, and getItemCount returns its length, so an empty array
         * gives an empty grid.
         */
        String[] photoFiles;
        int photoArrayId = R.array.Gallery127087_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        private PhotoClickListener clickListener;
        /**
         * Cell side in pixels computed in onCreate, applied as both width and height of every
         * thumbnail.
         */
        private int itemWidth;
        private ImageCache imageCache = null;

        public PhotoAdapter(Context context, int width, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            itemWidth = width;
            clickListener = listener;
        }

        /**
         * Forwards taps to the listener and builds the long-press menu for one grid cell.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View view, int itemWidth, PhotoClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The static flags are read when the holder is built, so with both false no
                // context menu is ever attached to that cell.
                if ((canSetWallpaper) || (canShare)) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Gives the thumbnail the same width and height, which makes every cell
                    // square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The listener receives whatever getAdapterPosition returns, including
                    // RecyclerView.NO_POSITION (-1) while the holder is not bound to an item.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
                // The position becomes the menu item id and the group id picks the action in
                // onContextItemSelected; long-pressing the fifth photo with wallpaper enabled adds
                // an item with group 1 and id 4.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, which only builds PhotoViewHolder.
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
                // The name from the index array is joined to the fixed asset folder, giving the
                // path that is both the cache key and the view tag.
                String path = "Gallery127087/gallery_401607_232445_127087/" + photoFiles[position];
                ThumbnailLoader listener = new ThumbnailLoader(viewHolder.thumbnail, path);
                // The tag is set before the lookup and cleared only when the drawable is available
                // at once, so a non-null tag marks a view still waiting on the loader.
                viewHolder.thumbnail.setTag(path);

                BitmapDrawable image = imageCache.getDrawable(path, listener);

                // On a null result the view keeps whatever it showed before, until the loader
                // given to the cache supplies the image.
                if (image != null) {
                    viewHolder.thumbnail.setImageDrawable(image);
                    viewHolder.thumbnail.setTag(null);
                }

            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, and the parent is passed only so the entry's layout
            // parameters are resolved.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, itemWidth, clickListener);
        }
    }

    /**
     * Computed once when the class loads; it decides the wallpaper menu item, the context menu
     * itself and every branch of applyPhoto.
     */
    private static boolean canSetWallpaper = false;

    static {
        canSetWallpaper = !FeatureSupport.isWallpaperDisabled();
    }

    /**
     * Gates the share menu item and the share branch of onContextItemSelected.
     */
    private static boolean canShare = false;

    /**
     * -1 marks the theme as not yet loaded; onCreate fills it from AppConfig.
     */
    int themeId = -1;

    /**
     * Request code the rationale dialog passes to requestPermissions; set to
     * CONTEXT_MENU_PERMISSION_APPLY_PHOTO just before the dialog is built.
     */
    int requestCode;
    private static MivorioActivity.NavigationChecker navigationHelper;
    private int lastIndex = -1;
    /**
     * Position waiting on the permission result, read later by onRequestPermissionsResult.
     */
    private int selectedPosition;
    /**
     * Raised just before a photo is written to WallpaperManager and lowered on failure or after
     * the success toast, so wallpaper changes from elsewhere raise no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears changes while this
     * activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Matched in onRequestPermissionsResult to route the grant to applyPhoto.
     */
    final private int CONTEXT_MENU_PERMISSION_APPLY_PHOTO = 2;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    private int itemWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing, 0 or any other value a plain vertical list.
     */
    private int layoutType = 1;


    private Uri exportPhoto(int position, boolean isWallpaper) {
        String path = getPhotoPath(position);
        Uri fileUri = null;

        if (!"".equals(path)) {
            Uri uri = Uri.parse(path);
            File file = null;

            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its dot and is cut at the last dot, so "photo_01.jpg" yields
                // ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));

                // For wallpaper the name becomes "wallpaper" with the original extension, so
                // repeated exports produce wallpaper.jpg, wallpaper1.jpg and so on.
                if (isWallpaper) {
                    if ((filename != null) && (!"".equals(filename))) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File directory;
                // API 8 and above ask the platform for the public Pictures directory; older
                // versions build the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Horse Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Beautiful Horse Wallpapers");
                }

                // The mkdirs result is not checked; if the directory is still missing, opening the
                // output file throws an IOException, caught below.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String destPath = directory.getAbsolutePath();
                if (destPath != null) {
                    destPath = Gallery127087.buildUniquePath(destPath, filename, extension);
                }

                if (destPath != null) {
                    Uri destUri = Uri.parse(destPath);
                    if (destUri != null) {
                        fileUri = destUri;
                        file = new File(destUri.getPath());
                    }
                }

                if (file != null) {
                    AssetFileDescriptor descriptor = null;
                    try {
                        // openFd only works on assets stored uncompressed; a compressed asset
                        // throws an IOException and takes the cleanup path.
                        descriptor = getResources().getAssets().openFd(path);

                        Gallery127087.copyAsset(descriptor, file);

                        // Reached only after copyAsset returns without an exception, so only
                        // complete files are offered to the media scanner.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scanIntent);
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

    private static String buildUniquePath(String dirPath, String filename, String extension) {
        String destFilename = filename + extension;
        File file = new File(dirPath, destFilename);

        int index = 0;
        while (file.exists()) {
            index++;
            destFilename = filename + index + extension;
            file = new File(dirPath, destFilename);
        }

        return "file://" + dirPath + File.separator +  destFilename;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks; failures are logged and rethrown so
     * exportPhoto can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor asset, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            // read returns -1 at the end, and only the len bytes actually read are written, so a
            // short final chunk is copied exactly.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed whether or not the copy succeeded; the output close also
            // flushes buffered bytes to the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change triggers this broadcast, so the flag limits the toast to
            // changes this activity started, and clearing it gives one toast per change.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Reads the photo-files array, not the adapter's index array, by the same position. An empty
     * entry yields "", which callers treat as no photo; a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery127087_photo_files);
        return !"".equals(files[position]) ? "Gallery127087/gallery_401607_232445_127087/" + files[position] : "";
    }

    /**
     * On API 9 and above, or when AdActivityHelper asks for the chooser, the photo is exported,
     * given a MediaStore Uri and offered through a "set as" chooser; otherwise it is written
     * straight to WallpaperManager.
     */
    private void applyPhoto(int position) {
        if ((canSetWallpaper)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (AdActivityHelper.useSetAsChooser())) {
                if (canSetWallpaper) {
                    String path = getPhotoPath(position);

                    if (path != "") {
                        // The export writes to public storage, which is why onContextItemSelected
                        // secures the write permission first.
                        Uri destUri = exportPhoto(position, canSetWallpaper);
                        File file = new File(destUri.getPath());
                        String abspath = file.getAbsolutePath();
                        Uri uri = null;

                        // Looks up the row whose DATA column equals the exported file's absolute
                        // path, so a file already indexed by the scan broadcast is reused instead
                        // of inserted again.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { abspath }, null);

                        if ((cursor != null) && (cursor.moveToFirst())) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, abspath);
                            // When the scanner has not indexed the file yet, inserting its path
                            // creates a row and returns a content Uri for it.
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // The copy failed, so there is no file to offer.
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                        // Closed after whichever branch ran, before the Uri is used.
                        if (cursor != null)
                            cursor.close();

                        if (uri != null) {
                            // ATTACH_DATA with an image type asks other apps to use the picture,
                            // for example as wallpaper or contact photo; the grant flags let the
                            // chosen app open the content Uri.
                            Intent editIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            editIntent.setDataAndType(uri, "image/*");
                            editIntent.putExtra("mimeType", "image/*");
                            editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(editIntent, getString(R.string.set_as_chooser_title));
                            // Starts the chooser in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            {
                                // The returned title is discarded; only the two tracked events
                                // record the action.
                                getActivityTitleForAnalytics();
                                Analytics.trackEvent("Photo", "Set picture as", path);
                                Analytics.trackEvent("Photo", "Set picture as");
                            }

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no activity can handle the chooser, the helper's fallback
                                // is shown if it has one; otherwise the wallpaper is set directly.
                                if (AdActivityHelper.hasFallback()) {
                                    AdActivityHelper.showFallback(this);
                                } else {
                                    try {
                                        if (canSetWallpaper) {
                                            InputStream ins;

                                            if (path != "") {
                                                try {
                                                    // Raised before setStream so the change broadcast
                                                    // finds it set, and lowered again if reading or
                                                    // writing the asset fails.
                                                    wallpaperPending = true;
                                                    ins = getResources().getAssets().open(path);
                                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                                    try {
                                                        // The asset stream is closed in the finally block
                                                        // even when setStream throws.
                                                        manager.setStream(ins);
                                                    } finally {
                                                        ins.close();
                                                    }

                                                    {
                                                        getActivityTitleForAnalytics();
                                                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                                    }
                                                } catch (IOException e1) {
                                                    wallpaperPending = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // This route needs no exported file: the asset stream goes straight to
                // WallpaperManager.
                if (canSetWallpaper) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        try {
                            wallpaperPending = true;
                            InputStream ins = getResources().getAssets().open(path);
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            try {
                                manager.setStream(ins);
                            } finally {
                                ins.close();
                            }

                            {
                                getActivityTitleForAnalytics();
                                Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                Analytics.trackEvent("Photo", "Set as wallpaper");
                            }
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        return;
    }

    static {
        // One checker per class load, shared by every instance and consulted in isParentReachable.
        navigationHelper = new MivorioActivity.NavigationChecker();
    }

//*************** LIFECYCLE FUNCTIONS **************************************
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu. NO_POSITION goes to
        // the default handling.
        final int position = item.getItemId();
        boolean result;

        // Each case below returns true, marking the item as handled; unknown groups and
        // NO_POSITION go to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // The permission result reaches applyPhoto through this code. The position
                        // is kept in a field because the grant arrives later, in
                        // onRequestPermissionsResult.
                        requestCode = CONTEXT_MENU_PERMISSION_APPLY_PHOTO;
                        selectedPosition = position;

                        // With the permission already granted, the photo is applied at once;
                        // otherwise the request is made and applyPhoto waits for
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {

                            // Explain why the permission is needed before asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button requests the permission; cancel
                                        // just closes the dialog and leaves selectedPosition for a
                                        // later attempt.
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                //Yes button clicked
                                                ActivityCompat.requestPermissions(Gallery127087.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        requestCode);
                                                break;
                                        }
                                    }
                                };

                                String message = getString(R.string.file_save_permission_request);
                                new android.support.v7.app.AlertDialog.Builder(Gallery127087.this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        CONTEXT_MENU_PERMISSION_APPLY_PHOTO);
                            }
                        } else {
                            applyPhoto(selectedPosition);
                        }
                    }
                    result = true;
                    break;
                // Consumed with no action; no menu item in this class is added with group 2.
                case 2:
                    result = true;
                    break;
                case 3:
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            intent = new Intent(Intent.ACTION_SEND);
                            // The type is image/jpeg whatever the asset's real extension.
                            intent.setType("image/jpeg");

                            String path = getPhotoPath(position);
                            if (path != "") {
                                // The asset path is appended to the provider's content authority,
                                // so the receiving app reads the file through that provider
                                // instead of from storage.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + path));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so the receiver is live for the whole lifetime; onDestroy removes it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery127087_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = manager.getDefaultDisplay();
            // One third of the shorter side. Example: a 1000x1800 display gives min(333, 600) =
            // 333 and 1000 / 333 = 3 columns; 1000 / 333.0 is just over 3, so columns become 4 and
            // itemWidth becomes 1000 / 4 = 250.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemWidth;
            // Rounding the column count up keeps each cell no wider than a third of the shorter
            // side; a 1080-wide display with 360 px cells stays at exactly 3.
            if (((double) display.getWidth() / itemWidth) > columnCount) {
                columnCount++;
            }

            // Recomputed so the columns span the full width, up to columnCount - 1 pixels lost to
            // integer division.
            itemWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, itemWidth, this);
            // Spacing is added only for the grid; the list layout gets none.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127087_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver is not left registered on a
        // destroyed activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both request paths in onContextItemSelected pass code 2, so they end here; a denial or a
        // cancelled request applies nothing.
        switch (requestCode) {
            case CONTEXT_MENU_PERMISSION_APPLY_PHOTO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhoto(selectedPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

//*************** NON LIFECYCLE FUNCTIONS **************************************

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with this activity and the fixed key "material".
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Opens the content activity found by class name, passing the tapped adapter position as
     * "index_position". CLEAR_TOP reuses an existing instance in the task, and if the class cannot
     * be loaded the tap does nothing.
     */
    @Override
    public final void onPhotoClicked(int index) {
        try {
            Class cls = Class.forName("com.mivorio.dev232445.app401607.Gallery127087_Content");
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);

            Navigator.startActivity(this, intent);

        } catch (ClassNotFoundException e) {
        }
    }

}
