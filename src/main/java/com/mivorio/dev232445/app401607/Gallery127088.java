/*
 * Shows a grid of photo thumbnails whose asset names come from string-array resources and lets the
 * user open a photo, share it or set it as wallpaper. onCreate sizes square thumbnails from the
 * display and builds a GalleryAdapter. Its view holders send taps back to onPhotoClicked and build
 * long-press menus whose item id carries the adapter position. Choosing wallpaper checks storage
 * write permission first, then setAsWallpaper copies the asset into public Pictures and offers it
 * to other apps, or writes it straight to WallpaperManager. The wallpaperPending flag is shared
 * with a receiver registered in onCreate and unregistered in onDestroy, so a success toast appears
 * only after a wallpaper set directly from here.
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

/**
 * The activity is its own PhotoClickListener, handed to the adapter, so a tap on any thumbnail
 * ends in onPhotoClicked with that item's position.
 */
public class Gallery127088 extends MivorioActivity implements PhotoClickListener {
    
    /**
     * Assigned in onCreate only when the layout has a recycler view; otherwise it stays null.
     */
    GalleryAdapter adapter;
    
    /**
     * -1 means no theme loaded yet; onCreate fetches it from AppConfig once and keeps any value
     * already set.
     */
    int themeId = -1;
    private int unusedIndex = -1;
    
    /**
     * Static and computed once per process, because the static nested view holder reads it to
     * decide whether to attach a context menu and add the wallpaper item.
     */
    private static boolean isWallpaperEnabled = !FeatureSupport.isWallpaperDisabled();
    /**
     * Gates the share entry both where the menu is built and where it is handled; while it is
     * false, group 3 is never added and the share branch does nothing.
     */
    private static boolean isShareEnabled = false;
    
    /**
     * Set to true just before WallpaperManager.setStream and cleared on IOException or when the
     * receiver reports a change. The chooser route never sets it, so that route shows no success
     * toast from here.
     */
    private boolean wallpaperPending = false;
    /**
     * Created with the activity so the same instance can be registered in onCreate and
     * unregistered in onDestroy; those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * Stays 0 until onCreate measures the display; the adapter receives the final value and uses
     * it for every holder.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value selects a plain vertical list.
     */
    private int layoutType = 1;
    
    /**
     * Remembers which photo asked for wallpaper while the permission dialog is up, because the
     * answer arrives later in onRequestPermissionsResult.
     */
    private int pendingItemPosition;
    /**
     * Set to 2 before the rationale dialog so that the dialog's OK button requests with the code
     * that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    
    /**
     * Copies the asset at index into the public Pictures subfolder under a name that is not yet
     * taken. As a wallpaper, the file is named "wallpaper" with the source extension; otherwise it
     * keeps the asset's own name. The URI is returned even when the copy throws, with no file behind
     * it, so callers cannot take it as proof that the file exists.
     */
    private Uri saveWallpaperFile(int index, boolean saveAsWallpaper) {
        
        // Stays null when the photo entry is empty, so the caller gets no URI.
        Uri returnUri = null;
        
        final String sourceFile = getPhotoPath(index);
        if(sourceFile != "") {
            Uri sourceUri = Uri.parse(sourceFile);
            if(sourceUri != null) {
                
                File newFile = null;
                
                String fileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot. For example, "photos/horse.png" gives ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                
                // Only the base name changes for a wallpaper. "horse.png" becomes "wallpaper" plus
                // ".png", and uniqueFileUri may then turn that into "wallpaper1.png".
                if(saveAsWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                
                File outputDir;
                // getExternalStoragePublicDirectory exists from API level 8. Below that, the same
                // Pictures subfolder is built from the external storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                   outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Horse Wallpapers");
                else
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beautiful Horse Wallpapers");
                
                // Creates the folder and any missing parents. If this fails, opening the output
                // stream later throws an IOException that is caught below.
                if(!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                String outputPath = outputDir.getAbsolutePath();
                
                String newFileUri = null;
                if(outputPath != null) {
                    newFileUri = uniqueFileUri(outputPath, fileName, fileExtension);
                }
                
                Uri outputUri = null;
                if(newFileUri != null) {
                    // The URI string is parsed back to get the plain filesystem path for the File
                    // that receives the copy.
                    outputUri = Uri.parse(newFileUri);
                    if(outputUri != null) {
                        newFile = new File(outputUri.getPath());
                    }
                }
                
                if(newFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. A compressed asset makes it throw an IOException, which lands
                        // in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(sourceFile), newFile);
                        
                        // scan to add file to gallery
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                        
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        newFile.delete();
                    }
                }
                
                returnUri = outputUri;
            }
        }
        
        return returnUri;
    }
    
    private static String uniqueFileUri(final String path, final String fileName, final String fileExtension) {
        File testFile = null;
        String fileUri = null;
        String outputFile = fileName + fileExtension;
        int fileIndex = 0;
        
        boolean fileExists = true;
        while(fileExists) {
            testFile = new File(path, outputFile);
            fileExists = testFile.exists();
            
            if(fileExists) {
                fileIndex++;
                
                outputFile = fileName + fileIndex + fileExtension;
                
            } else {
                // found a unique name
                fileUri = "file://" + path + File.separator + outputFile;
            }
            
        }

        
        return fileUri;
    }
    
    /**
     * Streams the asset into the file in 8 KB chunks. Any read or write error is logged and
     * rethrown, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        byte[] buffer = new byte[8192];
        int read;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            // read returns -1 at the end, and only the bytes actually read are written. A
            // 20000-byte asset is copied as 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output also flushes it; without this, up to 8191
                    // trailing bytes would never reach the file.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Reads the array on each call, so a position from the grid is used directly as an index into
     * it; an index past its end throws. An empty entry maps to "", which callers test before doing
     * any work. Any other entry is prefixed with the gallery's asset folder.
     */
    private String getPhotoPath(int index) {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery127088_photo_files);
        return !"".equals(photoFiles[index]) ? "Gallery127088/gallery_401607_232445_127088/" + photoFiles[index] : "";
    }
    
    /**
     * Takes one of two routes. From API level 9, or when the helper asks for a chooser, it saves a
     * copy, finds or creates its MediaStore row and offers it through a "set as" chooser.
     * Otherwise it writes the asset straight to WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        
        if(isWallpaperEnabled) {
            
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || AdActivityHelper.useSetAsChooser()) {

                if(isWallpaperEnabled) {
                    final String sourceFile = getPhotoPath(index);

                    if (sourceFile != "") {
                        // save the file and set as wallpaper
                        Uri resultUri = saveWallpaperFile(index, isWallpaperEnabled);

                        File wallpaperFile = new File(resultUri.getPath());
                        String dataPath = wallpaperFile.getAbsolutePath();


                        Uri imageUri = null;
                        // The scan broadcast sent while saving is asynchronous, so the MediaStore
                        // may not have a row for the new file yet; the lookup matches on the DATA
                        // column holding the absolute path.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{dataPath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the item's content URI from its row id. For example, id 57
                            // gives EXTERNAL_CONTENT_URI followed by "/57".
                            imageUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            if (wallpaperFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, dataPath);

                                // Creates the row itself when the scan has not run yet; insert
                                // returns the new row's content URI.
                                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                // The copy failed, so there is no file to offer.
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                        if (cursor != null)
                            cursor.close();

                        // A null URI here means no file could be offered, so no chooser is shown.
                        if(imageUri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the app the user picks open the MediaStore URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app's activity start in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            // Logged twice, once with the asset path as a label and once without,
                            // so both per-photo and overall counts exist.
                            Analytics.trackEvent("Photo", "Set picture as", sourceFile);
                            Analytics.trackEvent("Photo", "Set picture as");
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // Thrown when no installed app handles ACTION_ATTACH_DATA; the
                                // helper's fallback is tried before setting the wallpaper
                                // directly.
                                if (AdActivityHelper.hasFallback()) {
                                    AdActivityHelper.showFallback(this);
                                } else {
                                    try {
                                        if (sourceFile != "") {
                                            try {
                                                // Set before setStream so that the WALLPAPER_CHANGED
                                                // broadcast triggered by it finds the flag true and
                                                // shows the success toast.
                                                wallpaperPending = true;
                                                final InputStream inputStream = getResources().getAssets().open(sourceFile);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(inputStream);
                                                } finally {
                                                    // The asset stream is closed even when setStream
                                                    // throws.
                                                    inputStream.close();
                                                }

                                                getActivityTitleForAnalytics();
                                                Analytics.trackEvent("Photo", "Set as wallpaper", sourceFile);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException e2) {
                                                // Cleared on failure so that a later wallpaper
                                                // change from elsewhere does not produce a false
                                                // success toast.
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
                }
            } else {
                // Older devices without the chooser skip the file copy and the MediaStore entirely
                // and decode the asset straight into the wallpaper.
                final String sourceFile = getPhotoPath(index);
                if (sourceFile != "") {
                    try {

                        wallpaperPending = true;
                        final InputStream inputStream = getResources().getAssets().open(sourceFile);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", sourceFile);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        
    }
    
    /**
     * Gets its item count from the index-files array and builds every holder with the same square
     * size and click listener. Thumbnails are drawn from a shared ImageCache, with a
     * ThumbnailLoader created for each bind.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        
        private ImageCache bitmapCache = null;
        
        private final LayoutInflater inflater;
        private int thumbnailSize;
        
        Resources resources;
        String[] photoFiles;
        int photoArrayResId = R.array.Gallery127088_photo_index_files;
        
        private PhotoClickListener itemClickListener;
        
                
        /**
         * Listens for taps on the whole item view. It attaches a long-press menu only when at
         * least one of its entries would be shown.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            
            public ThumbnailViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                
                clickListener = listener;
                itemView.setOnClickListener(this);
                
                if(isWallpaperEnabled || isShareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = itemView.findViewById(R.id.thumbnail);
                
                if(thumbnail != null) {
                    // Makes each thumbnail a square with sides of thumbnailSize, the width of one
                    // grid column computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    // The position is read at tap time rather than stored, so a recycled holder
                    // reports the item it currently shows.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                
                if(isWallpaperEnabled) {
                    // The item id carries the adapter position and the group id picks the action:
                    // 1 for wallpaper and 3 for share. onContextItemSelected decodes both.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(isShareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
            
            
        }
        
        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            bitmapCache = ImageCache.getInstance(context);
            
            resources = context.getResources();
            // Read once at construction; getItemCount returns its length, so the grid shows
            // exactly these entries.
            photoFiles = resources.getStringArray(photoArrayResId);
            
            this.thumbnailSize = thumbnailSize;
            itemClickListener = listener;
            
        }
        
        @Override
        public int getItemCount() {
            
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            
            final ThumbnailViewHolder thumbViewHolder = (ThumbnailViewHolder)holder;
            if(thumbViewHolder != null && thumbViewHolder.thumbnail != null) {
                
                // This full asset path serves both as the cache key and as the tag of the view.
                final String photoFile = "Gallery127088/gallery_401607_232445_127088/" + photoFiles[position];
                
                final ThumbnailLoader task = new ThumbnailLoader(thumbViewHolder.thumbnail, photoFile);
                // The view is tagged with the path it is waiting for. On a cache hit, the drawable
                // is set at once and the tag is cleared.
                thumbViewHolder.thumbnail.setTag(photoFile);
                
                BitmapDrawable cachedImage = bitmapCache.getDrawable(photoFile, task);
                if(cachedImage != null) {
                    thumbViewHolder.thumbnail.setImageDrawable(cachedImage);
                    thumbViewHolder.thumbnail.setTag(null);
                }
            }
            
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            
            // Inflated against the parent for correct layout params, but not attached, because
            // RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(itemView, thumbnailSize, itemClickListener);
        }
        
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127088_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Registered first in onCreate so the receiver lives for the activity's whole life;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        
        if(themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }
        
        setToolbarTitle(R.string.Gallery127088_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {
            
            // calculate the size of the thumbnails to include 3 columns per row
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the smaller screen side. On 1080x1920 this gives min(360,
            // 640) = 360, so 1080/360 = 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            
            // calculate the number of columns and resize the thumbnails so they fill the width of the screen
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly. On 1000x1920, the
            // size is 333, 1000/333 = 3 and 3 < 3.003, so there are 4 columns and each is 1000/4 =
            // 250. Landscape 1920x1080 gives 360, then 6 columns of 320.
            if(columnCount < (((double)display.getWidth()) / thumbnailSize)) ++columnCount;
            thumbnailSize = display.getWidth() / columnCount;
            
            // Item changes never alter the recycler's own size, so it can skip relayout of itself.
            recyclerView.setHasFixedSize(true);
            
            switch(layoutType) {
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
            
            adapter = new GalleryAdapter(this, thumbnailSize, this);
            
            if(this.layoutType == 1) {
                // Spacing is added only in grid mode, 4.0 per gap.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            
            recyclerView.setAdapter(adapter);
        }
        
        
        
        // Add Ad layout
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    protected void setContentView() {
        // onCreate looks up the recycler and the ad container in this layout, so both ids must
        // exist in it.
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.NavigationChecker navigationHelper = new MivorioActivity.NavigationChecker();
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
            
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
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate; without it, the system would report a leaked
        // receiver when the activity is destroyed.
        this.unregisterReceiver(this.wallpaperReceiver);
    }
    
    @Override
    public void onBackPressed() {
        
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Decodes the menu item built by the view holder: the item id is the adapter position and the
     * group id is the action. Unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        
        // get the position we stored when we created the context menu
        int position = item.getItemId();
        
        // NO_POSITION comes from a holder no longer bound to an item, so it is left to the
        // superclass.
        if(position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
            case 3:
                // share the selected item
                if(isShareEnabled) {
                    Intent shareIntent = null;
                    if(isShareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        
                        String fileName = getPhotoPath(position);
                        if(fileName != "") {
                            // Shares the photo through a content provider URI that ends with the
                            // full asset path, labelled as a JPEG, inside a "share using" chooser.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + fileName));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    
                    if(shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    
                }
                break;
            case 2:
                break;
            case 1:
                if(isWallpaperEnabled) {
                    
                    // set the currently selected item as the wallpaper
                    permissionRequestCode = 2;
                    // Stored before the permission check because, if a dialog is needed, the
                    // wallpaper is set later from onRequestPermissionsResult.
                    pendingItemPosition = position;
                    
                    // When write permission is already granted, the wallpaper is set at once with
                    // no dialog.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String permissionRequestMessage = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery127088.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionRequestMessage)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                        } else {

                            // Uses the literal 2, the same value just stored in
                            // permissionRequestCode, so both request paths reach the same case.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                        }
                    } else {
                        setAsWallpaper(position);
                    }
                    
                    
                }
                break;
            default:
                result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // grantResults is empty when the request is interrupted, so the length check comes
                // before the grant check.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    
                    // Uses the position remembered before the request, not the current menu state.
                    setAsWallpaper(pendingItemPosition);

                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }
    
        
    /**
     * WALLPAPER_CHANGED arrives for any wallpaper change on the device, so the pending flag
     * filters out changes not made from this screen.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        
        private WallpaperReceiver() { }

        @Override
        public void onReceive(Context context,
                Intent intent) {
            if (Gallery127088.this.wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                Gallery127088.this.wallpaperPending = false;
            }
        }
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    /**
     * Looks up the detail activity by name at runtime and passes the tapped position as
     * "index_position". If the class is absent, the tap does nothing. CLEAR_TOP reuses a detail
     * screen already in the back stack and closes the screens above it.
     */
    @Override
    public void onPhotoClicked(int position) {
        
        Class<?> galleryClass;
        try {
            galleryClass = Class.forName("com.mivorio.dev232445.app401607.Gallery127088_Content");
            final Intent galleryContentIntent = new Intent(this, galleryClass);
            galleryContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            galleryContentIntent.putExtra("index_position", position);
            
            Navigator.startActivity(this, galleryContentIntent);
        } catch (ClassNotFoundException e) {
        }
    }
}
