/*
 * Shows a swipeable pager of photos bundled as app assets, listed in three parallel string arrays
 * of file names, titles and captions, and lets the user toggle captions, share a photo or set it
 * as wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment for each position and keeps weak
 * references to them, so the caption toggle can reach pages already created. The wallpaper menu
 * and context-menu items both go through checkStoragePermission, which either calls setPhotoAs at
 * once or asks for write access; onRequestPermissionsResult resumes the flow once access is
 * granted. setPhotoAs copies the asset into a public pictures folder, finds or adds its MediaStore
 * row and offers a "set as" chooser, falling back to WallpaperManager. A broadcast receiver
 * registered in onCreate and removed in onDestroy reports a successful wallpaper change.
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

public class Gallery92091_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
  /**
   * The base adapter creates and destroys the pages. fragmentRefs mirrors that by mapping each
   * position to a weak reference to its current fragment, and onOptionsItemSelected reads it to
   * update captions on pages other than the visible one.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Keyed by page position. Entries are cleared on destroy but not removed, so a lookup can
     * return a reference whose get() is null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
    
    public PhotoPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }
    
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Clearing the reference makes the caption loop skip the destroyed page. The map entry
      // itself stays.
      WeakReference<Fragment> reference = this.fragmentRefs.get(position);
      if (reference != null) {
        reference.clear();
      }
    }
    
    public int getCount()
    {
      // The page count is the length of the file-name array, read from resources again on each
      // call. getItem indexes the title and caption arrays by the same position, so they must be
      // at least this long.
      return Gallery92091_Content.this.getResources().getStringArray(R.array.Gallery92091_photo_files).length;
    }
    
    public Fragment getItem(int position)
    {
      Fragment fragment = null;
      Resources resources = Gallery92091_Content.this.getResources();
      if (resources != null)
      {
        String[] files = resources.getStringArray(R.array.Gallery92091_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery92091_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery92091_photo_captions);
        if ((files != null) && (titles != null) && (captions != null))
        {
          // The asset path is the fixed gallery folder plus the file name, the same form
          // getPhotoPath builds: an entry "photo1.jpg" gives
          // "Gallery92091/gallery_401607_232445_92091/photo1.jpg".
          String path = "Gallery92091/gallery_401607_232445_92091/" + files[position];
          String title = titles[position];
          String caption = captions[position];
          // The new fragment takes the caption state current at creation and the shared image
          // cache. Later caption changes reach it through setCaptionVisible.
          fragment = PhotoViewerFragment.newInstance(path, title, caption, Gallery92091_Content.this.captionsShown, Gallery92091_Content.this.imageCache);
        }
      }
      // Null when resources or any of the three arrays is unavailable.
      return fragment;
    }
    
    public Object instantiateItem(ViewGroup container, int position)
    {
      // If the pager still holds a fragment for this position, super returns that fragment. This
      // lets updateFragment call this method to fetch a page, and the map is refreshed with
      // whatever comes back.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        // The cast relies on getItem producing only PhotoViewerFragment pages.
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> oldReference = this.fragmentRefs.get(position);
        if (oldReference != null) {
          oldReference.clear();
        }
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }
  
  /**
   * Shows a success toast only for a wallpaper change this activity started, as marked by
   * wallpaperPending. The flag is then reset, so a later change from elsewhere stays silent.
   */
  private final class WallpaperChangeReceiver
    extends BroadcastReceiver
  {
    private WallpaperChangeReceiver() {}
    
    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery92091_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery92091_Content.this.wallpaperPending = false;
      }
    }
  }
  
  /**
   * Static, so every instance shares it; isParentReachable asks it whether the parent screen can
   * be reached.
   */
  private static MivorioActivity.NavigationChecker activityHelper = new MivorioActivity.NavigationChecker();
  /**
   * Read once when the activity is constructed. When false, the wallpaper menu entries are left
   * out and setPhotoAs returns at once.
   */
  private boolean canSetWallpaper = !FeatureSupport.isWallpaperDisabled();
  private boolean canShare = false;
  private boolean captionsAvailable = false;
  /**
   * Initial value only. onCreate and onRestoreInstanceState replace it, and onSaveInstanceState
   * saves it under "CaptionState".
   */
  private boolean captionsShown = this.captionsAvailable;
  private ImageCache imageCache = null;
  /**
   * Set to 2 by checkStoragePermission and passed by the rationale dialog's request;
   * onRequestPermissionsResult handles code 2.
   */
  private int permissionRequestCode;
  PhotoPagerAdapter pagerAdapter;
  int selectedIndex = -1;
  /**
   * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
   */
  private boolean useIndexExtra = true;
  PhotoViewPager viewPager;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Set just before a direct WallpaperManager call. It is cleared on failure, or by the receiver
   * once the change broadcast arrives.
   */
  private boolean wallpaperPending = false;
  
  /**
   * Copies the asset at the position into a public pictures subfolder under a name that does not
   * collide, asks the media scanner to index it, and returns its file URI. With forWallpaper the
   * name is "wallpaper" plus the asset's extension; otherwise it keeps the asset's own name.
   * Returns null for an empty asset path. On a copy error the partial file is deleted but the URI
   * is still returned, so callers test whether the file exists.
   */
  private Uri copyPhotoToPictures(int position, boolean forWallpaper)
  {
    File targetFile = null;
    String assetPath = getPhotoPath(position);
    if (assetPath != "")
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        String baseName = assetUri.getLastPathSegment();
        // The extension includes the dot: "photo.jpg" gives ".jpg".
        String extension = baseName.substring(baseName.lastIndexOf("."));
        if (forWallpaper)
        {
          if ((baseName != null) && (!"".equals(baseName)))
          {
            extension = baseName.substring(baseName.lastIndexOf("."));
            baseName = "wallpaper";
          }
          else
          {
            baseName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((baseName == null) || ("".equals(baseName)))
        {
          baseName = "image";
          extension = ".jpg";
        }
        File directory;
        // API 8 and later use the public Pictures directory; earlier versions build the same path
        // from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Horse Wallpapers");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beautiful Horse Wallpapers");
        }
        if (!directory.exists()) {
          // If the folder cannot be created, opening the target file in copyAsset throws an
          // IOException, which the catch below handles.
          directory.mkdirs();
        }
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null) {
          // Returns a file: URI string, which is parsed back into a path below.
          targetPath = makeUniqueFileUri(targetPath, baseName, extension);
        }
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null) {
            targetFile = new File(targetUri.getPath());
          }
        }
        else
        {
          targetUri = null;
        }
        if (targetFile != null)
        {
          try
          {
            copyAsset(getResources().getAssets().openFd(assetPath), targetFile);
            // The scan request lets gallery apps list the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            return targetUri;
          }
          catch (IOException exception)
          {
            exception.printStackTrace();
            // A partial copy is removed, so it is neither indexed nor offered.
            targetFile.delete();
            return targetUri;
          }
        }
        return targetUri;
      }
    }
    return null;
  }
  
  /**
   * Streams the descriptor's bytes into the file in 8192-byte chunks until read returns -1. Both
   * streams are closed in finally, input first. An error is printed and rethrown, and an error
   * from closing propagates in place of any earlier one.
   */
  private static void copyAsset(AssetFileDescriptor descriptor, File file)
    throws IOException
  {
    BufferedInputStream input = null;
    BufferedOutputStream output = null;
    try
    {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      for (;;)
      {
        int count = input.read(buffer);
        if (count == -1) {
          break;
        }
        output.write(buffer, 0, count);
      }
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
      throw exception;
    }
    finally
    {
      try
      {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      }
      catch (IOException closeException)
      {
        closeException.printStackTrace();
        throw closeException;
      }
    }
  }
  
  /**
   * Builds a chooser for an ACTION_SEND of the photo as image/jpeg. Its stream is a content URI
   * made of the app's asset provider authority followed by the asset path. Returns null when
   * sharing is off or the position has no path; the context-menu route checks for null before
   * starting it.
   */
  private Intent createShareIntent(int position)
  {
    Intent chooser = null;
    if (this.canShare)
    {
      Intent shareIntent;
      if (this.canShare)
      {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        String path = getPhotoPath(position);
        if (path != "") {
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + path));
        } else {
          shareIntent = null;
        }
      }
      else
      {
        shareIntent = null;
      }
      if (shareIntent != null) {
        chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return chooser;
  }
  
  /**
   * Returns an empty path for positions outside the files array and for empty entries.
   */
  private String getPhotoPath(int position)
  {
    String path = "";
    String[] files = getResources().getStringArray(R.array.Gallery92091_photo_files);
    if ((position >= 0) && (position < files.length) && (!"".equals(files[position]))) {
      path = "Gallery92091/gallery_401607_232445_92091/" + files[position];
    }
    return path;
  }
  
  private static String makeUniqueFileUri(String directory, String baseName, String extension)
  {
    int i = 0;
    String fileName = baseName + extension;
    for (File file = new File(directory, fileName); file.exists(); file = new File(directory, fileName))
    {
      i++;
      fileName = baseName + i + extension;
    }
    return "file://" + directory + File.separator + fileName;
  }
  
  /**
   * Sets the photo at the position as wallpaper or offers it to other apps. Below API 9, unless
   * AdActivityHelper.useSetAsChooser() holds, the asset is streamed straight into
   * WallpaperManager. Otherwise the asset is copied out, given a MediaStore URI and sent as
   * ACTION_ATTACH_DATA through a chooser. If no activity can handle that, either
   * AdActivityHelper's fallback is shown or the wallpaper is set directly.
   */
  private void setPhotoAs(int position)
  {
    Uri mediaUri = null;
    if (!this.canSetWallpaper) {
      return;
    }
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!AdActivityHelper.useSetAsChooser()))
    {
      // Older devices set the wallpaper directly from the asset
      String path = getPhotoPath(position);
      if (path != "")
      {
        try
        {
          // Set before the call so that the wallpaper-changed broadcast that follows gets a
          // success toast; the catch resets it.
          this.wallpaperPending = true;
          InputStream stream = getResources().getAssets().open(path);
          try
          {
            WallpaperManager.getInstance(this).setStream(stream);
          }
          finally
          {
            stream.close();
          }
          getActivityTitleForAnalytics();
          Analytics.trackEvent("Photo", "Set as wallpaper", path);
          Analytics.trackEvent("Photo", "Set as wallpaper");
        }
        catch (IOException exception)
        {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
    else if (this.canSetWallpaper)
    {
      String path = getPhotoPath(position);
      if (path != "")
      {
        // canSetWallpaper is true in this branch, so the copy is named "wallpaper" with the
        // asset's extension.
        Uri copiedUri = copyPhotoToPictures(position, this.canSetWallpaper);
        File file = new File(copiedUri.getPath());
        String absolutePath = file.getAbsolutePath();
        // Looks up the copy's MediaStore row by its absolute path in the DATA column. A row is
        // inserted only when none is found and the file really exists.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
          int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
          // Builds a content URI from the row id: id 42 becomes the images URI with "/42"
          // appended.
          mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists())
        {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, absolutePath);
          // Inserting just the DATA column registers the file without waiting for the media scan
          // requested during the copy.
          mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
          // The copy failed, so there is no file to offer.
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
        if (cursor != null) {
          cursor.close();
        }
        if (mediaUri != null)
        {
          Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          attachIntent.setDataAndType(mediaUri, "image/*");
          attachIntent.putExtra("mimeType", "image/*");
          // The chosen app needs both grants to open the image.
          attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          Analytics.trackEvent("Photo", "Set picture as", path);
          Analytics.trackEvent("Photo", "Set picture as");
          try
          {
            startActivity(chooser);
          }
          catch (ActivityNotFoundException notFoundException)
          {
            if (AdActivityHelper.hasFallback())
            {
              AdActivityHelper.showFallback(this);
            }
            else
            {
              // No "set as" handler: fall back to setting the wallpaper directly
              try
              {
                if (path != "")
                {
                  try
                  {
                    // Same direct path as the older-device branch, with the same pending flag and
                    // failure toast.
                    this.wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(path);
                    try
                    {
                      WallpaperManager.getInstance(this).setStream(stream);
                    }
                    finally
                    {
                      stream.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", path);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                  }
                  catch (IOException exception)
                  {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              }
              catch (NullPointerException nullPointerException) {}
            }
          }
        }
      }
    }
  }
  
  /**
   * Ignores positions outside the adapter's range, which onPageScrolled reaches with position + 1
   * on the last page. Fetching the page through instantiateItem also keeps fragmentRefs current.
   */
  private void updateFragment(int position, boolean showCaption, boolean animate)
  {
    if ((position < 0) || (position >= this.pagerAdapter.getCount())) {
      return;
    }
    PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
    if (fragment != null) {
      fragment.setCaptionVisible(showCaption, animate);
    }
  }
  
  public final void onPageScrollStateChanged(int state) {}
  
  /**
   * While a swipe is in progress, the page being left and the one sliding in beside it get the
   * current caption state without animation.
   */
  public final void onPageScrolled(int position, float offset, int positionOffsetPixels)
  {
    updateFragment(position, this.captionsShown, false);
    updateFragment(position + 1, this.captionsShown, false);
  }
  
  public final void onPageSelected(int position)
  {
    this.viewPager.pendingState = null;
    updateFragment(position, this.captionsShown, false);
  }
  
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery92091_activity_title);
  }
  
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }
  
  /**
   * Maps each unpinned detail style to its pinned counterpart, for example UnpinnedNoImage to
   * PinnedNoImage. Any other style passes through unchanged.
   */
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }
  
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  protected boolean isDetailActivity()
  {
    return true;
  }
  
  protected boolean isParentReachable()
  {
    return activityHelper.isReachable(this, "material");
  }
  
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * Group ids match those added in onCreateContextMenu. Group 1 starts the wallpaper flow through
   * the permission check, 3 shares, and 2 is consumed with no action. Any other group, or a
   * current item of -1, goes to the superclass.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean handled;
    int currentItem = this.viewPager.getCurrentItem();
    if (currentItem != -1)
    {
      switch (item.getGroupId())
      {
      case 1: 
        if (this.canSetWallpaper) {
          checkStoragePermission();
        }
        break;
      case 2: 
        break;
      case 3: 
        if (this.canShare)
        {
          Intent intent = createShareIntent(currentItem);
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      default: 
        return super.onContextItemSelected(item);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }
  
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setToolbarTitle(R.string.Gallery92091_activity_title);
    if (bundle != null) {
      // A recreated activity takes the saved caption state, which defaults to shown; a fresh one
      // starts from captionsAvailable.
      this.captionsShown = bundle.getBoolean("CaptionState", true);
    } else {
      this.captionsShown = this.captionsAvailable;
    }
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy, so success toasts arrive only while the
    // activity exists.
    registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.viewPager = findViewById(R.id.pager);
    // A 16 dp margin, for example 32 px at density 2.0.
    this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    if (this.useIndexExtra)
    {
      Bundle extras = getIntent().getExtras();
      int index = -1;
      if (extras != null) {
        index = extras.getInt("index_position", -1);
      }
      if (index != -1) {
        // Jumps to the requested photo without animation. A missing extra or -1 leaves the pager
        // on its first page.
        this.viewPager.setCurrentItem(index, false);
      }
    }
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }
  
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.canSetWallpaper) {
      // Groups 1 and 3 are the ids that onContextItemSelected switches on.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (this.canShare) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!this.captionsAvailable) {
        menu.removeItem(R.id.captions);
      }
      if (!this.canSetWallpaper) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (this.canShare)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        // Share stays on the toolbar.
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case R.id.captions: 
    {
      // Flips the state and animates the change on the visible page. It then applies the change
      // without animation to every other page still held in fragmentRefs, skipping cleared
      // references. Pages created later read captionsShown in getItem.
      this.captionsShown = !this.captionsShown;
      int currentItem = this.viewPager.getCurrentItem();
      updateFragment(currentItem, this.captionsShown, true);
      for (int index = 0; index < this.pagerAdapter.getCount(); index++)
      {
        WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
        PhotoViewerFragment fragment = (PhotoViewerFragment)(reference != null ? reference.get() : null);
        if ((index != currentItem) && (fragment != null)) {
          fragment.setCaptionVisible(this.captionsShown, false);
        }
      }
      break;
    }
    case R.id.set_as_wallpaper: 
      checkStoragePermission();
      break;
    case R.id.share: 
      startActivity(createShareIntent(this.viewPager.getCurrentItem()));
      break;
    default: 
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 2: 
      // The code 2 matches checkStoragePermission. grantResults is empty when the request is
      // cancelled.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        // Resumes the wallpaper flow for the page that is current when the grant arrives.
        setPhotoAs(this.viewPager.getCurrentItem());
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }
  
  protected void onRestoreInstanceState(Bundle bundle)
  {
    if (bundle != null) {
      // A missing key defaults to shown, the same default onCreate uses.
      this.captionsShown = bundle.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(bundle);
  }
  
  protected void onResume()
  {
    super.onResume();
  }
  
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    if (bundle != null) {
      // Saved under the key that onCreate and onRestoreInstanceState read.
      bundle.putBoolean("CaptionState", this.captionsShown);
    }
  }
  
  protected void onStart()
  {
    super.onStart();
  }
  
  protected void onStop()
  {
    super.onStop();
  }
  
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }
  
  /**
   * When write access is already granted, calls setPhotoAs at once for the current page. Otherwise
   * it requests the permission with code 2. If the system says a rationale is due, an explanatory
   * dialog is shown first and only its OK button makes the request. The answer comes back through
   * onRequestPermissionsResult.
   */
  private void checkStoragePermission()
  {
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            // Any other button closes the dialog without requesting.
            case DialogInterface.BUTTON_POSITIVE: 
              ActivityCompat.requestPermissions(Gallery92091_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery92091_Content.this.permissionRequestCode);
              break;
            default: 
              break;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    }
    else
    {
      setPhotoAs(this.viewPager.getCurrentItem());
    }
  }
}
