/*
 * Shows a grid of photo thumbnails read from the app's assets. A tap opens a detail screen, and a
 * long press offers a context menu to set the photo as wallpaper or share it. onCreate sizes
 * square cells from the display and attaches a PhotoAdapter, whose view holders report taps back
 * through PhotoClickListener and encode the adapter position as the context-menu item id. The
 * wallpaper choice goes through a WRITE_EXTERNAL_STORAGE check before applyPhotoAction. That
 * method either streams the asset straight to WallpaperManager, or copies it into public Pictures
 * storage and launches a "set as" chooser on its MediaStore URI. The wallpaperChanging flag is
 * shared with a receiver registered in onCreate and unregistered in onDestroy, so a success toast
 * appears only for changes this screen started.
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
import android.support.v7.app.AlertDialog;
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
 * Implements PhotoClickListener so each adapter view holder can route taps back to onPhotoClicked
 * with its position.
 */
public class Gallery127085 extends MivorioActivity implements PhotoClickListener {

	/**
	 * Evaluated once when the class loads; it gates the wallpaper context-menu entry, its handler
	 * and every path in applyPhotoAction.
	 */
	private static boolean wallpaperAvailable = !FeatureSupport.isWallpaperDisabled();
	/**
	 * Gates both the share context-menu entry and the group-3 handler in onContextItemSelected.
	 */
	private static boolean shareAvailable = false;

	private static MivorioActivity.NavigationChecker navHelper = new NavigationChecker();
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code given to requestPermissions from the rationale dialog; it is set to 2 so the
	 * answer lands in the matching case of onRequestPermissionsResult.
	 */
	int pendingPermissionRequest;
	/**
	 * Adapter position remembered before the permission prompt, so the grant callback knows which
	 * photo to apply.
	 */
	private int pendingPosition;
	/**
	 * -1 means the theme id has not been read yet; onCreate fills it from AppConfig only in that
	 * case.
	 */
	int themeId = -1;
	private int lastIndex = -1;
	/**
	 * Set true just before a wallpaper stream is applied and cleared on failure or by
	 * WallpaperReceiver, so the success toast shows only for changes started here.
	 */
	private boolean wallpaperChanging = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private int itemWidth = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical
	 * list.
	 */
	private int layoutType = 1;

	/**
	 * Before Gingerbread, unless the helper asks for the chooser, the asset is streamed directly
	 * to WallpaperManager. Otherwise the photo is copied to public storage and handed to an
	 * ACTION_ATTACH_DATA chooser, with a helper fallback or a direct stream when no activity can
	 * take it.
	 */
	private void applyPhotoAction(int position) {
		if (wallpaperAvailable) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !AdActivityHelper.useSetAsChooser()) {
				String imageFileName = getPhotoPath(position);
				if (imageFileName != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast finds it
						// true; reset in the catch because a failed stream sends no broadcast to
						// clear it.
						wallpaperChanging = true;
						InputStream wallpaper = getResources().getAssets().open(imageFileName);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						try {
							// The finally block closes the asset stream whether or not setStream
							// throws.
							wm.setStream(wallpaper);
						} finally {
							wallpaper.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", imageFileName);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e1) {
						wallpaperChanging = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperAvailable) {
					String imageFileName = getPhotoPath(position);
					if (imageFileName != "") {
						Uri uriPath = exportPhotoToPictures(position, wallpaperAvailable);
						Uri uri = null; 
						
						File file = new File(uriPath.getPath());
						String path = file.getAbsolutePath(); 
	
						// Look up an existing MediaStore row by absolute path so the chooser gets
						// a content URI. If there is none and the file exists, insert a row.
						// Otherwise uri stays null, nothing is launched and the failure is shown.
						Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { path }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(idIndex);
							// The row id is appended to the collection URI, so id 42 gives
							// EXTERNAL_CONTENT_URI followed by "/42".
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							// A row is inserted with only the file path; the returned URI
							// identifies that new row.
							values.put(MediaStore.Images.Media.DATA, path);
							uri =
								getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
							cursor.close();
	
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let whichever app is picked open the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							// Always show the chooser (if there are multiple options available)
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							Analytics.trackEvent("Photo", "Set picture as", imageFileName);
							Analytics.trackEvent("Photo", "Set picture as");
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException notFound) {
								// Reached when no activity handles the chooser; the helper
								// fallback takes priority over setting the wallpaper directly.
								if(AdActivityHelper.hasFallback()) {
									AdActivityHelper.showFallback(this);
								} else {
									try {
										if (imageFileName != "") {
											try {
												wallpaperChanging = true;
												InputStream wallpaper = getResources().getAssets().open(imageFileName);
												WallpaperManager wm = WallpaperManager.getInstance(this);
												try {
													wm.setStream(wallpaper);
												} finally {
													wallpaper.close();
												}
												getActivityTitleForAnalytics();
												Analytics.trackEvent("Photo", "Set as wallpaper", imageFileName);
												Analytics.trackEvent("Photo", "Set as wallpaper");
											} catch (IOException e1) {
												wallpaperChanging = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e1) {
										// Ignore 
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}


	/**
	 * Copies the asset at position into a uniquely named file under a Pictures subfolder and asks
	 * the media scanner to index it. With wallpaperAvailable true the base name becomes
	 * "wallpaper" and the asset's extension is kept, so an asset photo_3.png is saved as
	 * wallpaper.png, or wallpaper1.png if that exists. An empty asset path returns null.
	 */
	private Uri exportPhotoToPictures(int position, boolean wallpaperAvailable) {
		String imageFileName = getPhotoPath(position);
		File newFile = null;
		Uri uri = null;
		if (imageFileName != "") {
			uri = Uri.parse(imageFileName);
	
			if (uri != null) {
				// The asset path is parsed as a relative URI only to take its last segment, the
				// bare file name.
				String fileName = uri.getLastPathSegment();
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));
				
				if (wallpaperAvailable) { 
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}
				String exportPath = null;
				File pictures = null;
				// getExternalStoragePublicDirectory exists from Froyo on; older builds assemble
				// the same Pictures folder under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						, File.separator + "Beautiful Horse Wallpapers" );
				} else {
					pictures = new File(Environment.getExternalStorageDirectory() + File.separator + 
							"Pictures" + File.separator + "Beautiful Horse Wallpapers" );
				}
	
				// The folder must exist before the unique-name check and the FileOutputStream in
				// copyAssetToFile.
				if (!pictures.exists()) {
					pictures.mkdirs();
				}
				exportPath = pictures.getAbsolutePath();
				if (exportPath != null) {
					exportPath = buildUniqueFileUri(exportPath, fileName, fileExtension);
				}
				if (exportPath != null) {
					uri = Uri.parse(exportPath);
					if (uri != null) {
						newFile = new File(uri.getPath());
					}
				} else {
					uri = null;
				}
				if (newFile != null) {
					try {
						AssetFileDescriptor descriptor = getResources().getAssets().openFd(imageFileName);
						copyAssetToFile( descriptor, newFile);
						// The scan broadcast gets the copy into MediaStore; applyPhotoAction then
						// queries by this path and inserts a row itself if none is found.
						this.sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch( IOException e ) {
						e.printStackTrace();
						// A partial copy is removed, so it is neither indexed nor offered.
						newFile.delete();
					}
				}
	
			}
		}
		return uri;
	}

	private static String buildUniqueFileUri(String path, String fileName, String fileExtension) {
		String file = fileName + fileExtension;
		File uniqueFile = new File(path, file);
		int count = 0;
		while (uniqueFile.exists()) {
			count++;
			file = fileName + count + fileExtension;
			uniqueFile = new File(path, file);
		}

		return "file://" + path + File.separator + file;
	}

	/**
	 * Copies in 8 KB chunks through buffered streams, logs and rethrows any IOException, and
	 * closes both streams in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File saveFile)
		throws IOException {
			InputStream in = null;
			OutputStream out = null;
			try {
				byte[] buf = new byte[ 8192 ];
				int len;
				in = new BufferedInputStream(assetFd.createInputStream());
				out = new BufferedOutputStream(new FileOutputStream(saveFile));
				// read returns -1 at end of data; only len bytes are written because the last
				// chunk is usually shorter than the buffer.
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);  
				}
			} catch (IOException iex) {
				iex.printStackTrace();
				throw iex;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch(IOException iex) {
					iex.printStackTrace();
					throw iex;
				}
			}
		}

	/**
	 * Maps a grid position into photo_files and prefixes the asset folder. An empty entry yields
	 * "", which every caller treats as no photo. The adapter lists photo_index_files by the same
	 * position, so both arrays must keep matching order and length.
	 */
	private String getPhotoPath(int position) {
		String imageFileName;
		String[] photoList = getResources().getStringArray(R.array.Gallery127085_photo_files);
		if (!"".equals(photoList[position])) {
			imageFileName = "Gallery127085/gallery_401607_232445_127085/" + photoList[position];
		} else {
			imageFileName = "";                        
		}                        
		return imageFileName;
	}

	/**
	 * Binds each entry of photo_index_files to a square thumbnail view sized to the cell width
	 * computed in onCreate.
	 */
	public static final class PhotoAdapter
	extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private ImageCache imageCache;
		private PhotoClickListener clickListener;
		private int itemSize;
		int photoArrayRes = R.array.Gallery127085_photo_index_files;
		String[] photoFiles;
		Resources resources;


		/**
		 * The file list is read once here, so the item count stays fixed for the adapter's
		 * lifetime.
		 */
		public PhotoAdapter(Context context, int itemSize, PhotoClickListener clickListener) {
			imageCache = ImageCache.getInstance(context);
			inflater = LayoutInflater.from(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayRes);
			this.itemSize = itemSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		/**
		 * The view is tagged with the asset path before the cache is asked. If the cache returns a
		 * drawable at once, it is shown and the tag cleared. Otherwise the tag keeps the path this
		 * recycled view was last bound to, and the ThumbnailLoader built for that view and path is
		 * what the cache received.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if ((holder != null) && (holder.thumbnail != null)) {
				String photoFileName = "Gallery127085/gallery_401607_232445_127085/" + photoFiles[i];
				ThumbnailLoader thumbLoader = new ThumbnailLoader(holder.thumbnail, photoFileName);
				holder.thumbnail.setTag(photoFileName);
				BitmapDrawable icon = imageCache.getDrawable(photoFileName, thumbLoader);
				if (icon != null) {
					holder.thumbnail.setImageDrawable(icon);
					holder.thumbnail.setTag(null);
				}
			}
		}


		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(
				final ViewGroup parent,
				final int viewType) {

			// Passing the parent with attachToRoot false gives the entry the parent's layout
			// params, while RecyclerView attaches the view itself.
			final View view = LayoutInflater.from(parent.getContext())
				.inflate(
						R.layout.index_grid_entry,
						parent, //to get the root view
						false
						);

			return new PhotoViewHolder(view, itemSize, clickListener);
		}

		public final static class PhotoViewHolder
		extends RecyclerView.ViewHolder 
		implements View.OnClickListener,
		View.OnCreateContextMenuListener {  

			private PhotoClickListener clickListener;
			ImageView thumbnail = null; 

			/**
			 * Taps always reach the listener, but the context menu is registered only when
			 * wallpaper or share is enabled. The thumbnail is forced to an itemSize square.
			 */
			public PhotoViewHolder(View v, int itemSize, PhotoClickListener clickListener) {
				super(v);
				this.clickListener = clickListener;
				v.setOnClickListener(this);
				if (wallpaperAvailable || shareAvailable) {
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition can be NO_POSITION while the holder is unbound; the value
					// is passed on unchanged.
					int position = getAdapterPosition();
					clickListener.onPhotoClicked(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperAvailable) {
					menu.add(Menu.FIRST, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareAvailable) {                	                
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				} 
			} 

		}

	}

	/**
	 * The detail class is resolved by name at run time and receives the tapped index as
	 * "index_position". CLEAR_TOP reuses an existing instance in the stack. If the class is
	 * missing, the tap does nothing.
	 */
	@Override
	public final void onPhotoClicked(int index) {
		try {
			Class c = Class.forName("com.mivorio.dev232445.app401607.Gallery127085_Content");
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", index);
			Navigator.startActivity(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery127085_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navHelper.isReachable(this, "material");
	}


	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		// The item id carries the adapter position and the group id carries the action (Menu.FIRST
		// is wallpaper, 3 is share). An id of NO_POSITION means the holder was not bound when the
		// menu was built.
		int index = item.getItemId();
		if (index != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				// The position is saved before the permission check. When permission is already
				// held, the photo is applied at once; otherwise a rationale dialog or a direct
				// request follows, both using code 2.
				case Menu.FIRST: // Set as wallpaper
					if (wallpaperAvailable) {
						pendingPermissionRequest = 2;
						pendingPosition = index;
						if(ContextCompat.checkSelfPermission(this, 
				                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
									PackageManager.PERMISSION_GRANTED) {

							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										// Only the positive button requests permission; cancel
										// just dismisses the dialog, and the pending position
										// stays unused.
										switch(which) {
											case AlertDialog.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery127085.this,
								                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
								                        pendingPermissionRequest);
												break;
										}
									}
								};
								AlertDialog alert = new AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, buttonListener)
									.setNegativeButton(android.R.string.cancel, buttonListener)
									.create();
								alert.show();
							} else {
				
								// No explanation needed, we request the permission
								ActivityCompat.requestPermissions(this,
						                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						                2);
				
							}
						} else {
							applyPhotoAction(pendingPosition);
						}
					}
					result = true;
					break;

				case 2:
					result = true;
					break;
	
				// Shares through a content URI built from the app's provider authority plus the
				// asset path; an empty path leaves the intent null, so nothing launches.
				case 3: // Share photo
					if (shareAvailable) {
						Intent intent = null;
						if (shareAvailable) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String assetPath = getPhotoPath(index);
							if (assetPath != "") {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev232445.app401607.provider.FileAssetProvider/" + assetPath));
								intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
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
				}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * The receiver is registered first so it is live before any wallpaper action. Cell sizing
	 * example: on a 1080x1920 display, itemWidth = min(360, 640) = 360 and spanCount = 3 with no
	 * remainder. On 1920x1080, itemWidth = 360, and 1920 / 360 = 5.33 rounds the span up to 6, so
	 * itemWidth becomes 320.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (themeId == -1) {
			themeId = AppConfig.getThemeId(this);
		}
		float itemSpacing = 4.0f;
		setToolbarTitle(R.string.Gallery127085_activity_title);
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / itemWidth;
			// Rounding the span up shrinks the cells to fill the width exactly instead of leaving
			// a gap at the right edge.
			if (spanCount < (display.getWidth() / (double)itemWidth)) {
				spanCount = spanCount + 1;
			}
			// The width is recomputed from the final span count, so spanCount times itemWidth
			// stays within the display width.
			itemWidth = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
			    case 0:
			        layoutManager = new LinearLayoutManager(this);
			        break;

			    case 1:
			        layoutManager = new GridLayoutManager(this, spanCount);
			        break;
			    default:
			        layoutManager = new LinearLayoutManager(this);
			        break;     
			}
			recyclerView.setLayoutManager(layoutManager);
		    adapter = new PhotoAdapter(this, itemWidth, this);
		    // Spacing decoration applies only to the grid layout.
		    if (layoutType == 1) {
			    recyclerView.addItemDecoration(new GridSpacingDecoration(this, itemSpacing));
			}
			recyclerView.setAdapter(adapter);
		}
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Must stay paired with the registerReceiver call in onCreate; unregistering a receiver that
	 * is not registered throws IllegalArgumentException.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 2 answers the wallpaper permission request and applies the saved position only when the
	 * first result is a grant. Other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // pendingPosition is read here because the request itself carries no position.
	                applyPhotoAction(pendingPosition);
	            }
	            return;
	        }
	        
	        default: {
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }


	    }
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

	/**
	 * Sets photo_index_main as the content; onCreate skips all grid setup when R.id.recycler is
	 * not found in the current view.
	 */
	@Override
	protected void setContentView () {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Reacts to the system's wallpaper-changed broadcast. It shows the success toast only when
	 * this screen raised the flag, then clears it so later changes from elsewhere stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperChanging) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show(); 
				wallpaperChanging = false;
			}
		}

	}

}
