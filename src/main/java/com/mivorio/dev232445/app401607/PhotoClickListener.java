/*
 * Receives the index of the photo that was tapped.
 */
package com.mivorio.dev232445.app401607;

public interface PhotoClickListener {
    void onPhotoClicked(int index);
}
