/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open a photo, set it
 * as wallpaper or share it. onCreate sizes square thumbnails to the screen and wires a
 * RecyclerView to GalleryAdapter, whose view holders report taps back through PhotoClickListener
 * and build a long-press context menu keyed by adapter position. A tap starts the detail activity
 * with that position, while the wallpaper item goes through a storage-permission check before
 * setAsWallpaper runs. setAsWallpaper either streams the asset straight into WallpaperManager or
 * copies it to public storage with exportPhoto and offers it to other apps through an
 * ACTION_ATTACH_DATA chooser. The wallpaperSetPending flag, shared with WallpaperReceiver, decides
 * whether a wallpaper-changed broadcast shows the success toast.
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

public class Gallery92091 extends MivorioActivity
    implements PhotoClickListener
{
    /**
     * Read once when the class loads; it decides whether view holders attach a context menu and
     * whether the wallpaper item and its handler do anything.
     */
    private static boolean wallpaperEnabled = !FeatureSupport.isWallpaperDisabled();
    /**
     * Nothing in this class sets this to true, so context menus carry only the wallpaper item and
     * the share branch in onContextItemSelected does not run.
     */
    private static boolean shareEnabled = false;
    
    /**
     * Request code passed by the rationale dialog's OK button; onContextItemSelected sets it to 2
     * so the result reaches case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    private static NavigationChecker navigationChecker = new NavigationChecker();
    int themeId = -1;
    private int lastSelectedIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and back to false on
     * failure, so WallpaperReceiver shows the success toast only for a change this screen started.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired for
     * the receiver to be released.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Edge length in pixels of each square thumbnail; 0 until onCreate computes it from the
     * display.
     */
    private int thumbSize = 0;
    GalleryAdapter adapter;
	private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value falls back to a single-column
     * list.
     */
    private int layoutMode = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Registering here means the receiver hears every wallpaper change for the activity's
        // whole lifetime, including ones made through the chooser.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        
        // -1 marks the theme as not yet chosen, so the configured theme is read only once.
        if (themeId == -1)
            themeId = AppConfig.getThemeId(this);
        setToolbarTitle(R.string.Gallery92091_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            
    		// The first guess is a third of the shorter side: on a 1000x1800 display this gives
    		// min(333, 600) = 333.
    		thumbSize = Math.min(display.getWidth()/3, display.getHeight()/3);
    		columnCount = display.getWidth()/thumbSize;
    		// Integer division drops the fraction, so the count is rounded up whenever thumbnails
    		// would leave a gap: 1000/333 = 3, but 3 < 3.003, so the count becomes 4.
    		if (columnCount < (double)display.getWidth()/thumbSize)
    		    columnCount += 1;
    		// Recomputing from the column count makes the columns fill the width exactly: 1000/4 =
    		// 250 pixels per thumbnail.
    		thumbSize = display.getWidth()/columnCount;

            recyclerView.setHasFixedSize(true);

            // The layout manager must be set before the adapter so the RecyclerView knows how to
            // lay out the first items it binds.
            switch (layoutMode)
            {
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

            adapter = new GalleryAdapter(this, thumbSize, this);
            // Spacing is added only to the grid layout; list mode gets no decoration.
            if (layoutMode == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            recyclerView.setAdapter(adapter);
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() 
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() 
    {
        return "Photo Index";
    }
    
    /**
     * Binds one thumbnail per entry of a string-array resource. Thumbnails load through a shared
     * ImageCache, and each holder receives the fixed thumbSize and the click listener.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter
    {
        private ImageCache cache = null;
        private final LayoutInflater inflater;
        Resources resources;
        private PhotoClickListener clickListener;
        int photoFilesResId = R.array.Gallery92091_photo_index_files;
        String[] photoFiles;
        private int thumbSize;
        public GalleryAdapter(final Context context, int thumbSize, PhotoClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            cache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The array is read once at construction, so getItemCount and every bind refer to the
            // same entries by position.
            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }
        
        @Override
        public final int getItemCount() 
        {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
        {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            // The cast alone cannot fail for holders made by onCreateViewHolder; the checks skip
            // binding when the layout has no thumbnail view.
            if (viewHolder != null && viewHolder.thumbnail != null)
            {
                // Asset paths are relative to the assets root: the shared folder prefix followed
                // by the file name at this position.
                String thumbnailFilePath = "Gallery92091/gallery_401607_232445_92091/" + photoFiles[position];
                ThumbnailLoader thumbnailLoader = new ThumbnailLoader(viewHolder.thumbnail, thumbnailFilePath);
                // The tag holds the path while an image may still be loading; it is cleared below
                // once a cached drawable is applied right away.
                viewHolder.thumbnail.setTag(thumbnailFilePath);
                BitmapDrawable drawable = cache.getDrawable(thumbnailFilePath, thumbnailLoader);
                // A non-null result means the cache already held the image, so it is shown at
                // once; with null, the ImageView keeps whatever it held until ThumbnailLoader
                // acts.
                if (drawable != null)
                {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the same square size and listener, so every cell in the grid is
            // thumbSize by thumbSize.
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }
        
        /**
         * Forwards a tap as the holder's current adapter position and builds the long-press menu
         * whose item ids are that same position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                   implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            
            public PhotoViewHolder(View view, int thumbSize, PhotoClickListener clickListener)
            {               
                super(view);
    
                this.clickListener = clickListener;

                view.setOnClickListener(this);
                // No context menu listener is set when neither action is enabled, so a long press
                // then opens no menu.
                if (wallpaperEnabled || shareEnabled)
                    view.setOnCreateContextMenuListener(this);
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
            }
    
            @Override
            public final void onClick(View view)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is
                    // updating, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }
    
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the menu item id, which onContextItemSelected later uses as
                // the photo index.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Group ids carry the action: 1 means wallpaper and 3 means share, matching the
                // cases in onContextItemSelected.
                if (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }
    
    @Override
    public void onPhotoClicked(int index) 
    {
        Class contentClass = null;
        try
        {
            // The detail class is looked up by name at runtime; if it cannot be found, the catch
            // below leaves the tap with no effect.
            contentClass = Class.forName("com.mivorio.dev232445.app401607.Gallery92091_Content");
            Intent launchIntent = new Intent(this, contentClass);
            // With CLEAR_TOP, an existing instance of the detail activity in the task is brought
            // forward and activities above it are closed.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped position under index_position.
            launchIntent.putExtra("index_position", index);
            Navigator.startActivity(this, launchIntent);
        } 
        catch (ClassNotFoundException e)
        {          
        }
    }
    
    /**
     * Turns a photo position into an asset path, or "" when the array entry at that position is
     * empty; callers treat "" as there being no photo to act on.
     */
    private String getPhotoAssetPath(int index)
    {
        String photoInfo;
        // This reads a different array from the adapter's thumbnail list, with the same position,
        // so the two arrays are matched entry by entry.
        String[] contentFiles = getResources().getStringArray(R.array.Gallery92091_photo_files);

        photoInfo = contentFiles[index];
        
        if (!"".equals(photoInfo))
            photoInfo = "Gallery92091/gallery_401607_232445_92091/" + photoInfo;
        else
            photoInfo = ""; // the literal, which callers compare with !=
        
        return photoInfo;
    }
    
    private Uri exportPhoto(int index, boolean isWallpaper)
    {
        File destinationFile = null;
        Uri exportUri = null;
        String exportPath;
        
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "")
        {
            Uri uri = Uri.parse(assetPath);
            if (uri != null)
            {
                // Parsing a relative asset path gives a Uri whose last segment is the file name,
                // for example photo.jpg, so the extension below is .jpg.
                String fileName = uri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                // For a wallpaper export only the extension survives: photo.jpg is saved as
                // wallpaper.jpg, or as wallpaper1.jpg and so on if that name is taken.
                if (isWallpaper)
                {
                    if (fileName != null && !"".equals(fileName))
                    {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    fileExt = ".jpg";
                }
               
                File directory;
                // From API 8 onward the platform's public Pictures directory is used; older
                // versions build the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
                {
                    directory = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), 
                            File.separator + "Beautiful Horse Wallpapers");
                } 
                else 
                {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + 
                         "Pictures" + File.separator + "Beautiful Horse Wallpapers"); 
                }
                
                // Missing parent folders are created first so that the FileOutputStream in
                // copyAssetToFile has a directory to write into.
                if (!directory.exists())
                    directory.mkdirs();
                
                exportPath = directory.getAbsolutePath();
                if (exportPath != null)
                {
                    exportPath = uniqueFileUrl(exportPath, fileName, fileExt);
                }
                if (exportPath != null)
                {
                    exportUri = Uri.parse(exportPath);
                    if (exportUri != null)
                    {
                        destinationFile = new File(exportUri.getPath());
                    }
                }

                // exportUri is set before the copy. After an IOException it still points at a file
                // that is missing, so callers check file.exists().
                if (destinationFile != null)
                {
                    try
                    {
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
        
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws IOException and the catch below handles it.
                        copyAssetToFile(descriptor, destinationFile);
            
                        // The scan broadcast asks the media scanner to index the new file, which
                        // the MediaStore lookup in setAsWallpaper then relies on.
                        Intent scanFileIntent = 
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
                                        exportUri);
                        sendBroadcast(scanFileIntent);      
        
                    }
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        destinationFile.delete();
                    }
                }
            }
        }
        
        return exportUri;
    }

    private static String uniqueFileUrl(String directory, String baseFileName, String ext)
    {
        int extra = 0;
        
        String fileName = baseFileName + ext;
        File newFile = new File(directory, fileName);
        // The suffix count starts at 1 and goes up by one each time, appended before the
        // extension, until a name does not exist.
        while (newFile.exists())
        {
            extra++;
            fileName = baseFileName + extra + ext;
            newFile = new File(directory, fileName);
        }
        
        // The directory string is joined with the separator by hand; the scheme prefix is what
        // lets callers parse the result as a Uri.
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into destinationFile through buffered streams and rethrows every
     * IOException, so callers can react to a failed or partial copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File destinationFile) throws IOException 
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        int count;
        
        try 
        {
            // An 8 KiB buffer; each pass writes exactly the count of bytes that read returned, so
            // the final short block is not padded.
            byte[] buffer = new byte[8192];

            // Open the asset as the source for the operation
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            // Open the new file as the target for the operation
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            // Copy the bits from input stream to output stream
            while ((count = inputStream.read(buffer)) != -1) 
            {
                outputStream.write(buffer, 0, count);
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            throw e;
        } 
        finally 
        {
            try 
            {
                if (inputStream != null)
                    inputStream.close();
                // Closing the buffered output flushes its last bytes, so a failure here also means
                // an incomplete file and is rethrown like a copy failure.
                if (outputStream != null)
                    outputStream.close();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                throw e;
            }
         }        
    }

    /**
     * Applies the photo at index as wallpaper by one of two routes. Below API 9, when
     * AdActivityHelper.useSetAsChooser returns false, the asset is streamed into WallpaperManager
     * directly; otherwise the photo is exported, given a MediaStore content Uri and offered to
     * other apps. Does nothing unless wallpaperEnabled is set.
     */
    private void setAsWallpaper(int index)
    {
        Uri wallInfoUri = null;
        Uri wallpaperUri = null;
        if (wallpaperEnabled)
        {
            // Only this branch and the no-chooser fallback below call setStream themselves; the
            // chooser route leaves wallpaperSetPending as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !AdActivityHelper.useSetAsChooser())
            {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "")
                {
                    try 
                    {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // that follows finds it set and shows the success toast.
                        wallpaperSetPending = true;
                        InputStream inputStream = 
                                getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try
                        {
                            wpm.setStream(inputStream);
                        }
                        finally
                        {
                            // The inner finally closes the asset stream even when setStream
                            // throws, and that IOException then reaches the outer catch.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", 
                            "Set as wallpaper", assetPath);
                        Analytics.trackEvent("Photo", 
                            "Set as wallpaper");
                    } 
                    catch (IOException e) 
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(this, 
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperEnabled)
            {            
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "")
                {
                    // Passing wallpaperEnabled, which is true in this branch, makes the export use
                    // the wallpaper base name.
                    wallpaperUri = exportPhoto(index, wallpaperEnabled);
                    File file = new File(wallpaperUri.getPath());
                    String path = file.getAbsolutePath();
                   
                    // Looks up an existing MediaStore row whose DATA column equals the exported
                    // file's absolute path, so the chooser gets a content Uri rather than a file
                    // path.
                    Cursor c = getContentResolver().query(
                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                          new String[] {MediaStore.Images.ImageColumns._ID},
                          MediaStore.Images.ImageColumns.DATA + "=? ",
                          new String[] {path},
                          null);
                    // Only the first match is used; if the scanner has not yet indexed the new
                    // file, the next branch inserts a row for it.
                    if (c != null && c.moveToFirst())
                    {
                      int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                      wallInfoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                    }
                    else if (file.exists()) 
                    {
                       // A row holding only the DATA path is enough for the insert to return a
                       // content Uri for the file.
                       ContentValues values = new ContentValues();
                       values.put(MediaStore.Images.ImageColumns.DATA, path);
                       wallInfoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    else
                    {
                        // The copy failed, so there is no file to offer.
                        Toast.makeText(this, 
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    if (c != null)
                        c.close();
                    
                    if (wallInfoUri != null)
                    {
                        // ACTION_ATTACH_DATA with an image type lets the user pick which app sets
                        // the picture; both read and write access to the Uri are granted.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    
                        intent.setDataAndType(wallInfoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK on the chooser starts the picked app in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", 
                            "Set picture as", assetPath);
                        Analytics.trackEvent("Photo", 
                            "Set picture as");
                        try
                        {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e)
                        {
                            // With no app able to handle the chooser, the code first defers to
                            // AdActivityHelper's fallback and only without one sets the wallpaper
                            // directly from the asset.
                            if (AdActivityHelper.hasFallback())
                                AdActivityHelper.showFallback(this);
                            else
                                try 
                                {
                                    if (assetPath != "")
                                    {
                                        try
                                        {
                                            // This repeats the direct route from the top of the
                                            // method, with the same flag handling so the receiver
                                            // can report success.
                                            wallpaperSetPending = true;
                                            InputStream inputStream = 
                                                    getResources().getAssets().open(assetPath);
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            try
                                            {
                                                wpm.setStream(inputStream);
                                            }
                                            finally
                                            {
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", 
                                                "Set as wallpaper", assetPath);
                                            Analytics.trackEvent("Photo", 
                                                "Set as wallpaper");
                                        }
                                        catch (IOException ex) 
                                        {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, 
                                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } 
                                catch (NullPointerException ex)
                                {
                                    
                                }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Handles the thumbnail context menu, using the item id as the photo position and the group id
     * as the action. The wallpaper action may first ask for storage permission; its result arrives
     * in onRequestPermissionsResult, which resumes with pendingItemId.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        boolean retVal = true;
        
        int itemId = item.getItemId();
        
        // An id of NO_POSITION never stands for a photo, so such items go to the superclass.
        if (itemId != RecyclerView.NO_POSITION)
        {
            // Group 1 is wallpaper, group 2 does nothing, group 3 is share; any other group goes
            // to the superclass.
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {                
                        // Both values are stored before any permission request, because the result
                        // callback has only the request code to go on and reads the photo index
                        // back from pendingItemId.
                        permissionRequestCode = 2;
                        pendingItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // When the system says a rationale should be shown, a dialog explains
                            // the request first and only its OK button asks for the permission;
                            // Cancel leaves the action undone.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener = 
                                    new DialogInterface.OnClickListener() 
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            switch (which)
                                            {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery92091.this, 
                                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                                        permissionRequestCode);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                    .create()
                                    .show();
                            }
                            else
                            {
                                // The literal 2 equals permissionRequestCode, so this request also
                                // lands in case 2 of onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, 
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                        2);
                            }
                        }
                        else
                        {
                            // With permission already granted, the wallpaper is set at once for
                            // the stored position.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                // Group 2 is claimed here so it is not passed to the superclass, but it does
                // nothing.
                case 2:
                    break;
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        
                        if (shareEnabled)
                        {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            
                            String assetPath = getPhotoAssetPath(itemId);
                            if (assetPath != "")
                            {
                                // The share Uri is the asset path appended to this content
                                // authority, so the receiving app reads the bytes through that
                                // provider and no copy is written to storage.
                                String uriString = 
                                    "content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + assetPath;
                                shareIntent.putExtra(Intent.EXTRA_STREAM, 
                                        Uri.parse(uriString));
                                // The share intent is wrapped in a chooser; an empty asset path
                                // leaves shareIntent null and nothing starts.
                                shareIntent = Intent.createChooser(shareIntent, 
                                        getString(R.string.share_using));
                            }
                            else
                            {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break; 
            }
        }
        else
        {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }


    /**
     * Photo position waiting for the storage-permission result; written in onContextItemSelected
     * before any request and read when the result arrives.
     */
    private int pendingItemId;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
    {
        switch (requestCode) 
        {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
                
                    // Only a grant resumes the wallpaper action; a denial drops it with no
                    // message.
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Unregistering after super.onDestroy stops the receiver from outliving the activity that
        // registered it in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity() 
    {
        return false;
    }

    /**
     * Listens for the wallpaper-changed broadcast registered in onCreate and turns it into a
     * success toast only while a change started here is pending.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Clearing the flag after the toast means a later wallpaper change from elsewhere
            // shows nothing.
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, 
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() 
    {
        return false;
    }
    
    /**
     * Also called in setAsWallpaper before analytics events, where its returned title is not used.
     */
    @Override
    protected String getActivityTitleForAnalytics() 
    {
        return getString(R.string.Gallery92091_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() 
    {
        // Class names read from resources are handed to the base activity when it asks for this
        // screen's parent classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isParentReachable() 
    {
        // Reachability of the parent screen is decided by the shared static NavigationChecker with
        // the key material.
        return navigationChecker.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() 
    {
        return true;
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
    }
}
