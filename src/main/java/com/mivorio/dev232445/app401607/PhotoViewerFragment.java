/*
 * newInstance stores the asset path, title, caption and caption flag in the arguments Bundle and
 * hands over the shared ImageCache. onCreateView reads these back, fills the views and asks the
 * cache for the photo, which it either sets at once or leaves for the ThumbnailLoader to set
 * later. setCaptionVisible writes the flag back into the arguments before it touches the view, so
 * a recreated page reads the latest choice.
 */
package com.mivorio.dev232445.app401607;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo, its title and its caption. The arguments stay in the
 * fragment's Bundle, so a page that the pager restores shows the same photo.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Keys into the arguments Bundle; setCaptionVisible rewrites ARG_CAPTION_VISIBLE whenever the
     * caption is toggled.
     */
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    /**
     * Not saved with the fragment, so it is null on a page restored by the pager, which
     * onCreateView handles.
     */
    private ImageCache imageCache;

    /**
     * Null until onCreateView runs; until then setCaptionVisible only records the flag.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ARG_ASSET_PATH);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.photo_caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // No animation here, so a freshly created page shows the stored caption state at once
        // instead of fading.
        setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);

        if (imageCache == null) {
            // A page restored by the pager was not handed a cache.
            imageCache = ImageCache.getInstance(getActivity());
        }
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is set before the lookup because ThumbnailLoader sets the drawable only while
        // the tag still equals assetPath.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ThumbnailLoader(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Cleared once the held drawable is in place, since this branch starts no load that
            // could be waiting on the tag.
            photo.setTag(null);
        }
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the caption, fading it when animate is true.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written first, even when no view exists yet, so a page rebuilt from its arguments shows
        // the same caption state.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        final TextView caption = captionView;
        // Cancelling stops a running fade, and an end action set by an earlier hide does not run
        // after a cancel, so it cannot set GONE after a show.
        caption.animate().cancel();
        if (!animate) {
            caption.setAlpha(1f);
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            // Starts fully transparent but visible, so alpha has somewhere to fade up from.
            caption.setAlpha(0f);
            caption.setVisibility(View.VISIBLE);
            caption.animate().alpha(1f);
        } else {
            // GONE is applied only in the end action, so the caption stays laid out and visible
            // while it fades to 0.
            caption.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    caption.setVisibility(View.GONE);
                }
            });
        }
    }
}
