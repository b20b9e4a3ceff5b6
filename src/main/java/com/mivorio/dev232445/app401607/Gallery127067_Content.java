/*
 * Shows bundled asset photos, listed by a string-array resource, in a swipeable pager where the
 * user can set the current photo as wallpaper, share it and toggle captions. A fragment-state
 * adapter builds one viewer fragment per array entry and keeps weak references to live fragments
 * so that caption changes can be pushed to them. Setting a wallpaper first passes the
 * storage-permission check. Then setPhotoAs either streams the asset straight to WallpaperManager
 * on old platforms, or copies it to public pictures storage, resolves a MediaStore URI and offers
 * a "set as" chooser. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast only while wallpaperPending is set, and caption visibility survives recreation
 * through the saved-instance bundle.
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
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery127067_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {	
	/**
	 * Static, so it is shared by every instance; isParentReachable asks it whether the "material"
	 * parent can be reached.
	 */
	private static MivorioActivity.NavigationChecker sNavHelper = new MivorioActivity.NavigationChecker();

	/**
	 * Created in onCreate; most handlers below dereference adapter and pager, so none of them may
	 * run before onCreate.
	 */
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	int lastPosition = -1;
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean useIntentIndex = true;
	
	/**
	 * Evaluated once when the activity is constructed; it gates the wallpaper menu items and both
	 * branches of setPhotoAs.
	 */
	private boolean canSetWallpaper = !FeatureSupport.isWallpaperDisabled(); 
	/**
	 * While false, share menu items are never added and createShareIntent returns null.
	 */
	private boolean canShare = false;
	/**
	 * While false, the captions menu item is removed and a fresh start shows captions hidden.
	 */
	private boolean captionsEnabledByDefault = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Raised just before a wallpaper stream is written and cleared on failure or by the receiver,
	 * so only a change this activity started produces the success toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * onCreate overwrites this from the saved state or the default, so the initializer only
	 * matters before onCreate.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;

	/**
	 * Obtained in onCreate and handed to every fragment that getItem creates.
	 */
	private ImageCache imageCache = null;
	
	/**
	 * Copies in 8 KB chunks until read returns -1, and closes both streams in finally so that
	 * buffered output is flushed. Errors are printed and rethrown so the caller can delete a
	 * partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			final byte[] buf = new byte[8192];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			for(;;) {
				final int len = in.read(buf);
				if (len == -1) break;
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	private static String uniqueFilePath(String dir, String baseName, String ext) {
		int n = 0;
		String test = baseName + ext;
		File f = new File(dir, test);
		while (f.exists()) {
			test = baseName + ++n + ext;
			f = new File(dir, test);
		};
		return "file://" + dir + File.separator + test;
	}

	/**
	 * Copies the asset at position into a public pictures subfolder and asks the media scanner to
	 * index it, returning null when the position yields no path. A wallpaper copy is named
	 * "wallpaper" plus the asset's extension, and any other copy keeps the asset's name. For
	 * example, an asset ending in horse3.png exported as a wallpaper becomes wallpaper.png, or
	 * wallpaper1.png if that name is taken.
	 */
	private Uri exportPhotoToStorage(int position, boolean isWallpaper) {
		String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			Uri photoUri = Uri.parse(photoPath);
			if (photoUri != null) {
				String baseName = photoUri.getLastPathSegment();
				// The extension keeps its dot, so "horse3.png" gives ".png".
				String ext = baseName.substring(baseName.lastIndexOf("."));
				if (isWallpaper) {
					if (baseName != null && !"".equals(baseName)) {
						final int k = baseName.lastIndexOf(".");
						ext = baseName.substring(k);
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						ext = ".jpg";
					}
				} else {
					if (baseName == null || "".equals(baseName)) {
						baseName = "image";
						ext = ".jpg";
					}
				}

				File sdcard = null;
				// API 8 and later use the platform pictures directory; older versions build a
				// Pictures folder at the external storage root by hand. Both use the same
				// subfolder name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					sdcard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Horse Wallpapers");
				else
					sdcard = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beautiful Horse Wallpapers");
					
				// If the folder cannot be created, opening the output file throws, and the catch
				// below handles it like any failed copy.
				if (!sdcard.exists()) sdcard.mkdirs();
				 
				String dir = sdcard.getAbsolutePath();
				String uriString = null;
				if (dir != null) uriString = uniqueFilePath(dir, baseName, ext);
				Uri outUri = null;
				if (uriString != null) outUri = Uri.parse(uriString);
				File out = null;
				if (outUri != null) out = new File(outUri.getPath());
				if (out != null) {
					try {
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; otherwise it throws and the catch removes the output file.
						AssetFileDescriptor in = getResources().getAssets().openFd(photoPath); 
						copyAssetToFile(in, out);
						// The scan makes the copy visible to gallery apps and gives setPhotoAs a
						// chance to find its MediaStore row by path.
						sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so it is neither indexed nor offered.
						out.delete();
					}
				}
				// The URI is returned even when the copy threw and left no file, so callers cannot
				// assume the file exists.
				return outUri;
			}
		}
		return null;
	}

	/**
	 * Entry point for set-as-wallpaper. If WRITE_EXTERNAL_STORAGE is already granted, it runs
	 * setPhotoAs on the current page at once. Otherwise it requests the permission with code 2,
	 * first showing a rationale dialog when the platform says one is due;
	 * onRequestPermissionsResult resumes with setPhotoAs once the permission is granted.
	 */
	private void checkStoragePermissionThenSet() {
		final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

		// This code must match the case handled in onRequestPermissionsResult; the dialog listener
		// reads this field when the user accepts.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
				String permissionRequestMessage = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int result) {
						switch (result) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery127067_Content.this,
								new String[] {WRITE_EXTERNAL_STORAGE},
								permissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// User declined, nothing can be done
							break;
						}
					}
				};
				(new AlertDialog.Builder(this))
					.setMessage(permissionRequestMessage)
					.setPositiveButton(android.R.string.ok, permissionRequestListener)
					.setNegativeButton(android.R.string.cancel, permissionRequestListener)
					.create()
					.show();
			} else {
				ActivityCompat.requestPermissions(this,
					new String[] {WRITE_EXTERNAL_STORAGE},
					2 /* myWallpapersWriteExternalStorageRequestCode */);
			}
		} else {
			setPhotoAs(pager.getCurrentItem());
		}
	}
	
	/**
	 * Out-of-range positions are ignored, so onPageScrolled can pass position + 1 on the last
	 * page. instantiateItem returns the fragment the adapter already holds for the page or creates
	 * it through getItem, and the override below records it in fragmentRefs.
	 */
	private void refreshFragment(int position, boolean showCaptionText, boolean animate) {
		if (position >= 0 && position < adapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
			if (f != null) f.setCaptionVisible(showCaptionText, animate);
		}
	}
		
	/**
	 * Returns null when sharing is off or the position has no file. Otherwise it returns a chooser
	 * wrapping ACTION_SEND whose stream URI is the provider authority followed by the asset path
	 * from getPhotoPath.
	 */
	private Intent createShareIntent(int position) {
		Intent filledIntent = null;
		
		if (canShare) filledIntent = canShare ? new Intent(android.content.Intent.ACTION_SEND) : null;
		if (canShare) filledIntent.setType("image/jpeg");
		if (canShare) {
			String path = getPhotoPath(position);
			if (path != "") {
				filledIntent.putExtra(android.content.Intent.EXTRA_STREAM, 
					Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider" + "/" + path));
			} else {
				filledIntent = null;
			}
		}
		Intent chooserIntent = null;
		if (filledIntent != null) {
			chooserIntent = Intent.createChooser(filledIntent, getString(R.string.share_using));
		}
		
		return chooserIntent;
	}

	/**
	 * Maps a pager position to an asset path by prefixing the gallery folder, so an entry "a.jpg"
	 * becomes "Gallery127067/gallery_401607_232445_127067/a.jpg". Out-of-range positions and empty
	 * entries yield "".
	 */
	private String getPhotoPath(int position) {
		String path = "";
		Resources r = getResources();
		String[] photoFileNames = r.getStringArray(R.array.Gallery127067_photo_files);
        if (position >= 0 && position < photoFileNames.length) {
	        path = photoFileNames[position];
	        if (!"".equals(path)) {
		        path = "Gallery127067/gallery_401607_232445_127067/" + path;
	        } else {
		        path = ""; // the literal, which callers compare with !=
	        }
        }
        return path;
	}

	/**
	 * The do/while(false) lets the first branch leave with break. Before Gingerbread, and unless
	 * the helper forces a chooser, it streams the asset directly to WallpaperManager. Otherwise it
	 * exports the photo, finds or inserts its MediaStore row and launches an ACTION_ATTACH_DATA
	 * chooser; if no activity can take that chooser, it shows the helper's fallback when one
	 * exists, or else sets the wallpaper directly.
	 */
	private void setPhotoAs(int position) {
		do {
			Intent wallpaperIntent = null;
			if (canSetWallpaper && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
			        !AdActivityHelper.useSetAsChooser()) {
				String path = getPhotoPath(position);
				if (path != "") {
					try {
						// Raised before writing so the change broadcast is reported as success;
						// the catch lowers it again so a failed write gives no success toast.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(path);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", path);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				break;
			} else if (canSetWallpaper) {
				String path = getPhotoPath(position);
				if (path != "") {
					Uri uri = null;
					// canSetWallpaper is true on this branch, so the export uses the "wallpaper"
					// file name.
					Uri fileUri = exportPhotoToStorage(position, canSetWallpaper);

					File out = new File(fileUri.getPath());
					String outPath = out.getAbsolutePath();						
					// Looks up a MediaStore row whose DATA column equals the exported file's
					// absolute path. The scan started by the export may not have finished yet, so
					// when no row exists but the file does, a row is inserted instead.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { outPath }, null);
					if (cursor != null && cursor.moveToFirst()) {
					    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (out.exists()) {
					    ContentValues values = new ContentValues();
					    values.put(MediaStore.Images.Media.DATA, outPath);
					    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} else {
					    // The copy failed, so there is no file to offer.
					    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
					// Closed after every branch, including when no row matched.
					if (cursor != null) cursor.close();
					if (uri != null) {
						wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(uri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// The grant flags let the chosen app open the content URI, which it could
						// not otherwise read.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
 						wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 						getActivityTitleForAnalytics();
 						Analytics.trackEvent("Photo", "Set picture as", path);
 						Analytics.trackEvent("Photo", "Set picture as");
		 				try {
							startActivity(wallpaperIntent);
		 				} catch (ActivityNotFoundException e) {
							// This path runs only when no activity could handle the chooser.
							if (AdActivityHelper.hasFallback()) {
								AdActivityHelper.showFallback(this);
							} else {
				 				try {
									if (path != "") {
										try {
											// Repeats the direct WallpaperManager write from the
											// first branch, with the same pending-flag handling.
											wallpaperPending = true;
											InputStream is = getResources().getAssets().open(path);
											WallpaperManager manager = WallpaperManager.getInstance(this);
											try {
												manager.setStream(is);
											} finally {
												is.close();
											}
											getActivityTitleForAnalytics();
											Analytics.trackEvent("Photo", "Set as wallpaper", path);
											Analytics.trackEvent("Photo", "Set as wallpaper");
										} catch (IOException e2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
				 				} catch (NullPointerException e3) {
				 				
								}
							}
		 				}
					}
				}
			}
		} while (false);
	}
	
	/**
	 * Set to 2 by checkStoragePermissionThenSet before the rationale dialog's listener reads it.
	 */
	private int permissionRequestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery127067_activity_title);

		if (savedInstanceState != null) {
			// When the key is absent, captions default to shown here, unlike a fresh start, which
			// uses captionsEnabledByDefault.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsEnabledByDefault;
		}

		imageCache = ImageCache.getInstance(this);
		// Must stay paired with the unregisterReceiver call in onDestroy; every created instance
		// registers exactly once.
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts a 16 dp gap between pages into pixels for the current screen density.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			Bundle bundle = getIntent().getExtras();
			// -1 means no index was passed, and the pager then stays on its first page.
			final int position = bundle != null ? bundle.getInt("index_position", -1) : -1;
			if (position != -1) {
				// false jumps straight to the page without a scroll animation.
				pager.setCurrentItem(position, false);
			}
		}
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery127067_activity_title);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: /* myWallpapersWriteExternalStorageRequestCode */ {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(pager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same key and default as onCreate, before super restores the rest of the state.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The captions item flips the shared flag, animates the change on the current page, and
	 * applies it without animation to every other fragment still reachable through fragmentRefs.
	 * Cleared or collected references are skipped.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			checkStoragePermissionThenSet();
			break;
		case R.id.share:
			startActivity(createShareIntent(pager.getCurrentItem()));
			break;
		case R.id.captions:
			captionsVisible = !captionsVisible;
			
			int index = pager.getCurrentItem();
			refreshFragment(index, captionsVisible, true);
			for(int i = 0; i < adapter.getCount(); i++) {
				final WeakReference<Fragment> weakRef = adapter.fragmentRefs.get(i);
				final Fragment fragment = (weakRef != null) ? weakRef.get() : null;
				if (i != index && fragment != null) {
					((PhotoViewerFragment) fragment).setCaptionVisible(captionsVisible, false);
				}
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items for disabled features are removed from the inflated menu. The share item is added
		// at runtime, shown always in the action bar with its icon.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			if (!captionsEnabledByDefault) menu.removeItem(R.id.captions);
			if (!canSetWallpaper) menu.removeItem(R.id.set_as_wallpaper);
		}
		if (canShare) {
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareMenuItem != null)
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dispatches on the group id set in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
	 * 2 is consumed with no action, and any other group falls through to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch(item.getGroupId()) {
			case 1:
				if (canSetWallpaper) checkStoragePermissionThenSet();
				result = true;
				break;
			case 2:
				result = true;
				break;
			case 3:
				if (canShare) {
					Intent chooserIntent = createShareIntent(index);
					if (chooserIntent != null) { startActivity(chooserIntent); }
				}
				result = true;
				break;
			}
		}
		if (!result) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (canShare) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
	
	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned counterpart and returns any other style
		// unchanged.
		int overridesResId = super.getDetailOverridesResId();
		
		if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return overridesResId;
	}
		
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return sNavHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Not implemented
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.pendingState = null;
		// Applies the current caption state, without animation, to the page that has just become
		// selected.
		refreshFragment(position, captionsVisible, false);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Each page is a viewer fragment built from the same index in the file, title and caption
	 * arrays, so the title and caption arrays need at least as many entries as the file array.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps each position to a weak reference to the fragment last instantiated there, so pages
		 * the adapter drops can still be garbage-collected.
		 */
		Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<Integer, WeakReference<Fragment> >();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clears the reference without removing the map entry, so later lookups get a cleared
			// reference instead of a stale fragment.
			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count comes from the file array alone and is read again on every call.
			return getResources().getStringArray(R.array.Gallery127067_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources r = getResources();
			if (r == null) return null;
			String[] photosFileNames = r.getStringArray(R.array.Gallery127067_photo_files);
			String[] photosTitles = r.getStringArray(R.array.Gallery127067_photo_titles);
			String[] photosCaptions = r.getStringArray(R.array.Gallery127067_photo_captions);
			if (photosFileNames == null || photosTitles == null || photosCaptions == null) return null;
			// Each fragment receives the caption state current at creation time; later toggles
			// reach it only through fragmentRefs.
			return PhotoViewerFragment.newInstance("Gallery127067/gallery_401607_232445_127067" + "/" + photosFileNames[position], photosTitles[position], photosCaptions[position], captionsVisible, imageCache);
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			final Object result = super.instantiateItem(container, position);
			if (result != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				// Any previous reference for this position is cleared before a new one replaces
				// it.
				WeakReference<Fragment> weakRef = fragmentRefs.get(position);
				if (weakRef != null) {
					weakRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return result;
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can read and reset
	 * the outer activity's wallpaperPending flag directly; wallpaper changes this activity did not
	 * start are ignored.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	};
}
