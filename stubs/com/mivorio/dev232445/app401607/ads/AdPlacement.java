/*
 * Stand-in for the ad network's banner placements: CONTENT is the banner of a detail screen.
 */
package com.mivorio.dev232445.app401607.ads;

public enum AdPlacement {
    CONTENT
}
